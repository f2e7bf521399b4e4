package com.zalvivio.app

import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.launch

import kotlin.jvm.internal.Ref

/** APK'yı indirip hedef dosyayı döndürür. İlerleme en fazla 5 saniyede bir ve %100'de bildirilir. */
internal suspend fun MainActivity.programApkIndir(apkAd: String, son: Ref.LongRef): File? =
    Guncelleyici.apkIndir(applicationContext, apkAd) { yuzde ->
        val yuzdeTam = yuzde.toInt()
        val simdi = System.currentTimeMillis()
        // At or above 100 always reports, so completion shows even within 5 s of the last update.
        if (yuzdeTam >= 100 || (simdi - son.element) >= 5_000L) {
            son.element = simdi
            // Through the coroutine's own dispatcher, so it runs before the result that follows it.
            lifecycleScope.launch { durumSessiz(getString(R.string.program_indiriliyor, yuzdeTam)) }
        }
    }
