package com.zalnevio.sharedemo;

public final class R
{
    public static final class anim
    {
        public static final int umeng_socialize_fade_in = 2130968608;
        public static final int umeng_socialize_fade_out = 2130968609;
        public static final int umeng_socialize_shareboard_animation_in = 2130968610;
        public static final int umeng_socialize_shareboard_animation_out = 2130968611;
        public static final int umeng_socialize_slide_in_from_bottom = 2130968612;
        public static final int umeng_socialize_slide_out_from_bottom = 2130968613;
    }

    public static final class color
    {
        public static final int umeng_socialize_color_group = 2131558617;
        public static final int umeng_socialize_comments_bg = 2131558618;
        public static final int umeng_socialize_divider = 2131558619;
        public static final int umeng_socialize_edit_bg = 2131558620;
        public static final int umeng_socialize_grid_divider_line = 2131558621;
        public static final int umeng_socialize_list_item_bgcolor = 2131558622;
        public static final int umeng_socialize_list_item_textcolor = 2131558623;
        public static final int umeng_socialize_text_friends_list = 2131558624;
        public static final int umeng_socialize_text_share_content = 2131558625;
        public static final int umeng_socialize_text_time = 2131558626;
        public static final int umeng_socialize_text_title = 2131558627;
        public static final int umeng_socialize_text_ucenter = 2131558628;
        public static final int umeng_socialize_ucenter_bg = 2131558629;
    }

    public static final class dimen
    {
        public static final int activity_horizontal_margin = 2131230736;
        public static final int activity_vertical_margin = 2131230789;
        public static final int alphabet_size = 2131230791;
        public static final int umeng_socialize_pad_window_height = 2131230879;
        public static final int umeng_socialize_pad_window_width = 2131230880;
    }

    public static final class drawable
    {
        public static final int ic_launcher = 2130837903;
        public static final int umeng_socialize_action_back = 2130838200;
        public static final int umeng_socialize_action_back_normal = 2130838201;
        public static final int umeng_socialize_action_back_selected = 2130838202;
        public static final int umeng_socialize_at_button = 2130838203;
        public static final int umeng_socialize_at_normal = 2130838204;
        public static final int umeng_socialize_at_selected = 2130838205;
        public static final int umeng_socialize_bind_bg = 2130838206;
        public static final int umeng_socialize_button_blue = 2130838207;
        public static final int umeng_socialize_button_grey = 2130838208;
        public static final int umeng_socialize_button_grey_blue = 2130838209;
        public static final int umeng_socialize_button_login = 2130838210;
        public static final int umeng_socialize_button_login_normal = 2130838211;
        public static final int umeng_socialize_button_login_pressed = 2130838212;
        public static final int umeng_socialize_button_red = 2130838213;
        public static final int umeng_socialize_button_red_blue = 2130838214;
        public static final int umeng_socialize_button_white = 2130838215;
        public static final int umeng_socialize_button_white_blue = 2130838216;
        public static final int umeng_socialize_default_avatar = 2130838217;
        public static final int umeng_socialize_douban_off = 2130838218;
        public static final int umeng_socialize_douban_on = 2130838219;
        public static final int umeng_socialize_facebook = 2130838220;
        public static final int umeng_socialize_fetch_image = 2130838221;
        public static final int umeng_socialize_follow_check = 2130838222;
        public static final int umeng_socialize_follow_off = 2130838223;
        public static final int umeng_socialize_follow_on = 2130838224;
        public static final int umeng_socialize_google = 2130838225;
        public static final int umeng_socialize_light_bar_bg = 2130838226;
        public static final int umeng_socialize_light_bar_bg_pad = 2130838227;
        public static final int umeng_socialize_location_ic = 2130838228;
        public static final int umeng_socialize_location_off = 2130838229;
        public static final int umeng_socialize_location_on = 2130838230;
        public static final int umeng_socialize_nav_bar_bg = 2130838231;
        public static final int umeng_socialize_nav_bar_bg_pad = 2130838232;
        public static final int umeng_socialize_oauth_check = 2130838233;
        public static final int umeng_socialize_oauth_check_off = 2130838234;
        public static final int umeng_socialize_oauth_check_on = 2130838235;
        public static final int umeng_socialize_qq_off = 2130838236;
        public static final int umeng_socialize_qq_on = 2130838237;
        public static final int umeng_socialize_qzone_off = 2130838238;
        public static final int umeng_socialize_qzone_on = 2130838239;
        public static final int umeng_socialize_refersh = 2130838240;
        public static final int umeng_socialize_renren_off = 2130838241;
        public static final int umeng_socialize_renren_on = 2130838242;
        public static final int umeng_socialize_search_icon = 2130838243;
        public static final int umeng_socialize_shape_solid_black = 2130838244;
        public static final int umeng_socialize_shape_solid_grey = 2130838245;
        public static final int umeng_socialize_share_music = 2130838246;
        public static final int umeng_socialize_share_pic = 2130838247;
        public static final int umeng_socialize_share_to_button = 2130838248;
        public static final int umeng_socialize_share_transparent_corner = 2130838249;
        public static final int umeng_socialize_share_video = 2130838250;
        public static final int umeng_socialize_shareboard_item_background = 2130838251;
        public static final int umeng_socialize_sidebar_normal = 2130838252;
        public static final int umeng_socialize_sidebar_selected = 2130838253;
        public static final int umeng_socialize_sidebar_selector = 2130838254;
        public static final int umeng_socialize_sina_off = 2130838255;
        public static final int umeng_socialize_sina_on = 2130838256;
        public static final int umeng_socialize_title_back_bt = 2130838257;
        public static final int umeng_socialize_title_back_bt_normal = 2130838258;
        public static final int umeng_socialize_title_back_bt_selected = 2130838259;
        public static final int umeng_socialize_title_right_bt = 2130838260;
        public static final int umeng_socialize_title_right_bt_normal = 2130838261;
        public static final int umeng_socialize_title_right_bt_selected = 2130838262;
        public static final int umeng_socialize_title_tab_button_left = 2130838263;
        public static final int umeng_socialize_title_tab_button_right = 2130838264;
        public static final int umeng_socialize_title_tab_left_normal = 2130838265;
        public static final int umeng_socialize_title_tab_left_pressed = 2130838266;
        public static final int umeng_socialize_title_tab_right_normal = 2130838267;
        public static final int umeng_socialize_title_tab_right_pressed = 2130838268;
        public static final int umeng_socialize_twitter = 2130838269;
        public static final int umeng_socialize_tx_off = 2130838270;
        public static final int umeng_socialize_tx_on = 2130838271;
        public static final int umeng_socialize_wechat = 2130838272;
        public static final int umeng_socialize_wechat_gray = 2130838273;
        public static final int umeng_socialize_window_shadow_pad = 2130838274;
        public static final int umeng_socialize_wxcircle = 2130838275;
        public static final int umeng_socialize_wxcircle_gray = 2130838276;
        public static final int umeng_socialize_x_button = 2130838277;
    }

    public static final class id
    {
        public static final int action_settings = 2131624777;
        public static final int header = 2131624661;
        public static final int listView = 2131624719;
        public static final int progress_bar_parent = 2131624743;
        public static final int search_text = 2131624718;
        public static final int section = 2131624716;
        public static final int share = 2131624118;
        public static final int slideBar = 2131624720;
        public static final int title = 2131624011;
        public static final int umeng_socialize_alert_body = 2131624723;
        public static final int umeng_socialize_alert_button = 2131624725;
        public static final int umeng_socialize_alert_footer = 2131624724;
        public static final int umeng_socialize_avatar_imv = 2131624707;
        public static final int umeng_socialize_bind_cancel = 2131624732;
        public static final int umeng_socialize_bind_douban = 2131624730;
        public static final int umeng_socialize_bind_no_tip = 2131624731;
        public static final int umeng_socialize_bind_qzone = 2131624726;
        public static final int umeng_socialize_bind_renren = 2131624729;
        public static final int umeng_socialize_bind_sina = 2131624728;
        public static final int umeng_socialize_bind_tel = 2131624727;
        public static final int umeng_socialize_first_area = 2131624735;
        public static final int umeng_socialize_first_area_title = 2131624734;
        public static final int umeng_socialize_follow = 2131624740;
        public static final int umeng_socialize_follow_check = 2131624741;
        public static final int umeng_socialize_follow_layout = 2131624747;
        public static final int umeng_socialize_full_alert_dialog_divider = 2131624738;
        public static final int umeng_socialize_full_alert_dialog_item_icon = 2131624709;
        public static final int umeng_socialize_full_alert_dialog_item_status = 2131624711;
        public static final int umeng_socialize_full_alert_dialog_item_text = 2131624710;
        public static final int umeng_socialize_line_serach = 2131624717;
        public static final int umeng_socialize_list_fds = 2131624704;
        public static final int umeng_socialize_list_fds_root = 2131624706;
        public static final int umeng_socialize_list_progress = 2131624705;
        public static final int umeng_socialize_list_recently_fds_root = 2131624703;
        public static final int umeng_socialize_location_ic = 2131624749;
        public static final int umeng_socialize_location_progressbar = 2131624750;
        public static final int umeng_socialize_platforms_lv = 2131624714;
        public static final int umeng_socialize_platforms_lv_second = 2131624715;
        public static final int umeng_socialize_post_fetch_image = 2131624757;
        public static final int umeng_socialize_progress = 2131624721;
        public static final int umeng_socialize_second_area = 2131624737;
        public static final int umeng_socialize_second_area_title = 2131624736;
        public static final int umeng_socialize_share_at = 2131624751;
        public static final int umeng_socialize_share_bottom_area = 2131624746;
        public static final int umeng_socialize_share_edittext = 2131624755;
        public static final int umeng_socialize_share_info = 2131624713;
        public static final int umeng_socialize_share_location = 2131624748;
        public static final int umeng_socialize_share_previewImg = 2131624752;
        public static final int umeng_socialize_share_previewImg_progressbar = 2131624754;
        public static final int umeng_socialize_share_previewImg_remove = 2131624753;
        public static final int umeng_socialize_share_root = 2131624744;
        public static final int umeng_socialize_share_titlebar = 2131624745;
        public static final int umeng_socialize_share_word_num = 2131624756;
        public static final int umeng_socialize_shareboard_image = 2131624758;
        public static final int umeng_socialize_shareboard_pltform_name = 2131624759;
        public static final int umeng_socialize_spinner_img = 2131624760;
        public static final int umeng_socialize_spinner_txt = 2131624761;
        public static final int umeng_socialize_switcher = 2131624702;
        public static final int umeng_socialize_text_view = 2131624708;
        public static final int umeng_socialize_tipinfo = 2131624722;
        public static final int umeng_socialize_title = 2131624712;
        public static final int umeng_socialize_title_bar_leftBt = 2131624762;
        public static final int umeng_socialize_title_bar_middleTv = 2131624763;
        public static final int umeng_socialize_title_bar_middle_tab = 2131624764;
        public static final int umeng_socialize_title_bar_rightBt = 2131624767;
        public static final int umeng_socialize_title_bar_rightBt_progress = 2131624768;
        public static final int umeng_socialize_title_middle_left = 2131624765;
        public static final int umeng_socialize_title_middle_right = 2131624766;
        public static final int umeng_socialize_titlebar = 2131624739;
        public static final int umeng_xp_ScrollView = 2131624733;
        public static final int webView = 2131624742;
    }

    public static final class layout
    {
        public static final int activity_main = 2130903094;
        public static final int umeng_bak_at_list = 2130903295;
        public static final int umeng_bak_at_list_item = 2130903296;
        public static final int umeng_bak_platform_item_simple = 2130903297;
        public static final int umeng_bak_platform_selector_dialog = 2130903298;
        public static final int umeng_socialize_at_item = 2130903299;
        public static final int umeng_socialize_at_overlay = 2130903300;
        public static final int umeng_socialize_at_view = 2130903301;
        public static final int umeng_socialize_base_alert_dialog = 2130903302;
        public static final int umeng_socialize_base_alert_dialog_button = 2130903303;
        public static final int umeng_socialize_bind_select_dialog = 2130903304;
        public static final int umeng_socialize_composer_header = 2130903305;
        public static final int umeng_socialize_failed_load_page = 2130903306;
        public static final int umeng_socialize_full_alert_dialog = 2130903307;
        public static final int umeng_socialize_full_alert_dialog_item = 2130903308;
        public static final int umeng_socialize_full_curtain = 2130903309;
        public static final int umeng_socialize_oauth_dialog = 2130903310;
        public static final int umeng_socialize_post_share = 2130903311;
        public static final int umeng_socialize_shareboard_item = 2130903312;
        public static final int umeng_socialize_simple_spinner_item = 2130903313;
        public static final int umeng_socialize_titile_bar = 2130903314;
    }

    public static final class menu
    {
        public static final int main = 2131689479;
    }

    public static final class string
    {
        public static final int action_settings = 2131165222;
        public static final int app_name = 2131165238;
        public static final int com_facebook_loading = 2131165268;
        public static final int hello_world = 2131165379;
        public static final int pull_to_refresh_pull_label = 2131165197;
        public static final int pull_to_refresh_refreshing_label = 2131165198;
        public static final int pull_to_refresh_release_label = 2131165199;
        public static final int pull_to_refresh_tap_label = 2131165657;
        public static final int umeng_example_home_btn_plus = 2131165807;
        public static final int umeng_socialize_back = 2131165808;
        public static final int umeng_socialize_cancel_btn_str = 2131165809;
        public static final int umeng_socialize_comment = 2131165810;
        public static final int umeng_socialize_comment_detail = 2131165811;
        public static final int umeng_socialize_content_hint = 2131165812;
        public static final int umeng_socialize_friends = 2131165813;
        public static final int umeng_socialize_img_des = 2131165814;
        public static final int umeng_socialize_login = 2131165815;
        public static final int umeng_socialize_login_qq = 2131165816;
        public static final int umeng_socialize_msg_hor = 2131165817;
        public static final int umeng_socialize_msg_min = 2131165818;
        public static final int umeng_socialize_msg_sec = 2131165819;
        public static final int umeng_socialize_near_At = 2131165820;
        public static final int umeng_socialize_network_break_alert = 2131165821;
        public static final int umeng_socialize_send = 2131165822;
        public static final int umeng_socialize_send_btn_str = 2131165823;
        public static final int umeng_socialize_share = 2131165824;
        public static final int umeng_socialize_share_content = 2131165825;
        public static final int umeng_socialize_text_add_custom_platform = 2131165826;
        public static final int umeng_socialize_text_authorize = 2131165827;
        public static final int umeng_socialize_text_choose_account = 2131165828;
        public static final int umeng_socialize_text_comment_hint = 2131165829;
        public static final int umeng_socialize_text_douban_key = 2131165830;
        public static final int umeng_socialize_text_friend_list = 2131165831;
        public static final int umeng_socialize_text_loading_message = 2131165832;
        public static final int umeng_socialize_text_login_fail = 2131165833;
        public static final int umeng_socialize_text_qq_key = 2131165834;
        public static final int umeng_socialize_text_qq_zone_key = 2131165835;
        public static final int umeng_socialize_text_renren_key = 2131165836;
        public static final int umeng_socialize_text_sina_key = 2131165837;
        public static final int umeng_socialize_text_tencent_key = 2131165838;
        public static final int umeng_socialize_text_tencent_no_connection = 2131165839;
        public static final int umeng_socialize_text_tencent_no_install = 2131165840;
        public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131165841;
        public static final int umeng_socialize_text_tencent_version_no_match = 2131165842;
        public static final int umeng_socialize_text_ucenter = 2131165843;
        public static final int umeng_socialize_text_unauthorize = 2131165844;
        public static final int umeng_socialize_text_visitor = 2131165845;
        public static final int umeng_socialize_text_waitting = 2131165846;
        public static final int umeng_socialize_text_waitting_message = 2131165847;
        public static final int umeng_socialize_text_waitting_qq = 2131165848;
        public static final int umeng_socialize_text_waitting_qzone = 2131165849;
        public static final int umeng_socialize_text_waitting_redirect = 2131165850;
        public static final int umeng_socialize_text_waitting_share = 2131165851;
        public static final int umeng_socialize_text_waitting_weixin = 2131165852;
        public static final int umeng_socialize_text_waitting_weixin_circle = 2131165853;
        public static final int umeng_socialize_text_waitting_yixin = 2131165854;
        public static final int umeng_socialize_text_waitting_yixin_circle = 2131165855;
        public static final int umeng_socialize_text_weixin_circle_key = 2131165856;
        public static final int umeng_socialize_text_weixin_key = 2131165857;
        public static final int umeng_socialize_tip_blacklist = 2131165858;
        public static final int umeng_socialize_tip_loginfailed = 2131165859;
        public static final int umeng_socialize_ucenter_login_title_guide = 2131165860;
        public static final int umeng_socialize_ucenter_login_title_platform = 2131165861;
    }

    public static final class style
    {
        public static final int AppBaseTheme = 2131296259;
        public static final int AppTheme = 2131296378;
        public static final int Theme_UMDefault = 2131296501;
        public static final int Theme_UMDialog = 2131296502;
        public static final int umeng_socialize_action_bar_item_im = 2131296609;
        public static final int umeng_socialize_action_bar_item_tv = 2131296610;
        public static final int umeng_socialize_action_bar_itemlayout = 2131296611;
        public static final int umeng_socialize_dialog_anim_fade = 2131296612;
        public static final int umeng_socialize_dialog_animations = 2131296613;
        public static final int umeng_socialize_divider = 2131296614;
        public static final int umeng_socialize_edit_padding = 2131296615;
        public static final int umeng_socialize_list_item = 2131296616;
        public static final int umeng_socialize_popup_dialog = 2131296617;
        public static final int umeng_socialize_popup_dialog_anim = 2131296618;
        public static final int umeng_socialize_shareboard_animation = 2131296619;
    }
}
