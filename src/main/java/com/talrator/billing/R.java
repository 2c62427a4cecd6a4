package com.talrator.billing;

public final class R {

    private R() {}

    public static final class anim {

        private anim() {}

        public static final int unipay_anim_in_from_left = 2130771981;

        public static final int unipay_anim_in_from_right = 2130771987;

        public static final int unipay_anim_out_to_left = 2130771994;

        public static final int unipay_anim_out_to_right = 2130771986;
    }

    public static final class array {

        private array() {}

        public static final int com_tencent_ysdk_identity_type_str_arr = 2130903040;
    }

    public static final class attr {

        private attr() {}

        public static final int alpha = 2131230833;

        public static final int coordinatorLayoutStyle = 2131230846;

        public static final int fastScrollEnabled = 2131231147;

        public static final int fastScrollHorizontalThumbDrawable = 2131231143;

        public static final int fastScrollHorizontalTrackDrawable = 2131231145;

        public static final int fastScrollVerticalThumbDrawable = 2131231146;

        public static final int fastScrollVerticalTrackDrawable = 2131231144;

        public static final int font = 2131230783;

        public static final int fontProviderAuthority = 2131230792;

        public static final int fontProviderCerts = 2131230756;

        public static final int fontProviderFetchStrategy = 2131230882;

        public static final int fontProviderFetchTimeout = 2131230984;

        public static final int fontProviderPackage = 2131230976;

        public static final int fontProviderQuery = 2131230801;

        public static final int fontStyle = 2131230876;

        public static final int fontVariationSettings = 2131230754;

        public static final int fontWeight = 2131230940;

        public static final int keylines = 2131230793;

        public static final int layoutManager = 2131231102;

        public static final int layout_anchor = 2131230900;

        public static final int layout_anchorGravity = 2131230915;

        public static final int layout_behavior = 2131230858;

        public static final int layout_dodgeInsetEdges = 2131230829;

        public static final int layout_insetEdge = 2131230970;

        public static final int layout_keyline = 2131230895;

        public static final int reverseLayout = 2131231114;

        public static final int spanCount = 2131231118;

        public static final int stackFromEnd = 2131231119;

        public static final int statusBarBackground = 2131230929;

        public static final int ttcIndex = 2131230877;
    }

    public static final class color {

        private color() {}

        public static final int apk_list_bg = 2130772037;

        public static final int com_tencent_ysdk_real_name_title_color = 2130772039;

        public static final int download_btn_pressed = 2130772034;

        public static final int download_btn_solid_disable = 2130772030;

        public static final int download_btn_stroke_disable = 2130772031;

        public static final int download_btn_stroke_normal = 2130772032;

        public static final int floating_winddow_result_text_color_highlight = 2130772033;

        public static final int notification_action_color_filter = 2130771977;

        public static final int notification_icon_bg_color = 2130772000;

        public static final int notification_material_background_media_default_color = 2130772038;

        public static final int primary_text_default_material_dark = 2130771976;

        public static final int red = 2130772035;

        public static final int ripple_material_light = 2130771986;

        public static final int secondary_text_default_material_dark = 2130772010;

        public static final int secondary_text_default_material_light = 2130771982;

        public static final int white = 2130772036;
    }

    public static final class dimen {

        private dimen() {}

        public static final int activity_horizontal_margin = 2131296376;

        public static final int activity_vertical_margin = 2131296378;

        public static final int com_tencent_ysdk_real_name_auth_button_top = 2131296371;

        public static final int com_tencent_ysdk_real_name_auth_check_box_top = 2131296370;

        public static final int com_tencent_ysdk_real_name_auth_edit_height = 2131296372;

        public static final int com_tencent_ysdk_real_name_auth_edit_text_size = 2131296374;

        public static final int com_tencent_ysdk_real_name_auth_edit_top = 2131296373;

        public static final int com_tencent_ysdk_real_name_auth_text_top = 2131296375;

        public static final int com_tencent_ysdk_real_name_auth_title_padding = 2131296379;

        public static final int com_tencent_ysdk_real_name_auth_title_size = 2131296377;

        public static final int compat_button_inset_horizontal_material = 2131296338;

        public static final int compat_button_inset_vertical_material = 2131296294;

        public static final int compat_button_padding_horizontal_material = 2131296259;

        public static final int compat_button_padding_vertical_material = 2131296323;

        public static final int compat_control_corner_material = 2131296339;

        public static final int compat_notification_large_icon_max_height = 2131296262;

        public static final int compat_notification_large_icon_max_width = 2131296287;

        public static final int fastscroll_default_thickness = 2131296449;

        public static final int fastscroll_margin = 2131296447;

        public static final int fastscroll_minimum_range = 2131296448;

        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296444;

        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296445;

        public static final int item_touch_helper_swipe_escape_velocity = 2131296446;

        public static final int notification_action_icon_size = 2131296363;

        public static final int notification_action_text_size = 2131296272;

        public static final int notification_big_circle_margin = 2131296365;

        public static final int notification_content_margin_start = 2131296335;

        public static final int notification_large_icon_height = 2131296313;

        public static final int notification_large_icon_width = 2131296263;

        public static final int notification_main_column_padding_top = 2131296256;

        public static final int notification_media_narrow_margin = 2131296273;

        public static final int notification_right_icon_size = 2131296303;

        public static final int notification_right_side_padding_top = 2131296356;

        public static final int notification_small_icon_background_padding = 2131296276;

        public static final int notification_small_icon_size_as_large = 2131296318;

        public static final int notification_subtext_size = 2131296359;

        public static final int notification_top_pad = 2131296349;

        public static final int notification_top_pad_large_text = 2131296343;

        public static final int subtitle_corner_radius = 2131296456;

        public static final int subtitle_outline_width = 2131296455;

        public static final int subtitle_shadow_offset = 2131296450;

        public static final int subtitle_shadow_radius = 2131296451;
    }

    public static final class drawable {

        private drawable() {}

        public static final int bg_round_corner = 2131099739;

        public static final int com_tencent_ysdk_auth_button_bg = 2131099720;

        public static final int com_tencent_ysdk_auth_icon_close = 2131099754;

        public static final int com_tencent_ysdk_icon_admin_apply_bg = 2131099749;

        public static final int com_tencent_ysdk_icon_admin_apply_flash = 2131099727;

        public static final int com_tencent_ysdk_icon_admin_apply_rocket = 2131099764;

        public static final int com_tencent_ysdk_icon_admin_launch_logo = 2131099718;

        public static final int com_tencent_ysdk_icon_app_bg = 2131099723;

        public static final int com_tencent_ysdk_icon_baoquanicon = 2131099769;

        public static final int com_tencent_ysdk_icon_bg_corner = 2131099740;

        public static final int com_tencent_ysdk_icon_bg_redcorner = 2131099751;

        public static final int com_tencent_ysdk_icon_close = 2131099721;

        public static final int com_tencent_ysdk_icon_close_bg = 2131099773;

        public static final int com_tencent_ysdk_icon_close_check_false = 2131099771;

        public static final int com_tencent_ysdk_icon_close_check_true = 2131099781;

        public static final int com_tencent_ysdk_icon_close_checkbox = 2131099778;

        public static final int com_tencent_ysdk_icon_close_text_bg = 2131099746;

        public static final int com_tencent_ysdk_icon_close_text_color = 2131099738;

        public static final int com_tencent_ysdk_icon_close_textview = 2131099782;

        public static final int com_tencent_ysdk_icon_common_errorpage_btn_selector = 2131099732;

        public static final int com_tencent_ysdk_icon_errorpageicon = 2131099779;

        public static final int com_tencent_ysdk_icon_fenge = 2131099747;

        public static final int com_tencent_ysdk_icon_forcepopbanner = 2131099772;

        public static final int com_tencent_ysdk_icon_forcepopbutton = 2131099783;

        public static final int com_tencent_ysdk_icon_forcepopxx = 2131099757;

        public static final int com_tencent_ysdk_icon_fuliicon = 2131099774;

        public static final int com_tencent_ysdk_icon_gonglvicon = 2131099737;

        public static final int com_tencent_ysdk_icon_h5 = 2131099719;

        public static final int com_tencent_ysdk_icon_h5_xx = 2131099744;

        public static final int com_tencent_ysdk_icon_head = 2131099753;

        public static final int com_tencent_ysdk_icon_icon = 2131099728;

        public static final int com_tencent_ysdk_icon_icon_weak = 2131099755;

        public static final int com_tencent_ysdk_icon_icon_without_shadow = 2131099760;

        public static final int com_tencent_ysdk_icon_jiasuicon = 2131099766;

        public static final int com_tencent_ysdk_icon_loading = 2131099743;

        public static final int com_tencent_ysdk_icon_movetoremove_flap_icon = 2131099750;

        public static final int com_tencent_ysdk_icon_red = 2131099785;

        public static final int com_tencent_ysdk_icon_rednum = 2131099912;

        public static final int com_tencent_ysdk_icon_remove = 2131099729;

        public static final int com_tencent_ysdk_icon_remove_focus = 2131099767;

        public static final int com_tencent_ysdk_icon_screen_capture = 2131099770;

        public static final int com_tencent_ysdk_icon_state_bg_disable_bd = 2131099758;

        public static final int com_tencent_ysdk_icon_state_bg_normal_bd = 2131099748;

        public static final int com_tencent_ysdk_icon_state_bg_normal_bd_pressed = 2131099762;

        public static final int com_tencent_ysdk_icon_xiaoxi_icon = 2131099777;

        public static final int com_tencent_ysdk_logo = 2131099768;

        public static final int com_tencent_ysdk_real_name_btn_bg = 2131099736;

        public static final int com_tencent_ysdk_real_name_btn_close = 2131099752;

        public static final int com_tencent_ysdk_real_name_btn_frame_bg = 2131099761;

        public static final int com_tencent_ysdk_real_name_btn_nor = 2131099911;

        public static final int com_tencent_ysdk_real_name_btn_sel = 2131099901;

        public static final int com_tencent_ysdk_real_name_btn_text_color = 2131099775;

        public static final int com_tencent_ysdk_real_name_btn_text_frame_color = 2131099776;

        public static final int com_tencent_ysdk_real_name_check_nor = 2131099759;

        public static final int com_tencent_ysdk_real_name_check_sel = 2131099726;

        public static final int com_tencent_ysdk_real_name_checkbox_style = 2131099733;

        public static final int com_tencent_ysdk_real_name_close_nor = 2131099742;

        public static final int com_tencent_ysdk_real_name_close_sel = 2131099784;

        public static final int com_tencent_ysdk_real_name_correct = 2131099780;

        public static final int com_tencent_ysdk_real_name_del = 2131099763;

        public static final int com_tencent_ysdk_real_name_item_bg = 2131099899;

        public static final int com_tencent_ysdk_real_name_must = 2131099756;

        public static final int com_tencent_ysdk_real_name_success = 2131099765;

        public static final int com_tencent_ysdk_real_name_warning = 2131099730;

        public static final int com_tencent_ysdk_share_logo_qq = 2131099741;

        public static final int com_tencent_ysdk_share_logo_qzone = 2131099725;

        public static final int com_tencent_ysdk_share_logo_timeline = 2131099722;

        public static final int com_tencent_ysdk_share_logo_wechat = 2131099745;

        public static final int com_tencent_ysdk_share_logo_yyb = 2131099786;

        public static final int my_transparent_landscape = 2131099841;

        public static final int my_transparent_portrait = 2131099842;

        public static final int mysdk_splash = 2131099843;

        public static final int notification_action_background = 2131099701;

        public static final int notification_bg = 2131099692;

        public static final int notification_bg_low = 2131099687;

        public static final int notification_bg_low_normal = 2131099880;

        public static final int notification_bg_low_pressed = 2131099884;

        public static final int notification_bg_normal = 2131099885;

        public static final int notification_bg_normal_pressed = 2131099890;

        public static final int notification_icon_background = 2131099698;

        public static final int notification_template_icon_bg = 2131099887;

        public static final int notification_template_icon_low_bg = 2131099888;

        public static final int notification_tile_bg = 2131099673;

        public static final int notify_panel_notification_icon_bg = 2131099685;

        public static final int rounded_dialog = 2131099845;

        public static final int unipay_icon_close = 2131099731;

        public static final int unipay_icon_refresh = 2131099735;

        public static final int unipay_icon_return = 2131099724;

        public static final int unipay_pic_load = 2131099734;

        public static final int unipay_pic_tipsbg_thin = 2131099908;

        public static final int verification_bg = 2131099844;
    }

    public static final class id {

        private id() {}

        public static final int action0 = 2130968658;

        public static final int action_container = 2130968637;

        public static final int action_divider = 2130968615;

        public static final int action_image = 2130968638;

        public static final int action_text = 2130968654;

        public static final int actions = 2130968593;

        public static final int async = 2130968839;

        public static final int blocking = 2130968824;

        public static final int bottom = 2130968830;

        public static final int btnRetry =
                2130969039;

        public static final int btn_guest = 2130969025;

        public static final int btn_validate = 2130969026;

        public static final int cancel = 2130968842;

        public static final int cancel_action = 2130968661;

        public static final int chronometer = 2130968587;

        public static final int com_tencent_ysdk_ad_imageView = 2130968988;

        public static final int com_tencent_ysdk_ad_jumpover = 2130968915;

        public static final int com_tencent_ysdk_bbs = 2130968850;

        public static final int com_tencent_ysdk_container = 2130968887;

        public static final int com_tencent_ysdk_debug_config_clear_button = 2130968930;

        public static final int com_tencent_ysdk_debug_config_close_button = 2130968912;

        public static final int com_tencent_ysdk_debug_config_copy_button = 2130968961;

        public static final int com_tencent_ysdk_debug_config_current_domain_text = 2130968925;

        public static final int com_tencent_ysdk_debug_config_first_layout = 2130968895;

        public static final int com_tencent_ysdk_debug_config_formal_button = 2130968847;

        public static final int com_tencent_ysdk_debug_config_info_text = 2130968947;

        public static final int com_tencent_ysdk_debug_config_remove_icon = 2130968853;

        public static final int com_tencent_ysdk_debug_config_second_layout = 2130968907;

        public static final int com_tencent_ysdk_debug_config_test_button = 2130968986;

        public static final int com_tencent_ysdk_debug_config_third_layout = 2130968844;

        public static final int com_tencent_ysdk_debug_icon_image = 2130968938;

        public static final int com_tencent_ysdk_fullscreenpic_icon = 2130968966;

        public static final int com_tencent_ysdk_fullscreenpic_imageView = 2130968935;

        public static final int com_tencent_ysdk_fullscreenpic_loading = 2130968957;

        public static final int com_tencent_ysdk_fullscreenpic_textView = 2130968899;

        public static final int com_tencent_ysdk_icon_close_no_more_tips = 2130968945;

        public static final int com_tencent_ysdk_icon_close_not_close = 2130968884;

        public static final int com_tencent_ysdk_icon_close_still_close = 2130968863;

        public static final int com_tencent_ysdk_icon_close_text = 2130968985;

        public static final int com_tencent_ysdk_icon_content = 2130968954;

        public static final int com_tencent_ysdk_icon_error_icon = 2130968939;

        public static final int com_tencent_ysdk_icon_error_title = 2130968960;

        public static final int com_tencent_ysdk_icon_error_word = 2130968859;

        public static final int com_tencent_ysdk_icon_errorpage = 2130968848;

        public static final int com_tencent_ysdk_icon_flash_line = 2130968958;

        public static final int com_tencent_ysdk_icon_float_view_screen_capture = 2130968871;

        public static final int com_tencent_ysdk_icon_float_view_vertical_Item = 2130968974;

        public static final int com_tencent_ysdk_icon_floatwindow = 2130968854;

        public static final int com_tencent_ysdk_icon_forcepop_banner = 2130968967;

        public static final int com_tencent_ysdk_icon_forcepop_button = 2130968897;

        public static final int com_tencent_ysdk_icon_forcepop_content = 2130968933;

        public static final int com_tencent_ysdk_icon_forcepop_layout = 2130968909;

        public static final int com_tencent_ysdk_icon_forcepop_title = 2130968843;

        public static final int com_tencent_ysdk_icon_forcepop_xx = 2130968948;

        public static final int com_tencent_ysdk_icon_fresh_btn = 2130968898;

        public static final int com_tencent_ysdk_icon_h5_container = 2130968965;

        public static final int com_tencent_ysdk_icon_h5_layout = 2130968980;

        public static final int com_tencent_ysdk_icon_h5_xx = 2130968885;

        public static final int com_tencent_ysdk_icon_icon = 2130968851;

        public static final int com_tencent_ysdk_icon_icon_layout = 2130968921;

        public static final int com_tencent_ysdk_icon_icon_redd = 2130968845;

        public static final int com_tencent_ysdk_icon_icon_redl = 2130968856;

        public static final int com_tencent_ysdk_icon_icon_redr = 2130968857;

        public static final int com_tencent_ysdk_icon_icon_redu = 2130968858;

        public static final int com_tencent_ysdk_icon_item_icon = 2130968927;

        public static final int com_tencent_ysdk_icon_item_red = 2130968953;

        public static final int com_tencent_ysdk_icon_item_word = 2130968959;

        public static final int com_tencent_ysdk_icon_iv_rocket = 2130968914;

        public static final int com_tencent_ysdk_icon_mengban_icon = 2130968946;

        public static final int com_tencent_ysdk_icon_movetoremove_icon = 2130968934;

        public static final int com_tencent_ysdk_icon_tv_mem_free_tips = 2130968888;

        public static final int com_tencent_ysdk_icon_tv_speedup_tips = 2130968952;

        public static final int com_tencent_ysdk_icon_webView = 2130968903;

        public static final int com_tencent_ysdk_icon_xiaoxi_icon = 2130968917;

        public static final int com_tencent_ysdk_loadingIm = 2130968941;

        public static final int com_tencent_ysdk_qq = 2130968983;

        public static final int com_tencent_ysdk_qrCodeIm = 2130968931;

        public static final int com_tencent_ysdk_qzone = 2130968962;

        public static final int com_tencent_ysdk_real_name_act_agreement = 2130968991;

        public static final int com_tencent_ysdk_real_name_act_back = 2130968902;

        public static final int com_tencent_ysdk_real_name_act_commit = 2130968929;

        public static final int com_tencent_ysdk_real_name_act_des1 = 2130968852;

        public static final int com_tencent_ysdk_real_name_act_identity_num = 2130968984;

        public static final int com_tencent_ysdk_real_name_act_identity_num_must = 2130968904;

        public static final int com_tencent_ysdk_real_name_act_identity_type = 2130968855;

        public static final int com_tencent_ysdk_real_name_act_identity_type_must = 2130968916;

        public static final int com_tencent_ysdk_real_name_act_name = 2130968918;

        public static final int com_tencent_ysdk_real_name_act_name_must = 2130968949;

        public static final int com_tencent_ysdk_real_name_agreement_check_box = 2130968886;

        public static final int com_tencent_ysdk_real_name_dialog_close = 2130968920;

        public static final int com_tencent_ysdk_real_name_dialog_confirm = 2130968894;

        public static final int com_tencent_ysdk_real_name_dialog_img_tips = 2130968943;

        public static final int com_tencent_ysdk_real_name_dialog_tips = 2130968987;

        public static final int com_tencent_ysdk_real_name_dialog_tips_des = 2130968876;

        public static final int com_tencent_ysdk_real_name_dialog_tips_qq = 2130968880;

        public static final int com_tencent_ysdk_real_name_webview_dialog_close = 2130968924;

        public static final int com_tencent_ysdk_real_name_webview_dialog_webview = 2130968883;

        public static final int com_tencent_ysdk_screenshot = 2130968964;

        public static final int com_tencent_ysdk_tipsTv = 2130968923;

        public static final int com_tencent_ysdk_wx = 2130968900;

        public static final int com_tencent_ysdk_wx_time_line = 2130968950;

        public static final int comfirm_button = 2130968846;

        public static final int content = 2130968833;

        public static final int dlg_platform_rv = 2130969237;

        public static final int editTextID = 2130969027;

        public static final int editTextName = 2130969028;

        public static final int end = 2130968835;

        public static final int end_padder = 2130968659;

        public static final int forever = 2130968841;

        public static final int fullscreenpic_container = 2130968932;

        public static final int fullscreenpic_viewpager = 2130968942;

        public static final int icon = 2130968599;

        public static final int icon_group = 2130968580;

        public static final int id_forcepop_banner = 2130968865;

        public static final int info = 2130968623;

        public static final int italic = 2130968828;

        public static final int item_touch_helper_previous_elevation = 2130968745;

        public static final int left = 2130968819;

        public static final int line1 = 2130968622;

        public static final int line3 = 2130968621;

        public static final int list_platform_img = 2130969238;

        public static final int list_platform_value = 2130969239;

        public static final int media_actions = 2130968657;

        public static final int midas_header_back = 2130968937;

        public static final int midas_header_close = 2130968866;

        public static final int midas_header_layout = 2130968928;

        public static final int midas_header_refresh = 2130968906;

        public static final int midas_header_title = 2130968982;

        public static final int msg = 2130968955;

        public static final int mysdk_iv_logo = 2130969029;

        public static final int mysdk_tv_splash_pripol_link2 = 2130969030;

        public static final int mysdk_tv_testserver = 2130969031;

        public static final int none = 2130968818;

        public static final int normal = 2130968837;

        public static final int notification_background = 2130968626;

        public static final int notification_main_column = 2130968624;

        public static final int notification_main_column_container = 2130968578;

        public static final int pop_window_close = 2130969240;

        public static final int pop_window_webview = 2130969241;

        public static final int pp_wv = 2130969032;

        public static final int progressBar = 2130969033;

        public static final int right = 2130968825;

        public static final int right_icon = 2130968655;

        public static final int right_side = 2130968639;

        public static final int start = 2130968838;

        public static final int status_bar_latest_event_content = 2130968660;

        public static final int tag_transition_group = 2130968607;

        public static final int tag_unhandled_key_event_manager = 2130968610;

        public static final int tag_unhandled_key_listeners = 2130968603;

        public static final int text = 2130968581;

        public static final int text2 = 2130968590;

        public static final int textView = 2130969034;

        public static final int textView2 = 2130969040;

        public static final int textView4 = 2130969041;

        public static final int time = 2130968656;

        public static final int title = 2130968635;

        public static final int top = 2130968823;

        public static final int txtGuestInfo = 2130969035;

        public static final int txtRNAStatus =
                2130969043;

        public static final int txt_dia = 2130969036;

        public static final int txt_no_internet = 2130969037;

        public static final int unipay_id_LoadingTxt = 2130968913;

        public static final int unipay_id_ProgressDialog = 2130968926;

        public static final int unipay_id_WebView = 2130968919;

        public static final int unipay_id_webview_layout = 2130968936;

        public static final int unipay_progress = 2130968990;

        public static final int ysdk_msg_box_tips_button = 2130968978;

        public static final int ysdk_msg_box_tips_icon = 2130968956;

        public static final int ysdk_msg_box_tips_msg = 2130968877;

        public static final int ysdk_msg_box_tips_title = 2130968944;

        public static final int yyb_logo = 2130968874;
    }

    public static final class integer {

        private integer() {}

        public static final int cancel_button_image_alpha = 2130903044;

        public static final int status_bar_notification_info_maxnum = 2130903040;
    }

    public static final class layout {

        private layout() {}

        public static final int channel_login_activity =
                2130837644;

        public static final int com_tencent_ysdk_ad = 2130837567;

        public static final int com_tencent_ysdk_auth_result_dialog = 2130837558;

        public static final int com_tencent_ysdk_debug_config_view = 2130837545;

        public static final int com_tencent_ysdk_debug_icon_view = 2130837550;

        public static final int com_tencent_ysdk_fuscreenpic_image = 2130837575;

        public static final int com_tencent_ysdk_icon_close_pop_view = 2130837552;

        public static final int com_tencent_ysdk_icon_errerpage = 2130837546;

        public static final int com_tencent_ysdk_icon_float_menu_view = 2130837549;

        public static final int com_tencent_ysdk_icon_floatmenu_bg = 2130837556;

        public static final int com_tencent_ysdk_icon_force_pop_view = 2130837544;

        public static final int com_tencent_ysdk_icon_icon_view = 2130837564;

        public static final int com_tencent_ysdk_icon_item_view = 2130837548;

        public static final int com_tencent_ysdk_icon_sample = 2130837576;

        public static final int com_tencent_ysdk_icon_window_result_layout = 2130837565;

        public static final int com_tencent_ysdk_msgbox_popwindow_view = 2130837547;

        public static final int com_tencent_ysdk_msgbox_tips_view = 2130837559;

        public static final int com_tencent_ysdk_qr = 2130837566;

        public static final int com_tencent_ysdk_real_name_dialog = 2130837561;

        public static final int com_tencent_ysdk_real_name_main = 2130837554;

        public static final int com_tencent_ysdk_real_name_webview_dialog = 2130837553;

        public static final int com_tencent_ysdk_share_panel_view = 2130837560;

        public static final int com_tencent_ysdk_share_panel_view_land = 2130837577;

        public static final int con_tencent_ysdk_fullscreenpic_view = 2130837555;

        public static final int dialog_login_platform =
                2130837646;

        public static final int id_check_dialog = 2130837641;

        public static final int item_login_platform =
                2130837647;

        public static final int my_privacy_policy_dialog_content = 2130837642;

        public static final int mysdk_activity_splashscreen = 2130837643;

        public static final int notification_action = 2130837538;

        public static final int notification_action_tombstone = 2130837513;

        public static final int notification_media_action = 2130837570;

        public static final int notification_media_cancel_action = 2130837571;

        public static final int notification_template_big_media = 2130837568;

        public static final int notification_template_big_media_custom = 2130837542;

        public static final int notification_template_big_media_narrow = 2130837557;

        public static final int notification_template_big_media_narrow_custom = 2130837543;

        public static final int notification_template_custom_big = 2130837535;

        public static final int notification_template_icon_group = 2130837518;

        public static final int notification_template_lines_media = 2130837573;

        public static final int notification_template_media = 2130837563;

        public static final int notification_template_media_custom = 2130837574;

        public static final int notification_template_part_chronometer = 2130837532;

        public static final int notification_template_part_time = 2130837522;

        public static final int pop_window_web_layout = 2130837648;

        public static final int repeat_background = 2130837645;

        public static final int unipay_layout_activity_web = 2130837551;

        public static final int unipay_layout_activity_web_x5 = 2130837572;

        public static final int unipay_layout_loadding = 2130837569;

        public static final int unipay_view_header = 2130837562;
    }

    public static final class mipmap {

        private mipmap() {}

        public static final int my_logo = 2131623936;
    }

    public static final class string {

        private string() {}

        public static final int action_settings = 2131165262;

        public static final int app_name = 2131165277;

        public static final int com_tencent_ysdk_real_name_agreement = 2131165229;

        public static final int com_tencent_ysdk_real_name_agreement_ok = 2131165269;

        public static final int com_tencent_ysdk_real_name_agreement_tips = 2131165230;

        public static final int com_tencent_ysdk_real_name_agreement_url = 2131165246;

        public static final int com_tencent_ysdk_real_name_back = 2131165276;

        public static final int com_tencent_ysdk_real_name_commit = 2131165232;

        public static final int com_tencent_ysdk_real_name_commit_progress_msg = 2131165238;

        public static final int com_tencent_ysdk_real_name_des1 = 2131165266;

        public static final int com_tencent_ysdk_real_name_des1_qq_str = 2131165275;

        public static final int com_tencent_ysdk_real_name_des1_wx_str = 2131165260;

        public static final int com_tencent_ysdk_real_name_des2 = 2131165265;

        public static final int com_tencent_ysdk_real_name_dialog_webview_title = 2131165248;

        public static final int com_tencent_ysdk_real_name_fail = 2131165239;

        public static final int com_tencent_ysdk_real_name_fail_count_limit = 2131165259;

        public static final int com_tencent_ysdk_real_name_fail_invalid_birth = 2131165261;

        public static final int com_tencent_ysdk_real_name_fail_invalid_id = 2131165263;

        public static final int com_tencent_ysdk_real_name_fail_invalid_name = 2131165235;

        public static final int com_tencent_ysdk_real_name_fail_invalid_para = 2131165255;

        public static final int com_tencent_ysdk_real_name_fail_reg_already = 2131165244;

        public static final int com_tencent_ysdk_real_name_fail_server_error = 2131165254;

        public static final int com_tencent_ysdk_real_name_identity_num = 2131165257;

        public static final int com_tencent_ysdk_real_name_identity_type = 2131165240;

        public static final int com_tencent_ysdk_real_name_login = 2131165225;

        public static final int com_tencent_ysdk_real_name_name = 2131165227;

        public static final int com_tencent_ysdk_real_name_qq = 2131165270;

        public static final int com_tencent_ysdk_real_name_success = 2131165253;

        public static final int com_tencent_ysdk_real_name_success_des = 2131165273;

        public static final int com_tencent_ysdk_real_name_title = 2131165279;

        public static final int com_tencent_ysdk_real_name_tryagain = 2131165271;

        public static final int disconnected_setting = 2131165226;

        public static final int error_title = 2131165245;

        public static final int error_word = 2131165274;

        public static final int floating_window_result_release_memory_tips = 2131165256;

        public static final int force_pop_view_content = 2131165272;

        public static final int force_pop_view_title = 2131165247;

        public static final int hello_world = 2131165234;

        public static final int icon_close_window_negative_text = 2131165249;

        public static final int icon_close_window_no_more_tips = 2131165243;

        public static final int icon_close_window_positive_text = 2131165264;

        public static final int icon_close_window_subtitle = 2131165228;

        public static final int icon_close_window_title = 2131165237;

        public static final int icon_move_close = 2131165231;

        public static final int message_text = 2131165250;

        public static final int my_aa_btn_confirm = 2131165425;

        public static final int my_aa_dialog_msg_after_login_guest = 2131165426;

        public static final int my_aa_dialog_msg_after_login_under_16 = 2131165427;

        public static final int my_aa_dialog_msg_after_login_under_18 = 2131165428;

        public static final int my_aa_dialog_msg_after_login_under_8 = 2131165429;

        public static final int my_aa_dialog_msg_bad_connection = 2131165430;

        public static final int my_aa_dialog_msg_max_playtime_reached = 2131165431;

        public static final int my_aa_dialog_msg_max_playtime_reached_default = 2131165432;

        public static final int my_aa_dialog_msg_max_playtime_reached_guest = 2131165433;

        public static final int my_aa_dialog_msg_no_connection = 2131165434;

        public static final int my_aa_dialog_msg_playing_late = 2131165435;

        public static final int my_aa_dialog_msg_underage_not_allowed_body = 2131165436;

        public static final int my_aa_dialog_msg_underage_not_allowed_title = 2131165437;

        public static final int my_aa_dialog_title = 2131165438;

        public static final int my_aa_dislog_msg_underage_not_allowed_button = 2131165439;

        public static final int my_common_btn_close_game = 2131165440;

        public static final int my_common_btn_retry = 2131165441;

        public static final int my_label_splash_pripol_link = 2131165442;

        public static final int my_pripol_dialog_btn_agree_text = 2131165443;

        public static final int my_pripol_dialog_btn_reject_text = 2131165444;

        public static final int my_pripol_dialog_title = 2131165445;

        public static final int my_pripol_rejection_dialog_btn_cancel_text = 2131165446;

        public static final int my_pripol_rejection_dialog_btn_quit_text = 2131165447;

        public static final int my_pripol_rejection_dialog_text = 2131165448;

        public static final int my_pripol_rejection_dialog_title = 2131165449;

        public static final int status_bar_notification_info_overflow = 2131165211;

        public static final int ysdk_debug_clear_config = 2131165236;

        public static final int ysdk_debug_copy_info = 2131165241;

        public static final int ysdk_debug_domain_config = 2131165242;

        public static final int ysdk_debug_domain_description = 2131165251;

        public static final int ysdk_debug_domain_title = 2131165258;

        public static final int ysdk_debug_icon_name = 2131165233;

        public static final int ysdk_debug_info_title = 2131165267;

        public static final int ysdk_debug_remove_debug_icon = 2131165268;

        public static final int ysdk_debug_switch_formal = 2131165252;

        public static final int ysdk_debug_switch_test = 2131165278;
    }

    public static final class style {

        private style() {}

        public static final int AppTheme = 2131361794;

        public static final int Dialog_Fullscreen = 2131361792;

        public static final int TextAppearance_Compat_Notification = 2131362490;

        public static final int TextAppearance_Compat_Notification_Info = 2131362240;

        public static final int TextAppearance_Compat_Notification_Info_Media = 2131362568;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131362469;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131362571;

        public static final int TextAppearance_Compat_Notification_Media = 2131362576;

        public static final int TextAppearance_Compat_Notification_Time = 2131362225;

        public static final int TextAppearance_Compat_Notification_Time_Media = 2131362574;

        public static final int TextAppearance_Compat_Notification_Title = 2131362461;

        public static final int TextAppearance_Compat_Notification_Title_Media = 2131362569;

        public static final int Theme_Dialog_Custom = 2131361800;

        public static final int Widget_Compat_NotificationActionContainer = 2131362328;

        public static final int Widget_Compat_NotificationActionText = 2131362304;

        public static final int Widget_Support_CoordinatorLayout = 2131362275;

        public static final int com_tencent_ysdk_dialog_theme = 2131361796;

        public static final int dialog_login_platform =
                2131361801;

        public static final int unipay_text = 2131361793;

        public static final int unipay_toast = 2131361795;
    }

    public static final class styleable {

        private styleable() {}

        public static final int[] ColorStateListItem = {
                16843173, 16843551, 2131230833
        };
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;

        public static final int[] CoordinatorLayout = {
                2131230793, 2131230929
        };
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;

        public static final int[] CoordinatorLayout_Layout = {
                16842931, 2131230829, 2131230858, 2131230895,
                2131230900, 2131230915, 2131230970
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 4;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 5;
        public static final int CoordinatorLayout_Layout_layout_behavior = 2;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 1;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 6;
        public static final int CoordinatorLayout_Layout_layout_keyline = 3;

        public static final int[] FontFamily = {
                2131230756, 2131230792, 2131230801, 2131230882,
                2131230976, 2131230984
        };
        public static final int FontFamily_fontProviderAuthority = 1;
        public static final int FontFamily_fontProviderCerts = 0;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 2;

        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143,
                16844144, 2131230754, 2131230783, 2131230876,
                2131230877, 2131230940
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 6;
        public static final int FontFamilyFont_fontStyle = 7;
        public static final int FontFamilyFont_fontVariationSettings = 5;
        public static final int FontFamilyFont_fontWeight = 9;
        public static final int FontFamilyFont_ttcIndex = 8;

        public static final int[] GradientColor = {
                16843165, 16843166, 16843169, 16843170,
                16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051
        };
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        public static final int[] GradientColorItem = {
                16843173, 16844052
        };
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;

        public static final int[] RecyclerView = {
                16842948, 16842993, 2131231102, 2131231114,
                2131231118, 2131231119, 2131231143, 2131231144,
                2131231145, 2131231146, 2131231147
        };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 10;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 8;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;
    }

    public static final class xml {

        private xml() {}

        public static final int com_tencent_ysdk_fileprovider_path = 2131427328;

        public static final int provider_paths = 2131427330;
    }
}
