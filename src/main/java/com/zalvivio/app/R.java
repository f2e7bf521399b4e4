package com.zalvivio.app;

public final class R {
  private R() {
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher = 2131230945;
  }

  public static final class id {
    private id() {}

    public static int action_liste_mp3 = 2131361852;
    public static int action_liste_mp4 = 2131361853;
    public static int action_listele = 2131361854;
    public static int action_mp3 = 2131361860;
    public static int action_mp4 = 2131361861;
    public static int action_oynat = 2131361862;
    public static int action_tarayici = 2131361863;
    public static int action_youtube = 2131361865;
    public static int btnClear = 2131361889;
    public static int btnDownload = 2131361890;
    public static int btnFinishLogin = 2131361891;
    public static int btnPick = 2131361892;
    public static int btnSave = 2131361893;
    public static int btnUpdate = 2131361894;
    public static int btnVoice = 2131361895;
    public static int drawerLayout = 2131361952;
    public static int etCount = 2131361968;
    public static int etQuery = 2131361969;
    public static int itemRoot = 2131362067;
    public static int llSections = 2131362081;
    public static int lvResults = 2131362082;
    public static int menu_ayarlar = 2131362110;
    public static int navView = 2131362145;
    public static int pbItem = 2131362188;
    public static int playerView = 2131362192;
    public static int toolbar = 2131362304;
    public static int tvGuncelleme = 2131362319;
    public static int tvKonum = 2131362320;
    public static int tvLoginInfo = 2131362321;
    public static int tvMeta = 2131362322;
    public static int tvNowPlaying = 2131362323;
    public static int tvProgramSurum = 2131362324;
    public static int tvSectionTitle = 2131362325;
    public static int tvStatus = 2131362326;
    public static int tvTitle = 2131362327;
    public static int webview = 2131362341;
  }

  public static final class layout {
    private layout() {}

    public static int activity_login = 2131558428;
    public static int activity_main = 2131558429;
    public static int activity_player = 2131558430;
    public static int activity_settings = 2131558431;
    public static int custom_player_controls = 2131558433;
    public static int item_video = 2131558461;
  }

  public static final class menu {
    private menu() {}

    public static int main_menu = 2131689472;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131886108;
    public static int ara = 2131886110;
    public static int arama_etiket = 2131886111;
    public static int arama_ipucu = 2131886112;
    public static int ayar_arama_sayisi = 2131886113;
    public static int ayar_bolumler = 2131886114;
    public static int ayar_bolumler_aciklama = 2131886115;
    public static int ayar_kaydedildi = 2131886116;
    public static int ayar_kaydet = 2131886117;
    public static int ayar_kayit_konumu = 2131886118;
    public static int ayar_konum_sec = 2131886119;
    public static int ayar_program_baslik = 2131886120;
    public static int ayar_program_denetle = 2131886121;
    public static int ayar_program_surum = 2131886122;
    public static int ayarlar_baslik = 2131886123;
    public static int bolum_abonelikler = 2131886124;
    public static int bolum_ara = 2131886125;
    public static int bolum_begeniler = 2131886126;
    public static int bolum_gecmis = 2131886127;
    public static int bolum_indirilenler = 2131886128;
    public static int bolum_kanal_ara = 2131886129;
    public static int bolum_listelerim = 2131886130;
    public static int bolum_sonra_izle = 2131886131;
    public static int durum_arama_hata = 2131886149;
    public static int durum_araniyor = 2131886150;
    public static int durum_basarisiz = 2131886151;
    public static int durum_baslatiliyor = 2131886152;
    public static int durum_hazir = 2131886153;
    public static int durum_hazirlaniyor = 2131886154;
    public static int durum_ilerleme_desc = 2131886155;
    public static int durum_indiriliyor = 2131886156;
    public static int durum_indirme_basliyor = 2131886157;
    public static int durum_motor_hata = 2131886158;
    public static int durum_oynatiliyor = 2131886159;
    public static int durum_program_guncel_var = 2131886160;
    public static int durum_sonuc = 2131886161;
    public static int durum_tamamlandi = 2131886162;
    public static int durum_taraniyor = 2131886163;
    public static int durum_yayin_hata = 2131886164;
    public static int durum_ytdlp_guncel = 2131886165;
    public static int durum_ytdlp_guncellendi = 2131886166;
    public static int durum_ytdlp_guncelleniyor = 2131886167;
    public static int eylem_liste_mp3 = 2131886240;
    public static int eylem_liste_mp4 = 2131886241;
    public static int eylem_listele = 2131886242;
    public static int eylem_menu_baslik = 2131886243;
    public static int eylem_mp3 = 2131886244;
    public static int eylem_mp4 = 2131886245;
    public static int eylem_oynat = 2131886246;
    public static int eylem_tarayici = 2131886247;
    public static int eylem_youtube = 2131886248;
    public static int giris_basarili = 2131886251;
    public static int giris_baslik = 2131886252;
    public static int giris_bilgi = 2131886253;
    public static int giris_cerez_ok = 2131886254;
    public static int giris_cerez_yok = 2131886255;
    public static int giris_cikildi = 2131886256;
    public static int giris_cikis = 2131886257;
    public static int giris_cikis_onay = 2131886258;
    public static int giris_tamamla = 2131886259;
    public static int giris_yap = 2131886260;
    public static int izin_gerekli = 2131886264;
    public static int izin_verilmedi = 2131886265;
    public static int kanal_ara_etiket = 2131886266;
    public static int kanal_ara_ipucu = 2131886267;
    public static int konum_secilemedi = 2131886268;
    public static int menu_ac = 2131886313;
    public static int menu_ayarlar = 2131886314;
    public static int menu_kapat = 2131886315;
    public static int oynatici_baslik = 2131886378;
    public static int oynatici_duraklat = 2131886379;
    public static int oynatici_geri = 2131886380;
    public static int oynatici_geri_desc = 2131886381;
    public static int oynatici_ileri = 2131886382;
    public static int oynatici_ileri_desc = 2131886383;
    public static int oynatici_indir = 2131886384;
    public static int oynatici_karistir = 2131886385;
    public static int oynatici_onceki = 2131886386;
    public static int oynatici_oynat = 2131886387;
    public static int oynatici_oynat_duraklat = 2131886388;
    public static int oynatici_sonraki = 2131886389;
    public static int oynatici_yinele = 2131886390;
    public static int program_denetlenemedi = 2131886396;
    public static int program_denetleniyor = 2131886397;
    public static int program_guncel = 2131886398;
    public static int program_indirilemedi = 2131886399;
    public static int program_indiriliyor = 2131886400;
    public static int program_kuruluyor = 2131886401;
    public static int program_yeni_surum = 2131886402;
    public static int sesli_arama = 2131886407;
    public static int sesli_arama_ipucu = 2131886408;
    public static int sesli_yok = 2131886409;
    public static int sonuclar_etiket = 2131886412;
    public static int temizle = 2131886414;
    public static int toplu_baslatildi = 2131886415;
    public static int toplu_bitti = 2131886416;
    public static int toplu_bos = 2131886417;
    public static int toplu_hazirlaniyor = 2131886418;
    public static int toplu_ilerleme = 2131886419;
    public static int toplu_kanal_adi = 2131886420;
    public static int tur_kanal = 2131886421;
    public static int tur_playlist = 2131886422;
    public static int youtube_yok = 2131886423;
    public static int zaten_yerel = 2131886424;
  }

  public static final class style {
    private style() {}

    public static int Theme_Zalvivio = 2131952281;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2132082688;
  }
}
