/*
 * Runs a search for the query through the activity's ara function and returns the resulting
 * videos.
 */
package com.zalvivio.app

internal suspend fun MainActivity.aramaSonuclariGetir(sorgu: String): List<Video> = ara(sorgu)
