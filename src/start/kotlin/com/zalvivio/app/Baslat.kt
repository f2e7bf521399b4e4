package com.zalvivio.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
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
 * query given as -Dsorgu is typed into the search box and searched. Prints each status line and the
 * rows shown, and saves a picture of the screen as target/ekran.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Baslat {

    @Test
    fun baslat() {
        // The device's shared storage, which Environment.isExternalStorageManager() looks at.
        ShadowEnvironment.addExternalDir("depolama")
        val kontrol = Robolectric.buildActivity(MainActivity::class.java).create()
        val ekran = kontrol.get()
        val durum = ekran.findViewById<TextView>(R.id.tvStatus)
        println("Durum: ${durum.text}")
        durum.doAfterTextChanged { println("Durum: $it") }
        kontrol.start().postCreate(null).resume().visible()
        val kutu = ekran.findViewById<TextView>(R.id.etQuery)
        bekle { kutu.isEnabled }
        System.getProperty("sorgu")?.let { sorgu ->
            kutu.setText(sorgu)
            kutu.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            bekle { kutu.isEnabled }
        }
        val liste = ekran.findViewById<RecyclerView>(R.id.lvResults)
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
