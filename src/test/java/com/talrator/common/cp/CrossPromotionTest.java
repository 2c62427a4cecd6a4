/*
 * Covers the cross promotion that comes with the settings reply: its dialog on exit, the press
 * tracking and APK download that follow, how often it shows again, and its format check. onWifi
 * reports a connected Wi-Fi network before every test. gameWithPromotion waits until the promotion
 * image has been stored before anything asks for the dialog. The callback records onOK, onCancel
 * and onError as strings in events, so a run of launches can be compared as one list. Server data
 * is reloaded after every test.
 */
package com.talrator.common.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrator.SdkTestSupport;
import com.talrator.billing.ITalraTorExitCallbackListener;
import com.talrator.billing.MyBilling;
import com.talrator.billing.TalraTorExitCallback;
import com.talrator.common.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {

    private final List<String> events = new ArrayList<>();

    /**
     * Entries read "ok", "cancel" or "error " followed by the code, in the order the callbacks
     * arrive.
     */
    private final ICrossPromotionDialogCallback callback = new ICrossPromotionDialogCallback() {
        @Override public void onCancel() { events.add("cancel"); }
        @Override public void onOK() { events.add("ok"); }
        @Override public void onError(int errorCode) { events.add("error " + errorCode); }
    };

    @Before
    public void onWifi() {
        // The active network is reported as connected and available, of type TYPE_WIFI, so every
        // outcome below is the one seen on such a network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void reset() throws Exception {
        PublisherServer.reload();
    }

    /** The game, once the settings reply has had the promotion's image downloaded. */
    private Activity gameWithPromotion() throws Exception {
        Activity game = SdkTestSupport.startGame();
        // The preferences file is named after the app ID, and the crosspromotion_image_1_time
        // entry marks image 1 as fetched. Waiting on it keeps the dialog from being requested
        // before its image exists.
        SdkTestSupport.waitFor(() -> game.getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), 0)
                .contains("crosspromotion_image_1_time"));
        return game;
    }

    /**
     * Searches depth first for the first Button whose text equals text, testing a view before its
     * children and children in index order. It returns null when nothing matches, so a caller that
     * dereferences the result needs the button to exist.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button b = button(((ViewGroup) view).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void promotionOnExitTracksThePressAndDownloadsThePromotedGame() throws Exception {
        Activity game = gameWithPromotion();
        MyBilling.exit(game, new TalraTorExitCallback(new ITalraTorExitCallbackListener() {
            @Override public void onConfirmExit() {}
            @Override public void onCancelExit() {}
        }));
        SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog promotion = ShadowDialog.getLatestDialog();
        // The buttons stand in the order of their locations: Play (1), then Later (2).
        Button play = button(promotion.getWindow().getDecorView(), "Play");
        ViewGroup row = (ViewGroup) play.getParent();
        assertEquals(0, row.indexOfChild(play));
        assertEquals(1, row.indexOfChild(button(row, "Later")));
        play.performClick();
        SdkTestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);

        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(DownloaderActivity.class.getName(), download.getComponent().getClassName());
        // The first buttonpress event must name crosspromo_id "1", the promotion from the settings
        // reply.
        assertTrue(PublisherServer.received("event/campaign/buttonpress").get(0).contains("\"crosspromo_id\":\"1\""));
        // Building DownloaderActivity from the captured intent starts the download. It must end
        // with an install intent for othergame.apk and exactly one apkdownloadresult event.
        Activity downloader = Robolectric.buildActivity(DownloaderActivity.class, download).setup().get();
        SdkTestSupport.waitFor(() -> shadowOf(downloader).peekNextStartedActivity() != null);
        Intent install = shadowOf(downloader).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertTrue(install.getData().getPath().endsWith("othergame.apk"));
        SdkTestSupport.waitFor(() -> PublisherServer.received("event/apkdownloadresult").size() == 1);
    }

    @Test
    public void promotionShowsAgainOnlyAfterItsIntervalAndNeverOnceTheGameIsInstalled() throws Exception {
        Activity game = gameWithPromotion();
        // After each showing, the dialog is dismissed and the shadow registry reset, so
        // getLatestDialog stays null on a launch that shows nothing. Across five launches only the
        // first and the fifth report ok; the three between report cancel.
        for (int launch = 0; launch < 5; launch++) {
            new CrossPromotion(game, callback);
            SdkTestSupport.waitFor(() -> true);
            if (ShadowDialog.getLatestDialog() != null) {
                ShadowDialog.getLatestDialog().dismiss();
                ShadowDialog.reset();
                SdkTestSupport.waitFor(() -> true);
            }
        }
        assertEquals("[ok, cancel, cancel, cancel, ok]", events.toString());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.othergame";
        // Once com.example.othergame counts as installed, all four launches report cancel and no
        // dialog is created at all.
        shadowOf(game.getPackageManager()).installPackage(other);
        events.clear();
        for (int launch = 0; launch < 4; launch++) {
            new CrossPromotion(game, callback);
        }
        SdkTestSupport.waitFor(() -> true);
        assertEquals("[cancel, cancel, cancel, cancel]", events.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void imagePromotionWithoutImagesIsAFormatError() throws Exception {
        PublisherServer.start();
        JsonObject promotion = PublisherServer.data("settings").getAsJsonObject("settings").getAsJsonObject("crosspromotion");
        // Type 1 with an empty images array must produce exactly one onError carrying the format
        // code. No wait comes before the assertion, so the error arrives before the constructor
        // returns.
        promotion.addProperty("type", 1);
        promotion.add("images", new JsonArray());
        new CrossPromotion(SdkTestSupport.startGame(), callback);
        assertEquals("[error " + CrossPromotion.ERROR_CODE_INVALID_CROSS_PROMOTION_FORMAT + "]", events.toString());
    }
}
