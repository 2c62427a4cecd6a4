/*
 * Maps each login platform to a numeric id and two string forms, platformStr and pfStr, which the
 * constructor fixes once per constant. getEnum(int) turns an id back into a constant, and
 * getEnum(String) does the same for a pf string; both fall back to None for anything they do not
 * match. Callers read the three forms through val(), platformStr() and pfStr().
 */
package com.tencent.ysdk.framework.common;

import android.text.TextUtils;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.Logger;

public enum ePlatform {
	/**
	 * The number given to each constant is its id, and the constructor chooses the strings by that
	 * id, so each number must equal the matching PLATFORM_ID_ constant.
	 */
	None(0),
	QQ(1),
	WX(2),
	QZone(3),
	MyApp(4),
	QQBrowser(5),
	Game3366(6),
	@YSDKSupportVersion("1.2.3")
	Guest(7),
	@YSDKSupportVersion("1.3.3")
	FreeLogin(8);

	
	public static final int PLATFORM_ID_NONE = 0;
	
	public static final int PLATFORM_ID_QQ = 1;
	
	public static final int PLATFORM_ID_WX = 2;
	
	public static final int PLATFORM_ID_QZONE = 3;
	
	public static final int PLATFORM_ID_MYAPP = 4;
	
	public static final int PLATFORM_ID_QQBROWER = 5;
	
	public static final int PLATFORM_ID_3366 = 6;

	public static final int PLATFORM_ID_GUEST = 7;

	public static final int PLATFORM_ID_FREE_LOGIN = 8;



	/**
	 * These are the platformStr values. None takes desktop, and so does any id that the
	 * constructor does not match.
	 */
	public static final String PLATFORM_STR_NONE   = "desktop";
	public static final String PLATFORM_STR_QQ     = "qq";
	public static final String PLATFORM_STR_WX     = "wx";
	public static final String PLATFORM_STR_QZONE  = "qzone";
	public static final String PLATFORM_STR_QQHALL = "mobile";
	public static final String PLATFORM_STR_MYAPP  = "myapp";
	public static final String PLATFORM_STR_QQBROWSER = "qqbrowser";
	public static final String PLATFORM_STR_3366 = "3366";

	@YSDKSupportVersion("1.2.3")
	public static final String PLATFORM_STR_GUEST = "guest";
	@YSDKSupportVersion("1.3.3")
	public static final String PLATFORM_STR_FREE_LOGIN = "freelogin";


	/**
	 * These are the pfStr values, the forms that getEnum(String) recognises; for Guest and
	 * FreeLogin they equal the platformStr values.
	 */
	public static final  String PF_STR_NONE   = "desktop_m";
	public static final  String PF_STR_QQ     = "qq_m";
	public static final  String PF_STR_WX     = "wechat";
	public static final  String PF_STR_QZONE  = "qzone_m";
	public static final  String PF_STR_QQHALL = "mobile";
	public static final  String PF_STR_MYAPP  = "myapp_m";
	public static final  String PF_STR_QQBROWSER = "qqbrowser_m";
	public static final  String PF_STR_3366 = "3366_m";

	@YSDKSupportVersion("1.2.3")
	public static final String PF_STR_GUEST = "guest";
	@YSDKSupportVersion("1.3.3")
	public static final String PF_STR_FREE_LOGIN = "freelogin";

	private int value = 0;
	private String platformStr = "";
	private String pfStr = "";

	/**
	 * Unknown ids, including 0 and negative numbers, return None; for example, getEnum(7) gives
	 * Guest and getEnum(9) gives None.
	 */
	public static ePlatform getEnum(int value) {
		switch (value) {
		case 1:
			return QQ;
		case 2:
			return WX;
		case 3:
			return QZone;
		case 4:
			return MyApp;
		case 5:
			return QQBrowser;
		case 6:
			return Game3366;
		case 7:
			return Guest;
		case 8:
			return FreeLogin;
		default:
			break;
		}
		return None;
	}

	/**
	 * The comparison is case-sensitive and uses only pfStr values: "wechat" gives WX, but the
	 * platformStr form "wx" matches nothing, so it is logged as bad and None is returned. Null or
	 * empty input returns None without logging.
	 */
	public static ePlatform getEnum(String platformStr) {
		if(TextUtils.isEmpty(platformStr)) {
			return None;
		}
		
		if(platformStr.equals(PF_STR_QQ)) {
			return QQ;
		}
		
		if(platformStr.equals(PF_STR_WX)) {
			return WX;
		}
		
		if(platformStr.equals(PF_STR_MYAPP)) {
			return MyApp;
		}
		
		if(platformStr.equals(PF_STR_QZONE)) {
			return QZone;
		}
		if(platformStr.equals(PF_STR_QQBROWSER)) {
			return QQBrowser;
		}
		if(platformStr.equals(PF_STR_3366)){
			return Game3366;
		}
		if(platformStr.equals(PF_STR_GUEST)){
			return Guest;
		}
		if(platformStr.equals(PF_STR_FREE_LOGIN)){
			return FreeLogin;
		}
		Logger.w("Bad platformStr:" + platformStr);
		return None;
	}

	public int val() {
		return value;
	}
	
	public String platformStr() {
		return platformStr;
	}

	public String pfStr() {
		return pfStr;
	}
	
	/**
	 * The switch reads only static fields that are compile-time constants, which is the only kind
	 * an enum constructor may refer to; a non-constant static here would not compile. Ids without
	 * a case, such as 0, get the desktop strings.
	 */
	private ePlatform(int p) {
		value = p;
		switch (p) {
		case PLATFORM_ID_QQ:
			platformStr = PLATFORM_STR_QQ;
			pfStr = PF_STR_QQ;
			return;
		case PLATFORM_ID_WX:
			platformStr = PLATFORM_STR_WX;
			pfStr = PF_STR_WX;
			return;
		case PLATFORM_ID_MYAPP:
			platformStr = PLATFORM_STR_MYAPP;
			pfStr = PF_STR_MYAPP;
			return;
		case PLATFORM_ID_QZONE:
			platformStr = PLATFORM_STR_QZONE;
			pfStr = PF_STR_QZONE;
			return;
		case PLATFORM_ID_QQBROWER:
			platformStr = PLATFORM_STR_QQBROWSER;
			pfStr = PF_STR_QQBROWSER;
			return;
		case PLATFORM_ID_3366:
			platformStr = PLATFORM_STR_3366;
			pfStr = PF_STR_3366;
			return;
		case PLATFORM_ID_GUEST:
			platformStr = PLATFORM_STR_GUEST;
			pfStr = PF_STR_GUEST;
			return;
		case PLATFORM_ID_FREE_LOGIN:
			platformStr = PLATFORM_STR_FREE_LOGIN;
			pfStr = PF_STR_FREE_LOGIN;
			return;
		default:
			break;
		}
		platformStr = PLATFORM_STR_NONE;
		pfStr = PF_STR_NONE;
	}

}
