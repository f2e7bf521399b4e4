/*
 * Tests downloads with the test engine, whose catalogue maps each request to a media file that it
 * copies. A single download runs from MainActivity. It shows a progress bar on its row and reports
 * start, success or failure on the status. A whole list or channel goes to DownloadService, which
 * works in the foreground and posts its result as notification 4243. When two lists run together,
 * the service stops only after both end. boru() turns a media file into a named pipe, so a copy
 * blocks until the test writes to it and the state during a download can be checked.
 */
package com.zalvivio.app

import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class IndirmeTest : Temel() {
    /**
     * Reads a posted notification by id from Robolectric's NotificationManager; null until it is
     * posted.
     */
    private fun bildirim(id: Int) = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)
    /**
     * The notification's main text, stored under the "android.text" extra.
     */
    private fun bildirimYazisi(id: Int) = bildirim(id)?.extras?.getCharSequence("android.text")?.toString()

    @Test fun tekMp3IndirmesiSatirCubuguylaMp3Klasorune() {
        // The real media bytes from the default catalogue, read before the test's own catalogue
        // replaces it.
        val ses = File(System.getProperty("youtubedl.katalog"), "kus.wav").readBytes()
        val kus = boru(File(katalog("ses\thttps://www.youtube.com/watch?v=kus0001\tKuş Sesleri\tDoğa Sesleri\t1\tkus.wav"), "kus.wav"))
        val e = ana()
        e.sorgula("ses")[0].performClick()
        // Dialog entry 1 is the mp3 download, so the file lands in the mp3 folder checked below.
        sec(1)
        assertEquals("İndirme başlıyor: Kuş Sesleri", e.durum())
        // The pipe has no data yet, so the copy blocks and the row's bar stays visible.
        val cubuk = e.diz()[0].findViewById<ProgressBar>(R.id.pbItem)
        assertEquals(View.VISIBLE, cubuk.visibility)
        // A layout still pending, as while the row redraws: plain posts wait behind its barrier.
        val engel = Looper.getMainLooper().queue.postSyncBarrier()
        kus.writeBytes(ses)
        // The finished status is reached while the barrier still stands.
        bekle { e.durum() == "İndirildi: Kuş Sesleri" }
        // Once the layout is done, no late progress report overwrites the result.
        Looper.getMainLooper().queue.removeSyncBarrier(engel)
        // Running the held posts must not bring back a progress state: the status and the hidden
        // bar stay as they are.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("İndirildi: Kuş Sesleri", e.durum())
        assertEquals(View.GONE, e.diz()[0].findViewById<ProgressBar>(R.id.pbItem).visibility)
        val dizin = Indirici.indirmeDizini(app, true)
        // The mp3 folder is the default location plus "mp3" when all files access is granted.
        assertEquals(File(Prefs.varsayilanKonum(), "mp3").path, dizin)
        assertEquals(8044, File(dizin, "Kuş Sesleri.wav").length())
    }

    @Test fun basarisizIndirmeSoylenir() {
        // The row's media file yok.wav does not exist, so the copy fails.
        katalog("liste\thttps://www.youtube.com/watch?v=x1\tEksik Ses\tK\t1\tyok.wav")
        val e = ana()
        e.sorgula("eksik")[0].performClick()
        sec(2)
        bekle { e.durum() == "İndirilemedi: Eksik Ses" }
    }

    @Test fun listeninTumuServisteAltKlasoreIndirilir() {
        val e = ana()
        e.menu(9)
        e.sorgula("doğa")[1].performLongClick()
        sec(2)
        val niyet = shadowOf(app).nextStartedService
        // The intent must resolve to a service declared in the manifest.
        assertNotNull(app.packageManager.resolveService(niyet, 0))
        val servis = Robolectric.buildService(DownloadService::class.java).create().get()
        // Robolectric does not run a started service itself, so the test creates one and hands it
        // the recorded intent.
        servis.onStartCommand(niyet, 0, 1)
        assertNotNull(shadowOf(servis).lastForegroundNotification)
        bekle { bildirim(4243) != null }
        assertEquals("Doğa Sesleri bitti: 4/4", bildirimYazisi(4243))
        val klasor = File(Indirici.indirmeDizini(app, false), "Doğa Sesleri")
        // Each video is saved under a subfolder named after the list's title.
        assertEquals(setOf("Kuş Sesleri.wav", "Deniz Dalgaları.wav", "Orman Rüzgarı.wav", "Doğa Yürüyüşü.wav"), klasor.list()!!.toSet())
    }

    @Test fun ikinciListeBitinceIlkiSurer() {
        val dizin = katalog("yavas\thttps://www.youtube.com/watch?v=a1\tYavaş\tK\t1\tyavas.wav",
            "hizli\thttps://www.youtube.com/watch?v=b1\tHızlı\tK\t1\thizli.wav")
        File(dizin, "hizli.wav").writeText("ses")
        // The slow list's media is a pipe: its copy waits until the test writes to it.
        val yavas = boru(File(dizin, "yavas.wav"))
        ana()
        val servis = Robolectric.buildService(DownloadService::class.java).create().get()
        // The title extra is set to the URL, so each notification names its list by that URL.
        fun liste(url: String) = Intent().putExtra(DownloadService.EXTRA_URL, url).putExtra(DownloadService.EXTRA_TITLE, url)
        servis.onStartCommand(liste("yavas"), 0, 1)
        servis.onStartCommand(liste("hizli"), 0, 2)
        // The fast list finishes first while the slow one still waits on its pipe.
        bekle { bildirimYazisi(4243) == "hizli bitti: 1/1" }
        Thread.sleep(300)
        // The pause gives an early stopSelf time to show; the service must still be running while
        // a list is in progress.
        assertFalse(shadowOf(servis).isStoppedBySelf)
        yavas.writeText("ses")
        bekle { bildirimYazisi(4243) == "yavas bitti: 1/1" && shadowOf(servis).isStoppedBySelf }
    }

    @Test fun videosuzListeIcinBosMesaji() {
        // baslat builds and starts the service intent; the channels feed has no videos to
        // download.
        DownloadService.baslat(app, "https://www.youtube.com/feed/channels", "Kanallar", true)
        val servis = Robolectric.buildService(DownloadService::class.java).create().get()
        servis.onStartCommand(shadowOf(app).nextStartedService, 0, 1)
        bekle { bildirim(4243) != null }
        assertEquals("Kanallar: indirilecek video yok", bildirimYazisi(4243))
    }

    @Test fun indirilenlerListelenirVeOynatilir() {
        val muzik = File(Environment.getExternalStorageDirectory(), "Music/albüm").apply { mkdirs() }
        File(muzik, "şarkı.mp3").writeText("ses")
        File(muzik, "not.txt").writeText("yazı")
        val e = ana()
        // Menu item 10 lists media files found under shared storage; not.txt is left out and
        // titles drop the extension.
        e.menu(10)
        val satirlar = e.sonuclar()
        assertEquals(listOf("şarkı"), satirlar.basliklar())
        satirlar[0].performClick()
        sec(0)
        // A local file is played by its absolute path.
        assertEquals(listOf(File(muzik, "şarkı.mp3").absolutePath), shadowOf(app).nextStartedActivity.getStringArrayListExtra("urls"))
    }

    @Test fun klasorVeAdKurallari() {
        // A blank location falls back to the default.
        Prefs.setKayitKonumu(app, " ")
        assertEquals(Prefs.varsayilanKonum(), Prefs.kayitKonumu(app))
        val ozel = File(Environment.getExternalStorageDirectory(), "Benim").path
        Prefs.setKayitKonumu(app, ozel)
        assertEquals(ozel, Indirici.indirmeDizini(app, true))
        // Without all files access, downloads go to the app's own music folder.
        depolamaIzni(android.app.AppOpsManager.MODE_ERRORED)
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.path, Indirici.indirmeDizini(app, true))
        // adTemizle turns '/', ':' and '?' into '_', trims spaces and dots from both ends, gives
        // "liste" when nothing is left, and cuts names to 120 characters.
        assertEquals("a_b_c_ d", Indirici.adTemizle("a/b:c? d"))
        assertEquals("ad", Indirici.adTemizle("  ..ad.. "))
        assertEquals("liste", Indirici.adTemizle("..."))
        assertEquals(120, Indirici.adTemizle("x".repeat(200)).length)
    }

    @Test fun listeCekYalnizVideolariAlir() {
        ana()
        // listeCek returns title and address pairs for videos only, so a feed of playlists or an
        // unknown address gives an empty list.
        assertEquals(emptyList<Pair<String, String>>(), Indirici.listeCek(app, "https://www.youtube.com/feed/playlists"))
        assertEquals(listOf("Doğa Yürüyüşü" to "https://www.youtube.com/watch?v=yuruy01"),
            Indirici.listeCek(app, "https://www.youtube.com/results?search_query=do%C4%9Fa"))
        assertEquals(emptyList<Pair<String, String>>(), Indirici.listeCek(app, "https://www.youtube.com/bilinmeyen"))
    }
}
