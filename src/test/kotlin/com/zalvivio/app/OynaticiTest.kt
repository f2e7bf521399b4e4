/*
 * Tests PlayerActivity together with PlaybackService. Robolectric builds the service, and its
 * binder is registered for bindService, so the activity's media3 controller reaches the service's
 * session as it would on a device. The tests check where the queue starts, that stream addresses
 * are resolved ahead into the private onbellek map, the shuffle and repeat buttons, and
 * downloading from the player. They also check that a cached stream address is resolved again once
 * old, that a local file cannot be downloaded, that an out-of-range start index is clamped, and
 * that the player closes with an empty queue.
 */
package com.zalvivio.app

import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

class OynaticiTest : Temel() {
    private lateinit var servis: ServiceController<PlaybackService>

    // The system destroys the service when the app goes; media3 keeps each live session's id.
    @After fun servisiKapat() { servis.destroy() }

    /** Opens the player as the app does, with PlaybackService bound the way the system binds it. */
    private fun oynatici(niyet: Intent): PlayerActivity {
        // The service is only created here; the binding is registered below before the activity
        // asks for it.
        servis = Robolectric.buildService(PlaybackService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java),
            servis.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE)))
        return Robolectric.buildActivity(PlayerActivity::class.java, niyet).setup().get()
    }

    private fun PlayerActivity.calan() = findViewById<TextView>(R.id.tvNowPlaying).text.toString()
    /**
     * The player of the service's first media session; no-argument overload, unlike the one that
     * opens the activity.
     */
    private fun oynatici() = servis.get().sessions[0].player

    @Test fun listeOynatilirKaristirYineleVeIndir() {
        val e = ana()
        e.sorgula("https://www.youtube.com/playlist?list=PLsakin")[1].performClick()
        sec(0)
        val o = oynatici(shadowOf(app).nextStartedActivity)
        bekle { o.calan() == "Yağmur Sesi" }
        // The queue holds the whole listing and starts at the tapped row.
        assertEquals(2, oynatici().mediaItemCount)
        assertEquals(1, oynatici().currentMediaItemIndex)
        // yt-dlp's stream address of this item and its neighbour, both fetched ahead.
        bekle { oynatici().playbackState == Player.STATE_READY || oynatici().playbackState == Player.STATE_ENDED }
        // onbellek is private, so it is read by reflection; keys are page addresses and values
        // pairs whose first element is the stream address.
        val onbellek = PlaybackService::class.java.getDeclaredField("onbellek").apply { isAccessible = true }.get(servis.get()) as Map<*, *>
        bekle { onbellek.size == 2 }
        // Every cached stream address is served on the loopback host.
        assertTrue(onbellek.values.all { ((it as Pair<*, *>).first as String).startsWith("http://127.0.0.1:") })
        // Each of the control row's eight buttons lies within the (default, 320 dp) screen.
        val sira = o.findViewById<android.view.View>(R.id.btnDownload).parent as android.view.ViewGroup
        assertTrue((0 until sira.childCount).map(sira::getChildAt).all { d ->
            IntArray(2).also(d::getLocationOnScreen)[0].let { it >= 0 && it + d.width <= o.window.decorView.width } })
        o.findViewById<android.view.View>(androidx.media3.ui.R.id.exo_shuffle).performClick()
        o.findViewById<android.view.View>(androidx.media3.ui.R.id.exo_repeat_toggle).performClick()
        bekle { oynatici().shuffleModeEnabled && oynatici().repeatMode == Player.REPEAT_MODE_ONE }
        o.findViewById<android.view.View>(R.id.btnDownload).performClick()
        // Entry 0 of the player's download dialog saves into the mp3 folder, where the file is
        // checked below.
        sec(0)
        bekle { ShadowToast.getTextOfLatestToast() == "İndirildi: Yağmur Sesi" }
        assertTrue(File(Indirici.indirmeDizini(app, true), "Yağmur Sesi.wav").isFile)
    }

    @Test fun eskiAkisAdresiYenidenCozulur() {
        val dizin = katalog("l\thttps://www.youtube.com/watch?v=a1\tA\tK\t1\tilk.wav")
        ana()
        servis = Robolectric.buildService(PlaybackService::class.java).create()
        val coz = PlaybackService::class.java.getDeclaredMethod("coz", String::class.java).apply { isAccessible = true }
        fun akis() = coz.invoke(servis.get(), "https://www.youtube.com/watch?v=a1") as String
        // The first resolution returns ilk.wav and caches it.
        assertTrue(akis().endsWith("/ilk.wav"))
        // YouTube signs a new link for the same video; the cached one still serves for a while.
        File(dizin, "katalog.tsv").writeText("l\thttps://www.youtube.com/watch?v=a1\tA\tK\t1\tyeni.wav")
        // The catalogue now points elsewhere, but the cached address is still returned.
        assertTrue(akis().endsWith("/ilk.wav"))
        ShadowSystemClock.advanceBy(Duration.ofHours(7))
        // After seven hours of clock time, the entry no longer serves and the address is resolved
        // again.
        assertTrue(akis().endsWith("/yeni.wav"))
    }

    @Test fun yerelOgeZatenYerelSiraSinirlanir() {
        // A copy of real media in app storage, so the queue item is already a local file.
        val yerel = File(app.filesDir, "a.wav").apply { writeBytes(File(System.getProperty("youtubedl.katalog"), "kus.wav").readBytes()) }
        val o = oynatici(Intent(app, PlayerActivity::class.java).putStringArrayListExtra("urls", arrayListOf(yerel.path))
            .putStringArrayListExtra("titles", arrayListOf("Yerel")).putExtra("index", 7))
        bekle { o.calan() == "Yerel" }
        assertEquals(0, oynatici().currentMediaItemIndex)
        o.findViewById<android.view.View>(R.id.btnDownload).performClick()
        // Downloading a local item shows a toast at once, with no dialog.
        assertEquals("Bu dosya zaten cihazda", ShadowToast.getTextOfLatestToast())
    }

    @Test fun bosKuyruklaKapanir() {
        // An intent without urls gives an empty queue, and the activity finishes right away.
        assertTrue(oynatici(Intent(app, PlayerActivity::class.java)).isFinishing)
    }
}
