/*
 * Follows one purchase from start to finish against the stub publisher server. The app is
 * initialised, MQTT is bound to a local service, and the splash screen fetches its configuration.
 * A paid order then goes from doBilling through the pending-order list to the server, returns to
 * the engine as ResultPurchase, and finally lowers the anti-addiction balance.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;

import com.talrator.billing.MyBilling;
import com.talrator.billing.PayInfo;
import com.talrator.common.MySplashScreen;
import com.talrator.common.Settings;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.common.antiaddiction.UserData;

import java.util.concurrent.Callable;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PublisherServer;
import vendorpay.PayApp;

@RunWith(RobolectricTestRunner.class)
public class PurchaseResultTest
{
	@Test
	public void aPaidPurchaseConfirmedOverMqttReachesTheEngineAndCountsInFen() throws Exception
	{
		PublisherServer.start();
		try
		{
			PublisherServer.reload();
			Application app = RuntimeEnvironment.getApplication();
			Secure.putString(app.getContentResolver(), Secure.ANDROID_ID, "e5f6a7b8");
			Settings.Instance = null;
			app.onCreate();
			AntiAddictionManager.INSTANCE.set(new AntiAddictionManager());
			MqttService mqtt = Robolectric.setupService(MqttService.class);
			// Robolectric starts no real services, so the app's bind to MqttService is answered
			// with this instance's binder.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), mqtt.onBind(new Intent()));
			Robolectric.buildActivity(MySplashScreen.class).setup();
			GameScreen screen = new GameScreen();
			SharedPreferences prefs = app.getSharedPreferences("com.talrator.game", 0);
			await(() -> prefs.getString("wechat_mqtt_broker", "").startsWith("tcp"));

			AntiAddictionManager.INSTANCE.get().setUserData(new UserData.Builder("ysdk", 15).build());
			PayApp.setUserPays(true);
			MyBilling.doBilling(new PayInfo(screen.activity, "002", null, null));
			// The order is saved as JSON in the pending list before the server confirms it, and
			// the regex pulls out its hex orderID.
			await(() -> prefs.getString("uncompleted_iaps", "").contains("orderID"));
			String orderId = prefs.getString("uncompleted_iaps", "").replaceAll(".*\"orderID\":\"([0-9a-f]+)\".*", "$1");
			PublisherServer.markPaid(orderId);
			StringBuilder calls = new StringBuilder();
			// EngineCalls.take empties the log, so each poll appends to calls in order to keep
			// what earlier polls saw.
			await(() -> calls.append(EngineCalls.take()).indexOf("ResultPurchase(" + orderId + ",0)") >= 0);
			assertTrue(PublisherServer.received("billings").get(0).contains("\"amount_fen\":3000"));
			await(() -> !PublisherServer.received("event/billingresult").isEmpty());
			assertFalse(prefs.getString("uncompleted_iaps", "").contains(orderId));
			// 30 yuan registered in fen leave a 15-year-old 170 of the month's 200.
			assertEquals(170.0, AntiAddictionManager.INSTANCE.get().getRemainingBalance(), 0.001);
		}
		finally
		{
			PublisherServer.stop();
			PayApp.setUserPays(false);
		}
	}

	/**
	 * Polls up to 1000 times, idling the main looper and sleeping 10 ms each round. It then checks
	 * once more, so a timeout fails with a message.
	 */
	private static void await(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 1000 && !done.call(); i++)
		{
			GameScreen.idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}
}
