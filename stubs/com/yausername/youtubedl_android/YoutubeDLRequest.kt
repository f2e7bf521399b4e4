// Stand-in for youtubedl-android's YoutubeDLRequest: a target URL and yt-dlp's options, read by
// the stand-in YoutubeDL.
package com.yausername.youtubedl_android

class YoutubeDLRequest(val url: String) {

    internal val secenekler = LinkedHashMap<String, String?>()

    fun addOption(option: String): YoutubeDLRequest = apply { secenekler[option] = null }

    fun addOption(option: String, argument: String): YoutubeDLRequest =
        apply { secenekler[option] = argument }
}
