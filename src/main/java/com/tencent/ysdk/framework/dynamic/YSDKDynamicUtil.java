/*
 * Routes calls into SDK code that runs either from a dynamically loaded plugin or from the shell's
 * bundled classes, and loads native libraries. invoke chooses the target class from
 * YSDKInitProvider.isLoadPlugin() and calls a method by name through PluginCall or Reflect. Any
 * failure leads to recovery steps, chosen by the method name, and a null result. Native loading
 * goes through loadSo, which calls System.loadLibrary; the patch loaders look for a lib<name>.so
 * file in a directory instead.
 */
package com.tencent.ysdk.framework.dynamic;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.dynamic.invoke.PluginCall;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.framework.dynamic.utils.Reflect;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class YSDKDynamicUtil {

	private static final String TAG = "YSDKDynamicUtil";

	private static final String CORE_API = "com.tencent.ysdk.core.framework.YSDKInnerApi";
	private static final String SHELL_API = "com.tencent.ysdk.shell.framework.YSDKInnerApi";
	private static final String INIT_METHOD = "init";
	private static final String REPORT_ERROR_METHOD = "reportStatError";

	/**
	 * Gathers the device ABIs in the platform's preference order, with duplicates removed by the
	 * LinkedHashSet; for example, SUPPORTED_ABIS {arm64-v8a, armeabi-v7a, armeabi} yields the same
	 * three in that order. Before API 21 only CPU_ABI is read.
	 */
	private static Set getLibDirABI() {
		Set supportedAbis = new LinkedHashSet();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			for (String str : Build.SUPPORTED_ABIS) {
				supportedAbis.addAll(mapABI(str));
			}
		} else {
			supportedAbis.addAll(mapABI(Build.CPU_ABI));
		}
		return supportedAbis;
	}

	/**
	 * Returns the called method's result, or null if the lookup or the call throws, so a null
	 * result cannot tell a failure apart from a method that returns null.
	 */
	public static Object invoke(String method, Object... args) {
		try {
			if (YSDKInitProvider.isLoadPlugin()) {
				return PluginCall.on(CORE_API).call(method, args).get();
			} else {
				return Reflect.on(SHELL_API).call(method, args).get();
			}
		} catch (Throwable e) {
			// Recovery depends on which method failed. A failed init discards the loaded plugin,
			// and a failed reportStatError triggers only crash handling, without reporting again
			// through reportStatError.
			switch (method) {
				case INIT_METHOD:
					//如果插件init方法加载失败，那么应删除该插件
					YSDKInitProvider.clearLoadedPlugin(YSDKInitProvider.getApplicationContext());
					break;
				case REPORT_ERROR_METHOD:
					YSDKInitProvider.dealWithLaunchCrash();
					break;
				default:
					// 出现了错误 直接上传上去
					YSDKInitProvider.dealWithLaunchCrash();
					DynamicInnerApi.reportStatError(null, e);
					break;
			}

			return null;
		}
	}

	/**
	 * Any Throwable from System.loadLibrary, such as a library that cannot be found, is logged and
	 * swallowed, so the caller gets no sign that loading failed.
	 */
	private static void loadDefaultSo(String libName) {
		Logger.d(TAG, "loadDefaultSo");
		try {
			System.loadLibrary(libName);
			Logger.d(TAG, "YSDKSo module is OK");
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.d(TAG, "YSDKSo module is bad");
		}
	}

	/**
	 * libName must be the bare name, because the lib prefix and the .so suffix are added here;
	 * "foo" is looked up as libfoo.so directly under dir. Only an existing, non-empty file is
	 * loaded, and true is returned only after System.load completes.
	 */
	private static boolean loadPatchLib(File dir, String libName) {
		if (dir == null || TextUtils.isEmpty(libName)) {
			Logger.d(TAG, "illegal parameter!");
			return false;
		}

		if (libName.endsWith(".so")) {
			Logger.d(TAG, "illegal libName!");
			return false;
		}

		Set libDirABI = getLibDirABI();
		String patchLibName = "lib" + libName + ".so";
		File targetLib = null;
		for (Iterator iterator = libDirABI.iterator();
			 iterator.hasNext(); ) {
			String abi = (String) iterator.next();
			File patchLib = new File(dir.getAbsolutePath() + "/" + patchLibName);
			if (patchLib.exists() && patchLib.length() > 0L) {
				targetLib = patchLib;
				break;
			}
		}

		if (targetLib != null) {
			Logger.d(TAG, "find matched lib file : " + targetLib.getAbsolutePath());
			try {
				System.load(targetLib.getAbsolutePath());
				Logger.d(TAG, "load patch lib success : " + libName);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Runs the same name checks, then takes the directory from the loaded plugin's PluginFileInfo
	 * lib path before delegating.
	 */
	private static boolean loadPatchLib(String libName) {
		if (TextUtils.isEmpty(libName)) {
			Logger.d(TAG, "illegal parameter!");
			return false;
		}

		if (libName.endsWith(".so")) {
			Logger.d(TAG, "illegal libName!");
			return false;
		}

		String libDir = PluginManager.getInstance().getLoadedPluginInfo().getPluginFileInfo().getLibPath();
		File libDirFile = new File(libDir);
		return loadPatchLib(libDirFile, libName);
	}

	/**
	 * Loads only from the system library path, through loadDefaultSo.
	 */
	public static void loadSo(String libName) {
		loadDefaultSo(libName);
	}

	/**
	 * The arm cases fall through, so a newer arm ABI also lists the older ones after it:
	 * "armeabi-v7a-hard" gives {armeabi-v7a, armeabi}, because the set drops the repeated add. An
	 * ABI not listed here yields an empty set.
	 */
	private static Set mapABI(String abi) {
		Set mappedAbis = new LinkedHashSet();
		switch (abi) {
			case "armeabi-v7a-hard":
				mappedAbis.add("armeabi-v7a");
			case "armeabi-v7a":
				mappedAbis.add("armeabi-v7a");
			case "armeabi":
				mappedAbis.add("armeabi");
				break;
			case "arm64-v8a":
				mappedAbis.add("arm64-v8a");
				break;
			case "mips64":
				mappedAbis.add("mips64");
				break;
			case "mips":
				mappedAbis.add("mips");
				break;
			case "x86_64":
				mappedAbis.add("x86_64");
				break;
			case "x86":
				mappedAbis.add("x86");
				break;
		}
		return mappedAbis;
	}
}
