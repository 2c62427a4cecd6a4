/*
 * Loads the native game library when the class is first initialised and exposes its entry points
 * as static Java methods. Most wrappers take the shared sSyncObj monitor before calling into
 * native code, so calls arriving from different threads reach the library one at a time. A few
 * calls skip the lock: GLESVersion, InitDeviceProperties, the input events and the quit and
 * restart queries. Other classes can hold the same monitor through GetSyncObj to group several
 * native calls. Because the library is loaded in required mode, a missing library makes class
 * initialisation fail rather than leaving the native methods unbound.
 */
package com.taltatia.mortar;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class NativeGameLib {
	/**
	 * Monitor shared by the wrappers and by callers of GetSyncObj. It is created in the static
	 * initialiser only after the library loads, so it is non-null once the class has finished
	 * initialising.
	 */
	private static Object sSyncObj;

	/*
	 * Try to load a library
	 * @param Libname The name of the library
	 * @param Optional Don't report an error if loading failed
	 * @return True if the library could be loaded
	 */
	public static boolean TryLoadLibrary(String Libname, boolean Optional) {
		// Stays true unless the optional branch catches a load failure; the required branch either
		// succeeds or throws.
		boolean Ret = true;
		// The log builds the file name by hand, matching how Android maps a bare name such as
		// mortargame to libmortargame.so.
		Log.i("JNI", "Trying to load lib" + Libname + ".so");
		if (Optional) {
			try {
				// Only UnsatisfiedLinkError is caught here; any other error, such as a
				// SecurityException, still propagates to the caller.
				System.loadLibrary(Libname);
				Log.i("JNI", "Successfully loaded lib" + Libname + ".so");
			} catch (UnsatisfiedLinkError ule) {
				Log.e("JNI", "WARNING: Could not load lib" + Libname + ".so");
				Log.e("JNI", "Reason: " + ule.getMessage());
				Ret = false;
			}
		} else {
			// There is no catch in this branch, so an UnsatisfiedLinkError goes straight to the
			// caller and this path never returns false.
			System.loadLibrary(Libname);
			Log.i("JNI", "Successfully loaded lib" + Libname + ".so");
		}
		return Ret;
	}

	/**
	 * Defaults to required mode, so a failed load throws instead of returning false.
	 */
	public static boolean TryLoadLibrary(String Libname) {
		return TryLoadLibrary(Libname, false);
	}
	
	public static boolean TryLoadGameLibrary() {
		boolean Result = TryLoadLibrary("mortargame");
		// In required mode the call only returns normally when loading succeeded, so the value
		// logged here is always true.
		Log.v("taltatia.Mortar", "Loading native lib, result: " + Result);
		return Result;
	}

	static {
		// Runs once, on first use of the class. If loading fails, the error escapes the
		// initialiser and sSyncObj is never assigned. The class is then marked erroneous, and
		// later uses fail with NoClassDefFoundError.
		TryLoadGameLibrary();
		sSyncObj = new Object();
	}

	/**
	 * Lets other classes lock the same monitor, for example around a sequence of native calls that
	 * must not interleave with the synchronized wrappers here.
	 */
	public static Object GetSyncObj() {
		return sSyncObj;
	}
	
	public static void SystemInit(int orientation, int baseOrientation, String ExternalStoragePath) {
		synchronized (sSyncObj) {
			native_SystemInit(orientation, baseOrientation, ExternalStoragePath);
        }
	}

	public static void GameInit() {
		synchronized(sSyncObj) {
            native_GameInit();
        }
	}

    public static void SetStartupTexture(int[] pixels, int width, int height, boolean noScale) {
        synchronized(sSyncObj) {
            native_SetStartupTexture(pixels, width, height, noScale);
        }
    }
    
    public static int GLESVersion() {
        return native_GLESVersion();
    }

	/**
	 * The lock is held for the whole native step, and the boolean is returned from inside the
	 * block. The monitor is released both on return and on an exception.
	 */
	public static boolean step() {
		synchronized(sSyncObj) {
            return native_step();
        }
	}

	public static void InitFileManager(String MainPackPath, String SaveBlobPath, String CachePath, String ExternalStoragePath, boolean CreateSaveDir) {
		synchronized(sSyncObj) {
            native_InitFileManager(MainPackPath, SaveBlobPath, CachePath, ExternalStoragePath, CreateSaveDir);
        }
	}
	
	public static void InitDeviceProperties() {
		native_InitDeviceProperties();
	}
	
	public static void LaunchedFromUrl (String url) {
        synchronized(sSyncObj) {
            native_LaunchedFromUrl(url);
        }
	}

	public static boolean InitOpenSLSoundManager(AssetManager am) {
		synchronized(sSyncObj) {
            return native_InitOpenSLSoundManager(am);
        }
	}

	public static boolean SupportsOpenSL() {
		// Returns false only when Build.MANUFACTURER matches the one listed manufacturer name,
		// ignoring case. Any other manufacturer value gives true.
		return Build.MANUFACTURER.compareToIgnoreCase("LENOVO") != 0;
	}
	
	public static void InitJavaSoundManager() {
		synchronized(sSyncObj) {
            native_InitJavaSoundManager();
        }
	}
	
	/**
	 * Input events go to native code without taking sSyncObj, so they do not wait while another
	 * thread holds the lock, for example during step.
	 */
	public static void touchEvent(int ActionID, long ActionTime_ms, int PointerID, float X, float Y, float Pressure, float Size) {
		native_touchEvent(ActionID, ActionTime_ms, PointerID, X, Y, Pressure, Size);
	}
	
	public static void keyEvent(int eventKeyCode, boolean keyUpOrDown, boolean keyEventCanceled, int controllerId) {
		native_keyEvent(eventKeyCode, keyUpOrDown, keyEventCanceled, controllerId);
	}
		
    public static void motionEvent(int actionID, int controllerId, float leftAnalogX, float leftAnalogY) {
        native_motionEvent(actionID, controllerId, leftAnalogX, leftAnalogY);
    }
	
    public static void onGameControllerAttach(int deviceId, String controllerName) {
        synchronized(sSyncObj) {
            native_onGameControllerAttach(deviceId, controllerName);
        }
    }
    
    public static void onGameControllerDetach(int deviceId) {
    	synchronized(sSyncObj) {
            native_onGameControllerDetach(deviceId);
        }
    }
	
	public static void onPause() {
		synchronized(sSyncObj) {
            native_onPause();
        }
	}

	/**
	 * Takes the same pixel array, width, height and noScale arguments as SetStartupTexture.
	 */
	public static void onResume(int[] pixels, int width, int height, boolean noScale) {
		synchronized(sSyncObj) {
            native_onResume(pixels, width, height, noScale);
        }
	}

    public static boolean onResumeStep() {
        synchronized(sSyncObj) {
            return native_onResumeStep();
        }
    }

    public static void onFocusRetrieved() {
        synchronized(sSyncObj) {
            native_onFocusRetrieved();
        }
    }

    public static void onFocusLost() {
        synchronized(sSyncObj) {
            native_onFocusLost();
        }
    }

	public static void pauseAudioSL() {
		synchronized(sSyncObj) {
            native_pauseAudioSL();
        }
	}

	public static void resumeAudioSL() {
		synchronized(sSyncObj) {
            native_resumeAudioSL();
        }
	}
	
	public static void saveOnExit() {
		synchronized(sSyncObj) {
            native_saveOnExit();
        }
	}

	/**
	 * The text and both index ranges are passed as given; no range check is done on the Java side.
	 */
	public static void keyboardUpdateText(String text, int selStart, int selEnd, int compStart, int compEnd) {
		synchronized(sSyncObj) {
            native_keyboardUpdateText(text, selStart, selEnd, compStart, compEnd);
        }
	}
	
	public static boolean keyboardProcessDone() {
		synchronized(sSyncObj) {
            return native_keyboardProcessDone();
        }
	}
	
	public static void keyboardProcessCancelled() {
		synchronized(sSyncObj) {
            native_keyboardProcessCancelled();
        }
	}
	
	public static void locationCallback(double latitude, double longitude) {
        synchronized(sSyncObj) {
            native_locationCallback(latitude, longitude);
        }
	}
	
	public static void userRewardPointsCallback(int totalPoints) {
        synchronized(sSyncObj) {
            native_userRewardPointsCallback(totalPoints);
        }
	}
	
	public static void userRewardSubmittedCallback(int value) {
        synchronized(sSyncObj) {
            native_userRewardSubmittedCallback(value);
        }
	}
	
	/**
	 * Each settings call takes the lock separately. Reading the value, control and description of
	 * one setting is therefore not atomic unless the caller holds GetSyncObj around all three
	 * calls.
	 */
	public static int getSettingValue(String setting_name) {
        synchronized(sSyncObj) {
            return native_getSettingValue(setting_name);
        }
	}
	
	public static int getSettingControl(String setting_name) {
        synchronized(sSyncObj) {
            return native_getSettingControl(setting_name);
        }
	}
	
	public static String getSettingDescription(String setting_name) {
        synchronized(sSyncObj) {
            return native_getSettingDescription(setting_name);
        }
	}
	
	public static boolean setSettingValue(String setting_name, int new_val) {
        synchronized(sSyncObj) {
            return native_setSettingValue(setting_name, new_val);
        }
	}
	
	public static void SetAppLicensed(boolean IsLicensed) {
        synchronized(sSyncObj) {
            native_SetAppLicensed(IsLicensed);
        }
	}

	public static boolean GetIsAppLicensed() {
        synchronized(sSyncObj) {
             return native_GetIsAppLicensed();
        }
	}

	/**
	 * Both the quit and restart queries call native code without taking sSyncObj, unlike
	 * confirmQuitRequest.
	 */
	public static boolean gameRequestedQuit() {
		return native_gameRequestedQuit();
	}

	public static boolean gameRequestedRestart() {
		return native_gameRequestedRestart();
	}
	
	public static void confirmQuitRequest(boolean ok) {
        synchronized(sSyncObj) {
            native_confirmQuitRequest(ok);
        }
	}
	
	public static void PushRegisterSuccess(String string) {
		synchronized(sSyncObj) {
			native_PushRegisterSuccess(string);
		}
	}

    public static void StoragePermissionResult(boolean hasStoragePermissions) {
        synchronized(sSyncObj) {
            native_StoragePermissionResult(hasStoragePermissions);
        }
    }

	public static void PushReceived(Bundle data, boolean notification) {
		synchronized(sSyncObj) {
			native_PushReceived(notification);
		}
	}
	  
	/**
	 * The only native method here that is public and has no wrapper or lock, so callers invoke it
	 * directly.
	 */
	public static native void native_threadEntry(int threadId);
	
	/**
	 * These declarations must stay in step with the native library's bindings. A name or signature
	 * mismatch surfaces as UnsatisfiedLinkError when the method is first called.
	 */
	private static native void native_SystemInit(int orientation, int baseOrientation, String ExternalStoragePath);
	private static native void native_InitDeviceProperties();
	private static native void native_GameInit();
    private static native int  native_GLESVersion();
	private static native boolean native_step();
	private static native void native_InitFileManager(String MainPackPath, String SaveBlobPath, String CachePath, String ExternalStoragePath, boolean CreateSaveDir);
	private static native void native_InitJavaSoundManager();
	private static native boolean native_InitOpenSLSoundManager(AssetManager am);
	
	private static native void native_touchEvent(int ActionID, long ActionTime_ms, int PointerID, float X, float Y, float Pressure, float Size);
	private static native void native_keyEvent(int eventKeyCode, boolean keyUpOrDown, boolean keyEventCanceled, int controllerId);
    private static native void native_motionEvent(int actionId, int controllerId, float leftAnalogX, float leftAnalogY);

    private static native void native_onGameControllerAttach(int deviceId, String controllerName);
    private static native void native_onGameControllerDetach(int deviceId);
    
	private static native void native_onPause();
	private static native void native_onResume(int[] pixels, int width, int height, boolean noScale);
    private static native boolean native_onResumeStep();
    private static native void native_onFocusRetrieved();
	private static native void native_onFocusLost();
    
	private static native void native_pauseAudioSL();
	private static native void native_resumeAudioSL();
	
	private static native void native_saveOnExit();

	private static native void native_keyboardUpdateText(String text, int selStart, int selEnd, int compStart, int compEnd);
	private static native boolean native_keyboardProcessDone();
	private static native void native_keyboardProcessCancelled();
	
	private static native void native_LaunchedFromUrl(String urlString);
	private static native void native_locationCallback(double latitude, double longitude);

	private static native void native_userRewardPointsCallback(int totalPoints);
	private static native void native_userRewardSubmittedCallback(int value);

	private static native int native_getSettingValue(String setting_name);
	private static native int native_getSettingControl(String setting_name);
	private static native String native_getSettingDescription(String setting_name);
	private static native boolean native_setSettingValue(String setting_name, int new_val);
	
	private static native void native_SetAppLicensed(boolean IsLicensed);
	private static native boolean native_GetIsAppLicensed();
	
	private static native boolean native_gameRequestedQuit();
	private static native boolean native_gameRequestedRestart();
	private static native void native_confirmQuitRequest(boolean ok);
	
	private static native void native_PushRegisterSuccess(String string);
    private static native void native_StoragePermissionResult(boolean hasStoragePermissions);
	private static native void native_PushReceived(boolean notification);

    private static native void native_SetStartupTexture(int[] pixels, int width, int height, boolean noScale);
}
