/*
 * Stateless static helpers: a bounds-checked lookup into a province name table, date formatting
 * with a pattern the caller gives, and a share intent that sends text with or without an attached
 * picture.
 */
package com.talrator.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers of the SDK: sharing, dates and province names.
 */
public class utils {
	/** Province names by index; 0 is "unknown", 1-31 the mainland provinces. */
	private static final String[] PROVINCES = {"\u4e0d\u8be6", "\u5317\u4eac", "\u5929\u6d25", "\u6cb3\u5317",
			"\u5c71\u897f", "\u5185\u8499\u53e4", "\u8fbd\u5b81", "\u5409\u6797", "\u9ed1\u9f99\u6c5f", "\u4e0a\u6d77",
			"\u6c5f\u82cf", "\u6d59\u6c5f", "\u5b89\u5fbd", "\u798f\u5efa", "\u6c5f\u897f", "\u5c71\u4e1c", "\u6cb3\u5357",
			"\u6e56\u5317", "\u6e56\u5357", "\u5e7f\u4e1c", "\u5e7f\u897f", "\u6d77\u5357", "\u91cd\u5e86", "\u56db\u5ddd",
			"\u8d35\u5dde", "\u4e91\u5357", "\u897f\u85cf", "\u9655\u897f", "\u7518\u8083", "\u9752\u6d77", "\u5b81\u590f",
			"\u65b0\u7586"};

	public static String getProvinceNameByIdx(int idx) {
		// Any index outside 1 to length - 1, including 0 and negatives, returns entry 0; e.g. idx
		// 5 returns entry 5, idx 40 returns entry 0.
		return idx > 0 && idx < PROVINCES.length ? PROVINCES[idx] : PROVINCES[0];
	}

	public static String getDate(long millis, String format) {
		// Builds a new formatter on each call, with the default locale and time zone; an invalid
		// pattern throws IllegalArgumentException.
		return new SimpleDateFormat(format).format(new Date(millis));
	}

	/** Shares a picture file and a text through the system's share chooser. */
	public static void SharePictureAndText(Context context, String picturePath, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// With no picture path the intent carries the text alone.
		if (picturePath != null && !picturePath.isEmpty()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picturePath)));
		} else {
			intent.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(intent, null);
		// NEW_TASK lets a context that is not an activity start the chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
