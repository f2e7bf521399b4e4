/*
 * Checks for an app update by passing this build's version code to Guncelleyici.denetle.
 */
package com.zalvivio.app

internal suspend fun guncellemeSonucuGetir(): Guncelleyici.Sonuc =
    Guncelleyici.denetle(BuildConfig.VERSION_CODE)
