/*
 * Checks a remote JSON manifest for a newer build, downloads a named APK into app-specific
 * external storage, and opens it in the system installer. Both network calls build their URLs from
 * the same base. They report failure as a hata message or a null File instead of throwing.
 */
package com.zalvivio.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Zodiac Tube uygulama güncelleyici. Uzak manifest'ten sürüm okur,
 * yeniyse APK indirip kurulum ekranına taşır.
 */
object Guncelleyici {

    /**
     * Read on every access, so the system property guncelleme.taban can redirect both manifest and
     * APK downloads at runtime. Without it, the built-in default base is used.
     */
    private val TABAN get() = System.getProperty("guncelleme.taban") ?: "https://updates.example/apps/zodiac_tube"
    private val MANIFEST_URL get() = "$TABAN/android.json"

    data class Sonuc(
        val varMi: Boolean,
        val surum: String? = null,
        val apk: String? = null,
        val notlar: String? = null,
        val hata: String? = null,
    )

    /** Manifest'teki surumKodu mevcutKod'dan büyükse güncelleme var sayılır.
     *  Hata olursa istisna atılmaz; mesaj (en çok 200 karakter) hata alanında döner. */
    fun denetle(mevcutKod: Int): Sonuc = try {
        val con = (URL(MANIFEST_URL).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 15_000
            setRequestProperty("User-Agent", "zalvivio-android")
        }
        val js = JSONObject(con.inputStream.bufferedReader().use { it.readText() })
        /**
         * A missing or non-numeric surumKodu becomes 0. For example, with mevcutKod 41, a manifest
         * code of 42 reports an update, while a missing code never does for non-negative codes.
         */
        val uzak = js.optInt("surumKodu", 0)
        Sonuc(uzak > mevcutKod, js.optString("surum", ""), js.optString("apk", ""),
            js.optString("notlar", ""))
    } catch (e: Exception) {
        Sonuc(false, hata = (e.message ?: e.toString()).take(200))
    }

    /** APK'yi <externalFilesDir>/apk/'ye indirir. Başarısızlıkta null döner. */
    fun apkIndir(context: Context, apkAd: String, ilerleme: (Int) -> Unit): File? = try {
        val klasor = File(context.getExternalFilesDir(null), "apk").apply { mkdirs() }
        val hedef = File(klasor, apkAd)
        // Rejects names that resolve outside the apk folder, such as "../x.apk". The resulting
        // IllegalArgumentException is caught and the method returns null.
        require(hedef.canonicalPath.startsWith(klasor.canonicalPath + File.separator))
        val con = (URL("$TABAN/$apkAd").openConnection() as HttpURLConnection).apply {
            connectTimeout = 20_000
            readTimeout = 20_000
            setRequestProperty("User-Agent", "zalvivio-android")
        }
        // This is -1 when the server sends no length, and then no progress is reported.
        val toplam = con.contentLength.toLong()
        con.inputStream.use { giris ->
            hedef.outputStream().use { cikis ->
                val tampon = ByteArray(8192)
                var okunan = 0L
                while (true) {
                    val n = giris.read(tampon)
                    if (n <= 0) break
                    cikis.write(tampon, 0, n)
                    okunan += n
                    // Computed in Long before dividing, so large files do not overflow: 5000 of
                    // 20000 bytes gives 25.
                    if (toplam > 0) ilerleme(((okunan * 100) / toplam).toInt())
                }
            }
        }
        hedef
    } catch (e: Exception) {
        null
    }

    /** İndirilen APK'yi sistem kurulum ekranıyla açar. */
    fun kur(context: Context, apk: File) {
        val uri: Uri = FileProvider.getUriForFile(
            context, context.packageName + ".fileprovider", apk)
        val i = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK lets a non-Activity context start the installer, and the read grant lets
            // the installer open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(i)
    }
}
