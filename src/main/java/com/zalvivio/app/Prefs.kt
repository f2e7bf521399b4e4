/*
 * Keeps the app's settings in one private SharedPreferences file: a permission-asked flag, a
 * logged-in flag, a set of hidden section keys, a search result count and a save location. Each
 * accessor except the default location reopens that file through sp, so callers only need a
 * Context. Setters write with apply, so a read made right after sees the new value in memory
 * before it reaches disk.
 */
package com.zalvivio.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import java.io.File

/** Basit ayar deposu (SharedPreferences). */
object Prefs {
    private const val DOSYA = "zalvivio_ayarlar"
    private const val K_GIZLI = "gizli_bolumler"      // virgulle ayrilmis anahtarlar
    private const val K_SONUC = "arama_sonuc_sayisi"   // int
    private const val K_KONUM = "kayit_konumu"        // kayit konumu yolu
    private const val K_IZIN_SORULDU = "izin_soruldu"  // izin istendi mi
    private const val K_GIRIS = "giris_yapildi"        // giris yapildi mi

    private fun sp(ctx: Context): SharedPreferences = ctx.getSharedPreferences(DOSYA, Context.MODE_PRIVATE)

    // ---- Izin ----
    fun izinSoruldu(ctx: Context): Boolean = sp(ctx).getBoolean(K_IZIN_SORULDU, false)
    /**
     * This flag can only be set to true here; nothing in this object clears it.
     */
    fun setIzinSoruldu(ctx: Context) = sp(ctx).edit().putBoolean(K_IZIN_SORULDU, true).apply()

    // ---- Giris ----
    fun girisYapildi(ctx: Context): Boolean = sp(ctx).getBoolean(K_GIRIS, false)
    fun setGirisYapildi(ctx: Context, v: Boolean) = sp(ctx).edit().putBoolean(K_GIRIS, v).apply()

    // ---- Bolum gorunurlugu ----
    fun gizliBolumler(ctx: Context): Set<String> {
        val ham = sp(ctx).getString(K_GIZLI, "") ?: ""
        // A blank stored string gives an empty set rather than a set holding one empty key; a key
        // containing a comma would come back split in two.
        return if (ham.isBlank()) emptySet() else ham.split(",").toSet()
    }

    fun setGizliBolumler(ctx: Context, gizli: Set<String>) =
        sp(ctx).edit().putString(K_GIZLI, gizli.joinToString(",")).apply()

    fun bolumGorunur(ctx: Context, anahtar: String): Boolean =
        !gizliBolumler(ctx).contains(anahtar)

    // ---- Arama sonuc sayisi ----
    fun aramaSayisi(ctx: Context): Int = sp(ctx).getInt(K_SONUC, 10)

    fun setAramaSayisi(ctx: Context, n: Int) =
        sp(ctx).edit().putInt(K_SONUC, n).apply()

    // ---- Kayit konumu ----
    fun varsayilanKonum(): String =
        File(Environment.getExternalStorageDirectory(), "zodiac_tube").absolutePath

    // Kayitli konum yoksa ya da bossa varsayilan konum kullanilir.
    fun kayitKonumu(ctx: Context): String {
        val kayitli = sp(ctx).getString(K_KONUM, null)
        // A stored path of only spaces also falls back to the default location.
        return if (kayitli == null || kayitli.isBlank()) varsayilanKonum() else kayitli
    }

    fun setKayitKonumu(ctx: Context, path: String) =
        sp(ctx).edit().putString(K_KONUM, path).apply()
}
