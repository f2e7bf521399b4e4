package com.zalvivio.app

import android.app.Activity
import android.content.ComponentName
import android.webkit.CookieManager
import android.webkit.WebView
import com.yausername.youtubedl_android.YoutubeDLRequest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Covers signing in and out and how cookies are saved. Menu item 7 opens LoginActivity for a
 * result. When its WebView finishes a YouTube page, the cookies in CookieManager are written in
 * Netscape format to Cookies.yolu, and the activity finishes with a toast giving the count. Once
 * MainActivity gets the result, the drawer gains the account sections and Indirici passes the file
 * to yt-dlp with --cookies. Menu 7 again, once confirmed, deletes the file, clears the signed-in
 * flag and removes the sections. Sections stored as hidden stay out of the drawer.
 */
class GirisTest : Temel() {
    private val cerezler = CookieManager.getInstance()

    /**
     * Titles of all drawer items, in menu order.
     */
    private fun MainActivity.bolumler() = findViewById<com.google.android.material.navigation.NavigationView>(R.id.navView)
        .menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

    @Test fun girisCerezleriYazarBolumleriAcarCikisSiler() {
        val e = ana()
        assertFalse("Abonelikler" in e.bolumler())
        e.menu(7)
        val istek = shadowOf(e).nextStartedActivityForResult
        assertEquals(ComponentName(app, LoginActivity::class.java), istek.intent.component)
        val giris = Robolectric.buildActivity(LoginActivity::class.java, istek.intent).setup().get()
        // Google's page signs in and YouTube's page loads with the session cookies.
        cerezler.setCookie("https://www.youtube.com", "SAPISID=gizli")
        cerezler.setCookie("https://www.youtube.com", "PREF=tr")
        val sayfa = giris.findViewById<WebView>(R.id.webview)
        // Calling onPageFinished for the YouTube address is what triggers the save and finishes
        // the login screen.
        shadowOf(sayfa).webViewClient.onPageFinished(sayfa, "https://www.youtube.com/")
        assertTrue(giris.isFinishing)
        // Both cookies set above are counted.
        assertEquals("2 çerez kaydedildi", ShadowToast.getTextOfLatestToast())
        val dosya = File(Cookies.yolu(app)).readText()
        assertTrue(dosya.startsWith("# Netscape HTTP Cookie File\n"))
        // Each line is domain, subdomain flag, path, secure flag, a fixed expiry, name and value,
        // separated by tabs.
        assertTrue(".youtube.com\tTRUE\t/\tTRUE\t2147483647\tSAPISID\tgizli" in dosya)
        // The login result is delivered to MainActivity by hand, as the system would deliver it.
        shadowOf(e).receiveResult(istek.intent, Activity.RESULT_OK, null)
        assertEquals("Giriş yapıldı", e.durum())
        assertTrue(e.bolumler().containsAll(listOf("Abonelikler", "Beğenilenler", "Sonra izle", "Geçmiş", "Oynatma listelerim", "Çıkış yap")))
        val istekYtdlp = YoutubeDLRequest("https://www.youtube.com/feed/history")
        // cerezEkle adds --cookies with the saved file's path to the yt-dlp request.
        Indirici.cerezEkle(app, istekYtdlp)
        assertEquals(Cookies.yolu(app), istekYtdlp.secenekler["--cookies"])

        e.menu(7)
        // Signing out asks for confirmation first.
        sonDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        bekle { e.durum() == "Çıkış yapıldı" }
        assertFalse(File(Cookies.yolu(app)).exists())
        assertFalse(Prefs.girisYapildi(app))
        assertFalse("Abonelikler" in e.bolumler())
        // With the file gone, no cookies path is given to yt-dlp.
        assertNull(Indirici.cookiesYolu(app))
    }

    @Test fun bolumlerListelenirGizlilerGorunmez() {
        cerezler.setCookie("https://www.youtube.com", "SAPISID=gizli")
        // Writing the file and setting the flag before the activity starts makes it open already
        // signed in.
        Cookies.kaydet(app)
        Prefs.setGirisYapildi(app, true)
        Prefs.setGizliBolumler(app, setOf("begeni", "gecmis"))
        val e = ana()
        assertFalse("Beğenilenler" in e.bolumler() || "Geçmiş" in e.bolumler())
        // Item 100 lists the subscriptions feed and puts its name in the section title.
        e.menu(100)
        assertEquals(listOf("Kuş Sesleri"), e.sonuclar().basliklar())
        assertEquals("Abonelikler", e.findViewById<android.widget.TextView>(R.id.tvSectionTitle).text.toString())
        // Items 102 and 104 list other account feeds from the catalogue.
        e.menu(102)
        assertEquals(listOf("Yağmur Sesi"), e.sonuclar().basliklar())
        e.menu(104)
        assertEquals(listOf("Doğa Sesleri Listesi"), e.sonuclar().basliklar())
    }

    @Test fun cerezKaydetmeKurallari() {
        // No cookies: nothing written and an earlier file stays.
        File(Cookies.yolu(app)).writeText("eski")
        // With no cookies, kaydet returns 0 and leaves the earlier file as it was.
        assertEquals(0, Cookies.kaydet(app))
        assertEquals("eski", File(Cookies.yolu(app)).readText())
        // youtube.com and www.youtube.com give the same cookie: it is written once; a piece with no
        // name or no '=' is skipped.
        cerezler.setCookie("https://www.youtube.com", "SID=1")
        cerezler.setCookie("https://youtube.com", "SID=1")
        cerezler.setCookie("https://www.youtube.com", "=adsiz")
        cerezler.setCookie("https://accounts.google.com", "HSID=2")
        // Two are saved: SID once although both hosts have it, HSID from google, and the nameless
        // one skipped.
        assertEquals(2, Cookies.kaydet(app))
        val satirlar = File(Cookies.yolu(app)).readLines().drop(1)
        // Domains are written with a leading dot, youtube.com before google.com.
        assertEquals(listOf(".youtube.com", ".google.com"), satirlar.map { it.substringBefore('\t') })
        assertTrue(Cookies.varMi(app))
    }
}
