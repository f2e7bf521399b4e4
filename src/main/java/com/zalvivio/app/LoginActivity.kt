/*
 * Shows a Google sign-in page in a WebView, then saves its YouTube cookies through Cookies.kaydet
 * and records the outcome in Prefs. This happens either when a loaded YouTube page already carries
 * session cookies or when the user taps the finish button. Both paths end in girisiTamamla, which
 * the tamamlandi flag lets run once. It returns RESULT_OK only when at least one cookie was saved,
 * then closes the activity.
 */
package com.zalvivio.app

import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zalvivio.app.databinding.ActivityLoginBinding

/**
 * YouTube/Google hesap girişi için gömülü WebView. Çerezler WebView'da oluşur
 * (setAcceptCookie), "Girişi Tamamla" ile YouTube çerezleri Cookies.kaydet ile
 * diske yazılır. Giriş Google'ın kendi sayfasında olur.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    /**
     * Prevents a second completion when the page-load check and the button both fire.
     */
    private var tamamlandi = false

    private val UA = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 " +
        "(KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.giris_baslik)

        // Üçüncü taraf çerezlere izin ver.
        with(CookieManager.getInstance()) {
            setAcceptCookie(true)
            // Third-party cookies are enabled per WebView instance, so the binding must be
            // inflated before this call.
            setAcceptThirdPartyCookies(binding.webview, true)
        }

        binding.webview.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.userAgentString = UA
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Runs after every finished page load, so the check repeats as navigation
                    // moves between pages.
                    otomatikDenetle(url)
                }
            }
            loadUrl("https://accounts.google.com/ServiceLogin?service=youtube&continue=https://www.youtube.com/")
        }

        binding.btnFinishLogin.setOnClickListener { girisiTamamla() }
    }

    // YouTube sayfası yüklendiğinde oturum çerezleri varsa girişi kendiliğinden tamamlar.
    private fun otomatikDenetle(url: String?) {
        if (tamamlandi || url == null) return
        if (url.startsWith("https://www.youtube.com") || url.startsWith("https://m.youtube.com")) {
            val cookies = CookieManager.getInstance().getCookie(url) ?: return
            // This is a substring match: any one of these names anywhere in the cookie header
            // counts as signed in.
            if (cookies.contains("SAPISID") || cookies.contains("LOGIN_INFO") || cookies.contains("__Secure-3PSID")) {
                girisiTamamla()
            }
        }
    }

    private fun girisiTamamla() {
        if (tamamlandi) return
        tamamlandi = true
        val mgr = CookieManager.getInstance()
        // Pushes in-memory WebView cookies to persistent storage before Cookies.kaydet runs.
        mgr.flush()
        val sayi = Cookies.kaydet(this)
        // A count of zero is treated as a failed sign-in and yields RESULT_CANCELED.
        val tamam = sayi > 0
        Prefs.setGirisYapildi(this, tamam)
        Toast.makeText(
            this,
            if (tamam) getString(R.string.giris_cerez_ok, sayi) else getString(R.string.giris_cerez_yok),
            Toast.LENGTH_LONG
        ).show()
        setResult(if (tamam) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Leaves without setting a result, so the caller receives the default RESULT_CANCELED.
        finish()
        return true
    }
}
