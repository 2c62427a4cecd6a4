/*
 * Runs the publisher SDK's billing, stored purchases, server settings, exit confirmation and error
 * reporting against PublisherServer. Before each test it reloads server data, fixes ANDROID_ID,
 * rebuilds Settings and the anti-addiction manager, and binds a real MqttService. It then opens a
 * game activity, waits for the server settings to reach the "com.talrator.game" preferences and
 * calls MyBilling.onCreate. Purchase outcomes reach the shared results list through
 * ChinaBillingPayCallback, and the helpers keep pressing any dialog's positive button while they
 * wait. After each test the proxy port and PayApp's pay flag are set back.
 */
package com.talrator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.talrator.common.ExceptionHandler;
import com.talrator.common.MyGameMainActivityNotSetActivity;
import com.talrator.common.Settings;
import com.talrator.common.StartUp;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.common.antiaddiction.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import org.robolectric.RuntimeEnvironment;
import stubs.server.PublisherServer;
import vendorpay.PayApp;

/** The publisher SDK's jobs, driven as the game drives them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PublisherSdkTest {
	private Application app;
	private Activity game;
	private final List<BillingResult> results = new ArrayList<BillingResult>();

	@Before
	public void startSdk() throws Exception {
		PublisherServer.start();
		PublisherServer.reload();
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID gives every run the same device identity.
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// Cleared so this test's start does not reuse the previous test's Settings.
		Settings.Instance = null;
		app.onCreate();
		AntiAddictionManager.INSTANCE.set(new AntiAddictionManager());
		MqttService mqtt = Robolectric.setupService(MqttService.class);
		// bindService for MqttService then gets this service's binder, so MQTT work runs in the
		// test process.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), mqtt.onBind(new Intent()));
		game = Robolectric.buildActivity(MyGameMainActivityNotSetActivity.class).setup().get();
		new StartUp().getSettings(game);
		// A broker URL starting with tcp in the preferences shows the server settings were saved;
		// billing starts only after that.
		await(() -> prefs().getString("wechat_mqtt_broker", "").startsWith("tcp"));
		MyBilling.onCreate(game);
	}

	@After
	public void reset() {
		// Puts the proxy back on the server's port, undoing the port 1 that the expiry test sets.
		System.setProperty("http.proxyPort", String.valueOf(PublisherServer.port()));
		PayApp.setUserPays(false);
	}

	@AfterClass
	public static void stopServer() {
		PublisherServer.stop();
	}

	private void setCallback() {
		MyBilling.setBillingCallback(new ChinaBillingPayCallback(results::add));
	}

	private void await(Callable<Boolean> done) throws Exception {
		// At most 1000 rounds of idle and a 10 ms sleep; the last check decides, so a condition
		// that turns true on the final round still passes.
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("com.talrator.game", Context.MODE_PRIVATE);
	}

	private String storedIaps() {
		return prefs().getString("uncompleted_iaps", "");
	}

	/** Buys and returns the result code, pressing the button of each dialog that stands in the way. */
	private int buy(String index) throws Exception {
		// Cleared first so the result read below belongs to this purchase.
		results.clear();
		MyBilling.doBilling(new PayInfo(game, index, null, null));
		awaitResultPressingDialogs();
		return results.get(0).getResultCode();
	}

	private void awaitResultPressingDialogs() throws Exception {
		awaitPressingDialogs(() -> !results.isEmpty());
	}

	private void awaitPressingDialogs(Callable<Boolean> done) throws Exception {
		await(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A dialog is pressed only while the result is still missing and it has a positive
			// button; each round presses at most one.
			if (!done.call() && dialog != null && dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null)
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			return done.call();
		});
	}

	@Test
	public void settingsFromTheServerChangeTheApp() throws Exception {
		// Age 18 clears the age gates, so only the server's settings decide which points are
		// enabled.
		AntiAddictionManager.INSTANCE.get().setUserData(new UserData.Builder("ysdk", 18).build());
		assertTrue(MyBilling.isBillingIndexEnabled("001"));
		assertFalse("disabled by the server", MyBilling.isBillingIndexEnabled("003"));
		assertEquals(PublisherServer.brokerUrl(), Settings.Instance.getWeChatMqttBrokerUrl());
		assertFalse("the server did not activate the app", Settings.Instance.isActivated());
		// The server's clock is kept for the next start.
		Settings.Instance = null;
		new Settings(app);
		// Settings rebuilt from storage must give a server time within 60 s of now, the clock
		// saved from the settings reply.
		assertEquals(System.currentTimeMillis(), Settings.Instance.getCurrentServerTimeInMilliseconds(), 60000);
	}

	@Test
	public void aPaymentTheServerDoesNotConfirmFails() throws Exception {
		setCallback();
		AntiAddictionManager.INSTANCE.get().setUserData(new UserData.Builder("ysdk", 18).build());
		PayApp.setUserPays(true);
		// Code 2 is what every refused purchase here returns; 1 is the delivered one in the stored
		// purchase test.
		assertEquals(2, buy("001"));
	}

	@Test
	public void purchaseGates() throws Exception {
		setCallback();
		// With no user data set the purchase is refused as a guest, silently.
		assertEquals("guest", 2, buy("001"));
		assertTrue(results.get(0).isSilent());
		AntiAddictionManager.INSTANCE.get().setUserData(new UserData.Builder("ysdk", 7).build());
		assertEquals("under 8", 2, buy("001"));
		AntiAddictionManager.INSTANCE.get().setUserData(new UserData.Builder("ysdk", 15).build());
		assertEquals("unknown point", 2, buy("999"));
		assertEquals("disabled point", 2, buy("003"));
		assertFalse(MyBilling.isBillingIndexEnabled("003"));
		AntiAddictionManager.INSTANCE.get().registerPurchase(18000, "Big coin pack", "002", "");
		// After registering 18000 the remaining balance is 20.0: point 001 stays enabled, while
		// 002 is refused for lack of monthly credit.
		assertEquals(20.0, AntiAddictionManager.INSTANCE.get().getRemainingBalance(), 0.001);
		assertTrue(MyBilling.isBillingIndexEnabled("001"));
		assertEquals("monthly limit", 2, buy("002"));
		assertEquals(results.get(0).getDesc(), "Not enough monthly credit remaining for purchase.");
		// No refused purchase left an entry in uncompleted_iaps.
		assertTrue(storedIaps().isEmpty());
	}

	@Test
	public void aStoredPaidPurchaseIsDeliveredOnTheNextStart() throws Exception {
		AntiAddictionManager.INSTANCE.get().setUserData(new UserData.Builder("ysdk", 18).build());
		long now = Settings.Instance.getCurrentServerTimeInMilliseconds();
		// createTime is the server's own clock, so the entry is fresh, and markPaid makes the
		// server confirm it.
		store("{\"a1\":{\"billingIndex\":\"001\",\"orderID\":\"a1\",\"createTime\":\"" + now + "\"}}");
		PublisherServer.markPaid("a1");
		setCallback();
		// No purchase is started: once the callback is set, the stored paid order arrives with
		// code 1 and its order id, and the store is left as "{}".
		awaitResultPressingDialogs();
		assertEquals(1, results.get(0).getResultCode());
		assertEquals("a1", results.get(0).getOrderId());
		assertEquals("{}", storedIaps());
	}

	@Test
	public void storedPurchasesTheServerCannotCheckAreKeptUntilTheyExpire() throws Exception {
		AntiAddictionManager.INSTANCE.get().setUserData(new UserData.Builder("ysdk", 18).build());
		long now = Settings.Instance.getCurrentServerTimeInMilliseconds();
		// "old" is created 1000 ms beyond the unvalidated lifetime before now, and "young" at now.
		long old = now - Settings.Instance.getUnvalidatedIAPLifeTime() - 1000;
		store("{\"young\":{\"billingIndex\":\"001\",\"orderID\":\"young\",\"createTime\":\"" + now + "\"},"
				+ "\"old\":{\"billingIndex\":\"001\",\"orderID\":\"old\",\"createTime\":\"" + old + "\"}}");
		// Pointing the HTTP proxy at port 1 keeps the server from being reached, so no stored
		// purchase can be checked.
		System.setProperty("http.proxyPort", "1");
		setCallback();
		// Waits until "old" is dropped; "young" must still be kept, since its lifetime has not run
		// out.
		awaitPressingDialogs(() -> !storedIaps().contains("old"));
		assertTrue(storedIaps().contains("young"));
	}

	private void store(String iaps) {
		prefs().edit().putString("uncompleted_iaps", iaps).commit();
	}

	@Test
	public void exitIsConfirmedOrCancelled() throws Exception {
		List<String> answers = new ArrayList<String>();
		ITalraTorExitCallbackListener listener = new ITalraTorExitCallbackListener() {
			public void onConfirmExit() { answers.add("confirm"); }
			public void onCancelExit() { answers.add("cancel"); }
		};
		// The positive button confirms and the negative cancels, so the answers must come in that
		// order.
		for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			MyBilling.exit(game, new TalraTorExitCallback(listener));
			shadowOf(Looper.getMainLooper()).idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(List.of("confirm", "cancel"), answers);
	}

	@Test
	public void errorsAreReportedWhenTheSettingsSaySo() throws Exception {
		prefs().edit().putString("send_exceptions", "true").commit();
		Settings.Instance = null;
		// Settings is rebuilt after the flag is written, so it reads the new value.
		new Settings(app);
		ExceptionHandler.HandleException("Game", "play", new IllegalStateException("boom"), false);
		await(() -> !PublisherServer.received("event/sdkerror").isEmpty());
		assertTrue(PublisherServer.received("event/sdkerror").get(0).contains("boom"));
		// An exception without a message is reported too.
		ExceptionHandler.HandleException("Game", "draw", new NullPointerException(), false);
		// Even with a null message the report arrives and carries the method name.
		await(() -> PublisherServer.received("event/sdkerror").size() == 2);
		assertTrue(PublisherServer.received("event/sdkerror").get(1).contains("\"method_name\":\"draw\""));
	}
}
