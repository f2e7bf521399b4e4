/*
 * Shows a playback screen for a list of URLs or local file paths passed in the intent, but never
 * owns a player: it drives PlaybackService through a MediaController. onCreate reads the extras
 * and configures the player view, then onStart connects asynchronously. On the first successful
 * connection it loads the queue, prepares and plays; on later connections it only reattaches the
 * view and the title listener. onStop detaches and releases the controller but leaves the service
 * playing. The download button offers MP3 or MP4 for a remote current item and runs Indirici.indir
 * on the IO dispatcher.
 */
package com.zalvivio.app

import android.content.ComponentName
import android.net.Uri
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.zalvivio.app.databinding.ActivityPlayerBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPlayerBinding
    private var controllerFuture: ListenableFuture<MediaController>? = null
    private var controller: MediaController? = null

    private var urls: List<String> = emptyList()
    private var titles: List<String> = emptyList()
    private var baslangicIndex = 0
    /**
     * Set on the first successful connection, so returning to the screen reattaches without
     * replacing the service's queue. It lasts only as long as this activity instance.
     */
    private var kuruldu = false
    private var tvNowPlaying: TextView? = null

    companion object {
        const val EXTRA_URLS = "urls"
        const val EXTRA_TITLES = "titles"
        const val EXTRA_INDEX = "index"
    }

    // Aktif parça değişince başlığı güncelle
    private val dinleyici = object : Player.Listener {
        // Keeps the label in step with the current item whether playback advances on its own, by a
        // skip or by a seek.
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = adiGuncelle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        binding.playerView.apply {
            // A timeout of zero, together with no hide on touch, keeps the controls on screen all
            // the time.
            controllerShowTimeoutMs = 0
            controllerHideOnTouch = false
        }
        // Karıştır + Tekrarla(kapalı→tümü→tek) düğmeleri
        binding.playerView.apply {
            setShowShuffleButton(true)
            // The modes are combined as flags, and the repeat button cycles only through the
            // enabled ones.
            setRepeatToggleModes(
                Player.REPEAT_MODE_OFF or
                Player.REPEAT_MODE_ONE or
                Player.REPEAT_MODE_ALL
            )
        }

        urls = intent.getStringArrayListExtra(EXTRA_URLS) ?: emptyList()
        titles = intent.getStringArrayListExtra(EXTRA_TITLES) ?: emptyList()
        // The upper bound is forced to at least 0 so that coerceIn never gets a minimum above its
        // maximum. For example, size 3 with index 7 gives 2, and size 0 gives 0 before the empty
        // check below finishes the activity.
        baslangicIndex = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, (urls.size - 1).coerceAtLeast(0))

        if (urls.isEmpty()) { finish(); return }

        // Şu an oynayan parçanın adı için tek satırlı kayan etiket
        tvNowPlaying = binding.playerView.findViewById<TextView>(R.id.tvNowPlaying).also { it?.isSelected = true }
        binding.playerView.findViewById<ImageButton>(R.id.btnDownload)?.setOnClickListener { indirMenusu() }
    }

    override fun onStart() {
        super.onStart()
        // Oynatma servisine bağlan
        val token = SessionToken(this, ComponentName(this, PlaybackService::class.java))
        val future = MediaController.Builder(this, token).buildAsync()
        controllerFuture = future
        future.addListener({
            try {
                // The listener runs only after the future completes, so get() returns or throws at
                // once without blocking the main thread.
                controller = future.get()
                binding.playerView.player = controller
                binding.playerView.showController()             // kontrolleri göster
                controller!!.addListener(dinleyici)
                if (!kuruldu) {
                    kuruldu = true
                    // Strings starting with "http" become network URIs and anything else is taken
                    // as a file path. A missing title becomes an empty string.
                    val items = urls.mapIndexed { i, u ->
                        val media: Uri = if (u.startsWith("http")) Uri.parse(u) else Uri.fromFile(File(u))
                        MediaItem.Builder()
                            .setUri(media)
                            .setMediaMetadata(
                                MediaMetadata.Builder()
                                    .setTitle(titles.getOrElse(i) { "" }).build()
                            ).build()
                    }
                    // Starts at the clamped index, at position zero.
                    controller!!.setMediaItems(items, baslangicIndex, 0L)
                    controller!!.prepare()
                    controller!!.play()
                }
                adiGuncelle()
            } catch (e: Exception) {
                // A failure while connecting closes the screen; a future that onStop cancelled does
                // not, and the next onStart connects again.
                if (!future.isCancelled) finish()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun adiGuncelle() {
        // Şu an çalan şarkının adını üstteki etikete yaz (kaydırmalı)
        val mi = controller?.currentMediaItem
        tvNowPlaying?.text = mi?.mediaMetadata?.title?.toString() ?: ""
    }

    // İndir: YouTube parçalarında MP3 / MP4 seç
    private fun indirMenusu() {
        val mi = controller?.currentMediaItem ?: return
        val u = mi.localConfiguration?.uri?.toString() ?: return
        val baslik = mi.mediaMetadata.title?.toString() ?: ""
        // Only http items can be downloaded; a local file shows a notice instead.
        if (!u.startsWith("http")) {
            Toast.makeText(this, R.string.zaten_yerel, Toast.LENGTH_SHORT).show(); return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.eylem_menu_baslik)
            .setItems(arrayOf(getString(R.string.eylem_mp3), getString(R.string.eylem_mp4))) { _, which ->
                indir(u, baslik, which == 0)
            }.show()
    }

    private fun indir(url: String, baslik: String, mp3: Boolean) {
        Toast.makeText(this, getString(R.string.durum_indirme_basliyor, baslik), Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            // lifecycleScope runs on the main thread, so the work moves to IO and the toast
            // returns to main. The progress callback is empty. If the activity is destroyed first,
            // the coroutine is cancelled and no result toast appears.
            val ok = withContext(Dispatchers.IO) { Indirici.indir(applicationContext, url, mp3) {} }
            Toast.makeText(
                this@PlayerActivity,
                getString(if (ok) R.string.durum_tamamlandi else R.string.durum_basarisiz, baslik),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onStop() {
        super.onStop()
        // Ekrandan çıkınca ÇALMAYI BIRAKMA: sadece bağlantıyı kes (servis arkada sürer)
        controller?.removeListener(dinleyici)
        binding.playerView.player = null
        // releaseFuture cancels a connection still pending or releases the connected controller,
        // and the service keeps running either way.
        controllerFuture?.let { MediaController.releaseFuture(it) }
        controller = null
    }

    override fun onSupportNavigateUp(): Boolean { finish(); return true }
}
