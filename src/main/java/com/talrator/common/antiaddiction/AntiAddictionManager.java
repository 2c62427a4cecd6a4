/*
 * Keeps one process-wide anti-addiction state: whether the rules are on and who is logged in. From
 * the user's age it derives the per-purchase and monthly caps. Each registered purchase adds its
 * fen to a counter in shared preferences. That counter's key holds the login provider and the year
 * and month in China time, so the remaining balance starts over when the month changes.
 * setUserData must be called after login for age limits to apply, and disable turns every limit
 * off.
 */
package com.talrator.common.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.antiaddiction.api.Event;
import com.talrator.common.antiaddiction.api.IapEventData;
import com.talrator.core.R;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The purchase rules for minors: no purchases for guests (no user logged in) or under 8; under 16
 * at most 50 yuan a purchase and 200 a month; under 18 at most 100 and 400. Limits are in yuan;
 * purchases are registered in fen and the month's spending is kept in the game's preferences.
 * The server can disable the rules (ignore_anti_addiction_system).
 */
public class AntiAddictionManager {
	/**
	 * Held in an AtomicReference so all callers share one instance that can be replaced as a
	 * whole.
	 */
	public static final AtomicReference<AntiAddictionManager> INSTANCE =
			new AtomicReference<AntiAddictionManager>(new AntiAddictionManager());

	/**
	 * Once disable clears it, it stays false for this instance; nothing here sets it back.
	 */
	private boolean enabled = true;
	private UserData userData;

	public void disable() {
		Log.i("MySDK_AA", "Anti-addiction system disabled by server settings.");
		enabled = false;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	public boolean isGuestMode() {
		return enabled && userData == null;
	}

	public int getUserAge() {
		// With the rules off or no user, age reads as 18, which makes both limit methods return
		// Double.MAX_VALUE; guests are refused through isGuestMode instead.
		return !enabled || userData == null ? 18 : userData.getAge();
	}

	public double getUserMaxSinglePaymentAmount() {
		if (!enabled || getUserAge() >= 18) return Double.MAX_VALUE;
		// Under 16 gets 50 yuan, 16 and 17 get 100; e.g. age 16 gives 100.
		return getUserAge() < 16 ? 50 : 100;
	}

	private double getMonthlyLimit() {
		if (!enabled || getUserAge() >= 18) return Double.MAX_VALUE;
		return getUserAge() < 16 ? 200 : 400;
	}

	/** What the user may still spend this month, in yuan. */
	public double getRemainingBalance() {
		double limit = getMonthlyLimit();
		// Double.MAX_VALUE passes through unchanged so spending is never subtracted from
		// "unlimited"; e.g. a 15-year-old who spent 12000 fen this month has 200 - 120 = 80 yuan
		// left, and the result goes negative once spending passes the limit.
		return limit == Double.MAX_VALUE ? limit : limit - getSpentFen() / 100.0;
	}

	public void registerPurchase(int amountFen, String iapName, String iapId, String desc) {
		Event<IapEventData> event = new Event<IapEventData>(Event.EventType.IAP,
				Settings.Instance.getCurrentServerTimeInMilliseconds(), new IapEventData(amountFen, iapName, iapId, desc));
		Log.i("MySDK_AA", "Purchase registered: " + event);
		// Adds amountFen to the current month's total; commit writes synchronously before
		// returning.
		getPrefs().edit().putLong(getMonthKey(), getSpentFen() + amountFen).commit();
	}

	public DialogData getDialogData(DialogDataId id) {
		Activity activity = Settings.Instance.getGameMainActivity();
		// Without a running game activity no strings can be resolved, so callers get null.
		if (activity == null) return null;
		switch (id) {
		case GUEST_STORE_ENTER_PROMPT:
			return dialog(activity, R.string.my_aa_dialog_title, R.string.my_aa_dialog_msg_after_login_guest, R.string.my_aa_btn_confirm);
		case STORE_ENTER_PROMPT:
			return dialog(activity, R.string.my_aa_dialog_msg_underage_not_allowed_title,
					R.string.my_aa_dialog_msg_underage_not_allowed_body, R.string.my_aa_dislog_msg_underage_not_allowed_button);
		// Both limit-exceeded prompts land here; only the body text changes, by whether the user
		// is under 16.
		default:
			return dialog(activity, R.string.my_aa_dialog_title, getUserAge() < 16 ? R.string.my_aa_dialog_msg_after_login_under_16
					: R.string.my_aa_dialog_msg_after_login_under_18, R.string.my_aa_btn_confirm);
		}
	}

	private DialogData dialog(Activity activity, int title, int body, int button) {
		return new DialogData(activity.getString(title), activity.getString(body), activity.getString(button));
	}

	private long getSpentFen() {
		return getPrefs().getLong(getMonthKey(), 0);
	}

	private SharedPreferences getPrefs() {
		// One preferences file per app ID; users are told apart only by the provider part of the
		// key.
		return Settings.Instance.getGameMainActivity().getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);
	}

	private String getMonthKey() {
		Calendar c = Settings.Instance.getCurrentChinaCalendar();
		// E.g. provider wx in March of year Y gives aa_spent_fen_wx_Y_2, since Calendar.MONTH
		// counts from 0; with no user nothing goes between the first two underscores.
		return "aa_spent_fen_" + (userData == null ? "" : userData.getProvider()) + "_" + c.get(Calendar.YEAR) + "_" + c.get(Calendar.MONTH);
	}
}
