/*
 * Holds the SDK's runtime configuration as one map of strings, built in layers at construction:
 * built-in defaults, then key=value pairs from the app's manifest meta-data, then values saved in
 * SharedPreferences, with the target location choosing the service hosts and the operator. A later
 * loadJSONValues call folds the server's settings reply into the same map, notifies waiting
 * listeners, pushes billing points to the biller and saves the persisted keys back to the device.
 * Typed getters read that map, mostly treating only the exact string "true" as true, and builder
 * methods assemble the JSON bodies sent to the event services. The first constructed object is
 * published in the static Instance field, which loadJSONValues itself uses to reach the biller.
 */
package com.talrator.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talrator.analytics.RewardSystem;
import com.talrator.analytics.RewardSystemWrapper;
import com.talrator.billing.AbstractBiller;
import com.talrator.billing.AbstractChinaBillingPayCallback;
import com.talrator.billing.BillingResult;
import com.talrator.billing.IAPGiftData;
import com.talrator.channels.AbstractChannel;
import com.talrator.channels.SubstituteChannel;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.common.cp.CrossPromotion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Numeric getters parse the stored string on every call, so a malformed value is reported and
 * replaced by a fixed fallback each time it is read, not once at load.
 */
public class Settings {

	/** JSON keys. */
	public static final String JSON_KEY_SCREENS = "screens";
	/**
	 * The stored value is an offset, not a time: server time minus SystemClock.elapsedRealtime()
	 * when the reply was read, so adding the current elapsedRealtime() gives the server's clock.
	 */
	public static final String JSON_KEY_CURRENT_SERVER_TIME = "current_server_time";
	/**
	 * Present only after setCurrentForcedTime, stored as the same kind of offset, removed by
	 * removeForcedTime and never saved to the device.
	 */
	public static final String JSON_KEY_CURRENT_FORCED_TIME = "current_forced_time";
	public static final String JSON_KEY_GAME_SHOWS_PAYMENT_FAILURE_DIALOG = "game_shows_payment_failure_dialog";
	public static final String JSON_KEY_SHOW_TELECOM_DISCLAIMER = "show_telecom_disclaimer";
	public static final String JSON_KEY_GAME_IS_LANDSCAPE = "game_is_landscape";
	public static final String JSON_KEY_SUPPORT_MULTIUSER = "support_multiuser";
	public static final String JSON_KEY_SHOW_LOGS = "show_logs";
	public static final String JSON_KEY_SHOW_LOGOUT_BUTTON = "show_logout_button";
	public static final String JSON_KEY_SHOW_MORE_GAMES_BUTTON = "show_more_games_button";
	public static final String JSON_KEY_SHOW_TALRATOR_UPDATE_DIALOG = "show_talrator_update_dialog";
	public static final String JSON_KEY_SHOW_CUSTOMER_SUPPORT = "show_customer_support";
	/**
	 * Read by getUnvalidatedIAPLifeTime; a server reply replaces it only with a value of zero or
	 * more.
	 */
	public static final String JSON_KEY_IAP_MAX_LIFE_TIME_IN_MS = "iap_max_life_time_in_ms";
	
	private static final String JSON_KEY_GAME_VERSION_CODE = "game_version_code";
	private static final String JSON_KEY_GAME_VERSION_NAME = "game_version_name";
	/**
	 * The UUID lives under "installation_long", which is also the field name the request bodies
	 * below send it under.
	 */
	private static final String JSON_KEY_INSTALLATION_ID = "installation_long";
	private static final String JSON_KEY_ANDROID_ID = "android_id";
	private static final String JSON_KEY_CHECK_UPDATES = "check_update";
	private static final String JSON_KEY_OPERATOR = "operator";
	private static final String JSON_KEY_SPLASH_TIMEOUT = "splash_timeout";
	private static final String JSON_KEY_UPDATE_INTERVAL = "update_interval";
	private static final String JSON_KEY_PREV_UPDATE_CHECK = "previous_update_check";
	/**
	 * Not in the persisted key list, so every newly constructed Settings starts at "false" until
	 * loadJSONValues succeeds.
	 */
	private static final String JSON_KEY_JSON_READ_FLAG = "json_is_read";
	private static final String JSON_KEY_NEW_VERSION_AVAILABLE = "new_version_available";
	private static final String JSON_KEY_NEW_VERSION_SIZE = "new_version_size";
	private static final String JSON_KEY_NEW_VERSION_URL = "new_version_url";
	private static final String JSON_KEY_NEW_VERSION_IMAGE = "new_version_image";
	private static final String JSON_KEY_SEND_EXCEPTIONS = "send_exceptions";	
	private static final String JSON_KEY_UNICOM_PACKAGED_TYPE = "unicom_packaged_type";	
	public static final String JSON_KEY_APP_VERSION = "current_version";
	public static final String JSON_KEY_APP_ID = "game_id";
	public static final String JSON_KEY_CHANNEL_ID = "channel_id";

	private static final String JSON_KEY_IGNORE_ANTI_ADDICTION_SYSTEM = "ignore_anti_addiction_system"; 
	private static final String JSON_KEY_IGNORE_TIME_LIMITS = "ignore_time_limits";
	private static final String JSON_KEY_ANTI_ADDICTION_OFFLINE_MODE = "anti_addiction_offline_mode";
	/**
	 * An empty value keeps the operator solved from the target location; otherwise it must equal
	 * the string form of one Consts.Operators constant.
	 */
	public static final String JSON_KEY_FORCE_OPERATOR = "force_operator";
	
	//Update/activation json
	private static final String JSON_KEY_IS_ACTIVATED = "is_activated";
	public static final String JSON_KEY_VENDOR_ID = "cp_id";
	private static final String JSON_KEY_IS_EVALUATION_VERSION = "is_evaluation_version";
	private static final String JSON_KEY_EVALUATION_EXPIRED = "evaluation_expired";
	private static final String JSON_KEY_SHOW_CROSSPROMOTION = "show_crosspromotion";
	private static final String JSON_KEY_INIT_CHANNEL_SDK = "init_channel_sdk";
	private static final String JSON_KEY_INIT_STATISTICS_SDK = "init_statistics_sdk";
	private static final String JSON_KEY_INIT_CHANNEL_ADS = "init_channel_ads";
	private static final String JSON_KEY_CMCC_TESTING_PASSED = "cmcc_passed";
	private static final String JSON_KEY_LEADERBOARD_ACTIVATED = "leaderboard_activated";
	private static final String JSON_KEY_FORCE_UPDATE = "force_update";
	private static final String JSON_KEY_CROSSPROMOTION_OBJECT = "crosspromotion";
	private static final String JSON_KEY_CP_CUSTOM_VALUE = "cp_custom_value";
	private static final String JSON_KEY_CONNECTION_TIMEOUT = "connection_timeout_ms";
	private static final String JSON_KEY_SO_TIMEOUT = "so_timeout_ms";
	
	//Manifest  (and manifest-required)
	public static final String JSON_KEY_GAME_ACTIVITY = "game_activity";

	/**
	 * Selects the entry in locations; an unknown or missing value is replaced by "test" in
	 * loadManifestValues.
	 */
	public static final String JSON_KEY_TARGET_LOCATION = "target_location";
	
	//Event listener urls
	private static final String JSON_KEY_EVENTS_UPDATE_URL = "update_url";
	private static final String JSON_KEY_EVENTS_ERROR_URL = "error_url";
	private static final String JSON_KEY_EVENTS_CHECK_URL = "check_url";
	private static final String JSON_KEY_EVENTS_BUTTONPRESS_URL = "buttonpress_url";
	private static final String JSON_KEY_EVENTS_BILLINGRESULT_URL = "billingresult_url";
	private static final String JSON_KEY_EVENTS_IAPGIFT_URL = "iapgift_url";
	private static final String JSON_KEY_EVENTS_APK_DOWNLOAD_RESULT_URL = "apk_download_result_url";
	private static final String JSON_KEY_EVENTS_PROMOCODE_URL = "promocode_url";
	private static final String JSON_KEY_EVENTS_DAILY_REWARD_URL = "daily_reward_url";
	private static final String JSON_KEY_EVENTS_APK_INSTALL_LOG_URL = "apk_install_log_url";
	private static final String JSON_KEY_EVENTS_APK_LAUNCH_LOG_URL = "apk_launch_log_url";
	private static final String JSON_KEY_PAYMENT_TRACKING_URL = "payment_tracking_url";
	
	/** Web API stuff */
	private static final String JSON_KEY_WORDS_API_CHECK_WORD_URL = "words_api_check_word_url";
	private static final String JSON_KEY_WORDS_API_GET_WORDS_URL = "words_api_get_words_url";
	
	/** Ads */
	private static final String JSON_KEY_ADS_BANNER_ALLOWED = "ads_banner_allowed";
	private static final String JSON_KEY_ADS_INTERSTITIALS_ALLOWED = "ads_interstitials_allowed";
	private static final String JSON_KEY_ADS_REWARDED_VIDEOS_ALLOWED = "ads_rewarded_videos_allowed";
	private static final String JSON_KEY_ADS_SPLASH_ALLOWED = "ads_splash_allowed";
	private static final String JSON_KEY_WECHAT_MQTT_BROKER_URL = "wechat_mqtt_broker";
	
	/**
	 * Base layer of every setting, copied into values first; checkManifestData also compares
	 * against these entries to detect a required manifest key that was never given.
	 */
	private static final HashMap<String, String> defaultSettingsValues;
	/**
	 * Target-location table keyed by the target_location value; each entry is built from an
	 * event-service base URL, a words-API base URL, HNI and operator data and a text table.
	 */
	private static final HashMap<String, TargetLocation> locations;

	/**
	 * Static and shared by all instances; copied verbatim into the province_name field of
	 * getReceiptCreateJSON.
	 */
	public static String mProvinceName = "\u4e0d\u8be6";
	public static int mProvinceIdx = 0;

	static {
		defaultSettingsValues = new HashMap<String, String>();
		defaultSettingsValues.put(JSON_KEY_IS_ACTIVATED, "0");
		defaultSettingsValues.put(JSON_KEY_NEW_VERSION_AVAILABLE, "false");
		defaultSettingsValues.put(JSON_KEY_NEW_VERSION_URL, "");
		defaultSettingsValues.put(JSON_KEY_NEW_VERSION_SIZE, "Unknown");
		defaultSettingsValues.put(JSON_KEY_NEW_VERSION_IMAGE, "");
		// Matches the 2000 ms fallback getSplashTimeOut returns when the stored value fails to
		// parse.
		defaultSettingsValues.put(JSON_KEY_SPLASH_TIMEOUT, "2000");
		defaultSettingsValues.put(JSON_KEY_INSTALLATION_ID, "");
		defaultSettingsValues.put(JSON_KEY_GAME_VERSION_CODE, "");
		defaultSettingsValues.put(JSON_KEY_GAME_VERSION_NAME, "");
		defaultSettingsValues.put(JSON_KEY_CHECK_UPDATES, "false");
		defaultSettingsValues.put(JSON_KEY_PREV_UPDATE_CHECK, "0");
		defaultSettingsValues.put(JSON_KEY_UPDATE_INTERVAL, "7");
		defaultSettingsValues.put(JSON_KEY_EVENTS_UPDATE_URL, "https://services.sdk-events.example/event/settings");
		defaultSettingsValues.put(JSON_KEY_EVENTS_ERROR_URL, "https://services.sdk-events.example/event/sdkerror");
		defaultSettingsValues.put(JSON_KEY_EVENTS_CHECK_URL, "https://services.sdk-events.example/event/check");
		defaultSettingsValues.put(JSON_KEY_EVENTS_BUTTONPRESS_URL, "https://services.sdk-events.example/event/campaign/buttonpress");
		defaultSettingsValues.put(JSON_KEY_EVENTS_BILLINGRESULT_URL, "https://services.sdk-events.example/event/billingresult");
		defaultSettingsValues.put(JSON_KEY_EVENTS_IAPGIFT_URL, "https://services.sdk-events.example/event/iapgift");
		defaultSettingsValues.put(JSON_KEY_EVENTS_APK_DOWNLOAD_RESULT_URL, "https://services.sdk-events.example/event/apkdownloadresult");
		defaultSettingsValues.put(JSON_KEY_EVENTS_PROMOCODE_URL, "https://services.sdk-events.example/event/promocode");
		defaultSettingsValues.put(JSON_KEY_EVENTS_DAILY_REWARD_URL, "https://services.sdk-events.example/event/dailyreward");
		defaultSettingsValues.put(JSON_KEY_EVENTS_APK_INSTALL_LOG_URL, "https://services.sdk-events.example/event/apkinstalllog");
		defaultSettingsValues.put(JSON_KEY_EVENTS_APK_LAUNCH_LOG_URL, "https://services.sdk-events.example/event/apklaunchlog");
		defaultSettingsValues.put(JSON_KEY_PAYMENT_TRACKING_URL, "");
		defaultSettingsValues.put(JSON_KEY_JSON_READ_FLAG, "false");
		defaultSettingsValues.put(JSON_KEY_OPERATOR, Consts.DEFAULT_OPERATOR);
		defaultSettingsValues.put(JSON_KEY_SEND_EXCEPTIONS, "false");
		defaultSettingsValues.put(JSON_KEY_UNICOM_PACKAGED_TYPE, "0");
		defaultSettingsValues.put(JSON_KEY_IS_EVALUATION_VERSION, "false");
		defaultSettingsValues.put(JSON_KEY_EVALUATION_EXPIRED, "true");
		defaultSettingsValues.put(JSON_KEY_SHOW_CROSSPROMOTION, "false");
		defaultSettingsValues.put(JSON_KEY_INIT_CHANNEL_SDK, "true");
		defaultSettingsValues.put(JSON_KEY_INIT_STATISTICS_SDK, "true");
		defaultSettingsValues.put(JSON_KEY_INIT_CHANNEL_ADS, "false");
		defaultSettingsValues.put(JSON_KEY_CMCC_TESTING_PASSED, "false");
		defaultSettingsValues.put(JSON_KEY_LEADERBOARD_ACTIVATED, "false");
		defaultSettingsValues.put(JSON_KEY_FORCE_UPDATE, "false");
		defaultSettingsValues.put(JSON_KEY_APP_ID, "");
		defaultSettingsValues.put(JSON_KEY_VENDOR_ID, "");
		defaultSettingsValues.put(JSON_KEY_APP_VERSION, "");
		// With no target_location in the manifest the test hosts are used, and loadManifestValues
		// then sets show_logs to "true".
		defaultSettingsValues.put(JSON_KEY_TARGET_LOCATION, "test");
		defaultSettingsValues.put(JSON_KEY_CHANNEL_ID, "");
		defaultSettingsValues.put(JSON_KEY_SCREENS, Consts.DEFAULT_SCREENS);
		defaultSettingsValues.put(JSON_KEY_GAME_ACTIVITY, "com.talrator.common.MyGameMainActivityNotSetActivity");
		defaultSettingsValues.put(JSON_KEY_FORCE_OPERATOR, "");
		defaultSettingsValues.put(JSON_KEY_SUPPORT_MULTIUSER, "false");
		defaultSettingsValues.put(JSON_KEY_SHOW_CUSTOMER_SUPPORT, "true");
		// Any value other than "true" reads as false in isGameShowsPaymentFailureDialog, so the
		// answer is false until the server or the device sets the flag.
		defaultSettingsValues.put(JSON_KEY_GAME_SHOWS_PAYMENT_FAILURE_DIALOG, "nooooooooooooooooooo");
		
		defaultSettingsValues.put(JSON_KEY_ADS_REWARDED_VIDEOS_ALLOWED, "false");
		defaultSettingsValues.put(JSON_KEY_ADS_INTERSTITIALS_ALLOWED, "false");
		defaultSettingsValues.put(JSON_KEY_ADS_BANNER_ALLOWED, "false");
		defaultSettingsValues.put(JSON_KEY_ADS_SPLASH_ALLOWED, "false");
				
		defaultSettingsValues.put(JSON_KEY_SHOW_TALRATOR_UPDATE_DIALOG, "true");
		
		defaultSettingsValues.put(JSON_KEY_WORDS_API_CHECK_WORD_URL, "https://words.sdk-events.example/v1/checkword");
		defaultSettingsValues.put(JSON_KEY_WORDS_API_GET_WORDS_URL, "https://words.sdk-events.example/v1/getallwords");
		
		defaultSettingsValues.put(JSON_KEY_CP_CUSTOM_VALUE, "");
		defaultSettingsValues.put(JSON_KEY_CURRENT_SERVER_TIME, "-1"); //loadJSONValues will use SystemClock.elapsedRealtime() to make this time correct
		
		defaultSettingsValues.put(JSON_KEY_IAP_MAX_LIFE_TIME_IN_MS, ""+(7 * (1000 * 60 * 60 * 24))); // Default to 7 days
		// Both timeouts are in milliseconds and match the 30000 fallbacks in
		// getHttpConnectionTimeout and getHttpSoTimeout.
		defaultSettingsValues.put(JSON_KEY_CONNECTION_TIMEOUT, "30000");
		defaultSettingsValues.put(JSON_KEY_SO_TIMEOUT, "30000");
		
		defaultSettingsValues.put(JSON_KEY_WECHAT_MQTT_BROKER_URL, "none");
		defaultSettingsValues.put(JSON_KEY_IGNORE_ANTI_ADDICTION_SYSTEM, "false");
		defaultSettingsValues.put(JSON_KEY_IGNORE_TIME_LIMITS, "false");
		defaultSettingsValues.put(JSON_KEY_ANTI_ADDICTION_OFFLINE_MODE, "false");
		
		locations = new HashMap<String, TargetLocation>();
		// The china_main, taiwan and unicom_smart_tv entries share the production hosts and differ
		// in HNI list, operator entry and texts.
		locations.put("china_main", new TargetLocation("china_main", "https://services.sdk-events.example/", "https://words.sdk-events.example/", Consts.DEFAULT_HNIS_CHINA, Consts.DEFAULT_OPERATORS.get("china_main"), Consts.TEXTS_CHINA));
		locations.put("taiwan", new TargetLocation("taiwan", "https://services.sdk-events.example/", "https://words.sdk-events.example/", Consts.DEFAULT_HNIS_TAIWAN, Consts.DEFAULT_OPERATORS.get("taiwan"), Consts.TEXTS_TAIWAN));
		locations.put("test", new TargetLocation("test", "https://events.sdk-test.example/", "https://words.sdk-test.example:8000/", Consts.DEFAULT_HNIS_TEST, Consts.DEFAULT_OPERATORS.get("test"), Consts.TEXTS_ENGLISH));
		// Built with null for both the HNI list and the text table.
		locations.put("unicom_smart_tv", new TargetLocation("unicom_smart_tv", "https://services.sdk-events.example/", "https://words.sdk-events.example/", null, Consts.DEFAULT_OPERATORS.get("unicom_smart_tv"), null));
		// Uses the test operator entry and the test words host but its own event host; because its
		// name is not "test", isTestEnvironment is false and show_logs becomes "false" for it.
		locations.put("developer", new TargetLocation("developer", "http://dev.events.sdk-test.example/", "https://words.sdk-test.example:8000/", Consts.DEFAULT_HNIS_TEST, Consts.DEFAULT_OPERATORS.get("test"), Consts.TEXTS_ENGLISH));
	}

	/**
	 * Set only by the first constructor call; later instances leave it pointing at the first one.
	 */
	public static Settings Instance;

	/**
	 * Keys written to SharedPreferences by saveToPhone and read back by loadPhoneValues; a key
	 * absent from this list, such as the JSON read flag or the update-available flag, lasts only
	 * as long as this object.
	 */
	private ArrayList<String> saveToPhone = new ArrayList<String>() {{
		add(JSON_KEY_IS_ACTIVATED);
		add(JSON_KEY_INSTALLATION_ID);
		add(JSON_KEY_SPLASH_TIMEOUT);
		add(JSON_KEY_SCREENS);
		add(JSON_KEY_UPDATE_INTERVAL);
		add(JSON_KEY_PREV_UPDATE_CHECK);
		add(JSON_KEY_SEND_EXCEPTIONS);
		add(JSON_KEY_CMCC_TESTING_PASSED);
		add(JSON_KEY_LEADERBOARD_ACTIVATED);
		add(JSON_KEY_INIT_CHANNEL_ADS);
		add(JSON_KEY_CP_CUSTOM_VALUE);
		
		add(JSON_KEY_ADS_INTERSTITIALS_ALLOWED);
		add(JSON_KEY_ADS_REWARDED_VIDEOS_ALLOWED);
		add(JSON_KEY_ADS_SPLASH_ALLOWED);
		add(JSON_KEY_WECHAT_MQTT_BROKER_URL);
		add(JSON_KEY_SHOW_CUSTOMER_SUPPORT);
		add(JSON_KEY_GAME_SHOWS_PAYMENT_FAILURE_DIALOG);
		add(JSON_KEY_IGNORE_ANTI_ADDICTION_SYSTEM);
		add(JSON_KEY_IGNORE_TIME_LIMITS);
		add(JSON_KEY_ANTI_ADDICTION_OFFLINE_MODE);
		// The saved offset is restored on the next start, so getCurrentServerTimeInMilliseconds
		// has the last server offset before a new reply arrives.
		add(JSON_KEY_CURRENT_SERVER_TIME);
	}};

	/**
	 * Each key must come from the manifest with a value different from its default, or
	 * checkManifestData fails and loadSettings skips the device values.
	 */
	private ArrayList<String> requiredManifestKeys = new ArrayList<String>() {{
		add(JSON_KEY_APP_ID);
		add(JSON_KEY_VENDOR_ID);
		add(JSON_KEY_APP_VERSION);
		add(JSON_KEY_GAME_ACTIVITY);
	}};
		
	/**
	 * The single store of every setting as a string, filled in the order defaults, manifest,
	 * device, then server reply.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();
	/**
	 * Filled by readManifestValues in the constructor and set to null at the end of
	 * loadManifestValues, so it is usable only during construction.
	 */
	private HashMap<String, String> preloadedManifestValues = new HashMap<String, String>();
	/**
	 * Server-supplied event URLs; saveToPhone persists them but nothing copies them into values,
	 * so getters keep the old URLs until loadPhoneValues reads the saved ones on a later
	 * construction.
	 */
	private HashMap<String, String> newUrls = new HashMap<String, String>();

	/**
	 * Assigned only in loadSettings and not changed afterwards by any method here.
	 */
	private Consts.Operators operator;

	/**
	 * Listeners registered before the first successful JSON load; the list is never cleared, so
	 * each later loadJSONValues call notifies them again.
	 */
	private ArrayList<SettingsReceivedListener> settingsReceivedListeners = new ArrayList<SettingsReceivedListener>();

	private Activity gameMainActivity;

	private SettingsData settingsData;
	private SettingsData.Crosspromotion crosspromo = null;

	/**
	 * Starts as a SubstituteChannel so getChannelSdk returns an object before setChannelSdk is
	 * called.
	 */
	private AbstractChannel channelSdk = new SubstituteChannel();
	private AbstractBiller biller = null;
	/**
	 * getRewardSystem hands out this wrapper, not the object passed to setRewardSystem.
	 */
	private RewardSystemWrapper rewarder = new RewardSystemWrapper();
	
	private HashMap<String,IAPGiftData> IAPGiftDatas = new HashMap<String,IAPGiftData>();
	
	private AbstractChinaBillingPayCallback payCallback;
	
	/**
	 * The manifest string is read first because both the logging switch and the layered load
	 * depend on it.
	 */
	public Settings(Context context) {
		if (Instance == null) {
			Instance = this;
		}
		readManifestValues(context);
		
		// Must run before loadSettings, which nulls preloadedManifestValues; the logging switch
		// follows the manifest's own show_logs entry, not the value loadManifestValues later
		// derives from the target location.
		Log.LOG = "true".equals(preloadedManifestValues.get(JSON_KEY_SHOW_LOGS));
		
		loadSettings(context);
	}

	/**
	 * Each layer overwrites the previous one: defaults, then manifest keys, then device values.
	 * The device step needs the manifest's app ID because the preference file is named after it,
	 * and it is skipped when a required manifest key is missing. After the layers it makes sure an
	 * installation ID exists, solves the operator and records the package's version code and name.
	 */
	private void loadSettings(Context context) {
		//Order in which things are loaded affects heavily.
		loadDefaultValues();
		Log.i("MySDK_Common", "Loaded default settings: {\"settings\":" + toJSON() + "}");
		
		loadManifestValues();
		Log.i("MySDK_Common", "Loaded settings from manifest: {\"settings\":" + toJSON() + "}");
		
		if(checkManifestData()) {			
			loadPhoneValues(context);
			Log.i("MySDK_Common", "Loaded settings from phone: {\"settings\":" + toJSON() + "}");
		} else {
			Log.w("MySDK_Common", "Bad data in AndroidManifest.xml meta-data. This WILL lead to problems in future. Please fix. Key values reported in earlier log message (error).");
		}
		
		// Null or empty means the device values were skipped or never saved; a fresh UUID is then
		// made and saved at once, so a normal second start finds it in the preferences.
		if (values.get(JSON_KEY_INSTALLATION_ID) == null || values.get(JSON_KEY_INSTALLATION_ID).isEmpty() || values.get(JSON_KEY_INSTALLATION_ID).equals("")) {
			Log.i("MySDK_Common", "Going to create installationID - this is done once per installation");
			createInstallationID();
			saveToPhone(context);
			// Runs only on a start that created a new installation ID, so the install file is
			// forwarded with that ID.
			sendCrossPromoLaunchLog(context);
		}
		
		// locations.get cannot miss here because loadManifestValues has already replaced an
		// unknown target location with "test".
		operator = locations.get(values.get(JSON_KEY_TARGET_LOCATION)).solveOperator(context);
		Log.i("MySDK_Common", "Operator is  " + operator.toString());
		String forceOperator = values.get(JSON_KEY_FORCE_OPERATOR);
		// If no constant's name matches, the loop ends without a change and the solved operator
		// stays.
		if (!"".equals(forceOperator)) {
			//Forced operator
			for(Consts.Operators o : Consts.Operators.values()) {
				if (o.toString().equals(forceOperator)) {
					operator = o;
					Log.i("MySDK_Common", "Operator is forced to " + operator.toString());
					break;
				}
			}
		}

		// The version code is stored as a decimal string, e.g. 42 becomes "42"; if the lookup
		// fails both entries keep their empty defaults.
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		try {
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			values.put(JSON_KEY_GAME_VERSION_CODE, "" + info.versionCode);
			values.put(JSON_KEY_GAME_VERSION_NAME, info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("MySDK_Common", "Failed to load game version info.");
			ExceptionHandler.HandleException(Settings.class.getName(), "loadSettings", e, true);
		}
	}

	private void setOperatorBasedSettings() {
		switch(operator) {
			default:
				break;
		}

	}
	
	/**
	 * Maps the server's settings reply onto SettingsData with Gson and copies selected fields into
	 * values, mostly as "true"/"false" strings. Any exception stops the remaining steps, including
	 * the listener calls and the save, while values already written stay in memory. On success the
	 * JSON read flag is set, listeners run, a CrossPromotion is created if a game activity is
	 * known, billing points go to the biller and the persisted keys are saved.
	 */
	public void loadJSONValues(final Context context, JsonObject jsonObject) {
		try {
			Log.i("MySDK_Common", "GSON, just before we do it!");
			Gson gson = new Gson();
			settingsData = gson.fromJson(jsonObject, SettingsData.class);
			

			// When no update is offered only the flag is reset; the URL, image and size from an
			// earlier reply stay in values.
			if (settingsData.getSettings().isNew_version_available()) {
				values.put(JSON_KEY_NEW_VERSION_AVAILABLE, settingsData.getSettings().isNew_version_available() + "");
				values.put(JSON_KEY_NEW_VERSION_URL, settingsData.getSettings().getNew_version_url());
				values.put(JSON_KEY_NEW_VERSION_IMAGE, settingsData.getSettings().getNew_version_image());
				values.put(JSON_KEY_NEW_VERSION_SIZE, settingsData.getSettings().getNew_version_size());
			} else {
				values.put(JSON_KEY_NEW_VERSION_AVAILABLE, "false");
			}
			values.put(JSON_KEY_UPDATE_INTERVAL, settingsData.getSettings().getUpdate_interval() + "");
			// Stored as "1" or "0", the convention isActivated and the legacy preference also use.
			values.put(JSON_KEY_IS_ACTIVATED, settingsData.getSettings().isIs_activated() ? "1" : "0");
			values.put(JSON_KEY_EVALUATION_EXPIRED, settingsData.getSettings().isEvaluation_expired() + "");
			values.put(JSON_KEY_INIT_CHANNEL_SDK, settingsData.getSettings().isInit_channel_sdk() + "");
            values.put(JSON_KEY_INIT_STATISTICS_SDK, settingsData.getSettings().isInit_statistics_sdk() + "");
            values.put(JSON_KEY_INIT_CHANNEL_ADS, settingsData.getSettings().isInit_channel_ads() + "");
            values.put(JSON_KEY_CMCC_TESTING_PASSED, settingsData.getSettings().isCmcc_passed() + "");
            values.put(JSON_KEY_LEADERBOARD_ACTIVATED, settingsData.getSettings().isLeaderboard_activated() + "");
            
			values.put(JSON_KEY_ADS_INTERSTITIALS_ALLOWED, settingsData.getSettings().isAds_interstitials_allowed() + "");
			values.put(JSON_KEY_ADS_REWARDED_VIDEOS_ALLOWED, settingsData.getSettings().isAds_rewarded_videos_allowed() + "");
			values.put(JSON_KEY_ADS_BANNER_ALLOWED, settingsData.getSettings().isAds_banner_allowed() + "");
			values.put(JSON_KEY_ADS_SPLASH_ALLOWED, settingsData.getSettings().isAds_splash_allowed() + "");
			
			values.put(JSON_KEY_CP_CUSTOM_VALUE, settingsData.getSettings().getCp_custom_value());
			
			// These go only to newUrls, so the getters pick them up on the next start.
			if (settingsData.getSettings().getEvents_update_url() != null) {
				newUrls.put(JSON_KEY_EVENTS_UPDATE_URL, settingsData.getSettings().getEvents_update_url());
			}
			if (settingsData.getSettings().getEvents_error_url() != null) {
				newUrls.put(JSON_KEY_EVENTS_ERROR_URL, settingsData.getSettings().getEvents_error_url());
			}
			if (settingsData.getSettings().getEvents_check_url() != null) {
				newUrls.put(JSON_KEY_EVENTS_CHECK_URL, settingsData.getSettings().getEvents_check_url());
			}
			if (settingsData.getSettings().getEvents_billingresult_url() != null) {
				newUrls.put(JSON_KEY_EVENTS_BILLINGRESULT_URL, settingsData.getSettings().getEvents_billingresult_url());
			}
			if (settingsData.getSettings().getEvents_buttonpress_url() != null) {
				newUrls.put(JSON_KEY_EVENTS_BUTTONPRESS_URL, settingsData.getSettings().getEvents_buttonpress_url());
			}
			// The payment tracking URL is also written to values, so getPaymentTrackingURL changes
			// immediately.
			if (settingsData.getSettings().getPayment_tracking_url() != null) {
				values.put(JSON_KEY_PAYMENT_TRACKING_URL, settingsData.getSettings().getPayment_tracking_url());
				newUrls.put(JSON_KEY_PAYMENT_TRACKING_URL, settingsData.getSettings().getPayment_tracking_url());
			}
			
			// A null crosspromotion turns show_crosspromotion off; getButtonClickJSON reads this
			// object and needs it non-null.
			crosspromo = settingsData.getSettings().getCrosspromotion();
			
			if (crosspromo != null) {
				values.put(JSON_KEY_SHOW_CROSSPROMOTION, "true");
			} else {
				values.put(JSON_KEY_SHOW_CROSSPROMOTION, "false");
			}

			
			// The check time moves to now only when loadPhoneValues found the interval elapsed, so
			// the next interval starts from this reply.
			if (checkUpdates())
				values.put(JSON_KEY_PREV_UPDATE_CHECK, System.currentTimeMillis() + ""); //The json was read and an update was successful
			
			/* Store the offset between the server time and SystemClock.elapsedRealtime() */
			values.put(JSON_KEY_CURRENT_SERVER_TIME, (settingsData.getSettings().getCurrent_server_time_in_milliseconds()-SystemClock.elapsedRealtime())+"");
				
			// Set before the listeners run, so a listener that registers from inside
			// onSettingsReceived is called at once instead of being added to the list being
			// iterated.
			values.put(JSON_KEY_JSON_READ_FLAG, "true");
			
			// Only zero or positive values replace the stored ones, here and for the two timeouts
			// below.
			if(settingsData.getSettings().getIap_max_life_time_in_ms() > -1) {
				values.put(JSON_KEY_IAP_MAX_LIFE_TIME_IN_MS, settingsData.getSettings().getIap_max_life_time_in_ms()+"");
			}
			
			if(settingsData.getSettings().getConnection_timeout_ms() > -1) {
				values.put(JSON_KEY_CONNECTION_TIMEOUT, settingsData.getSettings().getConnection_timeout_ms()+"");
			}
			if(settingsData.getSettings().getSo_timeout_ms() > -1) {
				values.put(JSON_KEY_SO_TIMEOUT, settingsData.getSettings().getSo_timeout_ms()+"");
			}
			// These two flags are overwritten only when the reply's is_set check passes; otherwise
			// the default or device value stays.
			if(settingsData.getSettings().is_set_game_shows_payment_failure_dialog()) {
				values.put(JSON_KEY_GAME_SHOWS_PAYMENT_FAILURE_DIALOG, settingsData.getSettings().isGame_shows_payment_failure_dialog()+"");
			}
			if(settingsData.getSettings().is_set_show_customer_support()) {
				values.put(JSON_KEY_SHOW_CUSTOMER_SUPPORT, settingsData.getSettings().isShow_customer_support()+"");
			}
			
			values.put(JSON_KEY_WECHAT_MQTT_BROKER_URL, settingsData.getSettings().getWechat_mqtt_broker());
			
			values.put(JSON_KEY_IGNORE_ANTI_ADDICTION_SYSTEM, settingsData.getSettings().isIgnore_anti_addiction_system()+"");
			values.put(JSON_KEY_IGNORE_TIME_LIMITS, settingsData.getSettings().isIgnore_time_limits()+"");
			// Disabling is one-way here: a later reply with the flag false updates values but does
			// not re-enable the manager.
			if(settingsData.getSettings().isIgnore_anti_addiction_system()) {
				AntiAddictionManager.INSTANCE.get().disable();
			}
			
			Log.i("MySDK_Common", "Settings loaded from JSON");
			if (settingsReceivedListeners.size() > 0) {
				for (SettingsReceivedListener s : settingsReceivedListeners) {
					s.onSettingsReceived();
				}
			}
			
			// Happens only if setGameMainActivity was called before the reply arrived.
			if (gameMainActivity != null) {
				new CrossPromotion(gameMainActivity);
			}
			
			/* Move Billing Points */
			if(Instance.getBiller() != null) {
				// Each non-null billing point is pushed to the biller; when no biller is set yet,
				// setBiller later pushes the same points, so either order delivers them.
				for (SettingsData.BillingPoint b : settingsData.getSettings().getBilling_points()) {
					if (b != null) {
						Instance.getBiller().UpdateBillingPoint(b);
					}
				}
			}
			
			// Persists the values this reply changed together with the collected new URLs.
			saveToPhone(context);
		} catch (Exception e) {
			Log.e("MySDK_Common", "Unable to load json from server. See Stack Trace below.");
			ExceptionHandler.HandleException(Settings.class.getName(), "loadJSONValues", e, true);
		}
	}

	/**
	 * Writes every key in the saveToPhone list plus all newUrls entries to the preference file
	 * named "com.talrator." followed by the app ID, e.g. "com.talrator.mygame" for app ID
	 * "mygame". Returns false and reports the exception if anything fails.
	 */
	public boolean saveToPhone(Context context) {
		try {
			SharedPreferences.Editor editPrefs = context.getSharedPreferences("com.talrator." + values.get(JSON_KEY_APP_ID), Context.MODE_PRIVATE).edit();
			for (String key : saveToPhone) {
				editPrefs.putString(key, values.get(key));
			}
			for (String key : newUrls.keySet()) {
				editPrefs.putString(key, newUrls.get(key));
			}
			// commit() blocks the calling thread until the write finishes.
			editPrefs.commit();
			Log.i("MySDK_Common", "Saved settings to device.");
			Log.i("MySDK_Common", "Settings: " + toJSON());
			return true;
		} catch (Exception e) {
			Log.e("MySDK_Common", "Error while saving Settings to phone. See StackTrace below.");
			ExceptionHandler.HandleException(Settings.class.getName(), "saveToPhone", e, true);
			return false;
		}
	}

	/**
	 * Overlays device-saved values on the defaults and manifest values, keeping the current value
	 * whenever a key is absent from the preferences. It then decides whether an update check is
	 * due by comparing the last check time with the update interval in days.
	 */
	private void loadPhoneValues(Context context) {
		try {
			if (context == null) {
				Log.e("MySDK_Common", "Settings: Given Context is null.");
				return;
			}
			SharedPreferences prefs = context.getSharedPreferences("com.talrator." + values.get(JSON_KEY_APP_ID), Context.MODE_PRIVATE);
			// Event URLs are read back because loadJSONValues saves server URLs under these same
			// keys; without a saved entry the location-derived URL from loadManifestValues stays.
			values.put(JSON_KEY_EVENTS_UPDATE_URL, prefs.getString(JSON_KEY_EVENTS_UPDATE_URL, values.get(JSON_KEY_EVENTS_UPDATE_URL)));
			values.put(JSON_KEY_EVENTS_ERROR_URL, prefs.getString(JSON_KEY_EVENTS_ERROR_URL, values.get(JSON_KEY_EVENTS_ERROR_URL)));
			values.put(JSON_KEY_EVENTS_CHECK_URL, prefs.getString(JSON_KEY_EVENTS_CHECK_URL, values.get(JSON_KEY_EVENTS_CHECK_URL)));
			values.put(JSON_KEY_EVENTS_BILLINGRESULT_URL, prefs.getString(JSON_KEY_EVENTS_BILLINGRESULT_URL, values.get(JSON_KEY_EVENTS_BILLINGRESULT_URL)));
			values.put(JSON_KEY_EVENTS_BUTTONPRESS_URL, prefs.getString(JSON_KEY_EVENTS_BUTTONPRESS_URL, values.get(JSON_KEY_EVENTS_BUTTONPRESS_URL)));
			values.put(JSON_KEY_EVENTS_DAILY_REWARD_URL, prefs.getString(JSON_KEY_EVENTS_DAILY_REWARD_URL, values.get(JSON_KEY_EVENTS_DAILY_REWARD_URL)));
			values.put(JSON_KEY_PAYMENT_TRACKING_URL, prefs.getString(JSON_KEY_PAYMENT_TRACKING_URL, values.get(JSON_KEY_PAYMENT_TRACKING_URL)));

			for (String key : saveToPhone) {
				values.put(key, prefs.getString(key, values.get(key)));
			}

			// Activation is taken over from the older "TalraTor" preferences only when the current
			// value is missing or "0".
			if (values.get(JSON_KEY_IS_ACTIVATED) == null || values.get(JSON_KEY_IS_ACTIVATED).isEmpty() || "0".equals(values.get(JSON_KEY_IS_ACTIVATED))) {
				// The legacy file keeps the flag as an int, so 1 becomes "1" and a missing entry
				// becomes "0".
				SharedPreferences oldPrefs = context.getSharedPreferences("TalraTor", Context.MODE_PRIVATE);
				values.put(JSON_KEY_IS_ACTIVATED, oldPrefs.getInt("Activated", 0) + "");
			}

			// Both start at 0 so a parse failure still lets the comparison run; with the default
			// last check of "0" the time since the epoch exceeds the interval, so a first start
			// requests an update check.
			long lastCheck = 0;
			long updateInterval = 0;
			try {
				lastCheck = Long.parseLong(values.get(JSON_KEY_PREV_UPDATE_CHECK));
				updateInterval = Long.parseLong(values.get(JSON_KEY_UPDATE_INTERVAL));
			} catch (Exception e) {
				Log.e("MySDK_Common", "Unable to parse previous update. See Stack Trace below.");
				ExceptionHandler.HandleException(Settings.class.getName(), "loadPhoneValues", e, true);
			}
			// Example: an interval of 7 gives 1000*60*60*24*7 = 604,800,000 ms; if the last check
			// was 700,000,000 ms ago the check flag is set. The first four factors multiply as int
			// (86,400,000) before the long interval widens the product.
			if (System.currentTimeMillis() - lastCheck > 1000 * 60 * 60 * 24 * updateInterval) {
				Log.i("MySDK_Common", System.currentTimeMillis() + " - " + lastCheck + " > 1000 * 60 * 60 * 24 * " + updateInterval);
				values.put(JSON_KEY_CHECK_UPDATES, "true");
			}
		} catch (Exception e) {
			Log.e("MySDK_Common", "Error while saving Settings to phone. See StackTrace below.");
			ExceptionHandler.HandleException(Settings.class.getName(), "loadPhoneValues", e, true);
		}
	}

	/**
	 * Copies every default into values, overwriting anything already there, which is why it runs
	 * first in loadSettings.
	 */
	private void loadDefaultValues() {
		for (String key : defaultSettingsValues.keySet()) {
			values.put(key, defaultSettingsValues.get(key));
		}
	}
	
	/**
	 * Parses the meta-data string com_talrator_mysdk_settings as key=value pairs separated by
	 * semicolons, e.g. "game_id=abc;cp_id=7" gives two entries. A pair whose value is empty or
	 * contains "=" splits into other than two parts and is skipped. A missing meta-data entry ends
	 * in the generic catch and returns false with the map left empty.
	 */
	private boolean readManifestValues(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
			String manifestStr = appInfo.metaData.getString("com_talrator_mysdk_settings");
			
			String[] lines = manifestStr.split(";");
			for (String line : lines) {
				String[] keyValue = line.split("="); 
				if (keyValue.length == 2) {
					preloadedManifestValues.put(keyValue[0], keyValue[1]);
					Log.i("MySDK_Common", "AndroidManifest.xml gives key '" + keyValue[0] + "' with value '" + keyValue[1] + "'");
				}
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("MySDK_Common", "Could not load manifest meta-data. See stack trace below.");
			ExceptionHandler.HandleException(Settings.class.getName(), "readManifestValues", e, true);
			return false;
		} catch (Exception e) {
			Log.w("MySDK_Common", "Could not load manifest meta-data. See stack trace below.");
			ExceptionHandler.HandleException(Settings.class.getName(), "readManifestValues", e, true);
			return false;
		}
		
		return true;
	}

	/**
	 * Copies every manifest key into values, so the manifest can override any setting, not only
	 * the listed keys. It then validates the target location and derives all event and words-API
	 * URLs from that location's hosts.
	 */
	private void loadManifestValues() {
		
		for (String key : preloadedManifestValues.keySet()) {
			values.put(key, preloadedManifestValues.get(key));
		}
		
		if (!locations.keySet().contains(values.get(JSON_KEY_TARGET_LOCATION))) {
			values.put(JSON_KEY_TARGET_LOCATION, "test");
		}
		
		/** Setup temporary URL's based on target location.*/
		values.put(JSON_KEY_EVENTS_UPDATE_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/settings");
		// Each URL is the location's base URL, ending in "/", plus a fixed path such as
		// "event/sdkerror"; these replace the full default URLs, and loadPhoneValues may later
		// replace some with saved server URLs.
		values.put(JSON_KEY_EVENTS_ERROR_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/sdkerror");
		values.put(JSON_KEY_EVENTS_CHECK_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/check");
		values.put(JSON_KEY_EVENTS_BUTTONPRESS_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/campaign/buttonpress");
		values.put(JSON_KEY_EVENTS_PROMOCODE_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/promocode");
		values.put(JSON_KEY_EVENTS_BILLINGRESULT_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/billingresult");
		values.put(JSON_KEY_EVENTS_APK_DOWNLOAD_RESULT_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/apkdownloadresult");
		values.put(JSON_KEY_EVENTS_APK_INSTALL_LOG_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/apkinstalllog");
		values.put(JSON_KEY_EVENTS_APK_LAUNCH_LOG_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/apklaunchlog");
		values.put(JSON_KEY_EVENTS_DAILY_REWARD_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/dailyreward");
		values.put(JSON_KEY_EVENTS_IAPGIFT_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getBaseUrl() + "event/iapgift");
		
		// The words-API URLs come only from the location; neither the device values nor the server
		// reply overwrite them.
		values.put(JSON_KEY_WORDS_API_CHECK_WORD_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getWordsUrl() + "v1/checkword");
		values.put(JSON_KEY_WORDS_API_GET_WORDS_URL, locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getWordsUrl() + "v1/getallwords");
		
		
		// The manifest map is dropped here; the constructor has already read show_logs from it.
		preloadedManifestValues = null;
        // This derived show_logs affects only the values map; Log.LOG was already set from the
        // manifest entry.
        if("test".equals(values.get(JSON_KEY_TARGET_LOCATION))) {
            values.put(JSON_KEY_SHOW_LOGS, "true");
        } else {
            values.put(JSON_KEY_SHOW_LOGS, "false");
        }
	}
	
	/**
	 * The file sits in mysdk/install under the external storage root; its lines are joined without
	 * separators, parsed as a flat string map, tagged with this installation's ID and posted to
	 * the apk launch log URL.
	 */
	private void sendCrossPromoLaunchLog(Context context) {
		/**
		 * Looks for the temp file that contains the JSON log data of the installation. The file
		 * is called <package name>.log - if the file is found, the data from the file is forwarded
		 * to the apk launch log service and the file is then deleted.
		 */
		try {
			String myPackageName = context.getPackageName();				
			Log.i("MySDK_Common", "Checking for installation notification file " + myPackageName + ".log");
			File externalRoot = Environment.getExternalStorageDirectory();
			File imageStore = new File(externalRoot + File.separator + "mysdk" + File.separator + "install");
			File logFile = new File(imageStore, myPackageName + ".log");
			if (logFile.exists()) {
				//Read data and send
				BufferedReader reader = new BufferedReader(new FileReader(logFile));
				String dataLine;
				String jsonData = "";
				while ((dataLine = reader.readLine()) != null) {
					jsonData += dataLine;
				}
				if (jsonData.length() != 0) {
					//Everything ok, send and delete
					Type typeOf = new TypeToken<HashMap<String, String>>(){}.getType();
					Gson gson = new Gson();
					HashMap<String, String> hashMap = gson.fromJson(jsonData, typeOf);
					
					//And finally to finish the chain, we add our own installationID
					hashMap.put("installed_installation_long", getInstallationID());
					jsonData = gson.toJson(hashMap);
					
					new LogMessageSender("Cross Promo Launch log").execute(new String[] {jsonData,getApkLaunchLogURL()});
					boolean deleted = logFile.delete();
					if (!deleted) {
						Log.e("MySDK_Common", "Failed to delete cross promo installation notification file!");
					} 
				} else {
					// An empty file is deleted too, and the thrown exception routes to the shared
					// error report below.
					logFile.delete();
					throw new Exception("File contents are empty.");
				}
			}
		} catch (Exception e) {
			Log.e("MySDK_Common", "Failed to send Cross Promo launch log");
			ExceptionHandler.HandleException(Settings.class.getName(), "sendCrossPromoLaunchLog", e, true);
		}
	}

	/**
	 * Flags each required key whose value still equals its default, logging one error per key and
	 * returning false if any matched; e.g. a manifest without cp_id leaves the vendor ID at its
	 * default and fails the check.
	 */
	private boolean checkManifestData() {
		boolean ok = true;
		for(String key : requiredManifestKeys) {
			if (defaultSettingsValues.get(key).equals(values.get(key))) {
				ok = false;
				Log.e("MySDK_Common", key + " is not set in AndroidManifest.xml meta-data 'com_talrator_mysdk_settings' or is set to invalid value.");
			}
		}
		return ok;
	}
	
	/**
	 * A random UUID string of 36 characters, persisted by the saveToPhone call that follows it in
	 * loadSettings.
	 */
	private void createInstallationID() {
		String id = UUID.randomUUID().toString();
		values.put(JSON_KEY_INSTALLATION_ID, id);
	}

	/**
	 * This and showExitScreen test the same OpenAndExit value, so their answers are always equal.
	 */
	public boolean showOpeningScreen() {
		return Consts.OperatorScreens.OpenAndExit.getStringVal().equals(values.get(JSON_KEY_SCREENS));
	}

	public boolean showExitScreen() {
		return Consts.OperatorScreens.OpenAndExit.getStringVal().equals(values.get(JSON_KEY_SCREENS));
	}

	public boolean isActivated() {
		// Any value other than "0" counts as activated; the server's flag is stored as "1" or "0".
		return !values.get(JSON_KEY_IS_ACTIVATED).equals("0");
	}

	public int getSplashTimeOut() {
		int timeout;
		try {
			timeout = Integer.parseInt(values.get(JSON_KEY_SPLASH_TIMEOUT));
		} catch (NumberFormatException e) {
			Log.e("MySDK_Common", "Unable to convert splash timeout to integer.");
			ExceptionHandler.HandleException(Settings.class.getName(), "getSplashTimeOut", e, true);
			timeout = 2000;
		}

		return timeout;
	}

	public String getInstallationID() {
		return values.get(JSON_KEY_INSTALLATION_ID);
	}

	public String getAppID() {
		return values.get(JSON_KEY_APP_ID);
	}

	public String getVendorID() {
		return values.get(JSON_KEY_VENDOR_ID);
	}
	/**
	 * Only the exact name "test" counts; the "developer" location is not treated as a test
	 * environment.
	 */
	public boolean isTestEnvironment() {
		return "test".equals(values.get(JSON_KEY_TARGET_LOCATION));
	}

	/**
	 * Returns the first constant whose string value equals the stored screens value, or Default
	 * when none match or the value is null.
	 */
	public Consts.OperatorScreens getScreens() {
		for (Consts.OperatorScreens s : Consts.OperatorScreens.values()) {
			if (s.getStringVal().equals(values.get(JSON_KEY_SCREENS))) {
				return s;
			}
		}
		return Consts.OperatorScreens.Default;
	}

	public String getChannelID() {
		return values.get(JSON_KEY_CHANNEL_ID);
	}

	public String getAppVersion() {
		return values.get(JSON_KEY_APP_VERSION);
	}

	public String getGameVersionCode() {
		return values.get(JSON_KEY_GAME_VERSION_CODE);
	}

	public String getGameVersionName() {
		return values.get(JSON_KEY_GAME_VERSION_NAME);
	}

	/**
	 * Boolean.parseBoolean ignores case, so "TRUE" also counts, and null reads as false.
	 */
	public boolean checkUpdates() {
		boolean b = false;
		try {
			b = Boolean.parseBoolean(values.get(JSON_KEY_CHECK_UPDATES));
		} catch (Exception e) {
			Log.e("MySDK_Common", "Unable to convert check updates to boolean.");
			ExceptionHandler.HandleException(Settings.class.getName(), "checkUpdates", e, true);
		}
		return b;
	}

	/**
	 * The Android ID is kept only in memory and is not persisted, so this must run each session
	 * before the billing and receipt builders read it; until then the lookup gives null.
	 */
	@SuppressWarnings("deprecation")
    public void setAndroidID(Context context) {
		String andID = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		values.put(JSON_KEY_ANDROID_ID, andID);
	}
	public String getAndroidID() {
		return values.get(JSON_KEY_ANDROID_ID);
	}

	/**
	 * Serializes the whole values map, URLs and installation ID included; loadSettings logs it
	 * after each layer.
	 */
	public String toJSON() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson((Map) values, Map.class);
	}

	/**
	 * Builds the activation request with four sections: common (IDs and game version), update
	 * (check flag and app version), activation and an empty settings object. The activation flag
	 * turns from "1"/"0" into "true"/"false", e.g. "1" is sent as "true".
	 */
	public String toActivationJSON() {
		Map<String, Map> data = new HashMap<String, Map>();

		Map common = new HashMap<String, String>();
		common.put(JSON_KEY_APP_ID, values.get(JSON_KEY_APP_ID)); //Activation json
		common.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID)); //Activation json
		common.put(JSON_KEY_INSTALLATION_ID, values.get(JSON_KEY_INSTALLATION_ID)); //Activation json
		common.put(JSON_KEY_GAME_VERSION_CODE, values.get(JSON_KEY_GAME_VERSION_CODE)); //Activation json
		common.put(JSON_KEY_GAME_VERSION_NAME, values.get(JSON_KEY_GAME_VERSION_NAME)); //Activation json

		Map update = new HashMap<String, String>();
		update.put(JSON_KEY_CHECK_UPDATES, values.get(JSON_KEY_CHECK_UPDATES)); //Activation json
		update.put(JSON_KEY_APP_VERSION, values.get(JSON_KEY_APP_VERSION)); //Activation json
		
		Map activation = new HashMap<String, String>();
		activation.put(JSON_KEY_IS_ACTIVATED, "" + !"0".equals(values.get(JSON_KEY_IS_ACTIVATED))); //Activation json
		activation.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));

		Map settings = new HashMap<String, String>();

		data.put("activation", activation);
		data.put("settings", settings);
		data.put("common", common);
		data.put("update", update);

		Gson gson = new GsonBuilder().create();
		return gson.toJson(data, Map.class);
	}

	/**
	 * Sends evaluation_expired as an empty string under data, with app and channel IDs under info.
	 */
	public String getEvaluationCheckJSON() {
		Map<String, Map> data = new HashMap<String, Map>();

		Map info = new HashMap<String, String>();
		info.put(JSON_KEY_APP_ID, values.get(JSON_KEY_APP_ID));
		info.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));

		Map dat = new HashMap<String, String>();
		dat.put(JSON_KEY_EVALUATION_EXPIRED, ""); //EvalCheck json

		data.put("info", info);
		data.put("data", dat);

		Gson gson = new GsonBuilder().create();
		return gson.toJson(data, Map.class);
	}

	/**
	 * Call only once getCrosspromo() is non-null, because the cross-promotion ID and type are read
	 * from it; numeric fields become strings by appending an empty string.
	 */
	public String getButtonClickJSON(SettingsData.Button button) {
		Map<String, Map> data = new HashMap<String, Map>();

		Map press = new HashMap<String, String>();
		press.put("app_id", values.get(JSON_KEY_APP_ID)); //Button press json
		press.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));
		press.put("app_version", values.get(JSON_KEY_APP_VERSION)); //Button press json
		press.put(JSON_KEY_INSTALLATION_ID, values.get(JSON_KEY_INSTALLATION_ID)); //Button press json
		press.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID)); //Button press json

		press.put("crosspromo_id", crosspromo.getId() + "");
		press.put("crosspromo_type", crosspromo.getType() + "");

		press.put("button_location", button.getLocation() + "");
		press.put("button_type", button.getType() + "");
		press.put("url", button.getUrl());

		data.put("press", press);

		Gson gson = new GsonBuilder().create();
		return gson.toJson(data, Map.class);
	}

	/**
	 * Wraps the billing outcome in a result object with the caller's identifiers; the Android ID
	 * is there only after setAndroidID has run.
	 */
	public String getBillingResultJSON(BillingResult billingResult) {
		Map<String, Map> data = new HashMap<String, Map>();

		Map result = new HashMap<String, String>();
		result.put("result_code", billingResult.getResultCode() + "");
		result.put("billing_index", billingResult.getBillingIndex());
		result.put("app_id", values.get(JSON_KEY_APP_ID));
		result.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));
		result.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));
		result.put(JSON_KEY_INSTALLATION_ID, values.get(JSON_KEY_INSTALLATION_ID));
		result.put("order_id", billingResult.getOrderId());
		result.put(JSON_KEY_ANDROID_ID, values.get(JSON_KEY_ANDROID_ID));
		
		data.put("result", result);

		Gson gson = new GsonBuilder().create();
		return gson.toJson(data, Map.class);
	}

	/**
	 * Flat receipt body; created_at uses the device clock and default time zone, not
	 * getCurrentServerTimeInMilliseconds, and the channel ID is sent under talrator_id.
	 */
	public String getReceiptCreateJSON(String receiptName, String crmUID) {
		Map<String, String> map = new HashMap<String, String>();

		map.put("android_id", values.get(JSON_KEY_ANDROID_ID));
		map.put("billing_point", receiptName);
		map.put("created_at",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		map.put("game", values.get(JSON_KEY_APP_ID));
		map.put("cp_id", values.get(JSON_KEY_VENDOR_ID));
		map.put("installation_long", values.get(JSON_KEY_INSTALLATION_ID));
		map.put("uuid", crmUID);
		map.put("talrator_id", values.get(JSON_KEY_CHANNEL_ID));
        map.put("province_name", mProvinceName);
		map.put("source", "mysdk");
		
		Gson gson = new GsonBuilder().create();
		return gson.toJson(map, Map.class);
	}
	
	/**
	 * Identifies only app, vendor and channel, with no installation ID.
	 */
	public String getIAPGiftJSON() {
		Map<String, Map> data = new HashMap<String, Map>();

		Map iap = new HashMap<String, String>();
		iap.put("app_id", values.get(JSON_KEY_APP_ID)); //IAP json
		iap.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));
		iap.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID)); //IAP json
		
		data.put("iap", iap);

		Gson gson = new GsonBuilder().create();
		return gson.toJson(data, Map.class);
	}

	/**
	 * activation_confirm carries the boolean as the string "true" or "false".
	 */
	public String getPromoCodeJSON(String promoCode, boolean codeActivated) {
		Map<String, Map> data = new HashMap<String, Map>();

		Map code = new HashMap<String, String>();
		code.put("app_id", values.get(JSON_KEY_APP_ID));
		code.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));
		code.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));
		code.put("promo_code", promoCode);
		code.put("activation_confirm", Boolean.toString(codeActivated));

		data.put("code", code);

		Gson gson = new GsonBuilder().create();
		return gson.toJson(data, Map.class);
	}
	
	/**
	 * The cross-promotion ID comes from the caller; every other field comes from values.
	 */
	public String getInstallLogJSON(String id) {
		Map<String, Map> data = new HashMap<String, Map>();

		Map log = new HashMap<String, String>();
		log.put("cross_promo_id", id);
		log.put("app_id", values.get(JSON_KEY_APP_ID));
		log.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));
		log.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));
		log.put(JSON_KEY_INSTALLATION_ID, values.get(JSON_KEY_INSTALLATION_ID));

		data.put("log", log);

		Gson gson = new GsonBuilder().create();
		return gson.toJson(data, Map.class);
	}
	

	public String getGameActivityName() {
		return values.get(JSON_KEY_GAME_ACTIVITY);
	}

	/**
	 * Activation requests go to the update URL, the same key a server reply can replace through
	 * newUrls.
	 */
	public String getActivationURL() {
		return values.get(JSON_KEY_EVENTS_UPDATE_URL);
	}
	
	public String getErrorURL() {
		return values.get(JSON_KEY_EVENTS_ERROR_URL);
	}

	public String getCheckURL() {
		return values.get(JSON_KEY_EVENTS_CHECK_URL);
	}

	public String getButtonPressURL() {
		return values.get(JSON_KEY_EVENTS_BUTTONPRESS_URL);
	}

	public String getBillingResultURL() {
		return values.get(JSON_KEY_EVENTS_BILLINGRESULT_URL);
	}
	public String getIAPGiftUrl() {
		return values.get(JSON_KEY_EVENTS_IAPGIFT_URL);
	}
	
	public boolean isJsonRead() {
		return "true".equals(values.get(JSON_KEY_JSON_READ_FLAG));
	}
	public Consts.Operators getOperator() {
		return operator;
	}


	public String getTargetLocation() {
		return values.get(JSON_KEY_TARGET_LOCATION);
	}
	
	/**
	 * Looks up the current target location's text table; the unicom_smart_tv entry was built with
	 * null texts.
	 */
	public HashMap<String, String> getLocalisedTexts() {
		return locations.get(values.get(JSON_KEY_TARGET_LOCATION)).getTexts();
	}

	public boolean isUpdateAvailable() {
		return "true".equals(values.get(JSON_KEY_NEW_VERSION_AVAILABLE));
	}

	public String getNewVersionSize() {
		return values.get(JSON_KEY_NEW_VERSION_SIZE);
	}
	public String getNewVersionImageUrl() {
		return values.get(JSON_KEY_NEW_VERSION_IMAGE);
	}
	public String getNewVersionUrl() {
		return values.get(JSON_KEY_NEW_VERSION_URL);
	}
	
	/**
	 * Changes only the in-memory flag; the update-available key is not persisted.
	 */
	public void setUpdatesAvailable(boolean status) {
		values.put(JSON_KEY_NEW_VERSION_AVAILABLE, "" + status);
	}
	public boolean sendExceptions() {
		return "true".equals(values.get(JSON_KEY_SEND_EXCEPTIONS));
	}

	/**
	 * Only the default "0" or a manifest entry sets this; a non-numeric manifest value is reported
	 * and 0 returned.
	 */
	public int getUnicomPackagedType() {
		int result;
		try {
			result = Integer.parseInt(values.get(JSON_KEY_UNICOM_PACKAGED_TYPE));
		} catch (NumberFormatException e) {
			Log.e("MySDK_Common", "Unable to convert UnicomPackagedType to integer.");
			ExceptionHandler.HandleException(Settings.class.getName(), "getUnicomPackagedType", e, true);
			result = 0;
		}
		return result;
	}
	/**
	 * Comes only from the default or the manifest; no server field writes it here.
	 */
	public boolean isEvaluationVersion() {
		return "true".equals(values.get(JSON_KEY_IS_EVALUATION_VERSION));
	}
	/**
	 * Defaults to "true", so it reads as expired until a server reply says otherwise.
	 */
	public boolean isEvaluationExpired() {
		return "true".equals(values.get(JSON_KEY_EVALUATION_EXPIRED));
	}
	public boolean isInitChannelSdk() {
		return "true".equals(values.get(JSON_KEY_INIT_CHANNEL_SDK));
	}
    public boolean isInitStatisticsSdk() {
        return "true".equals(values.get(JSON_KEY_INIT_STATISTICS_SDK));
    }
    public boolean isInitChannelAds() {
        return "true".equals(values.get(JSON_KEY_INIT_CHANNEL_ADS));
    }
	public boolean isCMCCTestingPassed() {
		return "true".equals(values.get(JSON_KEY_CMCC_TESTING_PASSED));
	}
	public boolean isLeaderboardActivated() {
		return "true".equals(values.get(JSON_KEY_LEADERBOARD_ACTIVATED));
	}
	/**
	 * No step in this class writes force_update after the defaults, so only a manifest entry can
	 * turn it on.
	 */
	public boolean isForceUpdate() {
		return "true".equals(values.get(JSON_KEY_FORCE_UPDATE));
	}
	
	public AbstractChannel getChannelSdk() {
		return channelSdk;
	}
	public AbstractBiller getBiller() {
		return biller;
	}
	
	public void setChannelSdk(AbstractChannel cs) {
		channelSdk = cs;
	}

	/**
	 * If a reply was already loaded, its billing points go to the new biller at once; the null
	 * checks let this run before any reply.
	 */
	public void setBiller(AbstractBiller br) {
		biller = br;
		if (settingsData != null && settingsData.getSettings() != null && settingsData.getSettings().getBilling_points() != null) {
			for (SettingsData.BillingPoint b : settingsData.getSettings().getBilling_points()) {
				if (b != null) {
					biller.UpdateBillingPoint(b);
				}
			}
		}
	}
	public SettingsData.Crosspromotion getCrosspromo() {
		return crosspromo;
	}
	
	public void setRewardSystem(RewardSystem rs) {
		rewarder.setRewardSystem(rs);
	}
	
	public RewardSystem getRewardSystem() {
		return rewarder;
	}
	
	/**
	 * Calls the listener immediately when the reply is already in; otherwise it waits in the list
	 * for loadJSONValues.
	 */
	public void addSettingsReceivedListener(SettingsReceivedListener listener) {
		if (isJsonRead()) {
			listener.onSettingsReceived();
		} else {
			settingsReceivedListeners.add(listener);
		}
	}
	
	public Activity getGameMainActivity() {
		return gameMainActivity;
	}
	
	public void setGameMainActivity(Activity activity) {
		gameMainActivity = activity;
	}

	/**
	 * state is passed through unchanged as result_code.
	 */
	public String getApkDownloadSuccessResultJSON(String apkUrl,String state,String id) {
		Map<String, Map> data = new HashMap<String, Map>();

		Map result = new HashMap<String, String>();
		result.put("result_code", state);
		result.put("download_url", apkUrl);
		result.put("cross_promo_id", id);
		result.put("app_id", values.get(JSON_KEY_APP_ID));
		result.put(JSON_KEY_VENDOR_ID, values.get(JSON_KEY_VENDOR_ID));
		result.put(JSON_KEY_INSTALLATION_ID, values.get(JSON_KEY_INSTALLATION_ID));

		data.put("result", result);

		Gson gson = new GsonBuilder().create();
		return gson.toJson(data, Map.class);
	}

	public String getDownloadResultURL() {
		return values.get(JSON_KEY_EVENTS_APK_DOWNLOAD_RESULT_URL);
	}
	public String getApkInstallLogURL() {
		return values.get(JSON_KEY_EVENTS_APK_INSTALL_LOG_URL);
	}
	public String getApkLaunchLogURL() {
		return values.get(JSON_KEY_EVENTS_APK_LAUNCH_LOG_URL);
	}


	/**
	 * Keeps the caller's map itself, so later changes by the caller are seen here.
	 */
	public void setIAPGiftDatas(HashMap<String, IAPGiftData> IAPGiftDatas) {
		this.IAPGiftDatas = IAPGiftDatas;
	}
	public HashMap<String, IAPGiftData> getIAPGiftDatas() {
		return IAPGiftDatas;
	}
	public String getPromoCodeURL() {
		return values.get(JSON_KEY_EVENTS_PROMOCODE_URL);
	}
	public String getDailyRewardURL() {
		return values.get(JSON_KEY_EVENTS_DAILY_REWARD_URL);
	}

	public String getDailyRewardJSON() {
		Map<String, Map> data = new HashMap<String, Map>();

		Map code = new HashMap<String, String>();
		code.put("app_id", values.get(JSON_KEY_APP_ID));
		code.put(JSON_KEY_CHANNEL_ID, values.get(JSON_KEY_CHANNEL_ID));

		data.put("data", code);

		Gson gson = new GsonBuilder().create();
		return gson.toJson(data, Map.class);
	}
	
	/** Web api URL's are based on the target location given in the manifest.*/
	public String getWordsApiCheckWordURL() {
		return values.get(JSON_KEY_WORDS_API_CHECK_WORD_URL);
	}
	/** Web api URL's are based on the target location given in the manifest.*/
	public String getWordsApiGetWordsURL() {
		return values.get(JSON_KEY_WORDS_API_GET_WORDS_URL);
	}
	/**
	 * Only the default "false" or a manifest entry sets this.
	 */
	public boolean getMultiUserSuppoprt() {
	    return "true".equals(values.get(JSON_KEY_SUPPORT_MULTIUSER));
	}
	/**
	 * No default exists for this key, so without a manifest entry the lookup is null and the
	 * answer false; the same holds for the more-games, telecom disclaimer and landscape flags
	 * below.
	 */
	public boolean showLogoutButton() {
		return "true".equals(values.get(JSON_KEY_SHOW_LOGOUT_BUTTON));
	}
	public boolean isMoreGamesButtonVisible() {
	    return "true".equals(values.get(JSON_KEY_SHOW_MORE_GAMES_BUTTON));
	}
	public boolean isTelecomDisclaimerVisible() {
		return "true".equals(values.get(JSON_KEY_SHOW_TELECOM_DISCLAIMER));
	}
	public boolean isGameLandscape() {
		return"true".equals(values.get(JSON_KEY_GAME_IS_LANDSCAPE));
	}
	
	public boolean showTalraTorUpdateDialog() {
	    return "true".equals(values.get(JSON_KEY_SHOW_TALRATOR_UPDATE_DIALOG));
	}
	
	/**
	 * Set from each server reply and persisted, so the last received value survives restarts.
	 */
	public String getCPCustomValue() {
		return values.get(JSON_KEY_CP_CUSTOM_VALUE);
	}
	
	/**
	 * Adds the current SystemClock.elapsedRealtime() to the stored offset. Example: a reply saying
	 * 5,000,000 read at elapsed 2,000 stores 4,998,000; 3,000 ms later elapsed is 5,000 and the
	 * result is 5,003,000. With the default offset of -1 the result is the uptime minus 1 ms.
	 */
	public long getCurrentServerTimeInMilliseconds() {
		long timeServerMillis = -1;
		long forcedServerMillis = -1;
		
		if(values.containsKey(Settings.JSON_KEY_CURRENT_FORCED_TIME)) {
			try {
				forcedServerMillis = Long.parseLong(values.get(Settings.JSON_KEY_CURRENT_FORCED_TIME)) + SystemClock.elapsedRealtime();
			} catch (Exception e) {
				Log.e("MySDK_Common", "Failed to parse current forced time!");
				forcedServerMillis = -1;
			}
		}
		
		try {
			timeServerMillis = SystemClock.elapsedRealtime() + Long.parseLong(values.get(Settings.JSON_KEY_CURRENT_SERVER_TIME));
		} catch (Exception e) {
			Log.e("MySDK_Common", "Failed to parse current server time!");
		}
		// A forced time wins only when positive; otherwise the server-based value is returned, or
		// -1 if its offset failed to parse.
		return (forcedServerMillis > 0) ? forcedServerMillis : timeServerMillis;
	}
	/**
	 *  Forces the time returned by getCurrentServerTimeInMilliseconds() to the given value.
	 *  The value is stored relative to SystemClock.elapsedRealtime().
	 */
	public void setCurrentForcedTime(long millis) {
		// Example: forcing 10,000,000 at elapsed 4,000 stores 9,996,000, so the forced clock keeps
		// running from that point.
		values.put(Settings.JSON_KEY_CURRENT_FORCED_TIME, (millis-SystemClock.elapsedRealtime())+"");
	}
	
	public void removeForcedTime() {
		if(values.containsKey(Settings.JSON_KEY_CURRENT_FORCED_TIME)) {
			values.remove(Settings.JSON_KEY_CURRENT_FORCED_TIME);
		}
	}
	/** Creates a new calendar in China Timezone */
	public Calendar getCurrentChinaCalendar() {
		// Uses the server-adjusted time, so the calendar fields follow Asia/Shanghai regardless of
		// the device's own time zone and clock.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		c.setTimeInMillis(getCurrentServerTimeInMilliseconds());
		return c;
	}
	
	/**
	 * The four ad flags default to "false" and come from each server reply; the banner flag is not
	 * in the persisted list, so it is false on each start until a reply arrives.
	 */
	public boolean isInterstitialAllowed() {
		return "true".equals(values.get(JSON_KEY_ADS_INTERSTITIALS_ALLOWED));
	}
	
	public boolean isRewardedVideoAllowed() {
		return "true".equals(values.get(JSON_KEY_ADS_REWARDED_VIDEOS_ALLOWED));
	}
	
	public boolean isBannerAdAllowed() {
		return "true".equals(values.get(JSON_KEY_ADS_BANNER_ALLOWED));
	}
	
	public boolean isSplashAdAllowed() {
		return "true".equals(values.get(JSON_KEY_ADS_SPLASH_ALLOWED));
	}
	
	/** Maps the billing result code to the receipt state: 1 success, 2 fail, 3 cancel, otherwise unknown. */
	public String getReceiptApiUpdateJSON(BillingResult result) {
		String state;
		switch(result.getResultCode()) {
		case 1:
			state = "success";
			break;
		case 2:
			state = "fail";
			break;
		case 3:
			state = "cancel";
			break;
		default:
			state = "unknown";
			break;
		}
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("state", state);
		map.put("uuid", result.getOrderId());
		map.put("source", "mysdk");
		
		Gson gson = new GsonBuilder().create();
		return gson.toJson(map, Map.class);
	}
	
	public String getPaymentTrackingURL() {
		return values.get(JSON_KEY_PAYMENT_TRACKING_URL);
	}
	
	public void setCPPayCallback(AbstractChinaBillingPayCallback clback) {
		payCallback = clback;
	}
	public AbstractChinaBillingPayCallback getCPPayCallback() {
		return payCallback;
	}
	
	/**
	 * Falls back to 7 days, 604,800,000 ms, when the stored value is not a number; the stack trace
	 * is printed but not reported.
	 */
	public long getUnvalidatedIAPLifeTime() {
		long result = 7 * (1000 * 60 * 60 * 24);
		try {
			result = Long.parseLong(values.get(JSON_KEY_IAP_MAX_LIFE_TIME_IN_MS));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Falls back to 30000 ms when parsing fails, after reporting the error.
	 */
	public int getHttpConnectionTimeout() {
		int result = 30000; //30s
		try {
			result = Integer.parseInt(values.get(JSON_KEY_CONNECTION_TIMEOUT));
		} catch (Exception e) {
			Log.i("MySDK_Common", "Could not parse int from connection timeout.");
			ExceptionHandler.HandleException(Settings.class.getName(), "getHttpConnectionTimeout", e, true);
		}
		return result;
	}
	public int getHttpSoTimeout() {
		int result = 30000; //30s
		try {
			result = Integer.parseInt(values.get(JSON_KEY_SO_TIMEOUT));
		} catch (Exception e) {
			Log.i("MySDK_Common", "Could not parse int from socket timeout.");
			ExceptionHandler.HandleException(Settings.class.getName(), "getHttpConnectionTimeout", e, true);
		}
		return result;
	}
	
	/**
	 * Written from every server reply without a guard and persisted; the default "none" applies
	 * until then.
	 */
	public String getWeChatMqttBrokerUrl() {
		return values.get(JSON_KEY_WECHAT_MQTT_BROKER_URL);
	}
	public boolean isGameShowsPaymentFailureDialog() {
        return "true".equals(values.get(JSON_KEY_GAME_SHOWS_PAYMENT_FAILURE_DIALOG));
    }
	/**
	 * Defaults to "true" and is persisted, but a reply overwrites it only when its is_set check
	 * passes.
	 */
	public boolean isSupportTextAllowed() {
		return "true".equals(values.get(JSON_KEY_SHOW_CUSTOMER_SUPPORT));
	}
	public boolean isIgnoreAntiAddictionSystem() {
		return "true".equals(values.get(JSON_KEY_IGNORE_ANTI_ADDICTION_SYSTEM));
	}
	public boolean isIgnoreTimeLimits() {
		return "true".equals(values.get(JSON_KEY_IGNORE_TIME_LIMITS));
	}
	/**
	 * Unlike the other two anti-addiction flags, this one is never written from a server reply
	 * here, only from the default, the manifest or the device.
	 */
	public boolean isAntiAddictionOfflineMode() {
		return "true".equals(values.get(JSON_KEY_ANTI_ADDICTION_OFFLINE_MODE));
	}
	
}
