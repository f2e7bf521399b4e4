/*
 * Downloads every video of a playlist or channel as a foreground service, one video at a time,
 * with a single ongoing progress notification. Each start command posts that notification at once,
 * then runs the list on its own thread; calisan counts these threads, and only the last one to
 * finish leaves the foreground and stops the service. indir fetches the entries, downloads each
 * into a folder named after the list, throttles progress updates and finally posts a separate
 * dismissible summary. onDestroy raises iptal, which the loop checks before each video.
 */
package com.zalvivio.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/**
 * Liste (oynatma listesi/kanal) toplu indirme. Ön plan servisi olarak
 * çalışır: listedeki her video sırayla indirilir, tek bildirimde ilerleme
 * gösterilir.
 */
class DownloadService : Service() {

    /**
     * Written on the main thread in onDestroy and read by worker threads, hence volatile; a video
     * already downloading is not interrupted.
     */
    @Volatile private var iptal = false

    /** Lists still downloading: the service stops only when the last of them ends. */
    private val calisan = AtomicInteger()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra(EXTRA_URL)
        val baslik = intent?.getStringExtra(EXTRA_TITLE) ?: "Liste"
        val mp3 = intent?.getBooleanExtra(EXTRA_MP3, true) ?: true
        kanalOlustur()
        // A service started with startForegroundService must call startForeground promptly, so
        // this runs before the URL is even checked.
        startForeground(
            BILDIRIM_ID,
            bildirim(getString(R.string.toplu_hazirlaniyor, baslik), 0, 0, true)
        )
        if (url.isNullOrBlank()) { stopSelf(); return START_NOT_STICKY }

        calisan.incrementAndGet()
        // Lists started while another is running get their own thread and post to the same
        // notification id, so the notification shows whichever list updated last.
        thread {
            try { indir(url, baslik, mp3) } finally {
                if (calisan.decrementAndGet() == 0) {
                    // DETACH keeps the last progress notification on screen after the service
                    // leaves the foreground.
                    stopForeground(STOP_FOREGROUND_DETACH)
                    stopSelf()
                }
            }
        }
        return START_NOT_STICKY // sistem öldürürse yeniden başlatma
    }

    private fun indir(url: String, baslik: String, mp3: Boolean) {
        val ctx = applicationContext
        val videolar = Indirici.listeCek(ctx, url)
        val toplam = videolar.size
        // An empty or unreadable list ends with only the summary notification; no folder is made.
        if (toplam == 0) { bitirBildirim(getString(R.string.toplu_bos, baslik)); return }

        val klasor = "${Indirici.indirmeDizini(ctx, mp3)}${File.separator}${Indirici.adTemizle(baslik)}"
        var basarili = 0
        for ((i, v) in videolar.withIndex()) {
            if (iptal) break
            val (ad, videoUrl) = v
            var son = 0
            guncelle(baslik, i + 1, toplam, parcaYuzde = 0, durum = ad)
            // son resets for each video; reports of 3, 5, 7, 11 update the notification at 5 and
            // 11, and 100 always updates.
            val ok = Indirici.indirDizine(ctx, videoUrl, mp3, klasor) { yuzde ->
                // Bildirim çalkalanmasın diye seyrek güncelle (her %5'te bir)
                if (yuzde >= son + 5 || yuzde >= 100) {
                    son = yuzde
                    guncelle(baslik, i + 1, toplam, yuzde, ad)
                }
            }
            // A failed video is counted out but does not stop the loop, and a cancelled run still
            // reaches the summary with its partial count.
            if (ok) basarili++
        }
        bitirBildirim(getString(R.string.toplu_bitti, baslik, basarili, toplam))
    }

    /** Ön plan bildirimini güncelle (ilerleme çubuğu + metin). */
    private fun guncelle(baslik: String, sira: Int, toplam: Int, parcaYuzde: Int, durum: String) {
        val metin = getString(R.string.toplu_ilerleme, sira, toplam, parcaYuzde)
        nm().notify(BILDIRIM_ID, bildirim(
            "$baslik — $durum", toplam, sira - 1, false, altMetin = metin, parcaYuzde = parcaYuzde
        ))
    }

    /** Bitiş bildirimini ayrı bir kimlikle, kapatılabilir olarak gösterir. */
    private fun bitirBildirim(metin: String) {
        // A different id keeps the summary from being overwritten by progress updates or removed
        // with the foreground notification; auto-cancel dismisses it on tap.
        nm().notify(
            BILDIRIM_ID + 1,
            NotificationCompat.Builder(this, KANAL)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(metin)
                .setOngoing(false).setAutoCancel(true)
                .build()
        )
    }

    /**
     * Progress spans toplam*100 steps: with 4 videos and the second at 50%, ileri is 1 and the bar
     * reads 150 of 400.
     */
    private fun bildirim(
        baslik: String, toplam: Int, ileri: Int, belirsiz: Boolean,
        altMetin: String? = null, parcaYuzde: Int = 0
    ): Notification {
        val b = NotificationCompat.Builder(this, KANAL)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(baslik)
            .setOngoing(true).setOnlyAlertOnce(true)
        if (altMetin != null) b.setContentText(altMetin)
        // The indeterminate bar is used while the list is still being fetched.
        if (belirsiz) b.setProgress(0, 0, true)
        else b.setProgress(toplam * 100, ileri * 100 + parcaYuzde, false)
        return b.build()
    }

    private fun nm(): NotificationManager =
        getSystemService(NOTIFICATION_SERVICE) as NotificationManager

    private fun kanalOlustur() {
        // Channels exist only from Android 8.0; earlier versions ignore the channel id given to
        // the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm().createNotificationChannel(
                NotificationChannel(KANAL, getString(R.string.toplu_kanal_adi), NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    override fun onDestroy() { iptal = true; super.onDestroy() }
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val KANAL = "toplu_indirme"
        private const val BILDIRIM_ID = 4242
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        const val EXTRA_MP3 = "mp3"

        /**
         * EXTRA_MP3 defaults to true in onStartCommand if absent.
         */
        fun baslat(ctx: Context, url: String, title: String, mp3: Boolean) {
            ContextCompat.startForegroundService(
                ctx,
                Intent(ctx, DownloadService::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_MP3, mp3)
            )
        }
    }
}
