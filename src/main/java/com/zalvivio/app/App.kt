package com.zalvivio.app

import android.app.Application
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Application subclass that publishes itself through instance and installs a crash logger.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so App.instance is ready before any other startup code reads it.
        instance = this
        cokmeKaydediciKur()
    }

    /**
     * Yakalanmamış çökmeleri loga yazar. Öncelik seçili kayıt dizinindeki
     * "logs" klasörüdür; olmazsa uygulamanın harici dosya dizinine crash.txt.
     * Ardından önceki işleyici çağrılır.
     */
    private fun cokmeKaydediciKur() {
        // Kept before replacing so the crash can be passed on after logging.
        val onceki = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            try {
                val yigin = StringWriter()
                e.printStackTrace(PrintWriter(yigin))
                val metin = "Zaman: ${System.currentTimeMillis()}\nThread: ${t.name}\n\n$yigin"
                // 1) Seçili kayıt dizinine
                val yazildi = logaYaz(File(Prefs.kayitKonumu(this), "logs"), metin)
                // 2) Yazamadıysak uygulamanın harici dosya dizinine
                if (!yazildi) {
                    getExternalFilesDir(null)?.let { File(it, "crash.txt").writeText(metin) }
                }
            } catch (_: Throwable) { /* kaydedici de çökmesin */ }
            // Passing the crash on keeps the platform's normal crash handling; the logger only
            // adds a file.
            onceki?.uncaughtException(t, e)
        }
    }

    /** crash.txt yazmayı dener; başarılıysa true döner. */
    private fun logaYaz(dizin: File, metin: String): Boolean {
        return try {
            // writeText overwrites, so only the latest crash is kept.
            if (dizin.exists() || dizin.mkdirs()) {
                File(dizin, "crash.txt").writeText(metin)
                true
            } else false
        } catch (_: Throwable) { false }
    }

    companion object {
        /**
         * Reading this before onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
            private set
    }
}
