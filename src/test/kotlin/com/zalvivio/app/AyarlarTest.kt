/*
 * Drives SettingsActivity through its view binding: it edits fields, feeds back the folder
 * picker's result, and saves to Prefs with Save, which also finishes the activity. The update
 * button fetches android.json from the base in guncelleme.taban. Temel points that base at a
 * closed port, or sunucu() points it at a local HttpServer that serves the given files by name. A
 * higher surumKodu opens a dialog whose positive button downloads the APK and opens the installer.
 * An equal code or an unreachable server only changes the status text and re-enables the button.
 */
package com.zalvivio.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.provider.DocumentsContract
import android.widget.CheckBox
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AyarlarTest : Temel() {
    private fun ayarlar() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test fun ayarlarKaydedilir() {
        val a = ayarlar()
        assertEquals("Sürüm 1.6.0", a.binding.tvProgramSurum.text.toString())
        a.binding.etCount.setText("25")
        a.binding.btnPick.performClick()
        val istek = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, istek.intent.action)
        shadowOf(a).receiveResult(istek.intent, Activity.RESULT_OK, Intent().setData(
            DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Music/Zalvivio")))
        val yol = File(Environment.getExternalStorageDirectory(), "Music/Zalvivio").path
        assertEquals(yol, a.binding.tvKonum.text.toString())
        (a.binding.llSections.getChildAt(0) as CheckBox).isChecked = false
        a.binding.btnSave.performClick()
        assertTrue(a.isFinishing)
        assertEquals(25, Prefs.aramaSayisi(app))
        assertEquals(yol, Prefs.kayitKonumu(app))
        assertEquals(setOf("abonelik"), Prefs.gizliBolumler(app))
    }

    @Test fun sonucSayisiSinirlanir() {
        // The count is clamped on save: 5000 gives 1000, 0 gives 1, and text that is not a number
        // gives 10.
        for ((yazi, sayi) in listOf("5000" to 1000, "0" to 1, "on" to 10)) {
            ayarlar().binding.apply { etCount.setText(yazi); btnSave.performClick() }
            assertEquals(sayi, Prefs.aramaSayisi(app))
        }
    }

    @Test fun yeniSurumIndirilirKurulumAcilir() {
        // A repeating byte pattern, so that the final comparison checks content and not only
        // length.
        val apk = ByteArray(50_000) { it.toByte() }
        sunucu("android.json" to """{"surumKodu":14,"surum":"1.7.0","apk":"zalvivio-1.7.0.apk","notlar":"Hızlı"}""".toByteArray(),
            "zalvivio-1.7.0.apk" to apk)
        val a = ayarlar()
        a.binding.btnUpdate.performClick()
        bekle { runCatching { sonDialog().isShowing }.getOrDefault(false) }
        assertEquals("Yeni sürüm 1.7.0\n\nHızlı", sonDialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        sonDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        bekle { a.binding.tvGuncelleme.text.toString() == "Kurulum açılıyor…" }
        val kur = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, kur.action)
        // The installer receives a FileProvider content URI for the file in apk/, not a file path.
        assertEquals("content://com.zalvivio.app.fileprovider/apk/zalvivio-1.7.0.apk", kur.data.toString())
        assertEquals("application/vnd.android.package-archive", kur.type)
        assertArrayEquals(apk, File(app.getExternalFilesDir(null), "apk/zalvivio-1.7.0.apk").readBytes())
    }

    @Test fun guncelVeDenetlenemedi() {
        // surumKodu 13 counts as current, so no dialog opens.
        val sunucu = sunucu("android.json" to """{"surumKodu":13,"surum":"1.6.0","apk":"a.apk"}""".toByteArray())
        val a = ayarlar()
        a.binding.btnUpdate.performClick()
        bekle { a.binding.tvGuncelleme.text.toString() == "Uygulama güncel" }
        assertTrue(a.binding.btnUpdate.isEnabled)
        // With the server stopped, the next check fails, shows "Denetlenemedi: " and the reason,
        // and the button works again.
        sunucu.stop(0)
        a.binding.btnUpdate.performClick()
        bekle { a.binding.tvGuncelleme.text.startsWith("Denetlenemedi: ") }
        assertTrue(a.binding.btnUpdate.isEnabled)
    }
}
