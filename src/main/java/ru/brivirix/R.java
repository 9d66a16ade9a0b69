package ru.brivirix;

public final class R {
    private R() {
    }

    public static final class color {
        public static int band = 0x7f050021;
        public static int blue = 0x7f050022;
        public static int card = 0x7f05002d;
        public static int green = 0x7f050060;
        public static int green_dark = 0x7f050061;
        public static int ink = 0x7f050064;
        public static int line = 0x7f050065;
        public static int muted = 0x7f0502f4;
        public static int on_band = 0x7f0502f7;
        public static int on_button = 0x7f0502f8;
        public static int red = 0x7f050301;
        public static int screen = 0x7f050304;
        public static int soft = 0x7f050309;
        public static int white = 0x7f050312;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_field = 0x7f070079;
        public static int bg_hero_found = 0x7f07007a;
        public static int bg_hero_lost = 0x7f07007b;
        public static int bg_mark_off = 0x7f07007c;
        public static int bg_panel = 0x7f07007d;
        public static int bg_step_num = 0x7f07007e;
        public static int ic_launcher_foreground = 0x7f070096;
        public static int icon_600 = 0x7f07009f;

        private drawable() {
        }
    }

    public static final class font {
        public static int caveat_bold = 0x7f080000;

        private font() {
        }
    }

    public static final class id {
        public static int aboutButton = 0x7f09000e;
        public static int adminHome = 0x7f090045;
        public static int adminList = 0x7f090046;
        public static int allClosed = 0x7f09004a;
        public static int allFound = 0x7f09004b;
        public static int allLost = 0x7f09004c;
        public static int animalOther = 0x7f09004e;
        public static int animalSpinner = 0x7f09004f;
        public static int banner = 0x7f090059;
        public static int breedField = 0x7f090061;
        public static int catCatalog = 0x7f090064;
        public static int catalogButtons = 0x7f090065;
        public static int catalogHome = 0x7f090066;
        public static int catalogReel = 0x7f090067;
        public static int catalogTitle = 0x7f090068;
        public static int catalogTrack = 0x7f090069;
        public static int changeBox = 0x7f090071;
        public static int colorSpinner = 0x7f09007b;
        public static int dateButton = 0x7f090089;
        public static int districtField = 0x7f09009c;
        public static int dogCatalog = 0x7f09009d;
        public static int foundButton = 0x7f0900c3;
        public static int heroTitle = 0x7f0900ce;
        public static int homeButton = 0x7f0900d3;
        public static int howTitle = 0x7f0900d5;
        public static int kindFound = 0x7f0900e4;
        public static int kindGroup = 0x7f0900e5;
        public static int kindLost = 0x7f0900e6;
        public static int listBox = 0x7f0900ef;
        public static int lostButton = 0x7f0900f2;
        public static int map = 0x7f0900f4;
        public static int mapHome = 0x7f0900f5;
        public static int mapInfo = 0x7f0900f6;
        public static int mapTitle = 0x7f0900f7;
        public static int markS = 0x7f0900f8;
        public static int nameField = 0x7f090133;
        public static int newPassword = 0x7f09013c;
        public static int noteField = 0x7f090140;
        public static int phoneField = 0x7f090161;
        public static int photoButton = 0x7f090162;
        public static int photoView = 0x7f090163;
        public static int pickBack = 0x7f090164;
        public static int pickHint = 0x7f090165;
        public static int pickHome = 0x7f090166;
        public static int pickMap = 0x7f090167;
        public static int pickTitle = 0x7f090168;
        public static int pickWhere = 0x7f090169;
        public static int rail = 0x7f090171;
        public static int railNote = 0x7f090172;
        public static int repeatPassword = 0x7f090175;
        public static int rulesButton = 0x7f09017e;
        public static int rulesHome = 0x7f09017f;
        public static int saveButton = 0x7f090180;
        public static int savePassword = 0x7f090181;
        public static int sexFemale = 0x7f090199;
        public static int sexGroup = 0x7f09019a;
        public static int sexMale = 0x7f09019b;
        public static int splashVideo = 0x7f0901a9;
        public static int track = 0x7f0901e3;
        public static int versionMark = 0x7f0901f4;
        public static int whereButton = 0x7f0901fc;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_add = 0x7f0c001c;
        public static int activity_admin = 0x7f0c001d;
        public static int activity_catalog = 0x7f0c001e;
        public static int activity_main = 0x7f0c001f;
        public static int activity_splash = 0x7f0c0020;
        public static int dialog_map = 0x7f0c0031;
        public static int dialog_map_pick = 0x7f0c0032;
        public static int dialog_rules = 0x7f0c0033;
        public static int dialog_steps = 0x7f0c0034;
        public static int spinner_item = 0x7f0c0073;
        public static int spinner_selected = 0x7f0c0074;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;

        private mipmap() {
        }
    }

    public static final class string {
        public static int about_body = 0x7f10001b;
        public static int about_short = 0x7f10001c;
        public static int about_title = 0x7f10001d;
        public static int add = 0x7f10001e;
        public static int admin_change = 0x7f10001f;
        public static int admin_enter = 0x7f100020;
        public static int admin_hint = 0x7f100021;
        public static int admin_new = 0x7f100022;
        public static int admin_password_hint = 0x7f100023;
        public static int admin_repeat = 0x7f100024;
        public static int admin_save_password = 0x7f100025;
        public static int admin_title = 0x7f100026;
        public static int admin_wrong = 0x7f100027;
        public static int all_closed = 0x7f100028;
        public static int all_found = 0x7f100029;
        public static int all_lost = 0x7f10002a;
        public static int animal = 0x7f10002c;
        public static int animal_other = 0x7f10002d;
        public static int app_name = 0x7f10002e;
        public static int banner = 0x7f100030;
        public static int breed = 0x7f100037;
        public static int build_counts = 0x7f100038;
        public static int catalog_cat = 0x7f100040;
        public static int catalog_dog = 0x7f100041;
        public static int catalog_hint = 0x7f100042;
        public static int catalog_title = 0x7f100043;
        public static int color = 0x7f100048;
        public static int contacts_mail = 0x7f100049;
        public static int date = 0x7f10004a;
        public static int district = 0x7f10004b;
        public static int empty = 0x7f10004c;
        public static int found = 0x7f100052;
        public static int fresh_note = 0x7f100053;
        public static int fresh_samples = 0x7f100054;
        public static int fresh_title = 0x7f100055;
        public static int hero_found = 0x7f100056;
        public static int hero_found_sub = 0x7f100057;
        public static int hero_lead = 0x7f100058;
        public static int hero_lost = 0x7f100059;
        public static int hero_lost_sub = 0x7f10005a;
        public static int hero_title = 0x7f10005b;
        public static int home = 0x7f10005d;
        public static int how_lead = 0x7f10005e;
        public static int how_title = 0x7f10005f;
        public static int list_empty = 0x7f100062;
        public static int load_failed = 0x7f100063;
        public static int loading = 0x7f100064;
        public static int lost = 0x7f100065;
        public static int maker_mark = 0x7f100076;
        public static int map_back = 0x7f100077;
        public static int map_hint = 0x7f100078;
        public static int map_lead = 0x7f100079;
        public static int map_open_fail = 0x7f10007a;
        public static int map_pick_hint = 0x7f10007b;
        public static int map_pick_title = 0x7f10007c;
        public static int map_title = 0x7f10007d;
        public static int msg_body = 0x7f100094;
        public static int msg_body_default = 0x7f100095;
        public static int msg_contact = 0x7f100096;
        public static int msg_fail = 0x7f100097;
        public static int msg_hint = 0x7f100098;
        public static int msg_mine = 0x7f100099;
        public static int msg_name = 0x7f10009a;
        public static int msg_need = 0x7f10009b;
        public static int msg_seen = 0x7f10009c;
        public static int msg_send = 0x7f10009d;
        public static int name = 0x7f1000dc;
        public static int need_animal = 0x7f1000dd;
        public static int need_district = 0x7f1000de;
        public static int need_phone = 0x7f1000df;
        public static int need_photo = 0x7f1000e0;
        public static int need_sex = 0x7f1000e1;
        public static int need_sex_cat = 0x7f1000e2;
        public static int note = 0x7f1000e3;
        public static int open_map = 0x7f1000e4;
        public static int owner_close = 0x7f1000e5;
        public static int owner_close_phone = 0x7f1000e6;
        public static int pack_only = 0x7f1000e7;
        public static int phone = 0x7f1000ed;
        public static int phone_hidden = 0x7f1000ee;
        public static int photo = 0x7f1000ef;
        public static int refresh = 0x7f1000f0;
        public static int report_ad = 0x7f1000f1;
        public static int report_contact = 0x7f1000f2;
        public static int report_reason = 0x7f1000f3;
        public static int rules = 0x7f1000f4;
        public static int sample_tag = 0x7f1000f5;
        public static int save = 0x7f1000f6;
        public static int save_failed = 0x7f1000f7;
        public static int saved = 0x7f1000f8;
        public static int sex_cat_female = 0x7f1000fd;
        public static int sex_cat_male = 0x7f1000fe;
        public static int sex_female = 0x7f1000ff;
        public static int sex_male = 0x7f100100;
        public static int step1_text = 0x7f100104;
        public static int step1_title = 0x7f100105;
        public static int step2_text = 0x7f100106;
        public static int step2_title = 0x7f100107;
        public static int step3_text = 0x7f100108;
        public static int step3_title = 0x7f100109;
        public static int subtitle = 0x7f10010a;
        public static int title = 0x7f10010b;
        public static int version_digit = 0x7f10010c;
        public static int where = 0x7f10010d;
        public static int where_fail = 0x7f10010e;
        public static int where_need = 0x7f10010f;
        public static int where_pinned = 0x7f100110;
        public static int where_search = 0x7f100111;
        public static int where_set = 0x7f100112;
        public static int where_wait = 0x7f100113;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_BriviRix = 0x7f110227;
        public static int Widget_BriviRix_Button = 0x7f11033d;

        private style() {
        }
    }
}
