package com.zalvivio.app

import android.content.Context
import android.os.Build
import android.os.Environment
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import java.io.File
import org.json.JSONObject

/** İndirme işini sarar. */
object Indirici {

    fun cookiesYolu(ctx: Context): String? =
        if (Prefs.girisYapildi(ctx) && Cookies.varMi(ctx)) Cookies.yolu(ctx) else null

    // İstekte çerez varsa ekle. Giriş kapalıysa hiç yüklenmez.
    fun cerezEkle(ctx: Context, req: YoutubeDLRequest) {
        cookiesYolu(ctx)?.let { req.addOption("--cookies", it) }
    }

    /** Seçilen kök dizin klasörü (mp3/mp4 alt klasörü yok). */
    private fun temelDizin(ctx: Context): String {
        val konum = Prefs.kayitKonumu(ctx)
        val dizin = File(konum)
        if (depolamaErisimiVar(ctx) && (dizin.exists() || dizin.mkdirs())) return konum
        // İzin yok ya da klasör açılmıyor: uygulama-özel harici dizine düş.
        return ctx.getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.absolutePath ?: konum
    }

    /** Android 11+ "All files access" (MANAGE_EXTERNAL_STORAGE) verilmiş mi. */
    private fun depolamaErisimiVar(ctx: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager() else true

    /** Varsayılan klasörde mp3/mp4 alt klasörü, özel klasörde kökün kendisi. */
    fun indirmeDizini(ctx: Context, mp3: Boolean): String {
        val t = temelDizin(ctx)
        return if (Prefs.kayitKonumu(ctx) == Prefs.varsayilanKonum()) {
            "$t${File.separator}${if (mp3) "mp3" else "mp4"}"
        } else {
            t
        }
    }

    /** İndirme klasörü olarak güvenli bir ad üretir: yasak dosya adı karakterleri `_` ile
     *  değiştirilir, ucundaki nokta/boşluk temizlenir ve 120 karakterde kesilir. */
    fun adTemizle(s: String): String {
        val temiz = s.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim().trim('.')
        return temiz.ifEmpty { "liste" }.take(120)
    }

    /** Çalma listesinden --flat-playlist ile başlık+URL listesi çeker (indirmez).
     *  limit > 0 ise --playlist-end ile sınırlanır. Hata olursa boş liste döner. */
    fun listeCek(ctx: Context, url: String, limit: Int = 0): List<Pair<String, String>> {
        val req = YoutubeDLRequest(url).apply {
            addOption("--dump-json")
            addOption("--flat-playlist")
            if (limit > 0) addOption("--playlist-end", limit.toString())
            cerezEkle(ctx, this)
        }
        val cikti = try {
            YoutubeDL.getInstance().execute(req).out
        } catch (e: Exception) {
            return emptyList()
        }
        val sonuc = mutableListOf<Pair<String, String>>()
        for (satir in cikti.lineSequence()) {
            val t = satir.trim()
            if (!t.startsWith("{")) continue
            try {
                val o = JSONObject(t)
                var vurl = o.optString("url", "")
                if (vurl.isEmpty()) vurl = o.optString("id", "")
                // Yalnız video girdileri al; süresi olmayan ve YouTube videosu olmayanları atla.
                val videoMu = (o.has("duration") && !o.isNull("duration")) ||
                    o.optString("duration_string", "").isNotEmpty() ||
                    o.optString("ie_key", "").equals("Youtube", ignoreCase = true)
                if (!videoMu) continue
                if (!vurl.startsWith("http")) vurl = "https://www.youtube.com/watch?v=$vurl"
                sonuc.add(o.optString("title", "parça") to vurl)
            } catch (e: Exception) {
                // yarım satır — atla
            }
        }
        return sonuc
    }

    /**
     * Verilen dizine indirir. İlerleme 0–100 Int.
     * Her indirme kendi benzersiz işlem kimliğini kullanır.
     */
    fun indirDizine(ctx: Context, url: String, mp3: Boolean, dir: String, ilerleme: (Int) -> Unit): Boolean {
        File(dir).mkdirs()
        return try {
            val req = YoutubeDLRequest(url).apply {
                addOption("--no-playlist")            // tek parça: liste URL'sinin tamamı değil
                addOption("-o", "$dir/%(title)s.%(ext)s")
                cerezEkle(ctx, this)
                if (mp3) {
                    addOption("-x")
                    addOption("--audio-format", "mp3")
                    addOption("--audio-quality", "192K")
                } else {
                    addOption("-f", "bestvideo[ext=mp4]+bestaudio[ext=m4a]/best[ext=mp4]")
                }
            }
            val id = "zt_" + System.currentTimeMillis()
            YoutubeDL.getInstance().execute(req, id) { p, _, _ -> ilerleme(p.toInt()) }
            true
        } catch (e: Exception) {
            false
        }
    }

    /** indirmeDizini'ne indirir (indirDizine üzerinden). Dönüş: başarı. */
    fun indir(ctx: Context, url: String, mp3: Boolean, ilerleme: (Int) -> Unit): Boolean =
        indirDizine(ctx, url, mp3, indirmeDizini(ctx, mp3), ilerleme)
}
