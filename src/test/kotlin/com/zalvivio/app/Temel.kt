package com.zalvivio.app

import android.app.AppOpsManager
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** What the tests share: the app, waiting on its main looper, and acting on its screens. */
@RunWith(RobolectricTestRunner::class)
abstract class Temel {
    val app: App get() = RuntimeEnvironment.getApplication() as App
    private val katalog = System.getProperty("youtubedl.katalog")
    private var sunucu: HttpServer? = null

    @Before fun temelKur() {
        // Every test's MainActivity starts the engine anew; the update check finds a closed port.
        MainActivity.motorHazir = false
        // The device's shared storage, which Environment.isExternalStorageManager() looks at.
        ShadowEnvironment.addExternalDir("depolama")
        // Each test is a new process on the device: FileProvider's paths of an earlier test's folders go.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        System.setProperty("guncelleme.taban", "http://127.0.0.1:9")
    }

    @After fun temelBitir() {
        System.setProperty("youtubedl.katalog", katalog)
        sunucu?.stop(0)
    }

    /** "All files access", as the user left it in the system's settings. */
    fun depolamaIzni(mod: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mod)

    /** Serves these files on 127.0.0.1 as the update server. */
    fun sunucu(vararg dosyalar: Pair<String, ByteArray>): HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { istek ->
                val icerik = dosyalar.toMap()[istek.requestURI.path.substringAfterLast('/')]
                if (icerik == null) istek.sendResponseHeaders(404, -1)
                else { istek.sendResponseHeaders(200, icerik.size.toLong()); istek.responseBody.write(icerik) }
                istek.close()
            }
            start()
            System.setProperty("guncelleme.taban", "http://127.0.0.1:${address.port}/guncelleme")
            sunucu = this
        }

    /** A catalogue of these rows in a temporary folder, for the next engine start. */
    fun katalog(vararg satirlar: String): File = Files.createTempDirectory("katalog").toFile().also {
        File(it, "katalog.tsv").writeText(satirlar.joinToString("\n"))
        System.setProperty("youtubedl.katalog", it.path)
    }

    /** Makes this media file a pipe: a download of it waits until the test writes the content. */
    fun boru(dosya: File): File = dosya.also { ProcessBuilder("mkfifo", it.path).start().waitFor() }

    fun bekle(kosul: () -> Boolean) {
        val son = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (kosul()) return
            check(System.currentTimeMillis() < son) { "beklenen olmadı" }
            Thread.sleep(10)
        }
    }

    fun ana(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { e ->
        bekle { e.durum() == e.getString(R.string.durum_hazir) }
        shadowOf(app).clearNextStartedActivities()
    }

    fun MainActivity.durum() = findViewById<TextView>(R.id.tvStatus).text.toString()

    fun MainActivity.sorgula(sorgu: String): List<View> {
        findViewById<EditText>(R.id.etQuery).apply { setText(sorgu); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        return sonuclar()
    }

    /** Waits for the listing's "N sonuç", then lays out and returns the rows shown. */
    fun MainActivity.sonuclar(): List<View> {
        bekle { durum().endsWith(" sonuç") }
        return diz()
    }

    /** Lays the list out, as the next frame would, and returns the rows shown. */
    fun MainActivity.diz(): List<View> {
        val liste = findViewById<RecyclerView>(R.id.lvResults)
        liste.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        liste.layout(0, 0, 480, 4000)
        return (0 until liste.childCount).map { liste.getChildAt(it)!! }
    }

    fun List<View>.basliklar() = map { it.yazi(R.id.tvTitle) }
    fun View.yazi(id: Int) = findViewById<TextView>(id).text.toString()
    fun MainActivity.menu(id: Int) = findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(id, 0)

    fun sonDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    fun sec(sira: Int) = sonDialog().listView.run { performItemClick(getChildAt(sira), sira, sira.toLong()) }
}
