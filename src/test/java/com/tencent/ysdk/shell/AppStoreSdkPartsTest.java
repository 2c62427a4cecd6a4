/*
 * Runs the app-store SDK under Robolectric the way an app starts it: first its init content
 * provider, then an activity, then YSDKApi.init. Each test then drives one part and polls for the
 * outcome. The parts are commands sent to the SDK's in-app browser bridge, pay, the module config
 * check, the message box, the debug panel, WeChat share, the picture viewer, the assistant icon
 * and CGI reports. The SDK keeps state in statics, so startSdk resets it before every test. Tests
 * that need network answers first start YsdkBackend or PublisherServer, and @After stops the
 * backend. All waiting goes through await, which runs the main looper between checks so that
 * callbacks posted to it are delivered.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrator.billing.R;
import com.taltatia.dantheman.cn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.pay.PayApi;
import com.tencent.ysdk.shell.module.pay.PayInterface;
import com.tencent.ysdk.shell.module.report.ReportInterface;
import com.tencent.ysdk.shell.module.report.impl.BaseData;
import com.tencent.ysdk.shell.module.report.impl.HaboReportModule;
import com.tencent.ysdk.shell.module.report.impl.db.ReportTableModel;
import com.tencent.ysdk.shell.module.share.ShareInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import stubs.server.PublisherServer;
import stubs.server.YsdkBackend;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** The app-store SDK's web pages, share, pay, message box and reports, started as the SDK starts them. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreSdkPartsTest {
    /**
     * Kept so that a test can pause and resume the activity that the SDK was started against.
     */
    private ActivityController<Activity> controller;
    private Activity activity;

    /** The SDK keeps its state in statics: each test starts it afresh, as a new process would. */
    @Before
    public void startSdk() throws Exception {
        // The statics are reset before the provider is set up and init is called, so those calls
        // see the cleared values rather than the previous test's.
        YSDKSystem.getInstance().tearDown();
        setStatic(YSDKLifeCycle.class, "mHasRegister", false);
        setStatic(YSDKLifeCycle.class, "mHasInit", false);
        Robolectric.setupContentProvider(YSDKInitProvider.class);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        YSDKApi.init();
    }

    /**
     * Undoes what guestOnBackend and debugIconOpensPanelThatSwitchesDomain change, so the next
     * test's SDK start does not inherit them.
     */
    @After
    public void stopBackend() throws Exception {
        YsdkBackend.stop();
        System.clearProperty("ysdkconf.YSDK_URL");
        setStatic(HttpRequest.class, "HTTP_DOMAIN", "");
    }

    /** Starts the SDK afresh against the backend stand-in and logs in a guest. */
    private void guestOnBackend() throws Exception {
        // The backend is started before startSdk runs again, so the restarted SDK sends its
        // requests while the backend is up. That second startSdk replaces the activity and
        // controller that @Before created.
        YsdkBackend.start();
        setStatic(HttpRequest.class, "HTTP_DOMAIN", "");
        startSdk();
        YSDKApi.login(ePlatform.Guest);
        // Polls until the guest login has been recorded with ret 0, failing after await's time
        // limit.
        await(() -> UserApi.getInstance().getLoginRecord().ret == 0);
    }

    /**
     * getDeclaredField only finds a field declared on that exact class, not an inherited one, and
     * throws NoSuchFieldException if the name is wrong. Passing null as the target works only for
     * static fields.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Returns at once if done is already true. Otherwise each round runs every task now due on the
     * main looper, then sleeps 20 ms. That gives about 750 × 20 ms = 15 s of sleep in all, after
     * which a last check fails the test with "timed out".
     */
    private static void await(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.get());
    }

    /** Opens a page in the SDK's browser (as the anti-addiction and message box do) and returns its web view. */
    private WebView openPage(int browserId) {
        // The browser opens as a window added through the window manager, not inside the activity.
        // So every such window is searched for the web view id, and the first window that holds it
        // is used.
        IntentRouter.commonJump(activity, "http://127.0.0.1:1/page.html", browserId);
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            View page = v.findViewById(R.id.com_tencent_ysdk_icon_webView);
            if (page != null) {
                // The view with that id is the com.tencent.smtt.sdk.WebView wrapper. Its getView
                // gives the Android WebView whose loaded URLs shadowOf can read.
                return (WebView) ((com.tencent.smtt.sdk.WebView) page).getView();
            }
        }
        throw new AssertionError("no browser window");
    }

    /** A jsb:// command of the page, as the browser's web view client hands it to the bridge. */
    private static Supplier<Boolean> answered(WebView page, String callback, String... parts) {
        // Only the last URL loaded into the page is checked, so a later load hides an earlier
        // answer. It must be a javascript: URL calling callback( and contain every part as a plain
        // substring. For example, "1001" would also match inside a longer number.
        return () -> {
            String js = shadowOf(page).getLastLoadedUrl();
            if (js == null || !js.startsWith("javascript:") || !js.contains(callback + "(")) {
                return false;
            }
            for (String part : parts) {
                if (!js.contains(part)) {
                    return false;
                }
            }
            return true;
        };
    }

    @Test
    public void pageCommandIsAnsweredThroughItsCallback() throws Exception {
        WebView page = openPage(3);
        YSDKWebBrowserManager.getInstance(3).getJsBridge().invoke("jsb://getYSDKVersion/5/onVersion");
        // The answer must also carry the SDK's version string and "result":0.
        await(answered(page, "onVersion", "\"seqid\":5", "\"result\":0", YSDKApi.getVersion()));
    }

    @Test
    public void pageShareToQQFailsWithoutQQApp() throws Exception {
        WebView page = openPage(5);
        // The query values are URL-encoded, with %3A%2F%2F standing for ://. The seqid 7 and
        // callback onShare come from the path, in the same way as in the version test.
        YSDKWebBrowserManager.getInstance(5).getJsBridge().invoke("jsb://shareURLToQQFriend/7/onShare"
                + "?thumbURL=http%3A%2F%2F127.0.0.1%2Ft.png&pageURL=http%3A%2F%2F127.0.0.1%2F&title=t&description=d&extInfo=x");
        await(answered(page, "onShare", "\"seqid\":7", "QQFriendURL", "retCode", "1001"));
    }

    @Test
    public void payWithoutLoginIsRefused() throws Exception {
        AtomicReference<PayRet> result = new AtomicReference<>();
        // No login has happened in this test, since only @Before ran. The test expects flag 3100
        // and the ext string "ext" handed back unchanged in ysdkExtInfo.
        PayApi.getInstance().getPayInterfaceImp().recharge("1", "60", false, null, "ext", result::set);
        // The result can arrive through the main looper, so it is polled rather than read straight
        // after recharge.
        await(() -> result.get() != null);
        assertEquals(3100, result.get().flag);
        assertEquals("ext", result.get().ysdkExtInfo);
    }

    @Test
    public void paySelfCheckReportsMissingPayActivities() {
        // The log is cleared first so that only lines written by this check are searched. A line
        // passes if it names the Midas proxy activity and says it "has not been declared".
        ShadowLog.clear();
        ModuleManager.getInstance().checkModuleConfig();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null
                && l.msg.contains("com.tencent.midas.proxyactivity.APMidasPayProxyActivity")
                && l.msg.contains("has not been declared")));
    }

    @Test
    public void messageBoxShowsTheBackendsMessageAfterLogin() throws Exception {
        // The message is added before the login, so it is already on the backend when the SDK
        // fetches the list.
        YsdkBackend.addMessage("m1", "Notice", "Pay is closed today");
        guestOnBackend();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the list is asked for 3 s after login
        // The most recent dialog is the one checked, so any dialog shown after the message box
        // would be checked in its place.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.ysdk_msg_box_tips_title)).getText().toString());
        assertEquals("Pay is closed today", ((TextView) dialog.findViewById(R.id.ysdk_msg_box_tips_msg)).getText().toString());
    }

    @Test
    public void debugIconOpensPanelThatSwitchesDomain() throws Exception {
        // The properties are read only by this startSdk. They are cleared in finally so that a
        // failing start does not leave them set for later tests.
        System.setProperty("ysdkconf.YSDK_URL", "http://127.0.0.1:1/test");
        System.setProperty("ysdkconf.YSDK_DEBUG", "true");
        try {
            startSdk();
        } finally {
            System.clearProperty("ysdkconf.YSDK_URL");
            System.clearProperty("ysdkconf.YSDK_DEBUG");
        }
        // Advances the main looper's clock 4 s before searching the windows. orElseThrow fails the
        // test if no window holds the debug icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        View icon = wm.getViews().stream().filter(v -> v.findViewById(R.id.com_tencent_ysdk_debug_icon_image) != null)
                .findFirst().orElseThrow(AssertionError::new);
        icon.performClick();
        // Clicking the formal-server button is expected to save the domain in shared preferences
        // under key_debug_http_domain.
        ShadowDialog.getLatestDialog().findViewById(R.id.com_tencent_ysdk_debug_config_formal_button).performClick();
        assertEquals("https://ysdk.qq.com", AppSharePreferenceMgr.get("key_debug_http_domain", ""));
    }

    @Test
    public void payAnswersUnpaidUnlessTheTestPays() throws Exception {
        guestOnBackend();
        PayInterface pay = PayApi.getInstance().getPayInterfaceImp();
        AtomicReference<PayRet> result = new AtomicReference<>();
        // No Midas response has been set yet, so the first recharge is expected to answer with ret
        // 1.
        pay.recharge("1", "60", false, null, "", result::set);
        await(() -> result.get() != null);
        assertEquals(1, result.get().ret);
        APMidasResponse paid = new APMidasResponse();
        paid.resultCode = 0;
        // A response with resultCode 0 is set before the second recharge, which is then expected
        // to report flag 0.
        APMidasPayAPI.setNextResponse(paid);
        // Cleared so that the second await waits for the second answer instead of seeing the first
        // one at once.
        result.set(null);
        pay.recharge("1", "60", false, null, "", result::set);
        await(() -> result.get() != null);
        assertEquals(0, result.get().flag);
    }

    @Test
    public void pictureSharedToWechatIsUploadedAndWechatsAnswerReportsSuccess() throws Exception {
        guestOnBackend();
        // The share module is looked up by the name "share". A cast failure here means that name
        // gives another module.
        ShareInterface share = (ShareInterface) ModuleManager.getInstance().getModuleByName("share");
        AtomicReference<ShareRet> result = new AtomicReference<>();
        // All three outcomes store into result, so await ends on whichever comes. The assertion on
        // retCode then tells them apart.
        share.regShareCallBack(new ShareCallBack() {
            @Override public void onSuccess(ShareRet ret) { result.set(ret); }
            @Override public void onError(ShareRet ret) { result.set(ret); }
            @Override public void onCancel(ShareRet ret) { result.set(ret); }
        });
        share.shareToWXFriend(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), "title", "desc", "ext");
        // Uploaded, fetched back from its URL and handed to WeChat's SDK (which finds no WeChat here).
        await(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
        // WeChat's answer is built by hand with transaction "WXShare1" and ERR_OK. It is delivered
        // through the app's WXEntryActivity.onResp, the path a real answer takes, and the
        // registered callback is expected to report ShareRet.SUCCESS.
        SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
        sent.transaction = "WXShare1";
        sent.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(sent);
        await(() -> result.get() != null);
        assertEquals(ShareRet.SUCCESS, result.get().retCode);
    }

    @Test
    public void pageShowsPicturesFromFirstWhenPositionIsPastTheEnd() throws Exception {
        openPage(6);
        // With two URLs the valid positions are 0 and 1, so position=2 is past the end. The pager
        // is expected to open at item 0. Uri.encode escapes the JSON array so it survives as a
        // single query value.
        YSDKWebBrowserManager.getInstance(6).getJsBridge().invoke("jsb://showPics/2/onPics?position=2&urls="
                + Uri.encode("[\"http://127.0.0.1:1/a.png\",\"http://127.0.0.1:1/b.png\"]"));
        // The picture viewer is looked up in the activity's own decor view, unlike the browser and
        // icon windows, which the window manager holds.
        await(() -> activity.getWindow().getDecorView().findViewById(R.id.fullscreenpic_viewpager) != null);
        ViewPager pager = activity.getWindow().getDecorView().findViewById(R.id.fullscreenpic_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void loginShowsAssistantIconThatOpensItsMenu() throws Exception {
        // start returns the backend's base URL, which the menu item's link is built from. The item
        // is added before the login so it is present when the SDK asks for the menu.
        String backend = YsdkBackend.start();
        YsdkBackend.addMenuItem("7", "Gifts", backend + "/page/antiaddiction");
        guestOnBackend();
        YSDKApi.setMainActivity(Activity.class.getName());
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        Supplier<View> window = () -> wm.getViews().stream()
                .filter(v -> v.findViewById(R.id.com_tencent_ysdk_icon_icon) != null).findFirst().orElse(null);
        // Every polling round pauses and resumes the activity. The test expects the icon window to
        // appear on one of those resumes once login has finished.
        await(() -> {
            controller.pause().resume();
            return window.get() != null;
        });
        View icon = window.get();
        // A down and an up at (10, 10), 10 ms apart, are sent straight to the icon to make a tap
        // through its touch handling.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> wm.getViews().stream().anyMatch(v -> v.findViewById(R.id.com_tencent_ysdk_icon_float_view_vertical_Item) != null));
        View menu = wm.getViews().stream().filter(v -> v.findViewById(R.id.com_tencent_ysdk_icon_float_view_vertical_Item) != null)
                .findFirst().get();
        // The first menu item found should show the single item's title, "Gifts".
        TextView tab = menu.findViewById(R.id.com_tencent_ysdk_icon_item_word);
        assertEquals("Gifts", tab.getText().toString());
    }

    @Test
    public void cgiReportReachesCollectorWithNetworkFieldsAndTheStoredOne() throws Exception {
        PublisherServer.start();
        try {
            Bundle stored = new Bundle();
            stored.putString("commandid", "stored");
            // A row is saved to the report table before the new report. The sent request is then
            // expected to carry both rows.
            ReportTableModel.saveReportItemToDB(HaboReportModule.REPORT_CGI, List.of(new BaseData(stored)));
            ((ReportInterface) ModuleManager.getInstance().getModuleByName("report"))
                    .reportCgiRealTime("login", System.currentTimeMillis(), 10, 20, 0);
            await(() -> !PublisherServer.received("w.cgi").isEmpty());
            // Row 0's "deviceinfo" (10th key): the device string, then the report's own network fields.
            Uri sent = Uri.parse("?" + PublisherServer.received("w.cgi").get(0));
            String row = sent.getQueryParameter("0_10");
            // The row is passed as the message so that a failure shows it. It must end in
            // network=, sdcard=0 or 1, and wifi=, in that order.
            assertTrue(row, row.matches(".*&network=\\w+&sdcard=[01]&wifi=\\w+"));
            // The new report and the stored one, each once.
            assertEquals("login stored null", sent.getQueryParameter("0_3") + " " + sent.getQueryParameter("1_3")
                    + " " + sent.getQueryParameter("2_3"));
        } finally {
            PublisherServer.stop();
        }
    }
}
