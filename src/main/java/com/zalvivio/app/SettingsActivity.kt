/*
 * Settings screen that loads stored values from Prefs into its views, lets the user edit them and
 * writes them all back on save before closing. The folder picker sets secilenKonum, and the
 * section boxes are kept in bolumKutulari; both are read again in kaydet. The update flow runs
 * Guncelleyici.denetle on the IO dispatcher, asks for confirmation, then downloads and calls
 * Guncelleyici.kur. The update button stays disabled from the check until an error, a no-update
 * answer, a cancel or a finished download.
 */
package com.zalvivio.app

import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.widget.CheckBox
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.zalvivio.app.databinding.ActivitySettingsBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any listener or coroutine can run, so the picker callback and update
     * coroutines can use it.
     */
    lateinit var binding: ActivitySettingsBinding
    /**
     * Starts from Prefs and is replaced only when a picked tree converts to a path; if it is null,
     * kaydet leaves the stored location unchanged.
     */
    private var secilenKonum: String? = null
    private val bolumKutulari = mutableMapOf<String, CheckBox>()

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the Activity Result API requires.
     */
    private val klasorSec: ActivityResultLauncher<Uri?> = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri ->
        if (uri == null) return@registerForActivityResult
        // A null result comes from non-primary volumes or a failed conversion; the previous
        // location then stays, and only a spoken notice is given.
        val yol = treeUriYolaCevir(uri)
        if (yol != null) {
            secilenKonum = yol
            binding.tvKonum.text = yol
            binding.tvKonum.announceForAccessibility(yol)
        } else {
            binding.tvKonum.announceForAccessibility(getString(R.string.konum_secilemedi))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.etCount.setText(Prefs.aramaSayisi(this).toString())
        secilenKonum = Prefs.kayitKonumu(this)
        // A null location leaves the TextView empty.
        binding.tvKonum.text = secilenKonum

        binding.btnPick.setOnClickListener { klasorSec.launch(null) }
        binding.btnSave.setOnClickListener { kaydet() }
        binding.tvProgramSurum.text = getString(R.string.ayar_program_surum, BuildConfig.VERSION_NAME)
        binding.btnUpdate.setOnClickListener { programGuncelle() }

        // Runs after setContentView because the boxes are added to binding.llSections.
        bolumKutulariniKur()
    }

    /** Her bölüm için bir kutu kurar; kapalı kutular kaydederken gizli bölümlere eklenir. */
    private fun bolumKutulariniKur() {
        // Converts 48 dp to pixels for the minimum touch height; at density 2.75 this gives 132
        // px.
        val dokunma = (48 * resources.displayMetrics.density).toInt()
        for (bolum in Bolumler.hepsi) {
            val cb = CheckBox(this)
            cb.text = getString(bolum.baslikRes)
            cb.isChecked = Prefs.bolumGorunur(this, bolum.anahtar)
            cb.minHeight = dokunma
            bolumKutulari[bolum.anahtar] = cb
            binding.llSections.addView(cb)
        }
    }

    /** Önce sürümü denetler; varsa onay sorup APK'yı indirir, kurulum ekranını açar. */
    private fun programGuncelle() {
        // Disabled so a second tap cannot start a parallel check.
        binding.btnUpdate.isEnabled = false
        binding.tvGuncelleme.text = getString(R.string.program_denetleniyor)
        lifecycleScope.launch {
            // lifecycleScope resumes on the main thread, so the views below can be touched
            // directly. The coroutine is cancelled if the activity is destroyed.
            val sonuc = withContext(Dispatchers.IO) { Guncelleyici.denetle(BuildConfig.VERSION_CODE) }
            if (sonuc.hata != null) {
                binding.tvGuncelleme.text = getString(R.string.program_denetlenemedi, sonuc.hata)
                binding.btnUpdate.isEnabled = true
            } else if (!sonuc.varMi) {
                binding.tvGuncelleme.text = getString(R.string.program_guncel)
                binding.btnUpdate.isEnabled = true
            } else {
                // A null surum or notlar becomes an empty string in the message.
                AlertDialog.Builder(this@SettingsActivity)
                    .setTitle(R.string.ayar_program_baslik)
                    .setMessage(
                        getString(
                            R.string.program_yeni_surum,
                            sonuc.surum.orEmpty(),
                            sonuc.notlar.orEmpty()
                        )
                    )
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        apkIndirKur(sonuc.apk.orEmpty())
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> binding.btnUpdate.isEnabled = true }
                    .setOnCancelListener { binding.btnUpdate.isEnabled = true }
                    .show()
            }
        }
    }

    /** APK'yı indirip sistem kurulum ekranını açar. İlerleme en fazla 5 sn'de bir gösterilir. */
    private fun apkIndirKur(apkAd: String) {
        // A null apk name from the check arrives here as blank, so nothing is downloaded and the
        // button is usable again.
        if (apkAd.isBlank()) { binding.btnUpdate.isEnabled = true; return }
        lifecycleScope.launch {
            // Starts at 0, so the first progress callback always passes the 5000 ms test.
            var sonYayin = 0L
            val dosya = withContext(Dispatchers.IO) {
                Guncelleyici.apkIndir(applicationContext, apkAd) { y ->
                    // Yüzdeyi %100'de ya da en fazla 5 sn'de bir göster.
                    val tam = y.toInt()
                    val simdi = System.currentTimeMillis()
                    // If the first post happens at time T, a call at T+3000 is skipped unless it
                    // reports 100, and a call at T+5000 posts and moves sonYayin to that time.
                    if (tam >= 100 || simdi - sonYayin >= 5000) {
                        sonYayin = simdi
                        // Posted to the main thread, since the callback runs inside the IO
                        // context; through the coroutine's own dispatcher, so it runs before the
                        // result that follows it.
                        lifecycleScope.launch { binding.tvGuncelleme.text = getString(R.string.program_indiriliyor, tam) }
                    }
                }
            }
            // A null file means the download failed.
            if (dosya != null) {
                binding.tvGuncelleme.text = getString(R.string.program_kuruluyor)
                Guncelleyici.kur(this@SettingsActivity, dosya)
            } else {
                binding.tvGuncelleme.text = getString(R.string.program_indirilemedi)
            }
            // Re-enabled after either outcome so the user can try again.
            binding.btnUpdate.isEnabled = true
        }
    }

    /**
     * Leaves without saving anything.
     */
    override fun onSupportNavigateUp(): Boolean { finish(); return true }

    private fun kaydet() {
        // "abc" or "" gives 10, "0" gives 1 and "5000" gives 1000.
        val sayi = binding.etCount.text.toString().toIntOrNull()?.coerceIn(1, 1000) ?: 10
        Prefs.setAramaSayisi(this, sayi)
        secilenKonum?.let { Prefs.setKayitKonumu(this, it) }
        // Kutusu DOLU olan = görünür (gizli değil).
        val gizli = bolumKutulari.filterValues { !it.isChecked }.keys.toSet()
        Prefs.setGizliBolumler(this, gizli)
        binding.tvKonum.announceForAccessibility(getString(R.string.ayar_kaydedildi))
        finish()
    }

    /** Yalnızca birincil (primary) depolama için SAF ağaç URI'sini dosya yoluna çevirir. */
    private fun treeUriYolaCevir(uri: Uri): String? = try {
        // A null id throws at !!, and the catch turns it into null. "primary:Music/ZalviVio"
        // splits into ["primary", "Music/ZalviVio"].
        val docId = DocumentsContract.getTreeDocumentId(uri)!!   // örn: "primary:Music/ZalviVio"
        val parça = docId.split(":")
        // Matching ignores case, so "PRIMARY:Music" is also accepted.
        if (parça[0].equals("primary", true)) {
            // An id with nothing after the colon, or with no colon, maps to the storage root.
            val altYol = parça.getOrElse(1) { "" }
            File(Environment.getExternalStorageDirectory(), altYol).absolutePath
        } else {
            null // SD kart vb. yardımcı depolama desteklenmiyor
        }
    } catch (e: Exception) {
        // Any exception, including the one from !!, turns into null, and the picker callback then
        // announces failure.
        null
    }
}
