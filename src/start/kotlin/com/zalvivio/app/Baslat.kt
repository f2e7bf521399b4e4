package com.zalvivio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment

/**
 * README's start command: Android (Robolectric here) creates App and launches MainActivity; a
 * query given as -Dsorgu is typed into the search box and searched. Prints the status line and the
 * rows shown, and saves a picture of the screen as target/ekran.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Baslat {

    @Test
    fun baslat() {
        // The device's shared storage, which Environment.isExternalStorageManager() looks at.
        ShadowEnvironment.addExternalDir("depolama")
        val ekran = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val durum = ekran.findViewById<TextView>(R.id.tvStatus)
        val baslangic = ekran.getString(R.string.durum_baslatiliyor)
        bekle { durum.text.toString() != baslangic }
        System.getProperty("sorgu")?.let { sorgu ->
            ekran.findViewById<TextView>(R.id.etQuery).apply { setText(sorgu); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
            bekle { durum.text.toString() != ekran.getString(R.string.durum_araniyor) }
        }
        val liste = ekran.findViewById<RecyclerView>(R.id.lvResults)
        liste.measure(0, 0)
        println("Durum: ${durum.text}")
        for (i in 0 until liste.childCount) {
            val satir = liste.getChildAt(i)
            println("  ${satir.findViewById<TextView>(R.id.tvTitle).text} | ${satir.findViewById<TextView>(R.id.tvMeta).text}")
        }
        val kok = ekran.window.decorView
        val resim = Bitmap.createBitmap(kok.width, kok.height, Bitmap.Config.ARGB_8888)
        kok.draw(Canvas(resim))
        File("target/ekran.png").outputStream().use { resim.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Ekran: target/ekran.png")
    }

    private fun bekle(kosul: () -> Boolean) {
        val son = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < son) {
            shadowOf(Looper.getMainLooper()).idle()
            if (kosul()) return
            Thread.sleep(20)
        }
    }
}
