/*
 * Scans a fixed set of storage folders for media files by extension and returns them as Video
 * entries. Each entry's url is the absolute path and its uploader is the name of the parent
 * folder. The result is sorted by title, ignoring case.
 */
package com.zalvivio.app

import android.content.Context
import android.os.Environment
import java.io.File
import kotlin.io.extension
import kotlin.io.nameWithoutExtension

object YerelMuzik {

    private val SES_UZANTILAR =
        setOf("mp3", "m4a", "aac", "opus", "ogg", "oga", "wav", "flac", "mp4", "webm", "mkv")

    fun tara(ctx: Context): List<Video> {
        // The linked set drops duplicate roots, such as a save location equal to Music.
        // getExternalFilesDir can return null, which the loop skips.
        val adaylar = linkedSetOf(
            File(Environment.getExternalStorageDirectory(), "Music"),
            File(Environment.getExternalStorageDirectory(), "Download"),
            File(Environment.getExternalStorageDirectory(), "zodiac_tube"),
            File(Prefs.kayitKonumu(ctx)),
            ctx.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
        )
        // Keying by absolute path means a file reached through overlapping roots is listed only
        // once.
        val liste = linkedMapOf<String, Video>()
        for (kok in adaylar) {
            if (kok == null || !kok.exists()) continue
            try {
                // Walks at most six levels deep. An exception stops only the current root, and
                // files already found are kept.
                kok.walkTopDown().maxDepth(6).forEach { f ->
                    if (f.isFile && f.extension.lowercase() in SES_UZANTILAR) {
                        liste[f.absolutePath] = Video(
                            f.nameWithoutExtension,
                            f.absolutePath,
                            f.parentFile?.name ?: "",
                            ""
                        )
                    }
                }
            } catch (_: Exception) { /* erişilemeyen dizin, atla */ }
        }
        return liste.values.sortedBy { it.title.lowercase() }
    }
}
