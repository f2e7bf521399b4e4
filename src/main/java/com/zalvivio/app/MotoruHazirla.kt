/*
 * Starts YoutubeDL and FFmpeg once, then tries a stable-channel yt-dlp update and reports the
 * outcome; any exception becomes an error status.
 */
package com.zalvivio.app

import com.yausername.ffmpeg.FFmpeg
import com.yausername.youtubedl_android.YoutubeDL

/** Motorları başlatır ve yt-dlp'yi güncellemeye çalışır. */
internal suspend fun MainActivity.motoruHazirla() {
    try {
        // The flag is set only after both inits succeed, so a failed init is retried on the next
        // call.
        if (!MainActivity.motorHazir) {
            YoutubeDL.getInstance().init(applicationContext)
            FFmpeg.getInstance().init(applicationContext)
            MainActivity.motorHazir = true
        }
        yayinSessiz(getString(R.string.durum_ytdlp_guncelleniyor))
        val sonuc = YoutubeDL.getInstance().updateYoutubeDL(
            applicationContext, YoutubeDL.UpdateChannel.STABLE
        )
        if (sonuc == YoutubeDL.UpdateStatus.DONE)
            yayin(getString(R.string.durum_ytdlp_guncellendi))
        else yayinSessiz(getString(R.string.durum_hazir))
    } catch (e: Exception) {
        // e.message can be null, and orEmpty passes an empty string to the format instead.
        yayin(getString(R.string.durum_motor_hata, e.message.orEmpty()))
    }
}
