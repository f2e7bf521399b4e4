package com.zalvivio.app

/**
 * Local audio files reuse this with an empty duration.
 */
data class Video(
    val title: String,
    val url: String,     // video/playlist/kanal URL'si veya yerel dosya yolu
    val uploader: String,
    val duration: String,
    val tur: Tur = Tur.VIDEO
)
