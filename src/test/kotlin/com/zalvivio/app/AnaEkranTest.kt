/*
 * Tests MainActivity end to end against the test engine, using Temel's helpers. Most tests call
 * ana(), which builds the activity and waits for the ready status. A few build the activity
 * themselves to watch what happens at start-up. A search types into the query box, fires the
 * search editor action and reads the rows once the status ends in " sonuç". Tapping or
 * long-pressing a row opens a dialog whose entries sec() picks by position. Results are read back
 * from the activity and service starts that Robolectric records. A test that needs other media
 * calls katalog() before the activity is built, because the engine reads the catalogue when it
 * starts.
 */
package com.zalvivio.app

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.speech.RecognizerIntent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AnaEkranTest : Temel() {
    /**
     * Channel address used to build catalogue rows and to check the URL that a channel download
     * sends; the download URL is this plus "/videos".
     */
    private val kanal = "https://www.youtube.com/@doga"

    @Test fun acilistaMotorIzinlerVeGuncellemeDenetimi() {
        // With all files access refused, start-up asks for it and shows the permission status
        // instead of "Hazır".
        depolamaIzni(AppOpsManager.MODE_ERRORED)
        // surumKodu 14 is higher than the 13 that AyarlarTest finds current, so the update dialog
        // opens. The 20,000-byte body lets the saved APK's length be checked.
        sunucu("android.json" to """{"surumKodu":14,"surum":"1.7.0","apk":"z.apk","notlar":"yeni"}""".toByteArray(),
            "z.apk" to ByteArray(20_000))
        val e = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        bekle { e.durum() == app.getString(R.string.izin_gerekli) }
        // Searching is still allowed without all files access.
        assertTrue(e.findViewById<EditText>(R.id.etQuery).isEnabled)
        // Drains every recorded activity start until the first null, so both requests are found
        // whatever order they were made in.
        val istenen = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(istenen.any { it.action == Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION })
        assertTrue(istenen.any { it.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)?.contains(Manifest.permission.POST_NOTIFICATIONS) == true })
        // The dialog appears only after the background check. Until then sonDialog() throws,
        // because no AlertDialog exists yet, and runCatching turns that into false so the wait
        // goes on.
        bekle { runCatching { sonDialog().isShowing }.getOrDefault(false) }
        assertTrue(sonDialog().findViewById<android.widget.TextView>(android.R.id.message)!!.text.contains("1.7.0"))
        // The positive button starts the APK download, which ends by opening the installer.
        sonDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        bekle { e.durum() == "Kurulum açılıyor…" }
        assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)
        // The APK is saved under the app's external files folder in apk/, with all 20,000 bytes.
        assertEquals(20_000, File(app.getExternalFilesDir(null), "apk/z.apk").length())
        // Storage access is asked once only.
        val ikinci = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The permission mode is still MODE_ERRORED here. Reaching "Hazır" with no new settings
        // request shows the second start does not ask again.
        bekle { ikinci.durum() == "Hazır" }
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.action == Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION })
    }

    @Test fun sozcukleAramaAyarlardakiSayiyla() {
        // With a count of 1, the word "ses" yields only its first match.
        Prefs.setAramaSayisi(app, 1)
        assertEquals(listOf("Kuş Sesleri"), ana().sorgula("ses").basliklar())
    }

    @Test fun bosAramaBirSeyYapmaz() {
        val e = ana()
        // A query of only spaces starts no search, so the status stays "Hazır".
        e.findViewById<EditText>(R.id.etQuery).setText("  ")
        e.findViewById<EditText>(R.id.etQuery).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        assertEquals("Hazır", e.durum())
    }

    @Test fun motorHatasiKatalogYokken() {
        // A catalogue folder that does not exist makes the engine fail; Temel's @After restores
        // the property.
        System.setProperty("youtubedl.katalog", "/yok")
        val e = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        bekle { e.durum().startsWith("Motor başlatılamadı") }
        // The search box stays disabled when the engine never became ready.
        assertFalse(e.findViewById<EditText>(R.id.etQuery).isEnabled)
    }

    @Test fun kanalAramasiTurleriEtiketler() {
        val e = ana()
        // After menu item 9, the same query also returns a channel row and a playlist row.
        e.menu(9)
        val satirlar = e.sorgula("doğa")
        // A video row's meta is the uploader and a number, a channel row's meta is "Kanal · " and
        // its name, and a list row's meta is "Liste · " and its owner.
        assertEquals(listOf("Doğa Sesleri · 1", "Kanal · Doğa Sesleri", "Liste · Sakin Kanal"), satirlar.map { it.yazi(R.id.tvMeta) })
    }

    @Test fun yazilanBaglantiVeTekVideo() {
        val e = ana()
        // A typed playlist address lists that playlist's videos instead of searching for the text.
        assertEquals(listOf("Deniz Dalgaları", "Yağmur Sesi"), e.sorgula("https://www.youtube.com/playlist?list=PLsakin").basliklar())
        // A video's own URL: yt-dlp's JSON has only its id.
        e.sorgula("https://www.youtube.com/watch?v=kus0001")[0].performClick()
        // Entry 0 of the row dialog is playback, which starts the player with the row's URL.
        sec(0)
        val oynat = shadowOf(app).nextStartedActivity
        // The URL is rebuilt from the id alone, since the JSON has no url field.
        assertEquals(listOf("https://www.youtube.com/watch?v=kus0001"), oynat.getStringArrayListExtra("urls"))
    }

    @Test fun sesliAramaVeTemizle() {
        val e = ana()
        // The voice button starts speech recognition for a result; the result is fed back by hand
        // below.
        e.findViewById<android.view.View>(R.id.btnVoice).performClick()
        val istek = shadowOf(e).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, istek.intent.action)
        shadowOf(e).receiveResult(istek.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("deniz")))
        // The recognised text is put in the box and searched at once.
        assertEquals(listOf("Deniz Dalgaları"), e.sonuclar().basliklar())
        assertEquals("deniz", e.findViewById<EditText>(R.id.etQuery).text.toString())
        e.findViewById<android.view.View>(R.id.btnClear).performClick()
        assertEquals("", e.findViewById<EditText>(R.id.etQuery).text.toString())
    }

    @Test fun kanalaVeListeyeGirilir() {
        val e = ana()
        e.menu(9)
        // Row 1 is the channel; tapping it lists the channel's videos.
        e.sorgula("doğa")[1].performClick()
        assertEquals(listOf("Kuş Sesleri", "Deniz Dalgaları", "Orman Rüzgarı", "Doğa Yürüyüşü"), e.sonuclar().basliklar())
        e.menu(9)
        // "listesi" finds the playlist as row 0; tapping it lists its two videos.
        e.sorgula("listesi")[0].performClick()
        assertEquals(listOf("Deniz Dalgaları", "Yağmur Sesi"), e.sonuclar().basliklar())
    }

    @Test fun sonundaEgikCizgiOlanKanalinVideolariAcilir() {
        // The catalogue answers the search with the channel address ending in '/', and it has
        // videos only under "$kanal/videos". "A" therefore appears only if the app adds "/videos"
        // without doubling the slash.
        katalog("$kanal/videos\thttps://www.youtube.com/watch?v=a1\tA\tK\t1\ta.wav", "ara\t$kanal/\tKanal A\tK\t\t")
        val e = ana()
        e.menu(9)
        e.sorgula("kanal")[0].performClick()
        assertEquals(listOf("A"), e.sonuclar().basliklar())
    }

    @Test fun videoEylemleri() {
        val e = ana()
        val satirlar = e.sorgula("https://www.youtube.com/playlist?list=PLsakin")
        // Row 1 is "Yağmur Sesi", the second of the two videos.
        satirlar[1].performClick()
        sec(0)
        val oynat = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, PlayerActivity::class.java), oynat.component)
        assertEquals(listOf("Deniz Dalgaları", "Yağmur Sesi"), oynat.getStringArrayListExtra("titles"))
        // The player gets the whole listing's titles plus the tapped row's position, so playback
        // starts at that row.
        assertEquals(1, oynat.getIntExtra("index", -1))
        satirlar[1].performClick()
        // Entry 3 opens the video's address in a VIEW intent.
        sec(3)
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=yagmur1"), shadowOf(app).nextStartedActivity.data)
        // No YouTube app: a message, then the browser.
        shadowOf(app).checkActivities(true)
        val tarayici = ComponentName("tarayici", "tarayici.Ana")
        shadowOf(app.packageManager).addActivityIfNotPresent(tarayici)
        shadowOf(app.packageManager).addIntentFilterForActivity(tarayici, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        satirlar[1].performClick()
        // Entry 4 tries the YouTube app. Here that fails, so the status shows the message and a
        // second intent follows.
        sec(4)
        assertEquals(app.getString(R.string.youtube_yok), e.durum())
        val acilan = shadowOf(app).nextStartedActivity
        // The fallback names no package, so the registered browser takes it.
        assertEquals(null, acilan.`package`)
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=yagmur1"), acilan.data)
    }

    @Test fun uzunBasmaVeErisilebilirlikEylemleri() {
        val e = ana()
        e.menu(9)
        val satirlar = e.sorgula("doğa")
        // Long press on the channel row; its entry 2 starts DownloadService for the channel's
        // /videos address with EXTRA_MP3 false.
        satirlar[1].performLongClick()
        sec(2)
        val servis = shadowOf(app).nextStartedService
        assertEquals("$kanal/videos", servis.getStringExtra(DownloadService.EXTRA_URL))
        assertFalse(servis.getBooleanExtra(DownloadService.EXTRA_MP3, true))
        // Row 2 is the playlist; the custom accessibility action starts the same service with
        // EXTRA_MP3 true.
        assertTrue(satirlar[2].performAccessibilityAction(R.id.action_liste_mp3, null))
        assertTrue(shadowOf(app).nextStartedService.getBooleanExtra(DownloadService.EXTRA_MP3, false))
        val bilgi = AccessibilityNodeInfo()
        // A video row offers its five custom actions to accessibility services; the test checks
        // only that they are present.
        satirlar[0].onInitializeAccessibilityNodeInfo(bilgi)
        val eylemler = bilgi.actionList.map { it.id }
        assertTrue(eylemler.containsAll(listOf(R.id.action_oynat, R.id.action_mp3, R.id.action_mp4, R.id.action_tarayici, R.id.action_youtube)))
        // The browser action opens row 0's watch address directly.
        assertTrue(satirlar[0].performAccessibilityAction(R.id.action_tarayici, null))
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=yuruy01"), shadowOf(app).nextStartedActivity.data)
    }

    @Test fun girdiTurleri() {
        val e = ana()
        // videoAyristir is private, so it is reached by reflection and called on a live activity.
        val ayristir = MainActivity::class.java.getDeclaredMethod("videoAyristir", JSONObject::class.java).apply { isAccessible = true }
        fun tur(json: String) = ayristir.invoke(e, JSONObject(json)) as Video
        // With only an id, the URL is built as a watch address from it.
        assertEquals("https://www.youtube.com/watch?v=abc", tur("""{"id":"abc","title":"t","duration":5}""").url)
        // With no ie_key, a /c/ address is read as a channel.
        assertEquals(Tur.KANAL, tur("""{"url":"https://www.youtube.com/c/ad"}""").tur)
        // A non-YouTube address is treated as a single video.
        assertEquals(Tur.VIDEO, tur("""{"url":"https://ornek.org/ses.mp3"}""").tur)
        // ie_key YoutubeTab on a playlist address gives PLAYLIST, while ie_key Youtube below gives
        // VIDEO.
        assertEquals(Tur.PLAYLIST, tur("""{"url":"https://www.youtube.com/playlist?list=P","ie_key":"YoutubeTab"}""").tur)
        assertEquals(Tur.VIDEO, tur("""{"url":"https://www.youtube.com/watch?v=x","ie_key":"Youtube"}""").tur)
    }
}
