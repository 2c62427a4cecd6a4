/*
 * Holds one server location's URLs, localised texts and HNI-to-operator map, and picks the
 * device's operator by looking up the SIM's HNI in that map, falling back to a per-location
 * default.
 */
package com.talrator.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;

/**
 * A server location: its event and words base URLs, its texts, and the operators of its SIM
 * HNIs (MCC+MNC).
 */
public class TargetLocation {
	private String name;
	private String baseUrl;
	private String wordsUrl;
	/**
	 * Keys are HNI strings in the form TelephonyManager.getSimOperator returns them; when the map
	 * is null, solveOperator always returns defaultOperator.
	 */
	private HashMap<String, Consts.Operators> hnis;
	private Consts.Operators defaultOperator;
	private HashMap<String, String> texts;

	public TargetLocation(String name, String baseUrl, String wordsUrl, HashMap<String, Consts.Operators> hnis,
			Consts.Operators defaultOperator, HashMap<String, String> texts) {
		this.name = name;
		this.baseUrl = baseUrl;
		this.wordsUrl = wordsUrl;
		this.hnis = hnis;
		this.defaultOperator = defaultOperator;
		this.texts = texts;
	}

	/** The operator of the SIM's HNI, or the location's default when the SIM is unknown here. */
	public Consts.Operators solveOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service gives a null HNI, which skips the map lookup and leads to
		// the default.
		String hni = tm == null ? null : tm.getSimOperator();
		Log.i("MySDK_Common", "Location " + name + ", SIM HNI is " + hni);
		// The key must be present, not just map to a value: a present key returns whatever it maps
		// to, an absent one returns defaultOperator.
		if (hnis != null && hni != null && hnis.containsKey(hni)) {
			return hnis.get(hni);
		}
		return defaultOperator;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getWordsUrl() {
		return wordsUrl;
	}

	public HashMap<String, String> getTexts() {
		return texts;
	}
}
