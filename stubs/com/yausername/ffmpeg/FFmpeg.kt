// Stand-in for youtubedl-android's FFmpeg: the real one unpacks an ffmpeg built for Android
// devices, which can't run on this JVM; the stand-in YoutubeDL does not transcode, so there is
// nothing to unpack.
package com.yausername.ffmpeg

import android.content.Context

class FFmpeg private constructor() {

    fun init(context: Context) {}

    companion object {
        private val instance = FFmpeg()
        @JvmStatic fun getInstance(): FFmpeg = instance
    }
}
