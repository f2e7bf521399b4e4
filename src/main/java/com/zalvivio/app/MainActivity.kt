/*
 * Main screen of a YouTube client built on yt-dlp, through the youtubedl-android library. It runs
 * searches, channel searches, section listings, container contents and the local library, and
 * loads each into one shared result list shown by VideoAdapter. Each listing clears the list,
 * cancels the previous job in yukleme and runs its fetch on Dispatchers.IO. It then fills the list
 * and unlocks input back on the main thread. Tapping a video opens an action menu for playing,
 * downloading or opening it elsewhere. Tapping a playlist or channel lists its contents;
 * long-pressing one offers a bulk download.
 */
package com.zalvivio.app

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.speech.RecognizerIntent
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import com.zalvivio.app.databinding.ActivityMainBinding
import com.zalvivio.app.motoruHazirla as motoruCalistir
import java.net.URLEncoder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    internal lateinit var adapter: VideoAdapter
    private lateinit var drawerToggle: ActionBarDrawerToggle

    /**
     * Backing list handed to VideoAdapter by reference; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be replaced with a new list.
     */
    private val sonuclar = mutableListOf<Video>()
    /**
     * Chosen from the drawer; it decides whether ara builds a results-page URL or an ytsearch
     * target.
     */
    private var kanalArama = false
    /** The listing now loading; a new listing cancels it, so only the newest fills the list. */
    private var yukleme: Job? = null
    /** yt-dlp's failure in the newest listing is shown in place of its result count; a cancelled one's is not. */
    private val listeHatasi = CoroutineExceptionHandler { c, e ->
        if (c[Job] === yukleme) { arayuzKilit(false); durum(getString(R.string.durum_arama_hata, e.message.orEmpty())) }
    }

    /**
     * The grant result is not handled here; depolamaErisimiVar reads the current permission state
     * whenever it runs.
     */
    private val yaziIzni = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
    /**
     * The drawer is rebuilt whatever the result, so the login entry and sections match Prefs after
     * the login screen closes.
     */
    private val girisLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        menuyuKur() // bölümler açılsın
        if (r.resultCode == RESULT_OK) durum(getString(R.string.giris_basarili))
    }
    private val sesLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        if (r.resultCode == RESULT_OK) {
            // Only the recognizer's first candidate is used.
            val text = r.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
            if (!text.isNullOrBlank()) {
                // The text goes into the field first because aramaBaslat reads its query from the
                // field.
                binding.etQuery.setText(text)
                aramaBaslat()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // Yan menü (hamburger)
        drawerToggle = ActionBarDrawerToggle(
            this, binding.drawerLayout, binding.toolbar,
            R.string.menu_ac, R.string.menu_kapat
        )
        binding.drawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()
        binding.navView.setNavigationItemSelectedListener { menuSecildi(it) }
        menuyuKur()

        // The adapter reports a row tap, a long press, an inline action and a bulk download, each
        // routed to the matching method here.
        adapter = VideoAdapter(
            sonuclar,
            { video -> ogeSecildi(video) },
            { video -> ogeUzunBasma(video) },
            { video, eylem -> eylemYap(video, eylem) },
            { video, mp3 -> topluIndir(video, mp3) }
        )
        binding.lvResults.layoutManager = LinearLayoutManager(this)
        binding.lvResults.adapter = adapter

        binding.btnClear.setOnClickListener { binding.etQuery.setText(""); binding.etQuery.requestFocus() }
        binding.btnVoice.setOnClickListener { sesliArama() }
        binding.etQuery.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { aramaBaslat(); true } else false
        }

        // Input stays locked while the engine starts; motoruHazirla unlocks it only when
        // motorHazir is true. The silent status is not announced for accessibility.
        arayuzKilit(true)
        durumSessiz(getString(R.string.durum_baslatiliyor))
        motoruHazirla()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on every return so login state and section visibility changed on other screens,
        // such as SettingsActivity, take effect.
        menuyuKur()
    }

    /* ---- Yan menü: arama + bölümler + giriş + ayarlar ---- */

    private fun menuyuKur() {
        val m = binding.navView.menu
        // Cleared first so repeated calls do not add duplicate entries.
        m.clear()
        m.add(0, ID_ARA, 0, R.string.bolum_ara)            // genel arama
        m.add(0, ID_KANAL_ARA, 0, R.string.bolum_kanal_ara)
        m.add(0, ID_INDIRILENLER, 0, R.string.bolum_indirilenler) // yerel, giriş gerektirmez
        val girisli = Prefs.girisYapildi(this)
        if (girisli) {
            // Section i gets item id ID_BOLUM_BASE + i and order 1, which places it after the
            // order-0 fixed entries and before login (2) and settings (3).
            Bolumler.hepsi.forEachIndexed { i, b ->
                if (Prefs.bolumGorunur(this, b.anahtar)) m.add(0, ID_BOLUM_BASE + i, 1, b.baslikRes)
            }
        }
        m.add(0, ID_GIRIS, 2, if (girisli) R.string.giris_cikis else R.string.giris_yap)
        m.add(0, ID_AYARLAR, 3, R.string.menu_ayarlar)
    }

    private fun menuSecildi(item: MenuItem): Boolean {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        when (item.itemId) {
            ID_ARA -> { kanalArama = false; binding.tvSectionTitle.setText(R.string.arama_etiket); binding.etQuery.hint = getString(R.string.arama_ipucu); binding.etQuery.requestFocus() }
            ID_KANAL_ARA -> { kanalArama = true; binding.tvSectionTitle.setText(R.string.kanal_ara_etiket); binding.etQuery.hint = getString(R.string.kanal_ara_ipucu); binding.etQuery.requestFocus() }
            ID_GIRIS -> girisCikis()
            ID_AYARLAR -> startActivity(Intent(this, SettingsActivity::class.java))
            ID_INDIRILENLER -> indirilenleriYukle()
            else -> {
                // Reverses the id scheme: item 102 gives index 2. An id with no matching section
                // is ignored.
                val b = Bolumler.hepsi.getOrNull(item.itemId - ID_BOLUM_BASE) ?: return true
                bolumYukle(b)
            }
        }
        return true
    }

    private fun girisCikis() {
        if (Prefs.girisYapildi(this)) {
            AlertDialog.Builder(this)
                .setTitle(R.string.giris_cikis)
                .setMessage(R.string.giris_cikis_onay)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    Cookies.temizle(this)
                    Prefs.setGirisYapildi(this, false)
                    menuyuKur()
                    durum(getString(R.string.giris_cikildi))
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        } else {
            girisLauncher.launch(Intent(this, LoginActivity::class.java))
        }
    }

    /** Yerel kütüphane — giriş gerektirmez. */
    private fun indirilenleriYukle() {
        binding.tvSectionTitle.setText(R.string.bolum_indirilenler)
        durum(getString(R.string.durum_taraniyor))
        arayuzKilit(true)
        sonuclar.clear(); adapter.notifyDataSetChanged()
        // Cancelling the previous listing means its results never reach the list, because
        // withContext does not resume a cancelled coroutine.
        yukleme?.cancel()
        // No listeHatasi handler is attached here, unlike the other listings.
        yukleme = lifecycleScope.launch {
            val liste = withContext(Dispatchers.IO) { yerelMuzikleriTara() }
            sonuclar.addAll(liste)
            adapter.notifyDataSetChanged()
            arayuzKilit(false)
            durum(getString(R.string.durum_sonuc, liste.size))
        }
    }

    private fun bolumYukle(b: Bolumler.B) {
        binding.tvSectionTitle.setText(b.baslikRes)
        durum(getString(R.string.durum_araniyor))
        arayuzKilit(true)
        sonuclar.clear()
        adapter.notifyDataSetChanged()
        yukleme?.cancel()
        // listeHatasi shows a failure from bolumSonuclariGetir only while this job is still the
        // newest.
        yukleme = lifecycleScope.launch(listeHatasi) {
            val liste = withContext(Dispatchers.IO) { bolumSonuclariGetir(b) }
            sonuclar.addAll(liste)
            adapter.notifyDataSetChanged()
            arayuzKilit(false)
            durum(getString(R.string.durum_sonuc, liste.size))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle handles the hamburger button first; other items fall through to the
        // default handling.
        if (drawerToggle.onOptionsItemSelected(item)) return true
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sets the status line and also announces it to accessibility services; durumSessiz only sets
     * the text.
     */
    fun durum(msg: String) { binding.tvStatus.text = msg; binding.tvStatus.announceForAccessibility(msg) }
    fun durumSessiz(msg: String) { binding.tvStatus.text = msg }

    /**
     * Locks just the query field and the voice and clear buttons; the result list stays usable.
     */
    fun arayuzKilit(kilit: Boolean) {
        binding.etQuery.isEnabled = !kilit; binding.btnVoice.isEnabled = !kilit; binding.btnClear.isEnabled = !kilit
    }

    private fun sesliArama() {
        val i = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "")
            putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.sesli_arama_ipucu))
        }
        // With no speech recognizer installed, launching throws; the status line reports this
        // instead.
        try { sesLauncher.launch(i) } catch (e: Exception) { durum(getString(R.string.sesli_yok)) }
    }

    /* ---- Motor ---- */

    private fun motoruHazirla() = lifecycleScope.launch {
        // This is the top-level motoruHazirla, imported as motoruCalistir so it does not clash
        // with this method's name.
        withContext(Dispatchers.IO) { motoruCalistir() }
        // motorHazir is read here after the IO work. Being @Volatile, a write made on another
        // thread is visible on the main thread.
        arayuzKilit(!motorHazir)
        depolamaIzniIste()
        bildirimIzniIste()
        programDenetle()
    }

    /** Yeni sürüm çıktı mı sor; onaylanırsa apk indir ve kur. */
    private fun programDenetle() = lifecycleScope.launch {
        val s = withContext(Dispatchers.IO) { guncellemeSonucuGetir() }
        // No dialog is built once the activity is finishing. A missing apk name becomes blank, and
        // programIndirKur then returns early.
        if (s.varMi && !isFinishing) {
            AlertDialog.Builder(this@MainActivity)
                .setTitle(R.string.ayar_program_baslik)
                .setMessage(getString(R.string.program_yeni_surum, s.surum ?: "", s.notlar ?: ""))
                .setPositiveButton(android.R.string.ok) { _, _ -> programIndirKur(s.apk ?: "") }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    private fun programIndirKur(apkAd: String) {
        if (apkAd.isBlank()) return
        durum(getString(R.string.program_indiriliyor, 0))
        lifecycleScope.launch {
            // A LongRef is passed to programApkIndir; here only whether a file came back decides
            // the next status.
            val son = Ref.LongRef()
            val dosya = withContext(Dispatchers.IO) { programApkIndir(apkAd, son) }
            if (dosya != null) { durum(getString(R.string.program_kuruluyor)); Guncelleyici.kur(this@MainActivity, dosya) }
            else durum(getString(R.string.program_indirilemedi))
        }
    }

    /** Android 13+ bildirim izni. */
    private val bildirimIzni = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
    /**
     * The notification permission exists as a runtime permission only from API 33, so older
     * versions skip the request.
     */
    private fun bildirimIzniIste() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) bildirimIzni.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Suspending wrappers that switch to the main thread, so code running on IO dispatchers can
     * update the status line.
     */
    suspend fun yayin(msg: String) = withContext(Dispatchers.Main) { durum(msg) }
    suspend fun yayinSessiz(msg: String) = withContext(Dispatchers.Main) { durumSessiz(msg) }

    /* ---- Arama ---- */

    private fun aramaBaslat() {
        val q = binding.etQuery.text.toString().trim()
        // An empty or whitespace-only query does nothing and leaves the current results in place.
        if (q.isEmpty()) return
        binding.tvSectionTitle.setText(if (kanalArama) R.string.kanal_ara_etiket else R.string.arama_etiket)
        durum(getString(R.string.durum_araniyor))
        arayuzKilit(true)
        sonuclar.clear(); adapter.notifyDataSetChanged()
        yukleme?.cancel()
        // q was read before launch, so later edits to the field do not affect this search.
        yukleme = lifecycleScope.launch(listeHatasi) {
            val liste = withContext(Dispatchers.IO) { ara(q) }
            sonuclar.addAll(liste)
            adapter.notifyDataSetChanged()
            arayuzKilit(false)
            durum(getString(R.string.durum_sonuc, liste.size))
        }
    }

    /**
     * A query starting with "http" is fetched as given. In channel mode "a b" becomes
     * results?search_query=a+b. Otherwise, with aramaSayisi at 20, "lofi" becomes
     * "ytsearch20:lofi".
     */
    fun ara(sorgu: String): List<Video> = when {
        sorgu.startsWith("http") -> hedefGetir(sorgu, playlist = true)
        kanalArama -> hedefGetir("https://www.youtube.com/results?search_query=${URLEncoder.encode(sorgu, "UTF-8")}", playlist = true)
        else -> hedefGetir("ytsearch${Prefs.aramaSayisi(this)}:$sorgu", playlist = false)
    }

    fun hedefGetir(hedef: String, playlist: Boolean): List<Video> {
        // --dump-json prints one JSON object per line. --flat-playlist lists entries without
        // resolving each one. Playlists are capped at 300 entries, and plain searches skip
        // playlist expansion.
        val req = YoutubeDLRequest(hedef).apply {
            addOption("--dump-json"); addOption("--flat-playlist")
            if (!playlist) addOption("--no-playlist") else addOption("--playlist-end", "300")
        }
        Indirici.cerezEkle(this, req)
        // A failure goes up to the listing's coroutine, which shows it (listeHatasi).
        val cikti = YoutubeDL.getInstance().execute(req).out
        val liste = mutableListOf<Video>()
        for (satir in cikti.lineSequence()) {
            val s = satir.trim()
            // Skips non-JSON output lines such as warnings.
            if (!s.startsWith("{")) continue
            // A line that fails to parse is dropped, so one bad entry does not lose the rest.
            try { liste.add(videoAyristir(JSONObject(s))) } catch (e: Exception) { }
        }
        return liste
    }

    private fun videoAyristir(j: JSONObject): Video {
        val type = j.optString("_type", ""); val ie = j.optString("ie_key", ""); val url = j.optString("url", "")
        val raw = if (url.isNotEmpty()) url else j.optString("id", "")
        // The uploader falls back to the channel field when uploader is absent.
        val title = j.optString("title", "Bilinmeyen"); val uploader = j.optString("uploader", j.optString("channel", ""))
        // Precedence groups this as (duration present and not null) or duration_string non-empty.
        val ds = j.optString("duration_string", ""); val duration = j.has("duration") && !j.isNull("duration") || ds.isNotEmpty()
        val youtube = ie.equals("Youtube", true)

        // Süresi olan ya da ie=Youtube olan öğe videodur; sonra liste, sekme ve kanal işaretlerine bakılır.
        val tur = when {
            youtube || duration -> Tur.VIDEO
            type == "playlist" || ie.contains("Playlist", true) || url.contains("playlist?list=") ||
                url.endsWith("/playlists") -> Tur.PLAYLIST
            ie.equals("YoutubeTab", true) -> if (url.contains("playlist?list=") || url.endsWith("/playlists")) Tur.PLAYLIST else Tur.KANAL
            url.contains("/channel/") || url.contains("/@") || url.contains("/user/") ||
                url.contains("/c/") -> Tur.KANAL
            else -> Tur.VIDEO
        }
        // Ham kimlikleri türe göre tam YouTube bağlantısına çevir.
        val link = if (raw.startsWith("http")) raw else when (tur) {
            Tur.VIDEO -> "https://www.youtube.com/watch?v=$raw"
            Tur.PLAYLIST -> "https://www.youtube.com/playlist?list=$raw"
            Tur.KANAL -> "https://www.youtube.com/channel/$raw"
        }
        return Video(title, link, uploader, ds, tur)
    }

    /* ---- Seçim: bölüm/kanal/playlist→listele, video→ MENÜ ---- */

    private fun ogeSecildi(video: Video) {
        // A video opens the action menu; a playlist or channel is listed in place.
        if (video.tur == Tur.VIDEO) eylemMenusuAc(video) else icerigeGir(video)
    }

    /** Kanal/liste için: listele, toplu indir ya da tarayıcıda aç. */
    private fun ogeUzunBasma(video: Video) {
        if (video.tur == Tur.VIDEO) { eylemMenusuAc(video); return }
        val secenekler = arrayOf(
            getString(R.string.eylem_listele), getString(R.string.eylem_liste_mp3),
            getString(R.string.eylem_liste_mp4), getString(R.string.eylem_tarayici)
        )
        // The option index w follows the array order above.
        AlertDialog.Builder(this).setTitle(video.title).setItems(secenekler) { _, w ->
            when (w) {
                0 -> icerigeGir(video)
                1 -> topluIndir(video, audio = true)
                2 -> topluIndir(video, audio = false)
                3 -> tarayicidaAc(video.url)
            }
        }.show()
    }

    /** Liste/kanal tümünü arka plan servisinde indir. */
    private fun topluIndir(video: Video, audio: Boolean) {
        // Kanal için videolar sekmesini hedefle
        val url = if (video.tur == Tur.KANAL && !video.url.contains("/videos")) "${video.url.trimEnd('/')}/videos" else video.url
        DownloadService.baslat(applicationContext, url, video.title, audio)
        durum(getString(R.string.toplu_baslatildi, video.title))
    }

    /** Bölüm/kanal/playlist içini listeye yükler (öğeler yeniden tıklanabilir). */
    private fun icerigeGir(video: Video) {
        binding.tvSectionTitle.setText(video.title)
        durum(getString(R.string.durum_araniyor))
        arayuzKilit(true)
        sonuclar.clear(); adapter.notifyDataSetChanged()
        var hedef = video.url
        // Same /videos rewrite as topluIndir; any URL already containing "/videos" is left as it
        // is.
        if (video.tur == Tur.KANAL && !hedef.contains("/videos")) hedef = hedef.trimEnd('/') + "/videos"
        yukleme?.cancel()
        yukleme = lifecycleScope.launch(listeHatasi) {
            val liste = withContext(Dispatchers.IO) { icerikSonuclariGetir(hedef) }
            sonuclar.addAll(liste)
            adapter.notifyDataSetChanged()
            arayuzKilit(false)
            durum(getString(R.string.durum_sonuc, liste.size))
        }
    }

    private fun eylemMenusuAc(video: Video) {
        val secenekler = arrayOf(
            getString(R.string.eylem_oynat), getString(R.string.eylem_mp3),
            getString(R.string.eylem_mp4), getString(R.string.eylem_tarayici),
            getString(R.string.eylem_youtube)
        )
        AlertDialog.Builder(this)
            .setTitle(R.string.eylem_menu_baslik)
            .setItems(secenekler) { _, which -> eylemYap(video, Eylem.entries[which]) }
            .show()
    }

    private fun eylemYap(video: Video, eylem: Eylem) = when (eylem) {
        Eylem.OYNAT -> oynatStream(video)
        Eylem.MP3 -> indir(video, audio = true)
        Eylem.MP4 -> indir(video, audio = false)
        Eylem.TARAYICI -> tarayicidaAc(video.url)
        Eylem.YOUTUBE -> youtubedaAc(video.url)
    }

    /** Sonuçlardaki videoları oynatma listesi olarak oynatıcıya ver. */
    private fun oynatStream(video: Video) {
        // Only videos form the queue. With results [playlist P, video A, video B], tapping B gives
        // queue [A, B] and index 1.
        val videolar = sonuclar.filter { it.tur == Tur.VIDEO }
        if (videolar.isEmpty()) return
        var indeks = videolar.indexOfFirst { it.url == video.url }
        // If the tapped video is not in the current list, playback starts at the first video.
        if (indeks < 0) indeks = 0
        // Intent ekleri ArrayList<String> ister
        val urller = videolar.map { it.url }.toCollection(ArrayList())
        val basliklar = videolar.map { it.title }.toCollection(ArrayList())
        durum(getString(R.string.durum_oynatiliyor, video.title))
        // The player receives the queue under the keys urls, titles and index.
        startActivity(Intent(this, PlayerActivity::class.java).apply {
            putStringArrayListExtra("urls", urller)
            putStringArrayListExtra("titles", basliklar)
            putExtra("index", indeks)
        })
    }

    private fun tarayicidaAc(url: String) { try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (e: Exception) { } }

    private fun youtubedaAc(url: String) {
        // setPackage limits the intent to the YouTube app. If it is not installed, the status says
        // so and the link opens in a browser.
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.google.android.youtube")
        try { startActivity(i) } catch (e: ActivityNotFoundException) { durum(getString(R.string.youtube_yok)); tarayicidaAc(url) }
    }

    private fun indir(video: Video, audio: Boolean) {
        // idx is -1 if the video is no longer in the current list. The row then gets no progress
        // update, but the download still runs.
        val idx = sonuclar.indexOfFirst { it.url == video.url }
        durum(getString(R.string.durum_indirme_basliyor, video.title))
        arayuzKilit(true)
        if (idx >= 0) adapter.indirmeBasladi(idx)
        // indirmeIslemi receives the row index, the video and the format choice.
        lifecycleScope.launch { indirmeIslemi(idx, video, audio) }
    }

    /** Android 11+ tüm dosyalara erişim, altında yazma izni var mı. */
    private fun depolamaErisimiVar(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager()
        else ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED

    private fun depolamaIzniIste() {
        if (depolamaErisimiVar()) return
        // İzni yalnız bir kez iste.
        if (Prefs.izinSoruldu(this)) return
        // The flag is stored before asking, so declining or leaving the settings screen does not
        // bring the prompt back on later launches.
        Prefs.setIzinSoruldu(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Doğrudan bu uygulamanın "tüm dosyalara erişim" ayar ekranına git.
            try {
                // The app-specific all-files screen is tried first. If no activity handles it, the
                // general list screen is tried, and a second failure is ignored.
                startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:$packageName")))
            } catch (e: Exception) {
                try { startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)) } catch (e2: Exception) { }
            }
            durum(getString(R.string.izin_gerekli))
        } else {
            // Android 10 ve altı: klasik çalışma-zamanı izni
            yaziIzni.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    companion object {
        /**
         * Shared across instances; it is read after engine setup to decide whether input is
         * unlocked.
         */
        @Volatile var motorHazir = false
        private const val ID_ARA = 1
        private const val ID_KANAL_ARA = 9
        private const val ID_INDIRILENLER = 10
        private const val ID_GIRIS = 7
        private const val ID_AYARLAR = 8
        /**
         * Section item ids start here, above the fixed ids 1 and 7 to 10, so they never collide
         * with them.
         */
        private const val ID_BOLUM_BASE = 100
    }
}
