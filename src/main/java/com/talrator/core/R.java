package com.talrator.core;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int alpha = 2131230833;
		public static final int coordinatorLayoutStyle = 2131230846;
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
		public static final int layout_anchor = 2131230900;
		public static final int layout_anchorGravity = 2131230915;
		public static final int layout_behavior = 2131230858;
		public static final int layout_dodgeInsetEdges = 2131230829;
		public static final int layout_insetEdge = 2131230970;
		public static final int layout_keyline = 2131230895;
		public static final int statusBarBackground = 2131230929;
		public static final int ttcIndex = 2131230877;
	}

	public static final class color {
		private color() {
		}

		public static final int notification_action_color_filter = 2130771977;
		public static final int notification_icon_bg_color = 2130772000;
		public static final int notification_material_background_media_default_color = 2130772038;
		public static final int primary_text_default_material_dark = 2130771976;
		public static final int ripple_material_light = 2130771986;
		public static final int secondary_text_default_material_dark = 2130772010;
		public static final int secondary_text_default_material_light = 2130771982;
	}

	public static final class dimen {
		private dimen() {
		}

		public static final int compat_button_inset_horizontal_material = 2131296338;
		public static final int compat_button_inset_vertical_material = 2131296294;
		public static final int compat_button_padding_horizontal_material = 2131296259;
		public static final int compat_button_padding_vertical_material = 2131296323;
		public static final int compat_control_corner_material = 2131296339;
		public static final int compat_notification_large_icon_max_height = 2131296262;
		public static final int compat_notification_large_icon_max_width = 2131296287;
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
		private drawable() {
		}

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
	}

	public static final class id {
		private id() {
		}

		public static final int action0 = 2130968658;
		public static final int action_container = 2130968637;
		public static final int action_divider = 2130968615;
		public static final int action_image = 2130968638;
		public static final int action_text = 2130968654;
		public static final int actions = 2130968593;
		public static final int async = 2130968839;
		public static final int blocking = 2130968824;
		public static final int bottom = 2130968830;
		public static final int btn_guest = 2130969025;
		public static final int btn_validate = 2130969026;
		public static final int cancel_action = 2130968661;
		public static final int chronometer = 2130968587;
		public static final int editTextID = 2130969027;
		public static final int editTextName = 2130969028;
		public static final int end = 2130968835;
		public static final int end_padder = 2130968659;
		public static final int forever = 2130968841;
		public static final int icon = 2130968599;
		public static final int icon_group = 2130968580;
		public static final int info = 2130968623;
		public static final int italic = 2130968828;
		public static final int left = 2130968819;
		public static final int line1 = 2130968622;
		public static final int line3 = 2130968621;
		public static final int media_actions = 2130968657;
		public static final int mysdk_iv_logo = 2130969029;
		public static final int mysdk_tv_splash_pripol_link2 = 2130969030;
		public static final int mysdk_tv_testserver = 2130969031;
		public static final int none = 2130968818;
		public static final int normal = 2130968837;
		public static final int notification_background = 2130968626;
		public static final int notification_main_column = 2130968624;
		public static final int notification_main_column_container = 2130968578;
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
		public static final int time = 2130968656;
		public static final int title = 2130968635;
		public static final int top = 2130968823;
		public static final int txtGuestInfo = 2130969035;
		public static final int txt_dia = 2130969036;
		public static final int txt_no_internet = 2130969037;
	}

	public static final class integer {
		private integer() {
		}

		public static final int cancel_button_image_alpha = 2130903044;
		public static final int status_bar_notification_info_maxnum = 2130903040;
	}

	public static final class layout {
		private layout() {
		}

		public static final int id_check_dialog = 2130837641;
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
	}

	public static final class mipmap {
		private mipmap() {
		}

		public static final int my_logo = 2131623936;
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 2131165277;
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
	}

	public static final class style {
		private style() {
		}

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
		public static final int Widget_Compat_NotificationActionContainer = 2131362328;
		public static final int Widget_Compat_NotificationActionText = 2131362304;
		public static final int Widget_Support_CoordinatorLayout = 2131362275;
	}

	public static final class styleable {
		private styleable() {
		}

		public static final int[] ColorStateListItem = { 16843173, 16843551, 2131230833 };
		public static final int ColorStateListItem_alpha = 2;
		public static final int ColorStateListItem_android_alpha = 1;
		public static final int ColorStateListItem_android_color = 0;
		public static final int[] CoordinatorLayout = { 2131230793, 2131230929 };
		public static final int[] CoordinatorLayout_Layout = { 16842931, 2131230829, 2131230858, 2131230895, 2131230900,
				2131230915, 2131230970 };
		public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
		public static final int CoordinatorLayout_Layout_layout_anchor = 4;
		public static final int CoordinatorLayout_Layout_layout_anchorGravity = 5;
		public static final int CoordinatorLayout_Layout_layout_behavior = 2;
		public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 1;
		public static final int CoordinatorLayout_Layout_layout_insetEdge = 6;
		public static final int CoordinatorLayout_Layout_layout_keyline = 3;
		public static final int CoordinatorLayout_keylines = 0;
		public static final int CoordinatorLayout_statusBarBackground = 1;
		public static final int[] FontFamily = { 2131230756, 2131230792, 2131230801, 2131230882, 2131230976, 2131230984 };
		public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2131230754, 2131230783,
				2131230876, 2131230877, 2131230940 };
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
		public static final int FontFamily_fontProviderAuthority = 1;
		public static final int FontFamily_fontProviderCerts = 0;
		public static final int FontFamily_fontProviderFetchStrategy = 3;
		public static final int FontFamily_fontProviderFetchTimeout = 5;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 2;
		public static final int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
				16843275, 16844048, 16844049, 16844050, 16844051 };
		public static final int GradientColorItem_android_color = 0;
		public static final int[] GradientColorItem = { 16843173, 16844052 };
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
	}

	public static final class xml {
		private xml() {
		}

		public static final int provider_paths = 2131427330;
	}
}
