// Stand-in for youtubedl-android's YoutubeDL together with YouTube: the real library runs yt-dlp
// on a Python built for Android devices, which can't run on this JVM, and YouTube can't be reached
// here. It answers from the catalogue folder that the system property youtubedl.katalog names:
// katalog.tsv, one row an entry (list URL, entry URL, title, uploader, duration seconds, media
// file; duration and media empty for a channel or playlist), and the media files. Listings print
// yt-dlp's --dump-json --flat-playlist lines, -g gives an address of the media served on
// 127.0.0.1, and a download copies the media to the -o path.
package com.yausername.youtubedl_android

import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONObject

class YoutubeDLResponse(val out: String)

class YoutubeDL private constructor() {

    enum class UpdateStatus { DONE, ALREADY_UP_TO_DATE }

    enum class UpdateChannel { STABLE }

    private class Girdi(
        val liste: String, val url: String, val baslik: String,
        val yukleyen: String, val sure: String, val medya: String
    ) {
        val video get() = medya.isNotEmpty()
    }

    @Volatile private var katalog: File? = null
    private var sunucu: HttpServer? = null

    fun init(context: Context) {
        val yol = System.getProperty("youtubedl.katalog")
            ?: throw IllegalStateException("youtubedl.katalog is not set")
        val dizin = File(yol)
        if (!File(dizin, "katalog.tsv").isFile) throw IllegalStateException("no katalog.tsv in $dizin")
        katalog = dizin
    }

    /** There is no newer yt-dlp to fetch here. */
    fun updateYoutubeDL(context: Context, channel: UpdateChannel): UpdateStatus =
        UpdateStatus.ALREADY_UP_TO_DATE

    fun execute(
        request: YoutubeDLRequest,
        processId: String? = null,
        callback: ((Float, Long, String) -> Unit)? = null
    ): YoutubeDLResponse {
        val dizin = katalog ?: throw IllegalStateException("YoutubeDL is not initialized")
        val girdiler = File(dizin, "katalog.tsv").readLines().filter { it.isNotBlank() }.map {
            val p = it.split('\t')
            Girdi(p[0], p[1], p[2], p[3], p.getOrElse(4) { "" }, p.getOrElse(5) { "" })
        }
        val secenek = request.secenekler
        val out = when {
            "-g" in secenek -> "http://127.0.0.1:${port()}/${video(girdiler, request.url).medya}"
            "-o" in secenek -> { indir(dizin, video(girdiler, request.url), secenek["-o"]!!, callback); "" }
            else -> listele(girdiler, request.url, secenek["--playlist-end"]?.toInt())
                .joinToString("\n") { it.toString() }
        }
        return YoutubeDLResponse(out)
    }

    private fun listele(girdiler: List<Girdi>, hedef: String, son: Int?): List<JSONObject> {
        val tekil = girdiler.distinctBy { it.url }
        val arama = Regex("^ytsearch(\\d*):(.*)$").find(hedef)
        if (arama != null) {
            val sozcukler = arama.groupValues[2]
            return tekil.filter { it.video && tutar(it, sozcukler) }
                .take(arama.groupValues[1].toIntOrNull() ?: 1).map(::satir)
        }
        if ("search_query=" in hedef) {
            val sozcukler = URLDecoder.decode(hedef.substringAfter("search_query=").substringBefore('&'), "UTF-8")
            return tekil.filter { tutar(it, sozcukler) }.map(::satir)
        }
        val anahtar = hedef.trimEnd('/')
        val altlar = girdiler.filter { it.liste.trimEnd('/') == anahtar }
        if (altlar.isNotEmpty()) return altlar.take(son ?: altlar.size).map(::satir)
        // A video's own URL: yt-dlp prints the video's whole info, which has no "url".
        val v = video(girdiler, hedef)
        return listOf(JSONObject().put("_type", "video").put("id", kimlik(v.url)).put("title", v.baslik)
            .put("uploader", v.yukleyen).put("duration", v.sure.toInt()).put("duration_string", sureYazisi(v.sure.toInt()))
            .put("webpage_url", v.url))
    }

    private fun tutar(g: Girdi, sozcukler: String) =
        sozcukler.split(' ').filter { it.isNotBlank() }.all { g.baslik.contains(it, ignoreCase = true) }

    private fun satir(g: Girdi): JSONObject {
        val j = JSONObject().put("_type", "url").put("ie_key", if (g.video) "Youtube" else "YoutubeTab")
            .put("id", kimlik(g.url)).put("url", g.url).put("title", g.baslik).put("uploader", g.yukleyen)
        if (g.video) j.put("duration", g.sure.toInt()).put("duration_string", sureYazisi(g.sure.toInt()))
        return j
    }

    /** As yt-dlp writes a duration: 42, 3:07, 1:02:05. */
    private fun sureYazisi(s: Int) = when {
        s > 3600 -> "%d:%02d:%02d".format(s / 3600, s % 3600 / 60, s % 60)
        s > 60 -> "%d:%02d".format(s / 60, s % 60)
        else -> "$s"
    }

    private fun kimlik(url: String) = Regex("[?&](v|list)=([^&]+)").find(url)?.groupValues?.get(2)
        ?: url.trimEnd('/').substringAfterLast('/')

    private fun video(girdiler: List<Girdi>, url: String) =
        girdiler.firstOrNull { it.video && it.url.trimEnd('/') == url.trimEnd('/') }
            ?: throw IllegalStateException("ERROR: Unsupported URL: $url")

    private fun indir(dizin: File, v: Girdi, sablon: String, callback: ((Float, Long, String) -> Unit)?) {
        val kaynak = File(dizin, v.medya)
        val hedef = File(sablon.replace("%(title)s", v.baslik.replace('/', '_'))
            .replace("%(ext)s", kaynak.extension))
        hedef.parentFile?.mkdirs()
        val toplam = kaynak.length().coerceAtLeast(1)
        var yazilan = 0L
        kaynak.inputStream().use { giris ->
            hedef.outputStream().use { cikis ->
                val tampon = ByteArray(4096)
                while (true) {
                    val n = giris.read(tampon)
                    if (n <= 0) break
                    cikis.write(tampon, 0, n)
                    yazilan += n
                    val yuzde = yazilan * 100f / toplam
                    callback?.invoke(yuzde, 0L, "[download] %.1f%%".format(yuzde))
                }
            }
        }
    }

    /** Serves the catalogue's media on 127.0.0.1, standing in for YouTube's media servers. */
    @Synchronized private fun port(): Int {
        val acik = sunucu ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { istek ->
                val dosya = File(katalog, URLDecoder.decode(istek.requestURI.path.removePrefix("/"), "UTF-8"))
                if (dosya.isFile) {
                    istek.sendResponseHeaders(200, dosya.length())
                    istek.responseBody.use { cikis -> dosya.inputStream().use { it.copyTo(cikis) } }
                } else {
                    istek.sendResponseHeaders(404, -1)
                }
                istek.close()
            }
            start()
            sunucu = this
        }
        return acik.address.port
    }

    companion object {
        private val instance = YoutubeDL()
        @JvmStatic fun getInstance(): YoutubeDL = instance
    }
}
