/*
 * Completes a payment only after two confirmations, one from the pay app and one from the
 * publisher's server. Once the connection succeeds, the connection listener subscribes to the
 * personal topic. The subscription listener then marks the order Paying, publishes its init
 * payload and opens the pay app. Each side sets its own flag on the order's IAPPaymentStatus in
 * currentIaps and calls the inherited checkConfirmations. A cancel from either side goes through
 * paymentEnded with code 3.
 */
package com.talrator.billing;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrator.common.Log;
import com.talrator.common.MyMqttConnector.MqttMessageTypes;
import com.talrator.common.MyMqttConnector.MqttPaymentStatus;
import com.talrator.common.Settings;
import com.talrator.common.SettingsReceivedListener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import vendorpay.PayApp;

/**
 * Pays through the vendor's pay app and has the publisher's server confirm it over MQTT: publishes
 * {"billing_init": PaymentData} on "billings" and opens the pay app; the server answers on the
 * player's topic with {"billing_result": {"receipt": order id, "result": SUCCESS|FAIL|CANCEL|
 * UNDECIDED|NOT_INITIALIZED}}. The payment is good when the pay app and the server both confirm it.
 */
class BillingWrapperWeChat extends AbstractMqttBillingWrapper {
	/**
	 * Holds the result of PayApp.register in initBilling. It is false before that call, so a
	 * payment checked earlier reports the not-registered text.
	 */
	private boolean registered;

	@Override
	String checkIfOkToContinuePaymentPaymentSpecificRequirements() {
		HashMap<String, Boolean> errors = new HashMap<String, Boolean>();
		// Maps each localised error text to whether it applies; a failed registration puts true
		// under the WeChat not-registered text.
		errors.put(Settings.Instance.getLocalisedTexts().get("payment_error_wechat_app_not_registered"), !registered);
		return checkErrors(errors);
	}

	@Override
	void initBilling(Activity activity) {
		registered = PayApp.register(activity, Settings.Instance.getAppID());
		// The broker comes with the server's settings, which may arrive after this.
		Settings.Instance.addSettingsReceivedListener(new SettingsReceivedListener() {
			public void onSettingsReceived() {
				// mqttHost is set before initMyMqttConnector (both inherited), so the connector
				// uses the broker from the reply just received.
				mqttHost = Settings.Instance.getWeChatMqttBrokerUrl();
				initMyMqttConnector();
			}
		});
	}

	@Override
	String getBillerName() {
		return "WeChat";
	}

	@Override
	IMqttActionListener getConnectionActionListener(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback) {
		return new IMqttActionListener() {
			public void onSuccess(IMqttToken token) {
				connector.subscribeToTopic(mqttPersonalTopic);
			}

			public void onFailure(IMqttToken token, Throwable exception) {
				// A failed connect fails the payment, with the exception text added to the
				// description.
				paymentFailed(payInfo, payCallback, "Could not connect to the payment server: " + exception);
			}
		};
	}

	@Override
	IMyMqttActionListener getMySubcribtionActionListener() {
		return new IMyMqttActionListener() {
			public void onSuccess(IMqttToken token, PayInfo payInfo, AbstractChinaBillingPayCallback payCallback) throws org.eclipse.paho.client.mqttv3.MqttException, java.io.UnsupportedEncodingException {
				// Expects the order to be in currentIaps already. It is marked Paying before the
				// init message is published and the pay app is opened.
				currentIaps.get(payInfo.getOrderID()).setPaymentStatus(MqttPaymentStatus.Paying);
				connector.publishMessage(new Gson().toJson(getBillingInitialisationMessagePayload(payInfo)), mqttPublishTopic);
				openPayApp(payInfo, payCallback);
			}
		};
	}

	@Override
	IMyMqttCallback getMyMqttCallback() {
		return new IMyMqttCallback() {
			public void mqttMessageArrived(String topic, MqttMessage message, PayInfo payInfo, AbstractChinaBillingPayCallback payCallback) {
				Log.i("MySDK_Billing", "BillingWrapperWeChat: message on " + topic + ": " + message);
				// Decodes the payload bytes with the platform's default charset. A payload that is
				// not a JSON object makes getAsJsonObject throw.
				JsonObject json = JsonParser.parseString(new String(message.getPayload())).getAsJsonObject();
				JsonObject result = json.getAsJsonObject(MqttMessageTypes.RESULT.getJsonKey());
				IAPPaymentStatus status = currentIaps.get(payInfo.getOrderID());
				// Ignores a message that has no result object, belongs to an order already
				// removed, or carries another order's receipt. Stray messages on the topic
				// therefore change nothing.
				if (result == null || status == null || !payInfo.getOrderID().equals(result.get("receipt").getAsString())) return;
				String verdict = result.get("result").getAsString();
				// Success sets the server flag and lets checkConfirmations decide. Cancel ends the
				// payment with code 3. Undecided is ignored, so a later message can still settle
				// it. Any other verdict, such as FAIL, fails the payment.
				if (TALRATOR_SERVER_VALIDATION_SUCCESS.equals(verdict)) {
					status.setTalraTorConfirmed(true);
					checkConfirmations(payInfo, payCallback);
				} else if (TALRATOR_SERVER_VALIDATION_CANCEL.equals(verdict)) {
					paymentEnded(payInfo, payCallback, 3, "Payment cancelled.");
				} else if (!TALRATOR_SERVER_VALIDATION_UNDECIDED.equals(verdict)) {
					paymentFailed(payInfo, payCallback, "Payment server says " + verdict);
				}
			}
		};
	}

	private void openPayApp(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback) {
		PayApp.pay(payInfo.getOrderID(), getPriceInFens(getBillingPoint(payInfo.getBillingIndex()).getPrice()), new PayApp.Listener() {
			public void onPayResult(String orderId, int code) {
				// Looks the order up by the id the pay app reports. Once paymentEnded has removed
				// it, late results are ignored.
				IAPPaymentStatus status = currentIaps.get(orderId);
				if (status == null) return;
				// Only PayApp.PAID counts as paid; every other code ends the payment as cancelled
				// (3), not failed.
				if (code == PayApp.PAID) {
					status.setVendorSDKConfirmed(true);
					checkConfirmations(payInfo, payCallback);
				} else {
					paymentEnded(payInfo, payCallback, 3, "Not paid in the pay app.");
				}
			}
		});
	}

	private void paymentEnded(PayInfo payInfo, AbstractChinaBillingPayCallback payCallback, int code, String desc) {
		// Removing the order first makes any later pay-app result or server message for it a
		// no-op, since both look it up in currentIaps. The connection closes before the game hears
		// the result.
		currentIaps.remove(payInfo.getOrderID());
		connector.closeConnection();
		payCallback.launchResultReceived(new BillingResult(payInfo, code, desc));
	}

	@Override
	Map<String, Object> getBillingInitialisationMessagePayload(PayInfo payInfo) {
		Map<String, Object> payload = new HashMap<String, Object>();
		// The same body is used for the live MQTT publish and for the HTTP recheck in
		// checkUncompletedPayment.
		payload.put(MqttMessageTypes.INIT.getJsonKey(), getInitializationMessage(payInfo));
		return payload;
	}

	/** Asks the publisher's server whether a stored payment was paid. */
	@Override
	public void checkUncompletedPayment(PayInfo payInfo, AbstractChinaBillingPayCallback payCallback, boolean showRetryDialog) {
		// The recheck goes over HTTP, not MQTT. CheckPayment receives the init payload as JSON and
		// the check URL from Settings, along with the callback and showRetryDialog.
		new CheckPayment(payCallback, payInfo, showRetryDialog).execute(
				new Gson().toJson(getBillingInitialisationMessagePayload(payInfo)), Settings.Instance.getCheckURL());
	}
}
