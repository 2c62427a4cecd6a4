/*
 * Checks the update offer against PublisherServer: each test edits "latest_version" in the
 * server's settings data and looks at the dialog shown when the game screen starts or when
 * MyBilling.exit runs. Accepting the update leads through UpdaterActivity to an install intent for
 * a downloaded apk, and declining a forced update ends the process with status 0. reset reloads
 * the server data after every test, since each test changes it.
 */
package com.talrator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.talrator.SdkTestSupport;
import com.talrator.billing.ITalraTorExitCallbackListener;
import com.talrator.billing.MyBilling;
import com.talrator.billing.TalraTorExitCallback;
import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.MortarGameLauncherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

import stubs.server.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

    /**
     * Ignores both exit outcomes; the tests only look at the dialog the exit flow shows.
     */
    private static final ITalraTorExitCallbackListener NO_EXIT = new ITalraTorExitCallbackListener() {
        @Override public void onConfirmExit() {}
        @Override public void onCancelExit() {}
    };

    @After
    public void reset() throws Exception {
        PublisherServer.reload();
    }

    /**
     * With "1.3.0" as the server's version, starts the game with the extra manifest settings, such
     * as ";force_update=true", calls exit and waits for the alert dialog it raises.
     */
    private AlertDialog updateDialogOnExit(String manifestSettings) throws Exception {
        PublisherServer.start();
        PublisherServer.data("settings").getAsJsonObject("settings").addProperty("latest_version", "1.3.0");
        Activity game = SdkTestSupport.startGame(manifestSettings);
        MyBilling.exit(game, new TalraTorExitCallback(NO_EXIT));
        SdkTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The launcher asks for the settings, the game screen follows: the dialog that it shows at its start. */
    private AlertDialog dialogAtGameStart(String latestVersion) throws Exception {
        PublisherServer.start();
        PublisherServer.data("settings").getAsJsonObject("settings").addProperty("latest_version", latestVersion);
        Settings.Instance = null;
        RuntimeEnvironment.getApplication().onCreate();
        Robolectric.buildActivity(MySplashScreen.class).setup();
        SdkTestSupport.waitFor(() -> Settings.Instance.isJsonRead());
        Activity launcher = Robolectric.buildActivity(MortarGameLauncherActivity.class).setup().get();
        Robolectric.buildActivity(MortarGameActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // A condition that already holds makes waitFor idle the main looper just once, so a dialog
        // posted at game start gets shown; null means no dialog.
        SdkTestSupport.waitFor(() -> true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * "1.10.0" sorts before "1.2.2" as text, yet the update is offered, so the expected title
     * shows versions are compared number by number; "1.2.2", the same version, gives no dialog.
     */
    @Test
    public void gameStartOffersTheServersVersionOnlyWhenItIsNewer() throws Exception {
        assertEquals("New Update Available", shadowOf(dialogAtGameStart("1.10.0")).getTitle().toString());
    }

    @Test
    public void gameStartOffersNoUpdateWhenTheServerHasTheSameVersion() throws Exception {
        assertNull(dialogAtGameStart("1.2.2"));
    }

    @Test
    public void acceptedUpdateIsDownloadedAndOfferedForInstall() throws Exception {
        AlertDialog dialog = updateDialogOnExit("");
        assertEquals("New Update Available", shadowOf(dialog).getTitle().toString());
        // Accepting makes the game activity start UpdaterActivity; building it from that intent
        // runs the download, which ends in an install intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity game = Settings.Instance.getGameMainActivity();
        SdkTestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        Activity updater = Robolectric.buildActivity(UpdaterActivity.class, started).setup().get();
        SdkTestSupport.waitFor(() -> shadowOf(updater).peekNextStartedActivity() != null);

        Intent install = shadowOf(updater).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The apk URI comes from the app's file provider, under "/cache/", and the server must
        // have logged a request for the downloaded file.
        assertEquals("com.taltatia.dantheman.cn.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(".apk"));
        assertTrue("kept in the app's own storage", install.getData().getPath().startsWith("/cache/"));
        assertFalse(PublisherServer.received("files/new_version.png").isEmpty());
    }

    @Test
    public void declinedForcedUpdateQuitsTheGame() throws Exception {
        AlertDialog dialog = updateDialogOnExit(";force_update=true");
        assertEquals("Update required.", shadowOf(dialog).getTitle().toString());
        // -1 stays there if System.exit is never called.
        int[] exitStatus = {-1};
        // System.exit is caught by a security manager that records the status and throws instead
        // of exiting; every other permission check passes, and the manager is removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
    }
}
