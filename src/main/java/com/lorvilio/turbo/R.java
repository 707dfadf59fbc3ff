package com.lorvilio.turbo;

/** Recursos do app. */
public final class R {
    private R() {}

    public static final class layout {
        public static int activity_main = 0x7f0d001e;
        public static int activity_login = 0x7f0d001d;
        public static int activity_details = 0x7f0d001c;
        public static int activity_player = 0x7f0d001f;
        public static int activity_series = 0x7f0d0020;
        public static int activity_settings = 0x7f0d0021;
        public static int item_poster = 0x7f0d0037;
        public static int item_poster_row = 0x7f0d0038;
        public static int item_card = 0x7f0d0031;
        public static int item_chip = 0x7f0d0034;
        public static int item_cat = 0x7f0d0032;
        public static int item_channel_row = 0x7f0d0033;
        public static int item_episode = 0x7f0d0035;
        public static int item_guide = 0x7f0d0036;
        public static int item_setting = 0x7f0d0039;
        public static int item_setting_header = 0x7f0d003a;
        public static int home_hero = 0x7f0d002d;
        public static int home_row = 0x7f0d002e;

        private layout() {}
    }

    public static final class id {
        public static int tabHome = 0x7f0a012c;
        public static int heroImg = 0x7f0a00b7;
        public static int heroPlot = 0x7f0a00b9;
        public static int heroPlay = 0x7f0a00b8;
        public static int heroFav = 0x7f0a00b6;
        public static int heroTitle = 0x7f0a00bb;
        public static int heroPoster = 0x7f0a00ba;
        public static int rowTitle = 0x7f0a00ff;
        public static int rowHint = 0x7f0a00fd;
        public static int rowList = 0x7f0a00fe;
        public static int catsBox = 0x7f0a004c;
        public static int catsDivider = 0x7f0a004d;
        public static int tabLive = 0x7f0a012d;
        public static int tabVod = 0x7f0a0130;
        public static int tabSeries = 0x7f0a012f;
        public static int btnSearch = 0x7f0a0047;
        public static int btnRefresh = 0x7f0a0046;
        public static int btnSettings = 0x7f0a0048;
        public static int btnLogin = 0x7f0a0043;
        public static int btnMark = 0x7f0a0044;
        public static int btnNext = 0x7f0a0045;
        public static int btnSkip = 0x7f0a0049;
        public static int status = 0x7f0a0127;
        public static int search = 0x7f0a010e;
        public static int rvCats = 0x7f0a0100;
        public static int lvList = 0x7f0a00d3;
        public static int list = 0x7f0a00cb;
        public static int rvItems = 0x7f0a0102;
        public static int setTitle = 0x7f0a011a;
        public static int setValue = 0x7f0a011b;
        public static int playerView = 0x7f0a00f3;
        public static int heading = 0x7f0a00b5;

        public static int cover = 0x7f0a0057;
        public static int eagle = 0x7f0a0068;
        public static int pass = 0x7f0a00f2;

        public static int home = 0x7f0a00bd;
        public static int homeList = 0x7f0a00bf;

        public static int dTitle = 0x7f0a0063;
        public static int dMeta = 0x7f0a005e;
        public static int dPlot = 0x7f0a0060;
        public static int dCast = 0x7f0a005b;
        public static int dDirector = 0x7f0a005c;
        public static int dPlay = 0x7f0a005f;
        public static int dRestart = 0x7f0a0062;
        public static int dFav = 0x7f0a005d;
        public static int dBackdrop = 0x7f0a005a;
        public static int dPoster = 0x7f0a0061;

        public static int rvSeasons = 0x7f0a0103;
        public static int rvEpisodes = 0x7f0a0101;
        public static int sBackdrop = 0x7f0a0104;
        public static int sMeta = 0x7f0a0107;
        public static int sPlot = 0x7f0a0109;
        public static int sCast = 0x7f0a0105;
        public static int sPlay = 0x7f0a0108;
        public static int sFav = 0x7f0a0106;

        public static int gBar = 0x7f0a00aa;
        public static int gTime = 0x7f0a00ad;
        public static int gTitle = 0x7f0a00ae;
        public static int gDesc = 0x7f0a00ab;
        public static int gTag = 0x7f0a00ac;
        public static int guideBox = 0x7f0a00b0;
        public static int guideList = 0x7f0a00b2;
        public static int guideStatus = 0x7f0a00b3;
        public static int guideChannel = 0x7f0a00b1;

        public static int liveBar = 0x7f0a00ce;
        public static int vodBar = 0x7f0a015d;
        public static int img = 0x7f0a00c4;
        public static int headerRow = 0x7f0a00b4;
        public static int loader = 0x7f0a00cf;

        public static int epgBar = 0x7f0a006d;
        public static int epgNow = 0x7f0a006f;
        public static int epgNext = 0x7f0a006e;
        public static int pRoot = 0x7f0a00ef;
        public static int pTitle = 0x7f0a00f0;
        public static int pLoader = 0x7f0a00ee;
        public static int vdBack = 0x7f0a0150;
        public static int vdPlay = 0x7f0a0153;
        public static int vdFwd = 0x7f0a0152;
        public static int vdSeek = 0x7f0a0155;
        public static int vdPos = 0x7f0a0154;
        public static int vdDur = 0x7f0a0151;

        public static int lvPanel = 0x7f0a00da;
        public static int lvBar = 0x7f0a00d0;
        public static int lvName = 0x7f0a00d5;
        public static int lvNum = 0x7f0a00d9;
        public static int lvLogo = 0x7f0a00d4;
        public static int lvNow = 0x7f0a00d8;
        public static int lvNext = 0x7f0a00d6;
        public static int lvPrev = 0x7f0a00db;
        public static int lvNextProg = 0x7f0a00d7;
        public static int lvQual = 0x7f0a00dc;
        public static int lvFav = 0x7f0a00d1;
        public static int lvGuide = 0x7f0a00d2;

        public static int name = 0x7f0a00e3;
        public static int num = 0x7f0a00ea;
        public static int qual = 0x7f0a00f8;
        public static int user = 0x7f0a014e;
        public static int progress = 0x7f0a00f5;
        public static int topBar = 0x7f0a0148;
        public static int msg = 0x7f0a00e1;
        public static int title = 0x7f0a0144;
        public static int vdAudio = 0x7f0a014f;
        public static int vdSubs = 0x7f0a0156;

        private id() {}
    }

    public static final class color {
        public static int cat_text = 0x7f06002e;
        public static int accent = 0x7f060019;
        public static int bg = 0x7f060022;
        public static int nav_text = 0x7f06004e;
        public static int surface = 0x7f060062;
        public static int surface_focus = 0x7f060064;
        public static int muted = 0x7f06004d;
        public static int white = 0x7f06006d;
        public static int bottom_text = 0x7f060023;
        public static int login_bg = 0x7f060040;
        public static int rail = 0x7f06005a;
        public static int soft = 0x7f060061;
        public static int surface2 = 0x7f060063;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        public static int bad_login = 0x7f10001d;
        public static int brand_a = 0x7f10001e;
        public static int brand_b = 0x7f10001f;
        public static int cancel = 0x7f100027;
        public static int cat_fav = 0x7f100028;
        public static int cat_recent = 0x7f100029;
        public static int categories = 0x7f10002a;
        public static int channel_list = 0x7f10002b;
        public static int connecting = 0x7f10002c;
        public static int det_cast = 0x7f10002d;
        public static int det_continue = 0x7f10002e;
        public static int det_director = 0x7f10002f;
        public static int det_rating = 0x7f100030;
        public static int det_restart = 0x7f100031;
        public static int eagle = 0x7f100032;
        public static int empty = 0x7f100033;
        public static int enter = 0x7f100034;
        public static int epg_next = 0x7f100035;
        public static int epg_now = 0x7f100036;
        public static int fav_added = 0x7f10006b;
        public static int fav_hint = 0x7f10006c;
        public static int fav_removed = 0x7f10006d;
        public static int fill_all = 0x7f10006e;
        public static int guide_btn = 0x7f10006f;
        public static int guide_empty = 0x7f100070;
        public static int guide_now = 0x7f100071;
        public static int guide_title = 0x7f100072;
        public static int hero_fav_add = 0x7f100073;
        public static int hero_fav_remove = 0x7f100074;
        public static int hero_label = 0x7f100075;
        public static int hero_play = 0x7f100076;
        public static int home_loading = 0x7f100077;
        public static int intro_skipped = 0x7f100078;
        public static int live = 0x7f100079;
        public static int load_error = 0x7f10007a;
        public static int loading = 0x7f10007b;
        public static int login_mixed = 0x7f10007c;
        public static int lv_quality = 0x7f10007d;
        public static int lv_quality_title = 0x7f10007e;
        public static int mark_end = 0x7f10007f;
        public static int mark_redo = 0x7f100080;
        public static int mark_saved = 0x7f100081;
        public static int mark_start = 0x7f100082;
        public static int mark_start_done = 0x7f100083;
        public static int mark_too_short = 0x7f100084;
        public static int next_channel = 0x7f100085;
        public static int next_episode = 0x7f100086;
        public static int no_server = 0x7f100087;
        public static int off = 0x7f100088;
        public static int ok = 0x7f100089;
        public static int on = 0x7f10008a;
        public static int pass = 0x7f10008b;
        public static int pass_hint = 0x7f10008c;
        public static int pin_create = 0x7f10008d;
        public static int pin_current = 0x7f10008e;
        public static int pin_enter = 0x7f10008f;
        public static int pin_hint = 0x7f100090;
        public static int pin_invalid = 0x7f100091;
        public static int pin_new = 0x7f100092;
        public static int pin_saved = 0x7f100093;
        public static int pin_wrong = 0x7f100094;
        public static int play_error = 0x7f100095;
        public static int prev_channel = 0x7f100096;
        public static int quality_plain = 0x7f100097;
        public static int refresh = 0x7f100098;
        public static int refresh_desc = 0x7f100099;
        public static int refreshed = 0x7f10009a;
        public static int resume_mark = 0x7f10009b;
        public static int row_continue = 0x7f10009c;
        public static int row_favorites = 0x7f10009d;
        public static int row_new_movies = 0x7f10009e;
        public static int row_new_series = 0x7f10009f;
        public static int search_btn = 0x7f1000a0;
        public static int search_empty = 0x7f1000a1;
        public static int search_limit = 0x7f1000a2;
        public static int search_live = 0x7f1000a3;
        public static int search_series = 0x7f1000a5;
        public static int search_vod = 0x7f1000a6;
        public static int searching = 0x7f1000a7;
        public static int season = 0x7f1000a8;
        public static int ser_continue = 0x7f1000a9;
        public static int ser_play = 0x7f1000aa;
        public static int series = 0x7f1000ab;
        public static int series_label = 0x7f1000ac;
        public static int server = 0x7f1000ad;
        public static int server_hint = 0x7f1000ae;
        public static int server_moved = 0x7f1000af;
        public static int servers_none = 0x7f1000b0;
        public static int set_about = 0x7f1000b1;
        public static int set_account = 0x7f1000b2;
        public static int set_account_cons = 0x7f1000b3;
        public static int set_account_error = 0x7f1000b4;
        public static int set_account_exp = 0x7f1000b5;
        public static int set_account_info = 0x7f1000b6;
        public static int set_account_loading = 0x7f1000b7;
        public static int set_account_noexp = 0x7f1000b8;
        public static int set_account_user = 0x7f1000b9;
        public static int set_adult = 0x7f1000ba;
        public static int set_adult_off = 0x7f1000bb;
        public static int set_adult_on = 0x7f1000bc;
        public static int set_autonext = 0x7f1000bd;
        public static int set_autoskip = 0x7f1000be;
        public static int set_autoskip_on = 0x7f1000bf;
        public static int set_buffer = 0x7f1000c0;
        public static int set_buffer_large = 0x7f1000c1;
        public static int set_buffer_normal = 0x7f1000c2;
        public static int set_buffer_small = 0x7f1000c3;
        public static int set_content = 0x7f1000c4;
        public static int set_format = 0x7f1000c5;
        public static int set_format_hls = 0x7f1000c6;
        public static int set_format_ts = 0x7f1000c7;
        public static int set_group = 0x7f1000c8;
        public static int set_group_on = 0x7f1000c9;
        public static int set_history = 0x7f1000ca;
        public static int set_history_done = 0x7f1000cb;
        public static int set_history_value = 0x7f1000cc;
        public static int set_logout = 0x7f1000cd;
        public static int set_logout_confirm = 0x7f1000ce;
        public static int set_logout_value = 0x7f1000cf;
        public static int set_look = 0x7f1000d0;
        public static int set_parental = 0x7f1000d1;
        public static int set_pin = 0x7f1000d2;
        public static int set_pin_none = 0x7f1000d3;
        public static int set_pin_set = 0x7f1000d4;
        public static int set_player = 0x7f1000d5;
        public static int set_quality = 0x7f1000d6;
        public static int set_refresh_value = 0x7f1000d7;
        public static int set_resize = 0x7f1000d8;
        public static int set_resize_fill = 0x7f1000d9;
        public static int set_resize_fit = 0x7f1000da;
        public static int set_resize_zoom = 0x7f1000db;
        public static int set_resume = 0x7f1000dc;
        public static int set_skiplen = 0x7f1000dd;
        public static int set_skiplen_value = 0x7f1000de;
        public static int set_sort = 0x7f1000df;
        public static int set_sort_az = 0x7f1000e0;
        public static int set_sort_recent = 0x7f1000e1;
        public static int set_sort_server = 0x7f1000e2;
        public static int set_theme = 0x7f1000e3;
        public static int set_version = 0x7f1000e4;
        public static int settings = 0x7f1000e5;
        public static int skip_forward = 0x7f1000e6;
        public static int skip_intro = 0x7f1000e7;
        public static int tab_home = 0x7f1000e9;
        public static int theme_0 = 0x7f1000ea;
        public static int theme_1 = 0x7f1000eb;
        public static int theme_2 = 0x7f1000ec;
        public static int theme_3 = 0x7f1000ed;
        public static int theme_4 = 0x7f1000ee;
        public static int title_live = 0x7f1000ef;
        public static int title_series = 0x7f1000f0;
        public static int title_vod = 0x7f1000f1;
        public static int track_n = 0x7f1000f2;
        public static int track_no_subs = 0x7f1000f3;
        public static int track_off = 0x7f1000f4;
        public static int track_one_audio = 0x7f1000f5;
        public static int upd_default = 0x7f1000f6;
        public static int upd_downloading = 0x7f1000f7;
        public static int upd_failed = 0x7f1000f8;
        public static int upd_later = 0x7f1000f9;
        public static int upd_now = 0x7f1000fa;
        public static int upd_title = 0x7f1000fb;
        public static int user = 0x7f1000fc;
        public static int user_hint = 0x7f1000fd;
        public static int vd_audio = 0x7f1000fe;
        public static int vd_back = 0x7f1000ff;
        public static int vd_fwd = 0x7f100100;
        public static int vd_pause = 0x7f100101;
        public static int vd_play = 0x7f100102;
        public static int vd_seek = 0x7f100103;
        public static int vd_subs = 0x7f100104;
        public static int vod = 0x7f100105;

        private string() {}
    }

    public static final class drawable {
        public static int placeholder = 0x7f0800d5;
        public static int bottom_bg = 0x7f080055;
        public static int aguia = 0x7f08004f;
        public static int aguia_azul = 0x7f080050;
        public static int aguia_roxa = 0x7f080051;
        public static int aguia_verde = 0x7f080052;
        public static int aguia_vermelha = 0x7f080053;
        public static int banner = 0x7f080054;
        public static int btn_primary = 0x7f08005a;
        public static int card_bg = 0x7f08005f;
        public static int cat_bg = 0x7f080060;
        public static int chip_bg = 0x7f080061;
        public static int detail_scrim = 0x7f080062;
        public static int fade_down = 0x7f0800b4;
        public static int fade_right = 0x7f0800b5;
        public static int field_bg = 0x7f0800b6;
        public static int hero_scrim = 0x7f0800b7;
        public static int ic_film = 0x7f0800be;
        public static int ic_home = 0x7f0800bf;
        public static int ic_logout = 0x7f0800c0;
        public static int ic_play = 0x7f0800c1;
        public static int ic_refresh = 0x7f0800c2;
        public static int ic_search = 0x7f0800c3;
        public static int ic_series = 0x7f0800c4;
        public static int ic_settings = 0x7f0800c5;
        public static int ic_tv = 0x7f0800c6;
        public static int nav_bg = 0x7f0800c7;
        public static int player_scrim = 0x7f0800d6;
        public static int player_scrim_bottom = 0x7f0800d7;
        public static int poster_bg = 0x7f0800d8;

        private drawable() {}
    }

    public static final class style {
        public static int BottomButton = 0x7f1100a1;
        public static int BrandA = 0x7f1100a2;
        public static int BrandB = 0x7f1100a3;
        public static int Field = 0x7f1100c4;
        public static int FieldLabel = 0x7f1100c5;
        public static int Heading = 0x7f1100c6;
        public static int NavButton = 0x7f1100c7;
        public static int PrimaryButton = 0x7f1100d2;
        public static int Theme_P2 = 0x7f110137;
        public static int Theme_P2_Azul = 0x7f110138;
        public static int Theme_P2_Roxo = 0x7f110139;
        public static int Theme_P2_Verde = 0x7f11013a;
        public static int Theme_P2_Vermelho = 0x7f11013b;

        private style() {}
    }

    public static final class attr {
        public static int eagleImage = 0x7f040084;

        private attr() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f130000;

        private xml() {}
    }
}
