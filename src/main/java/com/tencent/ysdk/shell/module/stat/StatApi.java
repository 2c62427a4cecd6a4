/*
 * Forwards statistics calls to the StatInterface implementation that ModuleManager registers under
 * the name "stat", returning false, an empty string or nothing when that module isn't available.
 * The singleton caches the implementation once it is found. The static helpers read the QImei, the
 * build serial and whether YYB is installed directly, without the module.
 */
package com.tencent.ysdk.shell.module.stat;

import android.os.Build;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.apk.YYBUtils;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.Map;

@YSDKSupportVersion("1.0.0")
public class StatApi {

	/**
	 * volatile makes a fully constructed instance visible to threads that skip the synchronized
	 * block in getInstance.
	 */
	private static volatile StatApi instance;
	private StatInterface statInterfaceImp;

	private StatApi() {
	}

	/**
	 * The null check is repeated inside the lock so that two threads racing past the first check
	 * create only one instance.
	 */
	public static StatApi getInstance() {
		if (null == instance) {
			synchronized (StatApi.class) {
				if (null == instance) {
					instance = new StatApi();
				}
			}
		}
		return instance;
	}

	public boolean reportEvent(String eventCode, boolean isSamplingEvent, long costTime, long sourceSize,
			Map<String, String> params, Map<String, String> extraParams, boolean isNeedEncode) {
		StatInterface statInner = getOrLoadStatInnerInterface();
		if (null != statInner) {
			return statInner.reportEvent(eventCode, isSamplingEvent, costTime, sourceSize, params, extraParams, isNeedEncode);
		}
		return false;
	}

	public void reportEvent(String event, Map<String, String> params, boolean isRealTime) {
		StatInterface statInner = getOrLoadStatInnerInterface();
		if (null != statInner) {
			statInner.reportEvent(event, params, isRealTime);
		}
	}

	public String getIMEI() {
		StatInterface statInner = getOrLoadStatInnerInterface();
		String imei = "";
		if (null != statInner) {
			imei = statInner.getIMEI();
		}
		// Whatever ckIsEmpty treats as empty, including a missing module, is returned as "".
		if (!YSDKTextUtils.ckIsEmpty(imei)) {
			return imei;
		}
		return "";
	}

	public static String getQImei() {
		String qImei = "";
		try {
			qImei = DeviceUtils.getQImei();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qImei;
	}

	public static String getSN() {
		String sN = "";
		try {
			sN = Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sN;
	}

	public static String getYYBInstallState() {
		try {
			// Returns "1" when YYBUtils finds an installed YYB and "0" otherwise; any throwable is
			// reported through StatHelper and also yields "0".
			if (YYBUtils.getInstalledYYBInfo() != null) {
				return String.valueOf(1);
			} else {
				return String.valueOf(0);
			}
		} catch (Throwable e) {
			StatHelper.reportStatError(null, e);
		}
		return String.valueOf(0);
	}

	/**
	 * The field is set only when the module is a StatInterface, so while the module is missing
	 * each call looks it up again.
	 */
	private StatInterface getOrLoadStatInnerInterface() {
		if (null != statInterfaceImp) {
			return statInterfaceImp;
		}

		ModuleManager moduleManager = ModuleManager.getInstance();
		if (null == moduleManager) {
			return null;
		}

		Module module = moduleManager.getModuleByName("stat");
		if (module instanceof StatInterface) {
			statInterfaceImp = (StatInterface) module;
		}
		return statInterfaceImp;
	}

	public void switchBeaconStrategy(boolean isOn) {
		StatInterface statInner = getOrLoadStatInnerInterface();
		if (null != statInner) {
			statInner.switchBeaconStrategy(isOn);
		}
	}
}
