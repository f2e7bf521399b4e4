package com.zalvivio.app

/**
 * Bölüm kısayolları: her biri düz bir YouTube URL'si açar.
 * Başlık (R.string) UI tarafında çözülür.
 */
object Bolumler {

    data class B(
        val anahtar: String,      // bölüm tanımlayıcısı
        val baslikRes: Int,       // string kaynağı
        val url: String
    )

    val hepsi: List<B> = listOf(
        B("abonelik", R.string.bolum_abonelikler, "https://www.youtube.com/feed/subscriptions"),
        B("begeni",   R.string.bolum_begeniler,   "https://www.youtube.com/playlist?list=LL"),
        B("sonra",    R.string.bolum_sonra_izle,  "https://www.youtube.com/playlist?list=WL"),
        B("gecmis",   R.string.bolum_gecmis,      "https://www.youtube.com/feed/history"),
        B("listeler", R.string.bolum_listelerim,  "https://www.youtube.com/feed/playlists")
    )
}
