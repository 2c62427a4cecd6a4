package com.talrator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.talrator.billing.MyBilling;
import com.talrator.common.Settings;
import com.talrator.common.StartUp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.PublisherServer;

/** Starts the SDK as the game does (MyBilling.onCreate) against the publisher's server stand-in. */
public final class SdkTestSupport {

    private static final Path STORAGE = Paths.get("target", "sdk-test-storage").toAbsolutePath();

    private SdkTestSupport() {
    }

    /** The game's activity, after the settings reply and the SDK's init. */
    public static Activity startGame() throws Exception {
        return startGame("");
    }

    /** As startGame(), with more key=value; settings in the manifest's SDK settings. */
    public static Activity startGame(String manifestSettings) throws Exception {
        PublisherServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("com_talrator_mysdk_settings", metaData.getString("com_talrator_mysdk_settings") + manifestSettings);
        // Settings keeps its first instance for the process: start each test's SDK afresh, as MySDKApplication does.
        Settings.Instance = null;
        // The file provider keeps the roots that it read first, and the app's own folders are new
        // for each test: it reads them afresh, as in a new process.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // As on a device, the public folders (Download, Pictures) sit on the external storage, one
        // for the process.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        new Settings(app);
        Settings.Instance.setAndroidID(app);
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        // As the launcher does, the settings are read before the game's SDK init.
        new StartUp().getSettings(activity);
        waitFor(() -> Settings.Instance.isJsonRead());
        MyBilling.onCreate(activity);
        return activity;
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
