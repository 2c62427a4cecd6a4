// Stand-in for the vendor's pay app (the billing service the publisher SDK's MQTT pay wrapper
// hands a payment to). It takes no money: every payment is answered as not paid (cancelled by the
// user), unless a test's own call to setUserPays(true) makes the user pay.
package vendorpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PayApp {
	public static final int PAID = 0;
	public static final int NOT_PAID = -2;

	public interface Listener {
		void onPayResult(String orderId, int code);
	}

	private static volatile boolean userPays = false;

	public static void setUserPays(boolean pays) {
		userPays = pays;
	}

	/** Registers the game with the pay app; the stand-in is always there. */
	public static boolean register(Context context, String appId) {
		return context != null && appId != null;
	}

	/** Asks the user to pay amountFen for the order; the answer comes later on the main thread. */
	public static void pay(final String orderId, int amountFen, final Listener listener) {
		final int code = userPays ? PAID : NOT_PAID;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPayResult(orderId, code);
			}
		});
	}
}
