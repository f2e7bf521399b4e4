package com.zalvivio.app

import android.net.Uri
import android.os.SystemClock
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

@OptIn(UnstableApi::class)
class PlaybackService : MediaSessionService() {

    private var player: ExoPlayer? = null
    private var mediaSession: MediaSession? = null

    // YouTube URL -> çözümlenmiş (imzalı CDN) stream URL ve çözüldüğü an (elapsedRealtime) önbelleği
    private val onbellek = ConcurrentHashMap<String, Pair<String, Long>>()
    // Sıradaki şarkıları arka planda önceden çözmek için havuz
    private val prefetchHavuzu = Executors.newFixedThreadPool(2)

    private fun ytMi(u: String) = u.contains("youtube.com/watch") ||
            u.contains("youtu.be/") || u.contains("/shorts/")

    /** YouTube URL'sini yt-dlp ile akış URL'sine çevirir; önbellekten döner. Engelleyici çağrı. */
    private fun coz(u: String): String {
        if (!ytMi(u)) return u
        // A cached result younger than ONBELLEK_OMRU returns without running yt-dlp again; an
        // older one is resolved anew, since the signed link expires.
        onbellek[u]?.let { (akis, zaman) -> if (SystemClock.elapsedRealtime() - zaman < ONBELLEK_OMRU) return akis }
        val req = YoutubeDLRequest(u).apply {
            addOption("--no-playlist")
            addOption("-f", "bestaudio/best")
            addOption("-g")
            Indirici.cerezEkle(applicationContext, this)
        }
        // With -g, yt-dlp prints the direct media URL instead of downloading. The first output
        // line starting with http is taken, and if there is none an IOException is thrown.
        val akis = YoutubeDL.getInstance().execute(req).out.lineSequence()
            .map { it.trim() }.firstOrNull { it.startsWith("http") }
            ?: throw IOException("Stream URL alınamadı")
        // Prefetch and playback may resolve the same URL at the same time; the later write
        // replaces the earlier one.
        onbellek[u] = akis to SystemClock.elapsedRealtime()
        return akis
    }

    /** Aktif parçanın komşularını (next/prev) arka planda çözer. */
    private fun komsulariOnceden() {
        val p = player ?: return
        val adaylar = buildList {
            if (p.hasNextMediaItem()) add(p.nextMediaItemIndex)
            if (p.hasPreviousMediaItem()) add(p.previousMediaItemIndex)
        }
        for (i in adaylar) {
            val u = p.getMediaItemAt(i).localConfiguration?.uri?.toString() ?: continue
            // Skipping cached URLs keeps repeated READY and transition events from queuing more
            // yt-dlp runs. A URL still being resolved is not cached yet, so it can be queued
            // twice.
            if (!ytMi(u) || onbellek.containsKey(u)) continue
            // A failed prefetch is dropped quietly. The resolver calls coz again when the item is
            // actually loaded.
            prefetchHavuzu.execute { try { coz(u) } catch (_: Exception) { /* önceden çözme hatası sessiz */ } }
        }
    }

    // Her istekte YouTube URL'sini yt-dlp ile (önbellekli) akış URL'sine çözer.
    private val ytResolver = ResolvingDataSource.Resolver { dataSpec ->
        val u = dataSpec.uri.toString()
        // Local files and other non-YouTube URIs pass through unchanged.
        if (!ytMi(u)) dataSpec else try {
            dataSpec.withUri(Uri.parse(coz(u)))
        } catch (e: Exception) {
            // Wrapping in IOException lets ExoPlayer report the failure as a load error for this
            // item.
            throw IOException(e)
        }
    }

    override fun onCreate() {
        super.onCreate()
        val dsf = DefaultHttpDataSource.Factory()
            .setUserAgent("Mozilla/5.0")
            .setAllowCrossProtocolRedirects(true)
        val resolvingDsf = ResolvingDataSource.Factory(
            DefaultDataSource.Factory(this, dsf), ytResolver
        )

        player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(resolvingDsf))
            .setSeekBackIncrementMs(5000)
            .setSeekForwardIncrementMs(5000)
            .setAudioAttributes(AudioAttributes.DEFAULT, true)   // audioFocus = true
            .setHandleAudioBecomingNoisy(true)
            // Kilit ekranında/arkadayken CPU uyarak oynatmayı sürdürsün
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .build()

        // Şarkı değişince/oynarken sıradaki şarkıları önceden çöz
        player!!.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) { komsulariOnceden() }
            override fun onPlaybackStateChanged(state: Int) { if (state == Player.STATE_READY) komsulariOnceden() }
        })

        mediaSession = MediaSession.Builder(this, player!!).build()
    }

    // Platform müzik kontrolleri için session
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        // Pending and running prefetches are interrupted before the player goes away.
        prefetchHavuzu.shutdownNow()
        // The session's player is the same ExoPlayer, so it is released before the session itself.
        mediaSession?.run { player.release(); release() }
        mediaSession = null
        player = null
        super.onDestroy()
    }

    companion object {
        /** YouTube's signed stream links last about six hours; a link is reused for one hour. */
        private const val ONBELLEK_OMRU = 60 * 60 * 1000L
    }
}
