/*
 * Fetches videos for a Bolumler.B entry by passing its url to hedefGetir with the flag set to
 * true.
 */
package com.zalvivio.app

internal suspend fun MainActivity.bolumSonuclariGetir(b: Bolumler.B): List<Video> =
    hedefGetir(b.url, true)
