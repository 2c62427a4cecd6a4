/*
 * Records one plugin package: its maximum and minimum host versions, version code, file path, MD5,
 * download URL, preload flag, and lib and dex directories. Instances come from
 * PluginFileInfoBuilder, or are filled in place from SharedPreferences by readFromSp. writeToSp
 * stores an instance as one semicolon-separated string under the PACKAGE_NAME key, and both
 * methods depend on the same fixed field order.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ysdk.libware.file.Logger;

import java.io.Serializable;

public class PluginFileInfo implements Serializable {

	public static final String PLUGIN_NAME = "ysdkcore-debug";
	public static final String PACKAGE_NAME = "com.tencent.ysdkcore";

	private int mMaxHostVersion;
	private int mMinHostVersion;
	private int mVersionCode;
	private String mFilePath;
	private String mFileMd5;
	private String mDownloadUrl;

	private String mDexPath;

	private String mLibPath;

	private boolean mHasPreload = false;

	public PluginFileInfo() {

	}

	/**
	 * The lib and dex directories come from the version code, not from the builder, so two infos
	 * with the same version code share them.
	 */
	PluginFileInfo(PluginFileInfoBuilder builder) {
		this.mMaxHostVersion = builder.getmMaxHostVersion();
		this.mMinHostVersion = builder.getmMinHostVersion();
		this.mVersionCode = builder.getVersionCode();
		this.mFileMd5 = builder.getFileMd5();
		this.mFilePath = builder.getFilePath();
		this.mLibPath = PluginManager.makePluginDir(mVersionCode, "lib");
		this.mDexPath = PluginManager.makePluginDir(mVersionCode, "dex");
		this.mDownloadUrl = builder.getDownloadUrl();
		this.mHasPreload = builder.isHasPreload();
	}

	public String getDexPath() {
		return mDexPath;
	}

	public String getFileMd5() {
		return mFileMd5;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public String getLibPath() {
		return mLibPath;
	}

	public int getMaxHostVersion() {
		return mMaxHostVersion;
	}

	public int getMinHostVersion() {
		return mMinHostVersion;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public boolean isHasPreload() {
		return mHasPreload;
	}

	/**
	 * Fills this instance in place and returns it, or returns null when sp is null, the key is
	 * absent or the stored value is empty. Fields are read by position, so
	 * "5;1;3;/a.apk;m;u;true;/l;/d" gives max 5, min 1 and version 3. A field containing a
	 * semicolon shifts every later field. Fewer than nine parts, or a version that is not a
	 * number, throws instead of returning null; because split drops trailing empty strings, an
	 * empty dex path also produces fewer than nine parts.
	 */
	public PluginFileInfo readFromSp(SharedPreferences sp) {
		if (sp == null) {
			Logger.d("YSDK_PLUGIN", "readFromSp sp null");
			return null;
		}

		if (!sp.contains(PACKAGE_NAME)) {
			return null;
		}
		String fileInfoStr = sp.getString(PACKAGE_NAME, "");
		if (!TextUtils.isEmpty(fileInfoStr)) {
			String[] fileInfoStrArr = fileInfoStr.split(";");
			this.mMaxHostVersion = Integer.parseInt(fileInfoStrArr[0]);
			this.mMinHostVersion = Integer.parseInt(fileInfoStrArr[1]);
			this.mVersionCode = Integer.parseInt(fileInfoStrArr[2]);
			this.mFilePath = fileInfoStrArr[3];
			this.mFileMd5 = fileInfoStrArr[4];
			this.mDownloadUrl = fileInfoStrArr[5];
			this.mHasPreload = Boolean.parseBoolean(fileInfoStrArr[6]);
			this.mLibPath = fileInfoStrArr[7];
			this.mDexPath = fileInfoStrArr[8];
			return this;
		} else {
			return null;
		}
	}

	public void setPreload(boolean hasPreload) {
		this.mHasPreload = hasPreload;
	}

	/**
	 * Leaves out the host versions and the lib and dex paths.
	 */
	@NonNull
	@Override
	public String toString() {
		return "PluginInfo{" +
				"pluginName='" + PLUGIN_NAME + '\'' +
				", packageName='" + PACKAGE_NAME + '\'' +
				", versionCode=" + mVersionCode +
				", filePath='" + mFilePath + '\'' +
				", fileMd5='" + mFileMd5 + '\'' +
				", downloadUrl='" + mDownloadUrl + '\'' +
				", hasPreload=" + mHasPreload +
				'}';
	}

	/**
	 * Null fields are written as the text null and read back as that string. commit() writes
	 * synchronously, so the value is stored by the time this method returns.
	 */
	public void writeToSp(SharedPreferences sp) {

		StringBuilder sb = new StringBuilder();
		sb.append(this.mMaxHostVersion)
				.append(";")
				.append(mMinHostVersion)
				.append(";")
				.append(mVersionCode)
				.append(";")
				.append(mFilePath)
				.append(";")
				.append(mFileMd5)
				.append(";")
				.append(mDownloadUrl)
				.append(";")
				.append(mHasPreload)
				.append(";")
				.append(mLibPath)
				.append(";")
				.append(mDexPath);
		sp.edit().putString(PACKAGE_NAME, sb.toString()).commit();
	}
}
