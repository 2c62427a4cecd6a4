/*
 * Holds the SDK's shared constants: log tags, numeric status codes, three small enums, the default
 * settings held as text, dialog text keys with their per-region texts, and the bases and sub pages
 * of the service URLs. The lookup maps are plain HashMaps filled by static blocks, which the JVM
 * runs once, in textual order, when the class is first initialised. Some values derive from
 * others: DEFAULT_HNIS_TEST copies the operator maps, DEFAULT_SCREENS and DEFAULT_OPERATOR come
 * from enum constants, and DEFAULT_OPERATORS is keyed by the TARGET_LOCATION strings. Moving a
 * static block above the fields or blocks it reads changes what it sees.
 */
package com.talrator.common;

import java.util.HashMap;

/**
 * General constants
 */
public class Consts {

	// TalraTor specific log tags, used by the SDK components.
	public static final String LOG_TAG_MY_ADS = "MySDK_Ads";
	/**
	 * Every tag here, including the one just above, starts with "MySDK_", so a logcat filter on
	 * that prefix catches all SDK components at once; a new tag needs the same prefix to show up
	 * in such a filter.
	 */
	public static final String LOG_TAG_MY_ANALYTICS = "MySDK_Analytics";
    public static final String LOG_TAG_MY_BILLING = "MySDK_Billing";
	public static final String LOG_TAG_MY_CHANNEL = "MySDK_Channel";
    public static final String LOG_TAG_MY_COMMONS = "MySDK_Common";
	public static final String LOG_TAG_MY_FEATURES = "MySDK_Features";
	public static final String LOG_TAG_MY_SERVICES = "MySDK_Services";
	public static final String LOG_TAG_MY_REWARD_SYSTEM = "MySDK_Reward_System";
	public static final String LOG_TAG_MY_LEADERBOARD = "MySDK_Leaderboard";
	public static final String LOG_TAG_MY_ANTI_ADDICTION = "MySDK_AA";
	public static final String LOG_TAG_MY_UNITY = "MySDK_Unity";
	public static final String LOG_TAG_MY_STATISTICS = "MySDK_Statistics";
	public static final String LOG_TAG_MY_CROSS_PROMOTION = "MySDK_XPromo";
	public static final String LOG_TAG_MY_WORDSAPI = "MySDK_WordsAPI";
    // SDK logging tags end

	public static final String TALRATOR_PREFIX = "com.talrator.";

	/**
	 * LOGIN_UNKOWN is 0, which is also the default value of an int field, so an int that was never
	 * assigned reads as unknown rather than as a success or failure.
	 */
	public static final int LOGIN_UNKOWN = 0;
	public static final int LOGIN_SUCCESS_IMPLICIT = 1;
	public static final int LOGIN_SUCCESS_EXPLICIT = 2;
	/**
	 * The failure codes 11 and 22 lie outside the 0 to 2 range of the other codes, so no failure
	 * can be mistaken for a success or for the unknown state when codes are compared with ==.
	 */
	public static final int LOGIN_FAILED_IMPLICIT = 11;
	public static final int LOGIN_FAILED_EXPLICIT = 22;

	/**
	 * MUSIC_DISABLE is 0, the default value of an int, so an unset music field reads as disabled
	 * rather than enabled or ignored.
	 */
	public static final int MUSIC_DISABLE = 0;
	public static final int MUSIC_ENABLE = 1;
	public static final int MUSIC_IGNORE = 2;

	/**
	 * Plain constants with no attached data; nothing in this class reads them.
	 */
	public enum GameStore {CMCC, Unicom, Telecom, TalraTor}

	/**
	 * Default and None both carry "0", so the string alone cannot tell them apart, and a reverse
	 * lookup from "0" to a constant is ambiguous; OpenAndExit is the only constant carrying "1".
	 */
	public enum OperatorScreens {
		Default("0"), None("0"), OpenAndExit("1");

		/**
		 * Set once, by the constructor, and there is no setter, so each constant keeps the code it
		 * was declared with.
		 */
		private String otherValue;
		private OperatorScreens(String otherVal) {
			otherValue = otherVal;
		}

		/**
		 * Returns the code stored at declaration; DEFAULT_SCREENS below is built from the value
		 * this gives for Default, so changing Default's code changes that default too.
		 */
		public String getStringVal() {
			return otherValue;
		}
	}

	/**
	 * Each constant carries the name of its opening screen as text rather than as a Class
	 * reference, so renaming or moving one of those classes is not caught by the compiler. Four
	 * constants, None, ChinaMobile, Evaluation and Midas, share the same MySplashScreen name.
	 */
	public enum Operators {
		None("com.talrator.common.MySplashScreen"),
		ChinaMobile("com.talrator.common.MySplashScreen"),
		ChinaUnicom("com.unicom.dcLoader.welcomeview"),
		ChinaTelecom("cn.egame.terminal.paysdk.EgameLaunchActivity"),
		ChinaSpace("ChinaSpaceOpeningScreen"),
		Evaluation("com.talrator.common.MySplashScreen"),
		Development("com.talrator.common.TalraTorSelectMusic"),
		Midas("com.talrator.common.MySplashScreen");

		/**
		 * Set only by the constructor, so each constant's screen name stays fixed after enum
		 * initialisation.
		 */
		private String openingScreen;
		private Operators(String opscreen) {
			openingScreen = opscreen;
		}

		/**
		 * Returns the stored name unchanged; turning it into an activity or class is left to the
		 * caller.
		 */
		public String getOpeningScreen() {
			return openingScreen;
		}
	}

	/**
	 * The field is not final, so it can be reassigned; DEFAULT_HNIS_TEST below holds a copy of its
	 * entries made at class initialisation, and later puts here do not reach that copy.
	 */
	public static HashMap<String, Operators> DEFAULT_HNIS_CHINA = new HashMap<String, Operators>();
	static {
		// Each key appears in a four-character and a five-character form, for example "4607" and
		// "46007" both map to the same operator. HashMap.get matches only exact strings, so both
		// forms must be present for either to resolve. The sixteen puts give eight such pairs over
		// four Operators constants.
		DEFAULT_HNIS_CHINA.put("4607", Operators.ChinaMobile);
		DEFAULT_HNIS_CHINA.put("46007", Operators.ChinaMobile);
		DEFAULT_HNIS_CHINA.put("4602", Operators.ChinaMobile);
		DEFAULT_HNIS_CHINA.put("46002", Operators.ChinaMobile);
		DEFAULT_HNIS_CHINA.put("4600", Operators.ChinaMobile);
		DEFAULT_HNIS_CHINA.put("46000", Operators.ChinaMobile);
		// Pairs are grouped by operator rather than sorted by key; the order of puts does not
		// matter, and a repeated key would keep only its last value.
		DEFAULT_HNIS_CHINA.put("4604", Operators.ChinaSpace);
		DEFAULT_HNIS_CHINA.put("46004", Operators.ChinaSpace);
		DEFAULT_HNIS_CHINA.put("4605", Operators.ChinaTelecom);
		DEFAULT_HNIS_CHINA.put("46005", Operators.ChinaTelecom);
		DEFAULT_HNIS_CHINA.put("4603", Operators.ChinaTelecom);
		DEFAULT_HNIS_CHINA.put("46003", Operators.ChinaTelecom);
		DEFAULT_HNIS_CHINA.put("4606", Operators.ChinaUnicom);
		DEFAULT_HNIS_CHINA.put("46006", Operators.ChinaUnicom);
		DEFAULT_HNIS_CHINA.put("4601", Operators.ChinaUnicom);
		DEFAULT_HNIS_CHINA.put("46001", Operators.ChinaUnicom);
	}

	/**
	 * Held as null, so any code that reads it must check for null first, as the static block below
	 * does; calling get on it directly would throw a NullPointerException.
	 */
	public static final HashMap<String, Operators> DEFAULT_HNIS_TAIWAN = null;
	/**
	 * Final, so the reference cannot change, but the HashMap itself stays mutable.
	 */
	public static final HashMap<String, Operators> DEFAULT_HNIS_TEST = new HashMap<String, Operators>();

	static {
		// Static blocks run in textual order, so this block relies on the China block above having
		// already filled DEFAULT_HNIS_CHINA; moved above it, this copy would stay empty. With
		// DEFAULT_HNIS_TAIWAN null, only the first putAll runs and the test map ends up with the
		// same sixteen entries.
		if(DEFAULT_HNIS_CHINA != null)
			DEFAULT_HNIS_TEST.putAll(DEFAULT_HNIS_CHINA);
		// Because this putAll runs second, a key present in both maps would take its value from
		// this one.
		if(DEFAULT_HNIS_TAIWAN != null)
			DEFAULT_HNIS_TEST.putAll(DEFAULT_HNIS_TAIWAN);
	}
	/**
	 * Both prefixes end in an underscore, so an id appended directly forms a readable key, for
	 * example "crosspromotion_id_" + "3" gives "crosspromotion_id_3".
	 */
	public static final String CROSS_PROMOTION_ID_PREFIX = "crosspromotion_id_";
	public static final String CROSS_PROMOTION_IMAGE_PREFIX = "crosspromotion_image_";

	/**
	 * This constant is package-private, so only classes in com.talrator.common can read this
	 * manifest key.
	 */
	static final String ANDROIDMANIFEST_SETTINGS = "com_talrator_mysdk_settings";

	/** LEADERBOARD related */
	public static final String LEADERBOARD_FETCHDATE_PREFIX = "leaderboard_data_fetched_";

	/** Default values */
	static final String DEFAULT_APP_VERSION = "";
	/**
	 * Like most defaults below, these are held as text even when the value is a number or a flag,
	 * and most are package-private, so only classes in com.talrator.common can see them.
	 */
	static final String DEFAULT_CHANNEL_ID = "";
	static final String DEFAULT_GAME_VERSION_CODE = "";
	static final String DEFAULT_GAME_VERSION_NAME = "";
	static final String DEFAULT_VENDOR_ID = "";
	static final String DEFAULT_INSTALLATION_ID = "";
	static final String DEFAULT_APP_ID = "";
	/**
	 * Flags are the text "true" or "false", not booleans; Boolean.parseBoolean turns "true" into
	 * true, and any other text, including "", into false.
	 */
	static final String DEFAULT_INIT_CHANNEL_SDK = "true";
	static final String DEFAULT_INIT_STATISTICS_SDK = "true";
	static final String DEFAULT_INIT_CHANNEL_ADS = "false";

	/**
	 * Unlike its neighbours this default is public, so code outside com.talrator.common can read
	 * it.
	 */
	public static final String DEFAULT_FORCE_OPERATOR = "";
	static final String DEFAULT_IS_ACTIVATED = "0";

	/**
	 * Evaluates to "0" through OperatorScreens.Default at class initialisation.
	 */
	static final String DEFAULT_SCREENS = OperatorScreens.Default.getStringVal();
	/**
	 * The enum does not override toString, so this yields the constant's name, "None"; renaming
	 * that constant changes the stored default text.
	 */
	static final String DEFAULT_OPERATOR = Operators.None.toString();

	/**
	 * Held as text; Integer.parseInt("2000") gives 2000.
	 */
	static final String DEFAULT_SPLASH_TIME_OUT = "2000";
	static final String DEFAULT_NEW_VERSION_URL = "";
	static final String DEFAULT_NEW_VERSION_IMAGE = "";

	/**
	 * Held as text; Integer.parseInt("7") gives 7.
	 */
	static final String DEFAULT_UPDATE_CHECK_INTERVAL = "7";
	static final String DEFAULT_CMCC_TESTING_PASSED = "false";
	static final String DEFAULT_IS_EVALUATION_VERSION = "false";
	/**
	 * Unlike the text defaults around them, this one and the next are public ints.
	 */
	public static final int DEFAULT_SO_TIMEOUT = 30000;
	public static final int DEFAULT_CONNECTION_TIMEOUT = 30000;

	/**
	 * A display fallback for the size of a new version, held as the word "Unknown" rather than a
	 * number.
	 */
	static final String DEFAULT_NEW_VERSION_SIZE = "Unknown";
	public static final float SPLASH_IMAGE_MARGIN_DP = 0;
	/**
	 * Written with the L suffix so the value is a long from the start.
	 */
	public static final long WAIT_TIME_FOR_OLD_UPDATER = 5000L;
	/**
	 * An activity name held as text, like the opening screens in Operators.
	 */
	static final String DEFAULT_GAME_ACTIVITY = "com.talrator.common.MyGameMainActivityNotSetActivity";
	/**
	 * This default is neither "true" nor "false"; Boolean.parseBoolean reads it as false.
	 */
	static final String DEFAULT_GAME_SHOWS_PAYMENT_FAILURE_DIALOG = "nooooooooooooooooooo";
	static final String DEFAULT_CHECK_FOR_UPDATES = "false";
	static final String DEFAULT_FORCE_UPDATE = "false";
	/**
	 * Held as text; Long.parseLong("0") gives 0.
	 */
	static final String DEFAULT_PREV_UPDATE_CHECK = "0";
	static final String DEFAULT_IGNORE_TIME_LIMITS = "false";
	static final String DEFAULT_IS_NEW_VERSION_AVAILABLE = "false";
	/**
	 * Unlike most flags in this block, this one defaults to "true".
	 */
	static final String DEFAULT_EVALUATION_EXPIRED = "true";
	static final String DEFAULT_EVALUATION_VERSION_ACTIVITY = "com.talrator.common.EvaluateVersionActivity";
	static final String DEFAULT_LEADERBOARD_ACTIVATED = "false";
    /**
     * The product is computed in int arithmetic and only then widened to long: 7 × 24 × 60 × 60 ×
     * 1000 = 604,800,000, which fits below the int maximum of 2,147,483,647. A larger day count,
     * such as 30 days at 2,592,000,000, would overflow before widening unless one factor is
     * written as a long, such as 1000L.
     */
    static final long DEFAULT_IAP_MAX_LIFE_TIME_IN_MS = 7 * 24 * 60 * 60 *1000;
    static final String DEFAULT_IGNORE_ANTI_ADDICTION_SYSTEM = "false";
    static final String DEFAULT_JSON_READ_FLAG = "false";
    static final String DEFAULT_SEND_EXCEPTIONS = "false";

	static final String DEFAULT_CP_CUSTOM_VALUE = "";

	// ANTI-ADDICTION SYSTEM related
    static final String DEFAULT_ANTI_ADDICTION_OFFLINE_MODE = "false";
    /**
     * "-1" lies outside the non-negative range of a real time value, so it can mark that no server
     * time has been received.
     */
    static final String DEFAULT_CURRENT_SERVER_TIME = "-1";
    /**
     * Public, unlike the text defaults above, so code outside this package can use the same tag.
     */
    public static final String UNCOMPLETED_IAP_TAG = "uncompleted_iaps";

    // Publicly used IDs
	public static final String TARGET_LOCATION_CHINA = "china_main";
	/**
	 * These strings, with the one above, are the keys of DEFAULT_OPERATORS below; "joose" has no
	 * entry there, so a get for it returns null.
	 */
	public static final String TARGET_LOCATION_TEST = "test";
	public static final String TARGET_LOCATION_JOOSE = "joose";
	public static final String TARGET_LOCATION_TAIWAN = "taiwan";
	public static final String TARGET_LOCATION_UNICOM_SMART_TV = "unicom_smart_tv";

    /**
     * Lookups in the three text maps go through these strings, so no two keys may share a value,
     * or one map entry would overwrite the other in each map.
     */
    public static final String TEXT_KEY_DIALOG_YES = "dialog_yes";
    public static final String TEXT_KEY_DIALOG_NO = "dialog_no";
    public static final String TEXT_KEY_DIALOG_OK = "dialog_ok";
    public static final String TEXT_KEY_DIALOG_CANCEL = "dialog_cancel";
    public static final String TEXT_KEY_DIALOG_LOGOUT = "dialog_logout";
    public static final String TEXT_KEY_DIALOG_TITLE_SUPPORT = "dialog_title_support";
    public static final String TEXT_KEY_DIALOG_BODY_SUPPORT = "dialog_body_support";
    public static final String TEXT_KEY_DIALOG_BUTTON_CLOSE = "dialog_button_close";
    /**
     * In all three maps the text for this key ends in a size label, so whatever is appended
     * follows it directly.
     */
    public static final String TEXT_KEY_UPDATE_DIALOG_TITLE ="update_dialog_title";
	public static final String TEXT_KEY_UPDATE_DIALOG_TEXT = "update_dialog_text";
	public static final String TEXT_KEY_FORCE_UPDATE_DIALOG_TITLE ="force_update_dialog_title";
	public static final String TEXT_KEY_FORCE_UPDATE_DIALOG_TEXT = "force_update_dialog_text";
	public static final String TEXT_KEY_FORCE_UPDATE_DIALOG_YES = "force_update_dialog_yes";
	public static final String TEXT_KEY_FORCE_UPDATE_DIALOG_NO = "force_update_dialog_no"; // Quit
    public static final String TEXT_KEY_UPDATE_ERROR_DIALOG_TITLE = "update_error_dialog_title";
    public static final String TEXT_KEY_UPDATE_ERROR_DIALOG_TEXT = "update_error_dialog_text";
    public static final String TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TITLE = "download_error_dialog_title";
    public static final String TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TEXT = "download_error_dialog_text";
    public static final String TEXT_KEY_EXIT_DIALOG_TITLE = "exit_dialog_title";
	public static final String TEXT_KEY_EXIT_DIALOG_TEXT = "exit_dialog_text";
	/**
	 * The texts for this key carry a ${order_id} placeholder; nothing in this class replaces it.
	 */
	public static final String TEXT_KEY_PAYMENT_RECHECK_DIALOG_TITLE = "payment_recheck_dialog_title";
	public static final String TEXT_KEY_PAYMENT_RECHECK_DIALOG_TEXT = "payment_recheck_dialog_text";
	public static final String TEXT_KEY_PAYMENT_RECHECK_DIALOG_YES = "payment_recheck_dialog_yes";
	public static final String TEXT_KEY_PAYMENT_RECHECK_DIALOG_NO = "payment_recheck_dialog_no";
	public static final String TEXT_KEY_PROMOCODE_DIALOG_TITLE = "promocode_dialog_title";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TITLE = "promocode_dialog_success_title";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TEXT = "promocode_dialog_success_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_CANCEL_TEXT = "promocode_dialog_cancel_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ACTIVATING_TITLE = "promocode_dialog_activating_title";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_TITLE = "promocode_dialog_error_title";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_USED_TEXT = "promocode_dialog_error_used_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_INVALID_TEXT = "promocode_dialog_error_invalid_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_EMPTY_TEXT = "promocode_dialog_error_empty_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_CHECKFAIL_TEXT = "promocode_dialog_error_checkfail_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_PROMOOVER_TEXT = "promocode_dialog_error_promoover_text";
    public static final String TEXT_KEY_PROMOCODE_DIALOG_ERROR_MAXREACHED_TEXT = "promocode_dialog_error_maxreached_text";
    public static final String TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TITLE = "cp_apk_install_success_dialog_title";
    public static final String TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TEXT = "cp_apk_install_success_dialog_text";
    public static final String TEXT_KEY_CP_APK_LAUNCH_DIALOG_TEXT = "cp_apk_launch_dialog_text";
    /**
     * These keys, and the three that follow, name the texts shown when a payment cannot start or
     * ends badly.
     */
    public static final String TEXT_KEY_PAYMENT_ERROR_NO_ACTIVITY_IN_PAYINFO = "payment_error_no_activity_in_payinfo";
    public static final String TEXT_KEY_PAYMENT_ERROR_NO_BILLING_POINT = "payment_error_no_billing_point";
    public static final String TEXT_KEY_DIALOG_TITLE_PAYMENT_ERROR = "dialog_title_payment_error";
    public static final String TEXT_KEY_PAYMENT_ERROR_NO_INTERNET = "payment_error_no_internet";
    public static final String TEXT_KEY_DIALOG_TITLE_PAYMENT_CANCEL = "dialog_title_payment_cancel";
    public static final String TEXT_KEY_DIALOG_BODY_PAYMENT_CANCEL = "dialog_body_payment_cancel";
    public static final String TEXT_KEY_DIALOG_TITLE_PAYMENT_FAILURE = "dialog_title_payment_failure";
    public static final String TEXT_KEY_DIALOG_BODY_PAYMENT_FAILURE = "dialog_body_payment_failure";
    // WeChat payments translation keys
    public static final String TEXT_KEY_PAYMENT_ERROR_WECHAT_NO_WX_APP = "payment_error_wechat_no_wx_app";
    /**
     * This key and the two around it hold payment-app error texts; all three maps define them.
     */
    public static final String TEXT_KEY_PAYMENT_ERROR_WECHAT_WX_API_LEVEL_TOO_LOW = "payment_error_wechat_wx_api_level_too_low";
    public static final String TEXT_KEY_PAYMENT_ERROR_WECHAT_APP_NOT_REGISTERED = "payment_error_wechat_app_not_registered";
    /**
     * The values of these keys put the subject first, unlike the dialog_ keys above; lookups
     * depend only on the exact string.
     */
    public static final String TEXT_KEY_DIALOG_TITLE_PAYMENT_IN_PROGRESS = "payment_in_progress_dialog_title";
    public static final String TEXT_KEY_DIALOG_BODY_PAYMENT_IN_PROGRESS = "payment_in_progress_dialog_body";
    public static final String TEXT_KEY_DIALOG_TITLE_MYSDK_CHECKS_IN_PROGRESS = "mysdk_checks_in_progress_dialog_title";
    public static final String TEXT_KEY_DIALOG_BODY_MYSDK_CHECKS_IN_PROGRESS = "mysdk_checks_in_progress_dialog_body";
    public static final String TEXT_KEY_DIALOG_TITLE_UNCOMPLETED_PAYMENT_FOUND = "uncompleted_payment_found_dialog_title";
    public static final String TEXT_KEY_DIALOG_BODY_UNCOMPLETED_PAYMENT_FOUND = "uncompleted_payment_found_dialog_body";

    /**
     * Filled by the static block below at class initialisation; HashMap.get returns null for any
     * key never put, so a caller has no fallback text here.
     */
    public static final HashMap<String, String> TEXTS_CHINA = new HashMap<String, String>();
    static {
        // The order of puts does not matter; a second put with the same key would replace the
        // first.
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_TITLE_UNCOMPLETED_PAYMENT_FOUND, "购买成功");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_BODY_UNCOMPLETED_PAYMENT_FOUND, "感谢支付，您将立刻获得道具");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_TITLE_PAYMENT_IN_PROGRESS, "请稍等");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_BODY_PAYMENT_IN_PROGRESS, "支付正在进行中");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_TITLE_MYSDK_CHECKS_IN_PROGRESS, "请稍等");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_BODY_MYSDK_CHECKS_IN_PROGRESS, "游戏正在加载中");
        // Update
        TEXTS_CHINA.put(TEXT_KEY_UPDATE_DIALOG_TITLE, "更新下载");
        // Ends with a size label, so a size appended to this text follows it directly.
        TEXTS_CHINA.put(TEXT_KEY_UPDATE_DIALOG_TEXT, "本游戏已有新版本，是否下载？文件大小：");
        TEXTS_CHINA.put(TEXT_KEY_UPDATE_ERROR_DIALOG_TITLE, "游戏更新出错");
        TEXTS_CHINA.put(TEXT_KEY_UPDATE_ERROR_DIALOG_TEXT, "更新失败，稍后游戏会请您再更新一次。");
        TEXTS_CHINA.put(TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TITLE, "游戏下载失败");
        TEXTS_CHINA.put(TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TEXT, "下载新游戏失败，请稍后再试。");
        // Exit
        TEXTS_CHINA.put(TEXT_KEY_EXIT_DIALOG_TITLE, "退出游戏");
        TEXTS_CHINA.put(TEXT_KEY_EXIT_DIALOG_TEXT, "确定要退出游戏？");
        // Common
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_YES, "是");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_NO, "否");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_LOGOUT, "登出");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_OK, "确定");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_CANCEL, "取消");
        // Payment recheck
        TEXTS_CHINA.put(TEXT_KEY_PAYMENT_RECHECK_DIALOG_TITLE, "等待支付验证");
        // The ${order_id} placeholder is stored as literal text.
        TEXTS_CHINA.put(TEXT_KEY_PAYMENT_RECHECK_DIALOG_TEXT, "订单号ID ${order_id} 验证失败。 请点击重试按钮或者重新打开游戏领取道具");
        TEXTS_CHINA.put(TEXT_KEY_PAYMENT_RECHECK_DIALOG_YES, "重试");
        TEXTS_CHINA.put(TEXT_KEY_PAYMENT_RECHECK_DIALOG_NO, "关闭");
        // Promocodes
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_TITLE, "激活兑换码");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TITLE, "激活成功！");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TEXT, "兑换码激活成功。请领取您的金币奖励！");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_CANCEL_TEXT, "取消激活兑换码。");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ACTIVATING_TITLE, "兑换码激活中……");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_TITLE, "激活失败");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_USED_TEXT, "您输入的兑换码已被使用。");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_INVALID_TEXT, "您输入的兑换码无效。");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_EMPTY_TEXT, "兑换码未输入！");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_CHECKFAIL_TEXT, "兑换码验证失败");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_PROMOOVER_TEXT, "此兑换码已过期。");
        TEXTS_CHINA.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_MAXREACHED_TEXT, "兑换码已达到兑换上限。");
        // CP
        TEXTS_CHINA.put(TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TITLE, "安装成功");
        TEXTS_CHINA.put(TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TEXT, "游戏已安装成功。是否现在启动游戏？ ");
        TEXTS_CHINA.put(TEXT_KEY_CP_APK_LAUNCH_DIALOG_TEXT, "您有一个新游戏已安装成功，是否现在启动游戏？ ");
        // The four force-update entries hold the same English strings in all three maps.
        TEXTS_CHINA.put(TEXT_KEY_FORCE_UPDATE_DIALOG_TITLE, "Update required.");
        TEXTS_CHINA.put(TEXT_KEY_FORCE_UPDATE_DIALOG_TEXT, "Old versions of this game are not supported anymore. Please update to continue.");
        TEXTS_CHINA.put(TEXT_KEY_FORCE_UPDATE_DIALOG_YES, "Yes");
        TEXTS_CHINA.put(TEXT_KEY_FORCE_UPDATE_DIALOG_NO, "Quit");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_TITLE_PAYMENT_ERROR, "发现支付问题");
        TEXTS_CHINA.put(TEXT_KEY_PAYMENT_ERROR_NO_INTERNET, "未找到网络连接，请检查网络后重试");
        TEXTS_CHINA.put(TEXT_KEY_PAYMENT_ERROR_NO_ACTIVITY_IN_PAYINFO, "Required information is missing: PayInfo");
        TEXTS_CHINA.put(TEXT_KEY_PAYMENT_ERROR_NO_BILLING_POINT, "Required information is missing: BillingPoint");
        // WeChat
        TEXTS_CHINA.put(TEXT_KEY_PAYMENT_ERROR_WECHAT_NO_WX_APP, "您需要先安装并登陆微信后方可进行支付.");
        TEXTS_CHINA.put(TEXT_KEY_PAYMENT_ERROR_WECHAT_WX_API_LEVEL_TOO_LOW, "您需要将微信更新到最新版本后方可进行支付.");
        TEXTS_CHINA.put(TEXT_KEY_PAYMENT_ERROR_WECHAT_APP_NOT_REGISTERED, "Unable to register application in WeChat initialisation. Please check logs.");
        // Payment cancel & failure
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_TITLE_PAYMENT_CANCEL, "购买取消");
        // "\n" inside the value gives a line break in the shown text.
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_BODY_PAYMENT_CANCEL, "若您在购买时有任何疑问\n请联系客服咨询");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_TITLE_PAYMENT_FAILURE, "购买失败");
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_BODY_PAYMENT_FAILURE, "若您在购买时有任何疑问\n请联系客服咨询");
        // Support
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_TITLE_SUPPORT, "官方客服通道");
        // Combines a ${game_id} placeholder with several "\n" line breaks; the placeholder is
        // stored as literal text.
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_BODY_SUPPORT, "支付问题，游戏问题\n截图联系官方客服\n邮箱：${game_id}@support-desk.example\n\n注意：请勿卸载游戏或清除应用数据。\n否则会导致游戏数据丢失，无法进行恢复");
        // Close button
        TEXTS_CHINA.put(TEXT_KEY_DIALOG_BUTTON_CLOSE, "关闭");
    }

    /**
     * Maps a target-location string to its default operator; four entries are put, so any other
     * location string gets null from get.
     */
    public static final HashMap<String, Operators> DEFAULT_OPERATORS = new HashMap<String, Operators>();

    // Used locations
    static {
        // "china_main" and "test" map to the same constant, while "taiwan" and "unicom_smart_tv"
        // map to Operators.None.
        DEFAULT_OPERATORS.put(TARGET_LOCATION_CHINA, Operators.ChinaMobile);
        DEFAULT_OPERATORS.put(TARGET_LOCATION_TAIWAN, Operators.None);
	    DEFAULT_OPERATORS.put(TARGET_LOCATION_TEST, Operators.ChinaMobile);
        DEFAULT_OPERATORS.put(TARGET_LOCATION_UNICOM_SMART_TV, Operators.None);
    }

	/**
	 * Keyed by the same TEXT_KEY constants as TEXTS_CHINA; a missing key gives null.
	 */
	public static final HashMap<String, String> TEXTS_ENGLISH = new HashMap<String, String>();
    static {
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_TITLE_UNCOMPLETED_PAYMENT_FOUND, "Uncompleted purchase!");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_BODY_UNCOMPLETED_PAYMENT_FOUND, "Uncompleted purchase was found. You will get resources now.");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_TITLE_PAYMENT_IN_PROGRESS, "Loading");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_BODY_PAYMENT_IN_PROGRESS, "Payment in Progress. Please wait.");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_TITLE_MYSDK_CHECKS_IN_PROGRESS, "Loading");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_BODY_MYSDK_CHECKS_IN_PROGRESS, "Game is loading. Please wait.");
        // Update
        TEXTS_ENGLISH.put(TEXT_KEY_UPDATE_DIALOG_TITLE, "New Update Available");
        // The text ends in a space after the size label, so the appended size is separated from
        // it.
        TEXTS_ENGLISH.put(TEXT_KEY_UPDATE_DIALOG_TEXT, "Would you like to update game？Download size: ");
        TEXTS_ENGLISH.put(TEXT_KEY_UPDATE_ERROR_DIALOG_TITLE, "Error While Updating");
        TEXTS_ENGLISH.put(TEXT_KEY_UPDATE_ERROR_DIALOG_TEXT, "Update failed. Game will ask you to update later.");
        // Exit
        TEXTS_ENGLISH.put(TEXT_KEY_EXIT_DIALOG_TITLE, "Quit Game");
        TEXTS_ENGLISH.put(TEXT_KEY_EXIT_DIALOG_TEXT, "Are you sure you want to quit game?");
        // Common
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_YES, "Yes");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_NO, "No");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_OK, "OK");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_LOGOUT, "Logout");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_CANCEL, "Cancel");
        // Promocodes
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_TITLE, "Activate promo code");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TITLE, "Activation success!");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TEXT, "Code was activated successfully. Enjoy your new items!");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_CANCEL_TEXT, "Activating promo code was cancelled.");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ACTIVATING_TITLE, "Activating promo code...");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_TITLE, "Activation failed");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_USED_TEXT, "The code you entered has already been used.");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_INVALID_TEXT, "The code you entered was invalid.");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_EMPTY_TEXT, "No code was entered!");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_CHECKFAIL_TEXT, "Checking the code failed.");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_PROMOOVER_TEXT, "This code has already expired.");
        TEXTS_ENGLISH.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_MAXREACHED_TEXT, "The usage limit for this code has been reached.");
		// CP
        TEXTS_ENGLISH.put(TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TITLE, "Install Successful");
        TEXTS_ENGLISH.put(TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TEXT, "The game was installed successfully. Would you like to launch it now?");
        TEXTS_ENGLISH.put(TEXT_KEY_CP_APK_LAUNCH_DIALOG_TEXT, "You have a new game waiting for you. Would you like to launch it now?");
        // Carries the same ${order_id} placeholder as the China map, stored as literal text.
        TEXTS_ENGLISH.put(TEXT_KEY_PAYMENT_RECHECK_DIALOG_TITLE, "Waiting for payment verification");
        TEXTS_ENGLISH.put(TEXT_KEY_PAYMENT_RECHECK_DIALOG_TEXT, "Order number ${order_id} verification failed. Please click retry button or reopen game picking prop");
        TEXTS_ENGLISH.put(TEXT_KEY_PAYMENT_RECHECK_DIALOG_YES, "Retry");
        TEXTS_ENGLISH.put(TEXT_KEY_PAYMENT_RECHECK_DIALOG_NO, "Close");
        TEXTS_ENGLISH.put(TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TEXT, "Error downloading APK.");
        TEXTS_ENGLISH.put(TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TITLE, "Download Error");
        TEXTS_ENGLISH.put(TEXT_KEY_FORCE_UPDATE_DIALOG_TITLE, "Update required.");
        TEXTS_ENGLISH.put(TEXT_KEY_FORCE_UPDATE_DIALOG_TEXT, "Old versions of this game are not supported anymore. Please update to continue.");
        TEXTS_ENGLISH.put(TEXT_KEY_FORCE_UPDATE_DIALOG_YES, "Yes");
        TEXTS_ENGLISH.put(TEXT_KEY_FORCE_UPDATE_DIALOG_NO, "Quit");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_TITLE_PAYMENT_ERROR, "Payment issues found");
        TEXTS_ENGLISH.put(TEXT_KEY_PAYMENT_ERROR_NO_ACTIVITY_IN_PAYINFO, "Required information is missing: PayInfo Activity. Please restart game and try again.");
        TEXTS_ENGLISH.put(TEXT_KEY_PAYMENT_ERROR_NO_INTERNET, "Internet connection not found. Please check internet connection and try again");
        TEXTS_ENGLISH.put(TEXT_KEY_PAYMENT_ERROR_NO_BILLING_POINT, "Required information is missing: BillingPoint. Please restart game and try again.");
        // WeChat
        TEXTS_ENGLISH.put(TEXT_KEY_PAYMENT_ERROR_WECHAT_NO_WX_APP, "You need to install WeChat and login before you can make payment.");
        TEXTS_ENGLISH.put(TEXT_KEY_PAYMENT_ERROR_WECHAT_WX_API_LEVEL_TOO_LOW, "You need to update WeChat to latest version before you can make payment.");
        TEXTS_ENGLISH.put(TEXT_KEY_PAYMENT_ERROR_WECHAT_APP_NOT_REGISTERED, "Unable to register application in WeChat initialisation. Please check logs.");
        // Payment cancel & failure
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_TITLE_PAYMENT_CANCEL, "购买取消");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_BODY_PAYMENT_CANCEL, "若您在购买时有任何疑问\n请联系客服咨询");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_TITLE_PAYMENT_FAILURE, "购买失败");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_BODY_PAYMENT_FAILURE, "若您在购买时有任何疑问\n请联系客服咨询");
        // Support
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_TITLE_SUPPORT, "官方客服通道");
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_BODY_SUPPORT, "支付问题，游戏问题\n截图联系官方客服\n邮箱：${game_id}@support-desk.example\n\n注意：请勿卸载游戏或清除应用数据。\n否则会导致游戏数据丢失，无法进行恢复");
        // Close button
        TEXTS_ENGLISH.put(TEXT_KEY_DIALOG_BUTTON_CLOSE, "关闭");
    }

	/**
	 * Keyed by the same TEXT_KEY constants as the other two maps.
	 */
	public static final HashMap<String, String> TEXTS_TAIWAN = new HashMap<String, String>();
    static {
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_TITLE_UNCOMPLETED_PAYMENT_FOUND, "Uncompleted purchase!");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_BODY_UNCOMPLETED_PAYMENT_FOUND, "Uncompleted purchase was found. You will get resources now.");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_TITLE_PAYMENT_IN_PROGRESS, "Loading");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_BODY_PAYMENT_IN_PROGRESS, "Payment in Progress. Please wait.");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_TITLE_MYSDK_CHECKS_IN_PROGRESS, "Loading");
        // Here the loading body speaks of searching for old payments, unlike the other two maps.
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_BODY_MYSDK_CHECKS_IN_PROGRESS, "Searching for old payments. Please wait.");
        // Update
        TEXTS_TAIWAN.put(TEXT_KEY_UPDATE_DIALOG_TITLE, "下載新版本");
        TEXTS_TAIWAN.put(TEXT_KEY_UPDATE_DIALOG_TEXT, "本遊戲已有新版本，是否下載？大小:");
        TEXTS_TAIWAN.put(TEXT_KEY_UPDATE_ERROR_DIALOG_TITLE, "軟體更新錯誤");
        TEXTS_TAIWAN.put(TEXT_KEY_UPDATE_ERROR_DIALOG_TEXT, "目前無法更新軟體，稍後遊戲會請您再更新一次");
        TEXTS_TAIWAN.put(TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TITLE, "遊戲下載失敗");
        TEXTS_TAIWAN.put(TEXT_KEY_DOWNLOAD_ERROR_DIALOG_TEXT, "下載新遊戲失敗，請稍後再試。");
        // Exit
        TEXTS_TAIWAN.put(TEXT_KEY_EXIT_DIALOG_TITLE, "退出遊戲");
        TEXTS_TAIWAN.put(TEXT_KEY_EXIT_DIALOG_TEXT, "確定要退出遊戲嗎？");
        // Common
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_YES, "是");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_NO, "否");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_OK, "確定");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_LOGOUT, "登出");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_CANCEL, "取消");
        // Payment recheck
        TEXTS_TAIWAN.put(TEXT_KEY_PAYMENT_RECHECK_DIALOG_TITLE, "等待支付验证");
        // The payment recheck entries hold the same strings as in TEXTS_CHINA, placeholder
        // included.
        TEXTS_TAIWAN.put(TEXT_KEY_PAYMENT_RECHECK_DIALOG_TEXT, "订单号ID ${order_id} 验证失败。 请点击重试按钮或者重新打开游戏领取道具");
        TEXTS_TAIWAN.put(TEXT_KEY_PAYMENT_RECHECK_DIALOG_YES, "重试");
        TEXTS_TAIWAN.put(TEXT_KEY_PAYMENT_RECHECK_DIALOG_NO, "关闭");
        // Promocodes
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_TITLE, "輸入兌換碼");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TITLE, "啟動成功!");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_SUCCESS_TEXT, "兌換碼啟動成功。請領取您的金幣獎勵!");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_CANCEL_TEXT, "取消啟動兌換碼。");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ACTIVATING_TITLE, "兌換碼啟動中……");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_TITLE, "啟動失敗");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_USED_TEXT, "您輸入的兌換碼已被使用。");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_INVALID_TEXT, "您輸入的兌換碼無效。");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_EMPTY_TEXT, "兌換碼未輸入!");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_CHECKFAIL_TEXT, "兌換碼驗證失敗");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_PROMOOVER_TEXT, "此兌換碼已過期。");
        TEXTS_TAIWAN.put(TEXT_KEY_PROMOCODE_DIALOG_ERROR_MAXREACHED_TEXT, "兌換碼已達到兌換上限。");
        // CP
        TEXTS_TAIWAN.put(TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TITLE, "安裝成功");
        TEXTS_TAIWAN.put(TEXT_KEY_CP_APK_INSTALL_SUCCESS_DIALOG_TEXT, "遊戲已安裝成功。是否現在啟動遊戲？ ");
        TEXTS_TAIWAN.put(TEXT_KEY_CP_APK_LAUNCH_DIALOG_TEXT, "您有一個新遊戲已安裝成功，是否現在啟動遊戲？ ");
        TEXTS_TAIWAN.put(TEXT_KEY_FORCE_UPDATE_DIALOG_TITLE, "Update required.");
        TEXTS_TAIWAN.put(TEXT_KEY_FORCE_UPDATE_DIALOG_TEXT, "Old versions of this game are not supported anymore. Please update to continue.");
        TEXTS_TAIWAN.put(TEXT_KEY_FORCE_UPDATE_DIALOG_YES, "Yes");
        TEXTS_TAIWAN.put(TEXT_KEY_FORCE_UPDATE_DIALOG_NO, "Quit");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_TITLE_PAYMENT_ERROR, "Payment issues found");
        TEXTS_TAIWAN.put(TEXT_KEY_PAYMENT_ERROR_NO_ACTIVITY_IN_PAYINFO, "Required information is missing: PayInfo");
        TEXTS_TAIWAN.put(TEXT_KEY_PAYMENT_ERROR_NO_INTERNET, "Internet connection not found. Please check internet connection and try again");
        TEXTS_TAIWAN.put(TEXT_KEY_PAYMENT_ERROR_NO_BILLING_POINT, "Required information is missing: BillingPoint");
        // WeChat
        TEXTS_TAIWAN.put(TEXT_KEY_PAYMENT_ERROR_WECHAT_NO_WX_APP, "You need to install WeChat and login before you can make payment.");
        TEXTS_TAIWAN.put(TEXT_KEY_PAYMENT_ERROR_WECHAT_WX_API_LEVEL_TOO_LOW, "You need to update WeChat to latest version before you can make payment.");
        TEXTS_TAIWAN.put(TEXT_KEY_PAYMENT_ERROR_WECHAT_APP_NOT_REGISTERED, "Unable to register application in WeChat initialisation. Please check logs.");
        // Payment cancel & failure
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_TITLE_PAYMENT_CANCEL, "购买取消");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_BODY_PAYMENT_CANCEL, "若您在购买时有任何疑问\n请联系客服咨询");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_TITLE_PAYMENT_FAILURE, "购买失败");
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_BODY_PAYMENT_FAILURE, "若您在购买时有任何疑问\n请联系客服咨询");
        // Support
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_TITLE_SUPPORT, "官方客服通道");
        // Same support body and ${game_id} placeholder as the other two maps.
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_BODY_SUPPORT, "支付问题，游戏问题\n截图联系官方客服\n邮箱：${game_id}@support-desk.example\n\n注意：请勿卸载游戏或清除应用数据。\n否则会导致游戏数据丢失，无法进行恢复");
        // Close button
        TEXTS_TAIWAN.put(TEXT_KEY_DIALOG_BUTTON_CLOSE, "关闭");
    }

    /**
     * More default settings held as text and visible only inside com.talrator.common.
     */
    static final String DEFAULT_SHOW_OPERATOR_CLOSE_SCREEN = "true";
    static final String DEFAULT_SUPPORT_MULTIUSER = "false";
    static final String DEFAULT_SHOW_TALRATOR_UPDATE_DIALOG = "true";
    static final String DEFAULT_SHOW_CROSSPROMOTION = "false";
    /**
     * "test" equals TARGET_LOCATION_TEST, so this default resolves in DEFAULT_OPERATORS to the
     * same operator as "china_main".
     */
    static final String DEFAULT_TARGET_LOCATION = "test";
    static final String DEFAULT_SHOW_CUSTOMER_SUPPORT = "true";
    /**
     * Held as text; Integer.parseInt("0") gives 0.
     */
    static final String DEFAULT_UNICOM_PACKAGED_TYPE = "0";

	/**
	 * All four ad defaults are "false".
	 */
	static final String DEFAULT_ADS_SPLASH_ALLOWED = "false";
	static final String DEFAULT_ADS_INTERSTITIALS_ALLOWED = "false";
	static final String DEFAULT_ADS_BANNER_ALLOWED = "false";
	static final String DEFAULT_ADS_REWARDED_VIDEOS_ALLOWED = "false";

    static final String DEFAULT_PAYMENT_TRACKING_URL = "";
    /**
     * Public and set to the text "none" rather than "".
     */
    public static final String DEFAULT_WECHAT_MQTT_BROKER_URL = "none";

    public final static String RIN_VERIFY_URL = "https://verification.example/v1/verify";

    // Events service related variables
    static final String EVENTS_BASE_URL_JOOSE = "http://legacy-events.example/";
    /**
     * Every base ends with "/" and every sub page below lacks a leading "/", so plain
     * concatenation gives a single separator, for example a base followed by "event/check". The
     * two production bases hold the same literal.
     */
    static final String EVENTS_BASE_URL_TEST = "https://events-test.example/";
    static final String EVENTS_BASE_URL_PRODUCTION_CHINA = "https://services-cn.example/";
    static final String EVENTS_BASE_URL_PRODUCTION_TAIWAN = "https://services-cn.example/";

    // Sub pages
    static final String EVENTS_URL_ACTIVATE = "event/settings";
    /**
     * As compile-time String constants, these values are inlined by javac into any class that
     * reads them, so a change here needs those classes recompiled too.
     */
    static final String EVENTS_URL_CHECK = "event/check";
    static final String EVENTS_URL_BILLINGRESULT = "event/billingresult";
    static final String EVENTS_URL_IAPGIFT = "event/iapgift";
    static final String EVENTS_URL_DAILY_REWARD = "event/dailyreward";
    static final String EVENTS_URL_ERROR = "event/sdkerror";
    static final String EVENTS_URL_PROMOCODE = "event/promocode";
    /**
     * Two segments deeper than its neighbours, but still relative to the same base.
     */
    static final String EVENTS_URL_BUTTONPRESS = "event/campaign/buttonpress";
    static final String EVENTS_URL_APK_INSTALL_LOG = "event/apkinstalllog";
    static final String EVENTS_URL_APK_LAUNCH_LOG = "event/apklaunchlog";
    static final String EVENTS_URL_APK_DOWNLOAD_RESULT = "event/apkdownloadresult";

    // Used WordsAPI arguments
	static final String WORDS_API_BASE_URL_PRODUCTION_CHINA = "https://words-cn.example/";
	/**
	 * Aliases the China base, so changing that literal changes both.
	 */
	static final String WORDS_API_BASE_URL_PRODUCTION_TAIWAN = WORDS_API_BASE_URL_PRODUCTION_CHINA;
	/**
	 * Ends with "/" like the production base, so the same relative sub pages join onto it.
	 */
	static final String WORDS_API_BASE_URL_TEST = "https://words-test.example:8000/";

	/**
	 * No leading "/", matching the trailing "/" of the WordsAPI bases.
	 */
	static final String WORDS_API_URL_GETWORDS = "v1/getallwords";
	static final String WORDS_API_URL_CHECKWORD = "v1/checkword";

    /**
     * Held as text in year-month-day form, where comparing two such strings with compareTo follows
     * date order.
     */
    public static final String HNI_CHECK_DATE = "2014-10-01";
}
