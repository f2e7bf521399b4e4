package com.zalvivio.app

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Videoyu indirir; işlem bitince arayüz kilidi açılır ve sonuç bildirilir. */
internal suspend fun MainActivity.indirmeIslemi(pos: Int, video: Video, mp3: Boolean) {
    val basarili = withContext(Dispatchers.IO) {
        Indirici.indir(applicationContext, video.url, mp3) { ilerleme ->
            // Through the coroutine's own dispatcher, so it runs before the result that follows it.
            lifecycleScope.launch {
                // A negative pos has no list row, so only the status text changes.
                if (pos >= 0) adapter.indirmeGuncelle(pos, ilerleme)
                durumSessiz(getString(R.string.durum_indiriliyor, ilerleme, video.title))
            }
        }
    }
    if (pos >= 0) adapter.indirmeBitti(pos)
    arayuzKilit(false)
    durum(
        if (basarili) getString(R.string.durum_tamamlandi, video.title)
        else getString(R.string.durum_basarisiz, video.title)
    )
}
