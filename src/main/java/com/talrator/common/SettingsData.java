/*
 * Mirrors the settings reply so that Gson can fill it. The nested Settings holds one object of the
 * reply, and Crosspromotion, Image, Button and BillingPoint match its nested objects and arrays.
 * Field names are the JSON keys, which explains the snake_case getters. Field initialisers supply
 * the values for keys the server leaves out; primitive flags without one read as false. Inside
 * this file, Settings and BillingPoint mean these nested classes, not com.talrator.common.Settings
 * or com.talrator.billing.BillingPoint.
 */
package com.talrator.common;

/**
 * Gson model of the settings server's reply: {"settings": {...}}. Numbers the server may leave
 * out default to -1 ("not sent"); flags with an is_set_ twin are Boolean so an absent one can be
 * told from false.
 */
public class SettingsData {
	/**
	 * Null when the reply has no settings key.
	 */
	private Settings settings;

	public Settings getSettings() {
		return settings;
	}

	public static class Settings {
		private boolean new_version_available;
		private String new_version_url;
		private String new_version_image;
		private String new_version_size;
		/**
		 * Keeps 7 when the key is absent, unlike the other ints here, which default to 0 or -1.
		 */
		private int update_interval = 7;
		private boolean is_activated;
		/**
		 * Starts true, so the evaluation counts as expired unless the reply sends false.
		 */
		private boolean evaluation_expired = true;
		/**
		 * init_channel_sdk and init_statistics_sdk both read true unless the reply sends false for
		 * them.
		 */
		private boolean init_channel_sdk = true;
		private boolean init_statistics_sdk = true;
		private boolean init_channel_ads;
		private boolean cmcc_passed;
		private boolean leaderboard_activated;
		private boolean ads_interstitials_allowed;
		private boolean ads_rewarded_videos_allowed;
		private boolean ads_banner_allowed;
		private boolean ads_splash_allowed;
		private String cp_custom_value = "";
		private String events_update_url;
		private String events_error_url;
		private String events_check_url;
		private String events_billingresult_url;
		private String events_buttonpress_url;
		private String payment_tracking_url;
		private Crosspromotion crosspromotion;
		/**
		 * Defaults to the device clock when the object is created, so an absent key gives local
		 * time, not server time.
		 */
		private long current_server_time_in_milliseconds = System.currentTimeMillis();
		private long iap_max_life_time_in_ms = -1;
		private int connection_timeout_ms = -1;
		private int so_timeout_ms = -1;
		/**
		 * A Boolean rather than a boolean, so an absent key stays null. Absent gives
		 * isGame_shows_payment_failure_dialog false and is_set_ false; an explicit false gives
		 * false and true; an explicit true gives true and true.
		 */
		private Boolean game_shows_payment_failure_dialog;
		private Boolean show_customer_support;
		/**
		 * Defaults to the literal "none" rather than null when no broker is sent.
		 */
		private String wechat_mqtt_broker = "none";
		private boolean ignore_anti_addiction_system;
		private boolean ignore_time_limits;
		/**
		 * An empty array by default, so a reply without the key gives zero entries instead of
		 * null.
		 */
		private BillingPoint[] billing_points = new BillingPoint[0];

		public boolean isNew_version_available() { return new_version_available; }
		public String getNew_version_url() { return new_version_url; }
		public String getNew_version_image() { return new_version_image; }
		public String getNew_version_size() { return new_version_size; }
		public int getUpdate_interval() { return update_interval; }
		public boolean isIs_activated() { return is_activated; }
		public boolean isEvaluation_expired() { return evaluation_expired; }
		public boolean isInit_channel_sdk() { return init_channel_sdk; }
		public boolean isInit_statistics_sdk() { return init_statistics_sdk; }
		public boolean isInit_channel_ads() { return init_channel_ads; }
		public boolean isCmcc_passed() { return cmcc_passed; }
		public boolean isLeaderboard_activated() { return leaderboard_activated; }
		public boolean isAds_interstitials_allowed() { return ads_interstitials_allowed; }
		public boolean isAds_rewarded_videos_allowed() { return ads_rewarded_videos_allowed; }
		public boolean isAds_banner_allowed() { return ads_banner_allowed; }
		public boolean isAds_splash_allowed() { return ads_splash_allowed; }
		public String getCp_custom_value() { return cp_custom_value; }
		public String getEvents_update_url() { return events_update_url; }
		public String getEvents_error_url() { return events_error_url; }
		public String getEvents_check_url() { return events_check_url; }
		public String getEvents_billingresult_url() { return events_billingresult_url; }
		public String getEvents_buttonpress_url() { return events_buttonpress_url; }
		public String getPayment_tracking_url() { return payment_tracking_url; }
		public Crosspromotion getCrosspromotion() { return crosspromotion; }
		public long getCurrent_server_time_in_milliseconds() { return current_server_time_in_milliseconds; }
		public long getIap_max_life_time_in_ms() { return iap_max_life_time_in_ms; }
		public int getConnection_timeout_ms() { return connection_timeout_ms; }
		public int getSo_timeout_ms() { return so_timeout_ms; }
		/**
		 * Boolean.TRUE.equals reads null as false without unboxing, so an absent value cannot
		 * throw here.
		 */
		public boolean isGame_shows_payment_failure_dialog() { return Boolean.TRUE.equals(game_shows_payment_failure_dialog); }
		public boolean is_set_game_shows_payment_failure_dialog() { return game_shows_payment_failure_dialog != null; }
		public boolean isShow_customer_support() { return Boolean.TRUE.equals(show_customer_support); }
		public boolean is_set_show_customer_support() { return show_customer_support != null; }
		public String getWechat_mqtt_broker() { return wechat_mqtt_broker; }
		public boolean isIgnore_anti_addiction_system() { return ignore_anti_addiction_system; }
		public boolean isIgnore_time_limits() { return ignore_time_limits; }
		public BillingPoint[] getBilling_points() { return billing_points; }
	}

	public static class Crosspromotion {
		private String id;
		private int type;
		private int interval;
		/**
		 * The arrays and strings of a cross-promotion stay null when absent, unlike
		 * billing_points, which has a default.
		 */
		private String[] package_names;
		private Image[] images;
		private Button[] buttons;

		public String getId() { return id; }
		public int getType() { return type; }
		public int getInterval() { return interval; }
		public String[] getPackage_names() { return package_names; }
		public Image[] getImages() { return images; }
		public Button[] getButtons() { return buttons; }
	}

	public static class Image {
		private String id;
		private String url;
		private long update_date;
		private String in_app_image_name;

		public String getId() { return id; }
		public String getUrl() { return url; }
		public long getUpdate_date() { return update_date; }
		public String getIn_app_image_name() { return in_app_image_name; }
	}

	public static class Button {
		private String text;
		private int location;
		private int type;
		private String url;
		/**
		 * Kept as a Boolean with a Boolean getter, so callers see null when the key is absent and
		 * must check before unboxing.
		 */
		private Boolean is_tracked;

		public String getText() { return text; }
		public int getLocation() { return location; }
		public int getType() { return type; }
		public String getUrl() { return url; }
		public Boolean getIs_tracked() { return is_tracked; }
	}

	/** A server-side switch for one billing point; name carries the billing index. */
	public static class BillingPoint {
		/**
		 * Carries only the server's switch for one item. enabled reads false when the key is
		 * absent, which is the opposite of the billing-side default of true.
		 */
		private String name;
		private boolean enabled;
		private String type;

		public String getName() { return name; }
		public boolean isEnabled() { return enabled; }
		public String getType() { return type; }
	}
}
