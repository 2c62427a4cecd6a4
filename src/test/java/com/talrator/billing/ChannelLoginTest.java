/*
 * Drives ChannelLoginActivity and the Tencent YSDK screens it opens through Robolectric against
 * YsdkBackend, one login path per test: guest, QQ with the real-name form, WeChat through the QR
 * screen or a cancelled QR screen, and a minor on WeChat whose notice depends on the time
 * YsdkBackend is set to. Each test opens the login screen with open, picks a chooser row with
 * choose or presets the remembered platform, then follows the activities the SDK starts with
 * nextStarted. waitUntil runs the main looper until the expected screen, dialog or login record
 * appears. The backend lives for the whole class, while freshSdk rebuilds the SDK's static state
 * before every test.
 */
package com.talrator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltatia.dantheman.cn.wxapi.WXEntryActivity;
import com.taltatia.mortar.MortarGameLauncherActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.QRActivity;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.realName.impl.RegisterRealNameActivity;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.guest.db.GuestUserDBHelper;
import com.tencent.ysdk.shell.module.user.impl.guest.db.GuestUserTableModel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.concurrent.Callable;

import stubs.server.YsdkBackend;

@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {
	/**
	 * Started once for the class; the clock a test fixes with setNow is cleared again in
	 * startSdkAfresh.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		YsdkBackend.start();
	}

	@AfterClass
	public static void stopBackend() {
		YsdkBackend.stop();
	}

	/** The SDK keeps its state in statics: each test starts it afresh, as a new process would. */
	@Before
	public void freshSdk() throws Exception {
		startSdkAfresh();
	}

	/**
	 * Tears the SDK down, clears the flags and singletons its previous init left in statics, drops
	 * any clock fixed by an earlier test, then runs init again on the application. The
	 * new-WeChat-user test also calls it midway to start the SDK again while stored accounts
	 * remain.
	 */
	public static void startSdkAfresh() throws Exception {
		YSDKSystem.getInstance().tearDown();
		setStatic(YSDKLifeCycle.class, "mHasRegister", false);
		setStatic(YSDKLifeCycle.class, "mHasInit", false);
		setStatic(AntiAddictionApi.class, "mInstance", null);
		setStatic(HttpRequest.class, "HTTP_DOMAIN", "");
		YsdkBackend.setNow(null);
		YSDKSystem.getInstance().init((Application)RuntimeEnvironment.getApplication(), null);
	}

	/**
	 * Sets a static field by reflection, private ones included; a null value clears it.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * The looper is idled before each check, so work posted from other threads runs before the
	 * condition is read; after 500 rounds of a 20 ms sleep, about 10 s plus idle time, it fails
	 * with an AssertionError.
	 */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * The platform is committed synchronously before the activity is built, so
	 * ChannelLoginActivity already sees it when created; with null nothing is written. setup()
	 * takes the activity through create, start and resume.
	 */
	private static ActivityController<ChannelLoginActivity> open(String rememberedPlatform) {
		if (rememberedPlatform != null)
			RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_login", Context.MODE_PRIVATE).edit()
					.putString("preferred_platform", rememberedPlatform).commit();
		return Robolectric.buildActivity(ChannelLoginActivity.class).setup();
	}

	/**
	 * The platform stored after a login attempt: the tests expect "Guest", "QQ", "WX", or "None"
	 * after a cancelled WeChat login.
	 */
	private static String remembered() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_login", Context.MODE_PRIVATE)
				.getString("preferred_platform", null);
	}

	/**
	 * Fails unless the latest dialog is the platform chooser, then clicks the row as if tapped,
	 * with row as both position and id; here row 1 leads to WeChat's QR screen and row 2 to the
	 * guest login.
	 */
	public static void choose(int row) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(dialog), dialog instanceof LoginPlatformDialog);
		ListView list = dialog.findViewById(R.id.dlg_platform_rv);
		list.performItemClick(null, row, row);
	}

	/**
	 * getNextStartedActivity removes each intent it returns, so intents for other classes met
	 * while waiting are dropped; the one-element array carries the match out of the lambda.
	 */
	private static Intent nextStarted(Activity activity, Class<?> type) throws Exception {
		Intent[] found = new Intent[1];
		waitUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null
				&& found[0].getComponent() != null && type.getName().equals(found[0].getComponent().getClassName()));
		return found[0];
	}

	@Test
	public void guestLoginShowsTheGuestNoticeAndContinuesToTheGame() throws Exception {
		ChannelLoginActivity activity = open(null).get();
		choose(2);
		nextStarted(activity, MortarGameLauncherActivity.class);
		assertEquals("Guest", remembered());
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The guest notice must be confirmed; afterwards the retry button stays hidden and a
		// report naming the guest rule reaches the backend.
		assertEquals("游客模式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.btnRetry.getVisibility());
		waitUntil(() -> YsdkBackend.reports().stream().anyMatch(r -> r.contains("ruleName=xg_guset_rule")));

		// Another device, with no guest stored, gets an id of its own.
		String first = UserApi.getInstance().getLoginRecord().open_id;
		assertFalse(first.isEmpty());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// Deleting the guest table removes the stored guest, so the guest login after logout must
		// produce an open id other than the first one.
		GuestUserDBHelper.getInstance().getWritableDatabase().delete(GuestUserTableModel.TABLE_NAME, null, null);
		YSDKApi.logout();
		YSDKApi.login(ePlatform.Guest);
		waitUntil(() -> {
			UserLoginRet guest = UserApi.getInstance().getLoginRecord();
			return guest.ret == 0 && !guest.open_id.isEmpty() && !guest.open_id.equals(first);
		});
		// Dialog identity, not the title, tells the second guest notice from the first.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != notice); // its own guest notice
	}

	@Test
	public void qqLoginAsksForTheRealNameThenContinuesToTheGame() throws Exception {
		// Makes Tencent.LOGIN_ACTION resolve to a QQ package, so the login screen starts that
		// intent for a result, which the test answers itself.
		ResolveInfo qqApp = new ResolveInfo();
		qqApp.activityInfo = new ActivityInfo();
		qqApp.activityInfo.packageName = "com.tencent.mobileqq";
		qqApp.activityInfo.name = "Login";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Tencent.LOGIN_ACTION), qqApp);
		// With "QQ" remembered the chooser is skipped and the QQ login starts at once.
		ChannelLoginActivity activity = open("QQ").get();
		assertFalse(ShadowDialog.getLatestDialog() instanceof LoginPlatformDialog);
		ShadowActivity.IntentForResult[] auth = new ShadowActivity.IntentForResult[1];
		waitUntil(() -> (auth[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
		assertEquals(Tencent.LOGIN_ACTION, auth[0].intent.getAction());
		// The answer carries the auth data as JSON under "key_response".
		shadowOf(activity).receiveResult(auth[0].intent, Activity.RESULT_OK, new Intent().putExtra("key_response",
				"{openid:'qq-7',access_token:'t7',expires_in:'7200',pay_token:'p7',pf:'qq_m',pfkey:'k7'}"));

		RegisterRealNameActivity form = Robolectric.buildActivity(RegisterRealNameActivity.class,
				nextStarted(activity, RegisterRealNameActivity.class)).setup().get();
		String id = "11010119900307123";
		// The last character always differs from the check digit YsdkBackend computes: '1' when
		// that digit is '0', otherwise '0', so the form must report an invalid number; the next
		// line sends the correct digit and expects the success description.
		assertEquals("证件号码无效（3）", submitRealName(form, id + (char)(YsdkBackend.checkDigit(id + "0") == '0' ? '1' : '0')));
		assertEquals(form.getString(R.string.com_tencent_ysdk_real_name_success_des), submitRealName(form, id + YsdkBackend.checkDigit(id + "0")));
		// Confirming the success dialog finishes the form, after which the game launcher starts
		// and "QQ" is stored.
		ShadowDialog.getLatestDialog().findViewById(R.id.com_tencent_ysdk_real_name_dialog_confirm).performClick();
		assertTrue(form.isFinishing());
		nextStarted(activity, MortarGameLauncherActivity.class);
		assertEquals("QQ", remembered());

		// A form left with Back while its answer is on the way shows no result dialog.
		RegisterRealNameActivity left = Robolectric.buildActivity(RegisterRealNameActivity.class).setup().get();
		// A valid number is sent, then the form is left with Back before its answer arrives.
		sendRealName(left, id + YsdkBackend.checkDigit(id + "0"));
		Dialog progress = ShadowDialog.getLatestDialog();
		left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(left.isFinishing());
		// The progress dialog shown on sending must close and still be the latest dialog, which
		// means no result dialog was created once the form had finished.
		waitUntil(() -> !progress.isShowing());
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	/** Fills in and sends the real-name form. */
	private static void sendRealName(RegisterRealNameActivity form, String idNumber) {
		((EditText)form.findViewById(R.id.com_tencent_ysdk_real_name_act_name)).setText("张三");
		((EditText)form.findViewById(R.id.com_tencent_ysdk_real_name_act_identity_num)).setText(idNumber);
		((CheckBox)form.findViewById(R.id.com_tencent_ysdk_real_name_agreement_check_box)).setChecked(true);
		form.findViewById(R.id.com_tencent_ysdk_real_name_act_commit).performClick();
	}

	/** Fills in and sends the real-name form; returns the result dialog's description. */
	private static String submitRealName(RegisterRealNameActivity form, String idNumber) throws Exception {
		sendRealName(form, idNumber);
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.com_tencent_ysdk_real_name_dialog_tips_des) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog result = ShadowDialog.getLatestDialog();
		String text = ((TextView)result.findViewById(R.id.com_tencent_ysdk_real_name_dialog_tips_des)).getText().toString();
		result.findViewById(R.id.com_tencent_ysdk_real_name_dialog_confirm).performClick();
		return text;
	}

	@Test
	public void wechatLoginCancelledShowsTheRetryViewAndTheChooserAgain() throws Exception {
		ActivityController<ChannelLoginActivity> login = open(null);
		choose(1);
		// Building the QR screen and destroying it at once, with no scan, cancels the login; the
		// login screen is paused and resumed before the retry view is checked.
		Robolectric.buildActivity(QRActivity.class, nextStarted(login.get(), QRActivity.class)).setup().destroy();
		login.pause().resume();
		waitUntil(() -> login.get().btnRetry.getVisibility() == View.VISIBLE);
		assertEquals("登录被取消,请重试", login.get().status.getText().toString());
		assertEquals("None", remembered());
		Dialog chooser = ShadowDialog.getLatestDialog();
		login.get().btnRetry.performClick();
		// The retry button opens a new chooser instance, not the one shown before.
		assertTrue(ShadowDialog.getLatestDialog() != chooser && ShadowDialog.getLatestDialog() instanceof LoginPlatformDialog);
	}

	@Test
	public void newWechatUserLogsInThroughTheQrCodeAndRegistersItsRealNameOnce() throws Exception {
		ActivityController<ChannelLoginActivity> login = open(null);
		choose(1);
		ActivityController<QRActivity> qr = Robolectric.buildActivity(QRActivity.class, nextStarted(login.get(), QRActivity.class)).setup();
		TextView tips = qr.get().findViewById(R.id.com_tencent_ysdk_tipsTv);
		// The QR screen first shows the scan prompt and a QR bitmap.
		waitUntil(() -> tips.getText().toString().equals("请用手机微信扫描二维码登录"));
		assertTrue(((BitmapDrawable)((ImageView)qr.get().findViewById(R.id.com_tencent_ysdk_qrCodeIm)).getDrawable()).getBitmap() != null);
		// scanQrCode("") moves the QR screen to the authorise prompt and scanQrCode("q1")
		// completes the login; idleFor advances the looper clock one second each time, so work the
		// screen posted with a delay comes due.
		YsdkBackend.scanQrCode("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> tips.getText().toString().equals("请在手机上完成授权操作"));
		YsdkBackend.scanQrCode("q1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> qr.get().isFinishing());
		qr.destroy();
		login.pause().resume();
		RegisterRealNameActivity form = Robolectric.buildActivity(RegisterRealNameActivity.class,
				nextStarted(login.get(), RegisterRealNameActivity.class)).setup().get();
		String id = "11010119900307123";
		// A valid number is registered once; the launcher then starts and "WX" is stored.
		submitRealName(form, id + YsdkBackend.checkDigit(id + "0"));
		nextStarted(login.get(), MortarGameLauncherActivity.class);
		assertEquals("WX", remembered());

		// At the next start the stored account logs in again, with no real name asked.
		startSdkAfresh();
		YSDKApi.autoLogin();
		waitUntil(() -> UserApi.getInstance().getLoginRecord().flag == 0 && "wx-q1".equals(UserApi.getInstance().getLoginRecord().open_id));
		assertNull(shadowOf(login.get()).getNextStartedActivity());
	}

	/** A minor logs in with WeChat at the given time; WeChat's answer comes through WXEntryActivity. */
	private static ActivityController<ChannelLoginActivity> minorOnWechatAt(LocalDateTime time, String code) throws Exception {
		YsdkBackend.registerRealName("wx-" + code, LocalDate.of(2012, 5, 1));
		YsdkBackend.setNow(time);
		ActivityController<ChannelLoginActivity> login = open("WX");
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		resp.transaction = "YSDKAuthLogin";
		Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
		login.pause().resume();
		nextStarted(login.get(), MortarGameLauncherActivity.class);
		return login;
	}

	@Test
	public void minorOutsidePlayTimeGetsAModalNoticeThatLogsOut() throws Exception {
		// At this time the minor gets an AlertDialog with the health-notice title; confirming it
		// makes the retry button visible.
		ActivityController<ChannelLoginActivity> login = minorOnWechatAt(LocalDateTime.of(2026, 12, 14, 10, 0), "c1");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("健康游戏提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, login.get().btnRetry.getVisibility());
	}

	@Test
	public void minorInPlayTimeGetsAWebReminderThatOnlyCloses() throws Exception {
		// At this time a popup window appears instead; its close button only hides it, and the
		// retry button stays hidden.
		ActivityController<ChannelLoginActivity> login = minorOnWechatAt(LocalDateTime.of(2026, 12, 18, 20, 30), "c2");
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.pop_window_close).performClick();
		assertFalse(popup.isShowing());
		assertEquals(View.GONE, login.get().btnRetry.getVisibility());
	}
}
