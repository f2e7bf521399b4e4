/*
 * Copies the signed-in YouTube and Google cookies held by Android's WebView into a Netscape-format
 * cookies.txt in the app's private files directory. kaydet reads each listed URL's cookies from
 * CookieManager, writes each domain-and-name pair once, leaves a diagnostic log under the chosen
 * save location's logs folder, and only then writes the file. varMi tells whether a usable file
 * exists, yolu exposes its absolute path, and temizle removes both the file and every WebView
 * cookie.
 */
package com.zalvivio.app

import android.content.Context
import android.webkit.CookieManager
import java.io.File

/**
 * YouTube/Google oturum çerezlerini Android WebView'dan Netscape çerez
 * dosyasına aktarır.
 */
object Cookies {

    /** Netscape çerez dosyasına yazılacak kaynaklar: URL -> çerez alanı. */
    private val kaynaklar = listOf(
        "https://www.youtube.com" to ".youtube.com",
        "https://youtube.com" to ".youtube.com",
        "https://m.youtube.com" to ".youtube.com",
        "https://www.google.com" to ".google.com",
        "https://google.com" to ".google.com",
        "https://accounts.google.com" to ".google.com"
    )

    private fun dosya(ctx: Context) = File(ctx.filesDir, "cookies.txt")

    fun yolu(ctx: Context): String = dosya(ctx).absolutePath

    /**
     * Needs more than 40 bytes, so a file holding only the 28-byte header line counts as absent.
     */
    fun varMi(ctx: Context): Boolean =
        dosya(ctx).let { it.exists() && it.length() > 40 }

    /**
     * WebView çerezlerini Netscape formatında yazar.
     * Döndürür: yazılan çerez sayısı; çerez yoksa ya da dosya yazılamazsa 0.
     */
    fun kaydet(ctx: Context): Int {
        val cm = CookieManager.getInstance()
        val sb = StringBuilder("# Netscape HTTP Cookie File\n")
        val gorulen = HashSet<String>()

        for ((url, domain) in kaynaklar) {
            // getCookie gives null when the URL has no cookies, so that source is skipped;
            // otherwise it gives "a=1; b=2" pairs split on semicolons.
            val tumu = cm.getCookie(url) ?: continue
            for (parcaRaw in tumu.split(";")) {
                val parca = parcaRaw.trim()
                val esit = parca.indexOf('=')
                // An index of 0 means the part starts with '=', so it has no name; -1 means there
                // is no '=' at all.
                if (esit <= 0) continue
                val ad = parca.substring(0, esit).trim()
                val deger = parca.substring(esit + 1).trim()
                if (ad.isEmpty()) continue
                val anahtar = "$domain|$ad"
                if (!gorulen.add(anahtar)) continue // aynı çerezi tekrar yazma
                // Fields are tab-separated: domain, include-subdomains flag, path, secure flag,
                // expiry in epoch seconds, name, value.
                sb.append(domain).append("\tTRUE\t/\t")
                    .append("TRUE\t")                 // secure
                    .append(Int.MAX_VALUE).append('\t')  // ~2038 (saniye)
                    .append(ad).append('\t').append(deger).append('\n')
            }
        }
        // Every successful add appended exactly one line, so this is the number of cookie lines
        // written.
        val adet = gorulen.size
        // Teşhis: hangi adres kaç karakter çerez verdi, cookie_debug.txt'ye not düş.
        try {
            val log = StringBuilder()
            for ((url, _) in kaynaklar) {
                val t = CookieManager.getInstance().getCookie(url)
                // -1 marks a URL for which getCookie returned null, as distinct from an empty
                // string.
                log.append(url).append(" -> ").append(t?.length ?: -1).append(" karakter\n")
            }
            log.append("TOPLAM yazılan: ").append(adet).append('\n')
            val kl = File(Prefs.kayitKonumu(ctx), "logs")
            kl.mkdirs()
            File(kl, "cookie_debug.txt").writeText(log.toString())
        } catch (_: Exception) {}
        // With no cookies, any cookies.txt already on disk is left as it was.
        if (adet == 0) return 0
        return try {
            dosya(ctx).writeText(sb.toString())
            adet
        } catch (_: Exception) {
            0
        }
    }

    fun temizle(ctx: Context) {
        try { dosya(ctx).delete() } catch (_: Exception) {}
        // No callback is passed for the removal; flush pushes the cleared state to persistent
        // storage.
        CookieManager.getInstance().apply { removeAllCookies(null); flush() }
    }
}
