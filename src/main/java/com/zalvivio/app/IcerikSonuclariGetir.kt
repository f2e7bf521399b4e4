/*
 * Returns what hedefGetir yields for the given target string, with the flag set to true.
 */
package com.zalvivio.app

internal suspend fun MainActivity.icerikSonuclariGetir(hedef: String) =
    hedefGetir(hedef, true)
