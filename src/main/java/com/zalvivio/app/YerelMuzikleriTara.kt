package com.zalvivio.app

/** İndirilmiş müzikleri tarar. */
internal suspend fun MainActivity.yerelMuzikleriTara(): List<Video> =
    YerelMuzik.tara(applicationContext)
