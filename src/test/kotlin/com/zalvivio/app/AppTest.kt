/*
 * Checks that App sets itself as App.instance and installs a default uncaught-exception handler
 * that writes the exception to logs/crash.txt under the save location.
 */
package com.zalvivio.app

import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test

class AppTest : Temel() {
    @Test fun yakalanmayanHataCrashTxtYeYazilir() {
        assertTrue(App.instance === app)
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("patladı"))
        assertTrue(File(Prefs.kayitKonumu(app), "logs/crash.txt").readText().contains("IllegalStateException: patladı"))
    }
}
