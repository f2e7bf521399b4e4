package com.zalvivio.app

/** Bir videoyla yapılabilecek işlemler. */
enum class Eylem {
    /**
     * Reordering entries changes their ordinal values and compareTo order.
     */
    OYNAT,
    MP3,
    MP4,
    TARAYICI,
    YOUTUBE
}
