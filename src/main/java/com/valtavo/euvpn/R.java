package com.valtavo.euvpn;

public final class R {

    public static final class anim {
        public static int anim_connection_state_title_in = 2130771980;
        public static int anim_connection_state_title_out = 2130771981;
        public static int anim_sheet_up = 2130771982;

        private anim() {
        }
    }

    public static final class attr {
        public static int civ_auto_mirror = 2130903262;
        public static int ctv_text = 2130903397;
        public static int div_icon = 2130903428;
        public static int div_title = 2130903429;
        public static int slv_default_icon = 2130904056;
        public static int slv_state = 2130904057;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int color_back = 2131034164;
        public static int color_badge_pro_back = 2131034165;
        public static int color_btn_contact_us = 2131034166;
        public static int color_btn_main_back = 2131034167;
        public static int color_btn_orange_back = 2131034168;
        public static int color_btn_white_stroke = 2131034169;
        public static int color_card = 2131034170;
        public static int color_card_share = 2131034171;
        public static int color_connected_title = 2131034172;
        public static int color_connecting_title = 2131034173;
        public static int color_connection_result_location_icon_stroke = 2131034174;
        public static int color_dialog_back = 2131034175;
        public static int color_drawer_item_title = 2131034176;
        public static int color_edt_back = 2131034177;
        public static int color_edt_hint = 2131034178;
        public static int color_main_1 = 2131034179;
        public static int color_main_2 = 2131034180;
        public static int color_main_3 = 2131034181;
        public static int color_main_4 = 2131034182;
        public static int color_menu_separator = 2131034183;
        public static int color_not_connected_title = 2131034184;
        public static int color_pro = 2131034185;
        public static int color_progress_connect_track = 2131034186;
        public static int color_server_selected_back = 2131034187;
        public static int color_shape_back_server_icon = 2131034188;
        public static int color_sheet_sign = 2131034189;
        public static int color_status_bar = 2131034190;
        public static int color_text = 2131034191;
        public static int color_text_splash = 2131034192;
        public static int color_verifing = 2131034193;
        public static int orange = 2131034910;
        public static int white = 2131034933;

        private color() {
        }
    }

    public static final class drawable {
        public static int appicon = 2131165312;
        public static int australia = 2131165313;
        public static int austria = 2131165314;
        public static int back_bnv_connected = 2131165317;
        public static int back_bnv_connecting = 2131165318;
        public static int back_bnv_not_connected = 2131165319;
        public static int back_connection_result_location_icon = 2131165320;
        public static int back_dialog = 2131165321;
        public static int back_edt = 2131165322;
        public static int back_foreground = 2131165323;
        public static int back_foreground_drawer = 2131165324;
        public static int back_splash = 2131165325;
        public static int badge_pro = 2131165326;
        public static int btn_refresh = 2131165336;
        public static int canada = 2131165337;
        public static int finland = 2131165363;
        public static int france = 2131165364;
        public static int germany = 2131165365;
        public static int ic_arrow_down = 2131165369;
        public static int ic_back = 2131165370;
        public static int ic_close = 2131165379;
        public static int ic_connect_logo = 2131165380;
        public static int ic_connect_question = 2131165381;
        public static int ic_connecting = 2131165382;
        public static int ic_connection_result_connected = 2131165383;
        public static int ic_connection_result_not_connected = 2131165384;
        public static int ic_contact_us = 2131165385;
        public static int ic_contact_us_next = 2131165386;
        public static int ic_contact_us_send = 2131165387;
        public static int ic_dialog_alert = 2131165388;
        public static int ic_disconnect = 2131165389;
        public static int ic_disconnect_question = 2131165390;
        public static int ic_google_play = 2131165391;
        public static int ic_launcher_background = 2131165393;
        public static int ic_launcher_foreground = 2131165394;
        public static int ic_logo_title = 2131165395;
        public static int ic_menu = 2131165399;
        public static int ic_menu_contact_us = 2131165400;
        public static int ic_menu_privacy = 2131165401;
        public static int ic_menu_rate = 2131165402;
        public static int ic_menu_share = 2131165403;
        public static int ic_message_success = 2131165404;
        public static int ic_ping = 2131165409;
        public static int ic_pro = 2131165410;
        public static int ic_server_close = 2131165412;
        public static int ic_server_open = 2131165413;
        public static int ic_server_select = 2131165414;
        public static int ic_server_unselect = 2131165415;
        public static int ic_share = 2131165416;
        public static int ic_share_direct = 2131165417;
        public static int ic_splash_circle_completed = 2131165418;
        public static int ic_splash_circle_normal = 2131165419;
        public static int ic_splash_circle_selected = 2131165420;
        public static int ic_splash_circle_shadow = 2131165421;
        public static int ic_splash_completed = 2131165422;
        public static int ic_splash_four = 2131165423;
        public static int ic_splash_one = 2131165424;
        public static int ic_splash_three = 2131165425;
        public static int ic_splash_two = 2131165426;
        public static int ic_ukrine = 2131165427;
        public static int ic_update_dialog = 2131165428;
        public static int image_connect_connected = 2131165429;
        public static int image_connect_connecting = 2131165430;
        public static int image_connect_light_effect = 2131165431;
        public static int image_connect_not_connected = 2131165432;
        public static int image_connection_wheel_big_connected = 2131165433;
        public static int image_connection_wheel_big_connecting = 2131165434;
        public static int image_connection_wheel_big_not_connected = 2131165435;
        public static int image_connection_wheel_small_connected = 2131165436;
        public static int image_connection_wheel_small_connecting = 2131165437;
        public static int image_connection_wheel_small_not_connected = 2131165438;
        public static int image_tap_to_connect = 2131165440;
        public static int iran = 2131165442;
        public static int netherlands = 2131165502;
        public static int shape_back_server_icon = 2131165517;
        public static int shape_circle = 2131165518;
        public static int shape_line_dash = 2131165519;
        public static int shape_location_icon_back = 2131165520;
        public static int singapore = 2131165521;
        public static int spain = 2131165522;
        public static int sweden = 2131165523;
        public static int united_kingdom = 2131165527;
        public static int united_states = 2131165528;
        public static int world = 2131165529;

        private drawable() {
        }
    }

    public static final class font {
        public static int font_main = 2131230720;
        public static int font_main_bold = 2131230721;
        public static int font_main_heavy = 2131230722;
        public static int sf_pro_display_bold = 2131230723;
        public static int sf_pro_display_heavy = 2131230724;
        public static int sf_pro_display_medium = 2131230725;
        public static int shabnam = 2131230726;
        public static int shabnam_bold = 2131230727;

        private font() {
        }
    }

    public static final class id {
        public static int btnBottom = 2131296369;
        public static int btnNegative = 2131296370;
        public static int btnPositive = 2131296371;
        public static int btnSend = 2131296372;
        public static int btnTop = 2131296373;
        public static int cardChangeServer = 2131296380;
        public static int cardDirect = 2131296381;
        public static int cardGooglePlay = 2131296382;
        public static int completed = 2131296405;
        public static int divContactUs = 2131296444;
        public static int divPrivacy = 2131296445;
        public static int divRate = 2131296446;
        public static int divShare = 2131296447;
        public static int drawer = 2131296456;
        public static int edtMessage = 2131296465;
        public static int edtSubject = 2131296466;
        public static int frameConnectProgress = 2131296494;
        public static int imgBack = 2131296524;
        public static int imgClose = 2131296525;
        public static int imgConnect = 2131296526;
        public static int imgConnectionWheelBig = 2131296527;
        public static int imgConnectionWheelSmall = 2131296528;
        public static int imgIcon = 2131296529;
        public static int imgLightEffect = 2131296530;
        public static int imgLocationIcon = 2131296531;
        public static int imgLogo = 2131296532;
        public static int imgMenu = 2131296533;
        public static int imgOpen = 2131296534;
        public static int imgSelect = 2131296535;
        public static int imgSend = 2131296536;
        public static int imgShare = 2131296537;
        public static int imgState = 2131296538;
        public static int imgTapToConnect = 2131296539;
        public static int layoutDrawer = 2131296552;
        public static int linearBnv = 2131296560;
        public static int linearConnectProgress = 2131296561;
        public static int linearFutures = 2131296562;
        public static int linearParent = 2131296563;
        public static int linearPing = 2131296564;
        public static int linearServer = 2131296565;
        public static int linearState = 2131296566;
        public static int linearYourLocation = 2131296567;
        public static int main = 2131296572;
        public static int nested = 2131296644;
        public static int normal = 2131296651;
        public static int progressConnect = 2131296692;
        public static int recycler = 2131296698;
        public static int selected = 2131296731;
        public static int slv1 = 2131296743;
        public static int slv2 = 2131296744;
        public static int slv3 = 2131296745;
        public static int slv4 = 2131296746;
        public static int slvImgIcon = 2131296747;
        public static int slvImgShadow = 2131296748;
        public static int slvProgress = 2131296749;
        public static int tsState = 2131296829;
        public static int tsText = 2131296830;
        public static int txtBadgePro = 2131296831;
        public static int txtCity = 2131296832;
        public static int txtCountry = 2131296833;
        public static int txtIp = 2131296834;
        public static int txtPing = 2131296835;
        public static int txtQuestionEnd = 2131296836;
        public static int txtQuestionStart = 2131296837;
        public static int txtSend = 2131296838;
        public static int txtServerName = 2131296839;
        public static int txtState = 2131296840;
        public static int txtState1 = 2131296841;
        public static int txtState2 = 2131296842;
        public static int txtTapToConnect = 2131296843;
        public static int txtText = 2131296844;
        public static int txtTitle = 2131296845;
        public static int txtTitleEnd = 2131296846;
        public static int txtTitleStart = 2131296847;
        public static int txtVersion = 2131296848;
        public static int txtYourLocation = 2131296849;
        public static int txtYourLocationTitle = 2131296850;
        public static int viewLine1 = 2131296857;
        public static int viewLine2 = 2131296858;
        public static int viewLine3 = 2131296859;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_contact_us = 2131492892;
        public static int activity_contact_us_other = 2131492893;
        public static int activity_main = 2131492894;
        public static int activity_splash = 2131492895;
        public static int dialog_connection_result = 2131492919;
        public static int dialog_message = 2131492920;
        public static int dialog_nointernet = 2131492921;
        public static int dialog_progress = 2131492922;
        public static int dialog_question = 2131492923;
        public static int dialog_serviceerror = 2131492924;
        public static int dialog_share = 2131492925;
        public static int dialog_splash = 2131492926;
        public static int dialog_update_app = 2131492927;
        public static int item_city = 2131492931;
        public static int item_contact_us = 2131492932;
        public static int item_server = 2131492933;
        public static int item_update_app_future = 2131492934;
        public static int layout_drawer = 2131492935;
        public static int sheet_servers = 2131493007;
        public static int view_drawer_item = 2131493009;
        public static int view_splash_loading = 2131493010;

        private layout() {
        }
    }

    public static final class raw {
        public static int lottie_progress = 2131689473;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int auto = 2131755038;
        public static int change_server = 2131755053;
        public static int connected = 2131755076;
        public static int connected_to = 2131755077;
        public static int connecting = 2131755078;
        public static int connection_result_connected_state_title = 2131755079;
        public static int connection_result_not_connected_state_title = 2131755080;
        public static int contact_us = 2131755081;
        public static int contact_us_other_title = 2131755082;
        public static int contact_us_sent_error_text = 2131755083;
        public static int contact_us_sent_error_title = 2131755084;
        public static int contact_us_sent_success_text = 2131755085;
        public static int contact_us_sent_success_title = 2131755086;
        public static int contact_us_text = 2131755087;
        public static int default_web_client_id = 2131755089;
        public static int disconnect = 2131755090;
        public static int disconnect_question_end = 2131755091;
        public static int disconnect_question_start = 2131755092;
        public static int disconnecting = 2131755093;
        public static int disconnecting_dialog_text = 2131755094;
        public static int disconnecting_dialog_title_end = 2131755095;
        public static int disconnecting_dialog_title_start = 2131755096;
        public static int download_link = 2131755097;
        public static int enter_message = 2131755098;
        public static int enter_subject = 2131755099;
        public static int exit = 2131755102;
        public static int gcm_defaultSenderId = 2131755109;
        public static int get_it_on = 2131755110;
        public static int google_api_key = 2131755111;
        public static int google_app_id = 2131755112;
        public static int google_crash_reporting_api_key = 2131755113;
        public static int google_play = 2131755114;
        public static int google_storage_bucket = 2131755115;
        public static int happy_question_start = 2131755116;
        public static int menu = 2131755158;
        public static int next = 2131755226;
        public static int no = 2131755227;
        public static int no_internt = 2131755228;
        public static int nointernet_dialog_text = 2131755229;
        public static int not_available = 2131755230;
        public static int not_connected = 2131755231;
        public static int not_reachable = 2131755232;
        public static int other_vpn = 2131755243;
        public static int permission_granted = 2131755249;
        public static int permission_not_granted = 2131755250;
        public static int ping = 2131755251;
        public static int pingdefmessage = 2131755252;
        public static int please_wait_ = 2131755253;
        public static int privacy_policy = 2131755254;
        public static int pro = 2131755255;
        public static int pro_server_connecting_end = 2131755256;
        public static int pro_server_connecting_start = 2131755257;
        public static int project_id = 2131755258;
        public static int rate = 2131755259;
        public static int rate_happy = 2131755260;
        public static int rate_question_start = 2131755261;
        public static int rate_stars = 2131755262;
        public static int retry = 2131755263;
        public static int running = 2131755264;
        public static int select_location = 2131755276;
        public static int send = 2131755277;
        public static int send_direct = 2131755278;
        public static int send_feedback = 2131755279;
        public static int server = 2131755280;
        public static int service = 2131755281;
        public static int service_dialog_text = 2131755282;
        public static int share = 2131755283;
        public static int share_text = 2131755284;
        public static int splash_dialog_text = 2131755287;
        public static int splash_text_1 = 2131755288;
        public static int splash_text_2 = 2131755289;
        public static int splash_text_3 = 2131755290;
        public static int splash_text_4 = 2131755291;
        public static int tap_to_connect_connected = 2131755293;
        public static int tap_to_connect_connecting = 2131755294;
        public static int tap_to_connect_not_connected = 2131755295;
        public static int tap_to_connect_verifing = 2131755296;
        public static int tap_to_disconnect = 2131755297;
        public static int tap_to_open_application = 2131755298;
        public static int update_app = 2131755299;
        public static int update_app_text = 2131755300;
        public static int verifying_dialog_text = 2131755301;
        public static int verifying_dialog_title_end = 2131755302;
        public static int verifying_dialog_title_start = 2131755303;
        public static int version_name = 2131755304;
        public static int vpn_is = 2131755305;
        public static int yes = 2131755307;
        public static int you_are = 2131755308;
        public static int your_ip = 2131755309;
        public static int your_location = 2131755310;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820555;
        public static int BottomSheetDialogAnimation = 2131820832;
        public static int CustomBottomSheetDialogTheme = 2131820836;
        public static int SplashTheme = 2131820965;

        private style() {
        }
    }

    public static final class styleable {
        public static int ClickableImageView_civ_auto_mirror = 0;
        public static int CurvedTextView_ctv_text = 0;
        public static int DrawerItemView_div_icon = 0;
        public static int DrawerItemView_div_title = 1;
        public static int SplashLoadingView_slv_default_icon = 0;
        public static int SplashLoadingView_slv_state = 1;
        public static int[] ClickableImageView = {R.attr.civ_auto_mirror};
        public static int[] CurvedTextView = {R.attr.ctv_text};
        public static int[] DrawerItemView = {com.valtavo.euvpn.R.attr.div_icon, com.valtavo.euvpn.R.attr.div_title};
        public static int[] SplashLoadingView = {com.valtavo.euvpn.R.attr.slv_default_icon, com.valtavo.euvpn.R.attr.slv_state};

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    private R() {
    }
}
