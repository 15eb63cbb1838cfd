package brilelio.fishfinder;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int button_text = 2131034153;
        public static final int magic_flame = 2131034207;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher_background = 2131165333;
        public static final int ic_launcher_foreground = 2131165334;

        public static final int app_icon = 2131165270;
        public static final int back = 2131165273;
        public static final int background = 2131165274;
        public static final int background_run = 2131165275;
        public static final int battery_0 = 2131165276;
        public static final int battery_1 = 2131165277;
        public static final int battery_2 = 2131165278;
        public static final int battery_3 = 2131165279;
        public static final int battery_4 = 2131165280;
        public static final int battery_5 = 2131165281;
        public static final int battery_6 = 2131165282;
        public static final int battery_7 = 2131165283;
        public static final int battery_8 = 2131165284;
        public static final int battery_9 = 2131165285;
        public static final int battery_level = 2131165286;
        public static final int bk_main_landscape = 2131165287;
        public static final int bk_main_portrait = 2131165288;
        public static final int bk_title = 2131165289;
        public static final int bkgpreviewframe = 2131165290;
        public static final int btn_back = 2131165291;
        public static final int btn_backx = 2131165292;
        public static final int btn_backx4 = 2131165293;
        public static final int btn_bkg = 2131165294;
        public static final int btn_bkg1 = 2131165295;
        public static final int btn_bkg2 = 2131165296;
        public static final int btn_bkg3 = 2131165297;
        public static final int btn_bkg4 = 2131165298;
        public static final int btn_bkg5 = 2131165299;
        public static final int btn_bkg6 = 2131165300;
        public static final int btn_help = 2131165305;
        public static final int btn_instruction = 2131165306;
        public static final int btn_instructionx2 = 2131165307;
        public static final int btn_instructionx4 = 2131165308;
        public static final int btn_trans = 2131165313;
        public static final int buy_now = 2131165314;
        public static final int close = 2131165315;
        public static final int close_btn = 2131165316;
        public static final int close_d = 2131165317;
        public static final int connect_now = 2131165318;
        public static final int demo = 2131165319;
        public static final int dialog_blue = 2131165325;
        public static final int down = 2131165326;
        public static final int editbox = 2131165327;
        public static final int esc = 2131165328;
        public static final int esc1 = 2131165329;
        public static final int esc_degree = 2131165330;
        public static final int img_chg_name = 2131165339;
        public static final int img_chg_namex2 = 2131165340;
        public static final int img_chg_namex4 = 2131165341;
        public static final int img_help = 2131165342;
        public static final int img_helpx2 = 2131165343;
        public static final int img_helpx4 = 2131165344;
        public static final int instruction = 2131165345;
        public static final int ios_button = 2131165346;
        public static final int ios_button_blue = 2131165347;
        public static final int ios_button_blue_disable = 2131165348;
        public static final int ios_button_blue_normal = 2131165349;
        public static final int ios_button_blue_pressed = 2131165350;
        public static final int ios_button_normal = 2131165351;
        public static final int ios_button_pressed = 2131165352;
        public static final int ios_editbox = 2131165353;
        public static final int learn_more = 2131165354;
        public static final int left = 2131165355;
        public static final int logo = 2131165356;
        public static final int logo_2x = 2131165357;
        public static final int logo_4x = 2131165358;
        public static final int m_mode = 2131165359;
        public static final int master = 2131165360;
        public static final int menu = 2131165371;
        public static final int menu_picker_bkg = 2131165372;
        public static final int menu_picker_bkg_d = 2131165373;
        public static final int menu_picker_selector = 2131165374;
        public static final int menu_table_bkg = 2131165375;
        public static final int menu_title_bkg = 2131165376;
        public static final int net_warn_icon = 2131165388;
        public static final int no_wifi_dlg_bk = 2131165389;
        public static final int pause = 2131165402;
        public static final int play = 2131165403;
        public static final int play_pause = 2131165404;
        public static final int refresh = 2131165405;
        public static final int resume = 2131165406;
        public static final int right = 2131165407;
        public static final int s_mode = 2131165408;
        public static final int setup_bkg = 2131165409;
        public static final int sonar_angle_20 = 2131165410;
        public static final int sonar_angle_30 = 2131165411;
        public static final int sonar_angle_40 = 2131165412;
        public static final int sonar_back = 2131165413;
        public static final int sonar_back_tri = 2131165414;
        public static final int sonar_dshape = 2131165415;
        public static final int sonar_esc = 2131165416;
        public static final int sonar_gain = 2131165417;
        public static final int sonar_gain_down = 2131165418;
        public static final int sonar_gain_down_bkg = 2131165419;
        public static final int sonar_gain_up = 2131165420;
        public static final int sonar_gain_up_bkg = 2131165421;
        public static final int sonar_help = 2131165422;
        public static final int sonar_info_bkg = 2131165423;
        public static final int sonar_log = 2131165424;
        public static final int sonar_log_bar = 2131165425;
        public static final int sonar_menu = 2131165426;
        public static final int sonar_pause = 2131165427;
        public static final int sonar_play = 2131165428;
        public static final int sonar_scale_up = 2131165429;
        public static final int sonar_setting_bg = 2131165430;
        public static final int sonar_setting_btn_null = 2131165431;
        public static final int sonar_tbox = 2131165432;
        public static final int sonar_tpod = 2131165433;
        public static final int sonar_triangle = 2131165434;
        public static final int sonar_zoomin = 2131165435;
        public static final int sonar_zoomout = 2131165436;
        public static final int system_setup = 2131165437;
        public static final int tbox = 2131165438;
        public static final int textview_bk = 2131165440;
        public static final int tpod = 2131165443;
        public static final int tpod_version = 2131165444;
        public static final int up = 2131165445;
        public static final int version = 2131165446;
        public static final int warning_en = 2131165448;
        public static final int welcome_bkg = 2131165449;
        public static final int welcome_land = 2131165450;
        public static final int welcome_port = 2131165451;
        public static final int welcome_sonar = 2131165452;
        public static final int wifi_0 = 2131165453;
        public static final int wifi_1 = 2131165454;
        public static final int wifi_2 = 2131165455;
        public static final int wifi_3 = 2131165456;
        public static final int wifi_4 = 2131165457;
        public static final int wifi_batt_bkg = 2131165458;
        public static final int wifi_level = 2131165459;
        public static final int zoom = 2131165460;
        public static final int zoomin = 2131165461;
        public static final int zoomout = 2131165462;
    }

    public static final class id {
        private id() {}

        public static final int IconStatus = 2131230725;
        public static final int bottom_line = 2131230809;
        public static final int bottom_line2 = 2131230810;
        public static final int bottompanel = 2131230811;
        public static final int bt_tag = 2131230813;
        public static final int btn_back = 2131230814;
        public static final int btn_connect = 2131230815;
        public static final int btn_demo = 2131230816;
        public static final int btn_down = 2131230817;
        public static final int btn_esc = 2131230818;
        public static final int btn_gain = 2131230819;
        public static final int btn_help = 2131230820;
        public static final int btn_instruction = 2131230821;
        public static final int btn_master = 2131230822;
        public static final int btn_menu = 2131230823;
        public static final int btn_play = 2131230824;
        public static final int btn_refresh = 2131230825;
        public static final int btn_run = 2131230826;
        public static final int btn_save = 2131230827;
        public static final int btn_slave = 2131230828;
        public static final int btn_start = 2131230829;
        public static final int btn_submit = 2131230830;
        public static final int btn_sys_setup = 2131230831;
        public static final int btn_up = 2131230832;
        public static final int btn_zoom = 2131230833;
        public static final int button_area = 2131230835;
        public static final int buy_now = 2131230836;
        public static final int cancel_btn = 2131230838;
        public static final int chg_pwd = 2131230847;
        public static final int close_btn = 2131230859;
        public static final int connect_hint = 2131230862;
        public static final int connect_main = 2131230863;
        public static final int device_wifi_batt_frame = 2131230885;
        public static final int dialog_security = 2131230887;
        public static final int dlg_message = 2131230894;
        public static final int dlg_ok = 2131230895;
        public static final int et_name = 2131230913;
        public static final int et_password = 2131230914;
        public static final int hint_message = 2131230939;
        public static final int hint_text = 2131230940;
        public static final int image_area = 2131230950;
        public static final int img_battery = 2131230951;
        public static final int img_device = 2131230952;
        public static final int img_help = 2131230953;
        public static final int img_sonar_mode = 2131230954;
        public static final int img_sonar_triangle = 2131230955;
        public static final int img_wifi_signal = 2131230956;
        public static final int inp_name_line = 2131230958;
        public static final int inp_new_pwd = 2131230959;
        public static final int inp_old_pwd = 2131230960;
        public static final int inp_pwd = 2131230961;
        public static final int input_only = 2131230962;
        public static final int layout_bottom = 2131230971;
        public static final int learn_more = 2131230972;
        public static final int menu_pager = 2131231001;
        public static final int menu_table = 2131231002;
        public static final int nav_opengps_button = 2131231037;
        public static final int ok_btn = 2131231051;
        public static final int ok_button = 2131231052;
        public static final int old_new = 2131231053;
        public static final int pass_info = 2131231063;
        public static final int resume = 2131231077;
        public static final int showPwd = 2131231111;
        public static final int sonar_beam_angle = 2131231120;
        public static final int sonar_depth = 2131231121;
        public static final int sonar_depth_unit = 2131231122;
        public static final int sonar_dshape = 2131231123;
        public static final int sonar_gain = 2131231124;
        public static final int sonar_gain_unit = 2131231125;
        public static final int sonar_info = 2131231126;
        public static final int sonar_log = 2131231127;
        public static final int sonar_temper = 2131231128;
        public static final int sonar_temper_unit = 2131231129;
        public static final int ssid = 2131231140;
        public static final int statusWifi = 2131231148;
        public static final int switch_view = 2131231154;
        public static final int switcher_name = 2131231155;
        public static final int table_advanced = 2131231157;
        public static final int table_setup = 2131231158;
        public static final int table_sonar = 2131231159;
        public static final int title_txt = 2131231197;
        public static final int top_layout = 2131231201;
        public static final int top_level = 2131231202;
        public static final int toppanel = 2131231203;
        public static final int up_and_down = 2131231217;
        public static final int version = 2131231219;
        public static final int web_view = 2131231226;
        public static final int welcome_sonar = 2131231227;
        public static final int wifi_list = 2131231228;
        public static final int wifi_state_tv = 2131231229;
        public static final int wifi_strength = 2131231230;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_connect = 2131427356;
        public static final int activity_help = 2131427357;
        public static final int activity_setup = 2131427358;
        public static final int activity_slave = 2131427359;
        public static final int activity_welcome = 2131427360;
        public static final int alert_simple = 2131427361;
        public static final int ask_buy = 2131427362;
        public static final int authorization_view = 2131427363;
        public static final int first_warning = 2131427380;
        public static final int list_item = 2131427381;
        public static final int main_port = 2131427382;
        public static final int master_setup = 2131427383;
        public static final int nav_gps_alert = 2131427427;
        public static final int no_wifi_dlg = 2131427428;
        public static final int sonar_menu = 2131427447;
        public static final int statement = 2131427448;
        public static final int switcher = 2131427450;
        public static final int warning = 2131427466;
        public static final int welcome = 2131427467;
        public static final int wifi_item_dialog = 2131427468;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_round = 2131492865;
    }

    public static final class raw {
        private raw() {}

        public static final int depth_alarm = 2131623936;
        public static final int fish_alarm = 2131623937;
        public static final int voltage_alarm = 2131623938;
    }

    public static final class string {
        private string() {}

        public static final int agree = 2131689499;
        public static final int alert_button_ok = 2131689500;
        public static final int alert_button_open = 2131689501;
        public static final int another_own_master = 2131689502;
        public static final int app_name = 2131689503;
        public static final int app_version_code = 2131689504;
        public static final int app_version_no = 2131689505;
        public static final int auth_hint = 2131689507;
        public static final int auth_title = 2131689508;
        public static final int auth_user = 2131689509;
        public static final int btn_back = 2131689512;
        public static final int btn_cancel = 2131689513;
        public static final int btn_done = 2131689514;
        public static final int btn_esc = 2131689515;
        public static final int btn_gain = 2131689516;
        public static final int btn_master = 2131689517;
        public static final int btn_next = 2131689518;
        public static final int btn_refresh = 2131689519;
        public static final int btn_run = 2131689520;
        public static final int btn_save = 2131689521;
        public static final int btn_slave = 2131689522;
        public static final int btn_start = 2131689523;
        public static final int btn_submit = 2131689524;
        public static final int change_to_internet = 2131689525;
        public static final int connect_back = 2131689531;
        public static final int connect_hint = 2131689532;
        public static final int connect_start = 2131689533;
        public static final int device_cannt_ctrl = 2131689534;
        public static final int dis_agree = 2131689535;
        public static final int dlg_btn_cancel = 2131689536;
        public static final int dlg_btn_connect = 2131689537;
        public static final int dlg_btn_disconnect = 2131689538;
        public static final int dlg_btn_forget = 2131689539;
        public static final int eight_char = 2131689540;
        public static final int esc = 2131689542;
        public static final int failed_3_times = 2131689546;
        public static final int gps_off_error = 2131689547;
        public static final int jni_load_tip = 2131689551;
        public static final int jni_load_title = 2131689552;
        public static final int label_inp_pwd = 2131689553;
        public static final int label_modify = 2131689554;
        public static final int label_new_pwd = 2131689555;
        public static final int label_old_pwd = 2131689556;
        public static final int language_cs = 2131689557;
        public static final int language_da = 2131689558;
        public static final int language_de = 2131689559;
        public static final int language_el = 2131689560;
        public static final int language_en = 2131689561;
        public static final int language_es = 2131689562;
        public static final int language_fi = 2131689563;
        public static final int language_fr = 2131689564;
        public static final int language_hu = 2131689565;
        public static final int language_id = 2131689566;
        public static final int language_it = 2131689567;
        public static final int language_ja = 2131689568;
        public static final int language_ko = 2131689569;
        public static final int language_nl = 2131689570;
        public static final int language_pl = 2131689571;
        public static final int language_pt = 2131689572;
        public static final int language_ro = 2131689573;
        public static final int language_ru = 2131689574;
        public static final int language_sk = 2131689575;
        public static final int language_sv = 2131689576;
        public static final int language_tr = 2131689577;
        public static final int language_uk = 2131689578;
        public static final int language_zh = 2131689579;
        public static final int load_device_error = 2131689580;
        public static final int master_chg_hit = 2131689581;
        public static final int master_default = 2131689582;
        public static final int master_role = 2131689583;
        public static final int master_title = 2131689584;
        public static final int menu_item_advanced = 2131689605;
        public static final int menu_item_setup = 2131689606;
        public static final int menu_item_sonar = 2131689607;
        public static final int msg_exit_toast = 2131689608;
        public static final int msg_ok = 2131689609;
        public static final int network_encryption_type = 2131689645;
        public static final int network_password = 2131689646;
        public static final int network_show_password = 2131689647;
        public static final int network_signal = 2131689648;
        public static final int no_wifi_selected = 2131689649;
        public static final int no_wifi_signal = 2131689650;
        public static final int password_error_wifi = 2131689651;
        public static final int require_same_password = 2131689657;
        public static final int setup_complete = 2131689659;
        public static final int setup_hit = 2131689660;
        public static final int setup_master_fail = 2131689661;
        public static final int setup_master_succ = 2131689662;
        public static final int setup_ok = 2131689663;
        public static final int slave_role = 2131689664;
        public static final int snmnu_advanced = 2131689665;
        public static final int snmnu_auto_dr = 2131689666;
        public static final int snmnu_battery_alm = 2131689667;
        public static final int snmnu_blue_bkg = 2131689668;
        public static final int snmnu_bottom_lk = 2131689669;
        public static final int snmnu_chart_spd = 2131689670;
        public static final int snmnu_demo_md = 2131689671;
        public static final int snmnu_depth_alm = 2131689672;
        public static final int snmnu_depth_cs = 2131689673;
        public static final int snmnu_depth_rg = 2131689674;
        public static final int snmnu_display_co = 2131689675;
        public static final int snmnu_exit = 2131689676;
        public static final int snmnu_fish_alm = 2131689677;
        public static final int snmnu_fish_sbl_dp = 2131689678;
        public static final int snmnu_ftduc = 2131689679;
        public static final int snmnu_ftduf = 2131689680;
        public static final int snmnu_gain = 2131689681;
        public static final int snmnu_grayscale = 2131689682;
        public static final int snmnu_high = 2131689683;
        public static final int snmnu_keel_ofst = 2131689684;
        public static final int snmnu_language = 2131689685;
        public static final int snmnu_language_nm = 2131689686;
        public static final int snmnu_large = 2131689687;
        public static final int snmnu_low = 2131689688;
        public static final int snmnu_lower_lt = 2131689689;
        public static final int snmnu_mduc = 2131689690;
        public static final int snmnu_mduf = 2131689691;
        public static final int snmnu_medium = 2131689692;
        public static final int snmnu_medium41 = 2131689693;
        public static final int snmnu_noise_ft = 2131689694;
        public static final int snmnu_off = 2131689695;
        public static final int snmnu_off26 = 2131689696;
        public static final int snmnu_off39 = 2131689697;
        public static final int snmnu_off_off = 2131689698;
        public static final int snmnu_on = 2131689699;
        public static final int snmnu_on_off = 2131689700;
        public static final int snmnu_on_on = 2131689701;
        public static final int snmnu_setup = 2131689702;
        public static final int snmnu_share_tracks = 2131689703;
        public static final int snmnu_small = 2131689704;
        public static final int snmnu_sn = 2131689705;
        public static final int snmnu_sornar = 2131689706;
        public static final int snmnu_surface_ct = 2131689707;
        public static final int snmnu_temp_offset = 2131689708;
        public static final int snmnu_transparency = 2131689709;
        public static final int snmnu_units = 2131689710;
        public static final int snmnu_upper_lt = 2131689711;
        public static final int snmnu_white = 2131689712;
        public static final int str_ip_address = 2131689714;
        public static final int str_ip_address_value = 2131689715;
        public static final int str_name = 2131689716;
        public static final int str_name_value = 2131689717;
        public static final int str_password = 2131689718;
        public static final int str_port = 2131689719;
        public static final int str_title = 2131689720;
        public static final int str_user_name = 2131689721;
        public static final int str_wifi_list = 2131689722;
        public static final int switch_off = 2131689723;
        public static final int switch_on = 2131689724;
        public static final int switcher_auto_depth_range = 2131689725;
        public static final int switcher_battery_alarm = 2131689726;
        public static final int switcher_bottom_lock = 2131689727;
        public static final int switcher_chart_speed = 2131689728;
        public static final int switcher_demo_mode = 2131689729;
        public static final int switcher_depth_alarm = 2131689730;
        public static final int switcher_depth_cursor = 2131689731;
        public static final int switcher_depth_range = 2131689732;
        public static final int switcher_display_color_options = 2131689733;
        public static final int switcher_fish_alarm = 2131689734;
        public static final int switcher_fish_symbols_depth = 2131689735;
        public static final int switcher_gain_control = 2131689736;
        public static final int switcher_keel_offset = 2131689737;
        public static final int switcher_language = 2131689738;
        public static final int switcher_lower_limit = 2131689739;
        public static final int switcher_noise_filter = 2131689740;
        public static final int switcher_sn = 2131689741;
        public static final int switcher_surface_clarity = 2131689742;
        public static final int switcher_transparency = 2131689743;
        public static final int switcher_units = 2131689744;
        public static final int switcher_upper_limit = 2131689745;
        public static final int wifi_error_wifi = 2131689746;
        public static final int wifi_no_wifi = 2131689747;
        public static final int wifi_scan_body = 2131689748;
        public static final int wifi_scan_title = 2131689749;
        public static final int wifi_state_connected = 2131689750;
        public static final int wifi_state_connecting = 2131689751;
        public static final int wifi_state_disconnected = 2131689752;
        public static final int wifi_state_disconnecting = 2131689753;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131755016;
        public static final int AppTheme = 2131755017;
        public static final int ContentOverlay = 2131755241;
        public static final int Theme_VexilarApp = 2131755482;
        public static final int dialog_style = 2131755738;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;
    }
}
