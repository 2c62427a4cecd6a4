/*
 * Drives an MQTT-based payment. doBilling validates the request, records an IAPPaymentStatus for
 * the order in currentIaps, and wires connection, subscription and message callbacks into the
 * shared MyMqttConnector before opening it. Once the subscription succeeds, the subclass publishes
 * the initialisation message, which getInitializationMessage builds. checkConfirmations reports
 * success only when both the TalraTor and vendor flags are set. With only the vendor flag set, it
 * starts a 10-second timeout that ends in paymentFailed if the status has not moved on. One Timer
 * and one connector serve every order, and close(), run when the game's main activity is
 * destroyed, shuts down both.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.talrator.common.Consts;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.MyMqttConnector;
import com.talrator.common.MyMqttConnector.MqttPaymentStatus;
import com.talrator.common.MyPhoneInfo;
import com.talrator.common.Settings;
import com.talrator.services.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

abstract class AbstractMqttBillingWrapper implements IBillingWrapper {
	public static final String TALRATOR_SERVER_VALIDATION_FAIL = "FAIL";
	public static final String TALRATOR_SERVER_VALIDATION_SUCCESS = "SUCCESS";
	public static final String TALRATOR_SERVER_VALIDATION_CANCEL = "CANCEL";
	public static final String TALRATOR_SERVER_VALIDATION_UNDECIDED = "UNDECIDED";
	public static final String TALRATOR_SERVER_VALIDATION_NOTINIT = "NOT_INITIALIZED";
	
	abstract String checkIfOkToContinuePaymentPaymentSpecificRequirements();
	abstract IMqttActionListener getConnectionActionListener(PayInfo payInfo, AbstractChinaBillingPayCallback payCallback);
	abstract void initBilling(Activity activity);
	abstract String getBillerName();
	abstract IMyMqttCallback getMyMqttCallback();
	abstract IMyMqttActionListener getMySubcribtionActionListener();

	protected MyMqttConnector connector;
	/**
	 * These initialisers read Settings.Instance at construction, so settings must be loaded before
	 * any subclass is instantiated. The personal topic is fixed to the Android ID read at that
	 * moment.
	 */
	protected String mqttHost = Settings.Instance.getWeChatMqttBrokerUrl();
	protected String mqttPort = "1883";
	protected String mqttPersonalTopic = "players/" + Settings.Instance.getAndroidID();	
	protected String mqttPublishTopic = "billings";
	protected HashMap<String, BillingPoint> billingPoints;
	/**
	 * Keyed by order ID. An entry lives from doBilling until completion or failure removes it, and
	 * its presence is the "still pending" test used by checkMessageStatus and connectionLost.
	 */
	protected HashMap<String, IAPPaymentStatus> currentIaps = new HashMap<String, IAPPaymentStatus>(1);
	/**
	 * A cancelled Timer cannot schedule again, so close and checkConfirmations null it and
	 * startTimeOutCountdown recreates it.
	 */
	protected Timer timer = new Timer();

	abstract Map<String, Object> getBillingInitialisationMessagePayload(PayInfo payInfo);
	
	public void deinitializeBilling() {
		// nothing to do
	}
	
	/**
	 * This must run before doBilling, because it creates the connector. The main activity is
	 * matched by class name against the configured game activity name.
	 */
	public void initializeApp(final Activity activity)
	{
		Application app = activity.getApplication();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			
			public void onActivityStopped(Activity activity) {
			}
			
			public void onActivityStarted(Activity activity) {
			}
			
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
			
			public void onActivityResumed(Activity activity) {
			}
			
			public void onActivityPaused(Activity activity) {
			}
			
			public void onActivityDestroyed(Activity activity) {
				String destroyedActivityName = activity.getClass().getName();
				if(destroyedActivityName.equals(Settings.Instance.getGameActivityName())){
					// The activity is the game's main activity, close
					// the MQTT connection properly
					close();
				}				
			}
			
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
		});
		
		initBilling(activity);
		initMyMqttConnector();
	}	
	
	/**
	 * Each failed check reports code 2 and returns early, after showing a dialog when there is an
	 * activity. The connector's listeners are replaced on every call, so connection events are
	 * tied to the most recent order.
	 */
	public void doBilling(PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback) {
		String errorMessage = "";
		try {
			final Activity activity = (Activity) payInfo.getContext();
			errorMessage = checkIfOkToContinuePaymentCommonRequirements(payInfo);
			
			// checkErrors returns an empty string when no check failed.
			if (errorMessage != null && !"".equals(errorMessage)) {
				// some errors
				Log.e("MySDK_Billing", errorMessage);

				if (activity != null) {
					StaticHelper.showInfoDialog(activity, errorMessage, Settings.Instance.getLocalisedTexts().get("dialog_title_payment_failure"));
				}

				payCallback.launchResultReceived(new BillingResult(payInfo, 2, errorMessage));
				return;
			}

			errorMessage = checkIfOkToContinuePaymentPaymentSpecificRequirements();
			
			if (errorMessage != null && !"".equals(errorMessage)) {
				// some errors
				Log.e("MySDK_Billing", errorMessage);

				if (activity != null) {
					StaticHelper.showInfoDialog(activity, errorMessage, Settings.Instance.getLocalisedTexts().get("dialog_title_payment_failure"));
				}

				payCallback.launchResultReceived(new BillingResult(payInfo, 2, errorMessage));
				return;
			}
			
			// The order is registered before the connection opens, so callbacks can find it.
			// Reusing an order ID replaces the entry and resets its status to None.
			currentIaps.put(payInfo.getOrderID(), new IAPPaymentStatus(payInfo.getOrderID()));

			// All three listeners are set before openConnection, so they are in place when the
			// first connection event arrives.
			connector.setConnectionActionListener(getConnectionActionListener(payInfo, payCallback));
			connector.setSubcribtionActionListener(getSubcribtionActionListener(payInfo, payCallback, getMySubcribtionActionListener()));
			connector.setMqttCallback(getMqttCallback(payInfo, payCallback, getMyMqttCallback()));
			
			connector.openConnection(payInfo.getContext());					
		} catch (MqttException ex) {
			ExceptionHandler.HandleException(AbstractMqttBillingWrapper.class.getName(), "doBilling", ex, true);
			
			if(connector != null) {
				connector.closeConnection();
			}
			
			// errorMessage holds the result of the last check here, normally an empty string, so
			// the failure carries an empty description.
			payCallback.launchResultReceived(new BillingResult(payInfo, 2, errorMessage));
		}
	}
	
	/**
	 * The price is converted through BigDecimal and then truncated by intValue. Example: "¥6.00"
	 * becomes "6.00", then 600. "0.999" gives 99.9, which truncates to 99. A price with no digits,
	 * or with two dots, makes the BigDecimal constructor throw NumberFormatException.
	 */
	protected int getPriceInFens(String priceWithCurrency){
		// Clean up string price to keep only numbers and decimal separator
		Log.i("MySDK_Billing", "Going to convert IAP price to fens. Price: "+priceWithCurrency) ;
		// Everything except digits and dots is stripped, including thousands separators:
		// "1,234.50" becomes "1234.50", then 123450.
		priceWithCurrency = priceWithCurrency.replaceAll("[^0-9.]", "");
		Log.i("MySDK_Billing", "Convert IAP price to fens. Step 1, remove extra characters. Price: "+priceWithCurrency) ;
		// Create a BigDecimal to avoid precision issues
		BigDecimal priceInBigDecimal = new BigDecimal(priceWithCurrency);
		Log.i("MySDK_Billing", "Convert IAP price to fens. Step 2, make price BigDecimal value. Price: "+priceInBigDecimal) ;
		// Multiply by 100 to get the price in fens
		int price = (priceInBigDecimal.multiply(new BigDecimal(100))).intValue();
		Log.i("MySDK_Billing", "Convert IAP price to fens. Step 3, multiply BigDecimal value by 100. Price: "+priceInBigDecimal.multiply(new BigDecimal(100))) ;
		Log.i("MySDK_Billing", "Convert IAP price to fens. Step 4, convert BigDecimal to int. Price: "+price) ;
		return price;
	}	
	
	/**
	 * A missing billing point would fail at point.getPrice(), but doBilling rejects that case
	 * earlier. The billing time comes from the server clock and includes the zone offset.
	 */
	protected PaymentData getInitializationMessage(PayInfo payInfo) {
		BillingPoint point = getBillingPoint(payInfo.getBillingIndex());
		String billingTime = utils.getDate(Settings.Instance.getCurrentServerTimeInMilliseconds(), "yyyy-MM-dd HH:mm:ssZ");
		PaymentData data = new PaymentData(getBillerName(),//Name
				Settings.Instance.getAndroidID(),//PlayerID
				payInfo.getOrderID(),//Factory Order ID
				Settings.Instance.getAndroidID(),//Account
				payInfo.getBillingIndex(),//ProductId
				getPriceInFens(point.getPrice()),//Price
				billingTime,//BillingTime
				Settings.Instance.getAppID(),//AppID
				Settings.Instance.getVendorID(),//VendorID
				Settings.Instance.getInstallationID(),//InstalationID
				Settings.Instance.getChannelID(),//Channel
				"mysdk",//Type
				payInfo.getCustomID(),//CustomPayInfo
				payInfo.getExtraInfo()//VendorParameters
		);
		return data;
	}

	protected void initMyMqttConnector(){
		connector = new MyMqttConnector(mqttHost, mqttPort, Settings.Instance.getAndroidID());		
	}
		
	/**
	 * Returns null when the map is unset, empty, or lacks the key.
	 */
	public BillingPoint getBillingPoint(String billingPointIndex) {
		if (billingPoints == null || billingPoints.size() < 1) return null;
		
		BillingPoint point = billingPoints.get(billingPointIndex);
		return point;
	}
	
 	/**
 	 * Joins each key whose value is TRUE as a "* key" line, separated by newlines; null and false
 	 * values are skipped. For example, {A:true, B:false, C:true} gives "* A\n* C", though HashMap
 	 * iteration order may change the line order. Returns an empty string when nothing is set.
 	 */
 	protected String checkErrors(HashMap<String, Boolean> errors){
 		String errorMessage = "";
		// check errors
		 for(String error:errors.keySet()){
			 if (errors.get(error) != null && errors.get(error)){
				// error here
				if(!"".equals(errorMessage)){
					errorMessage += "\n";
				}
				errorMessage += "* "+ error;
			}				
		 }
		 return errorMessage;
 	}
 	
 	/**
 	 * Messages serve as map keys, so two identical localised texts would collapse into one entry,
 	 * with the later value winning.
 	 */
 	protected String checkIfOkToContinuePaymentCommonRequirements(PayInfo payInfo) {
		HashMap<String, Boolean> errors = new HashMap<String, Boolean>();
		final Activity activity = (Activity) payInfo.getContext();
		BillingPoint point = getBillingPoint(payInfo.getBillingIndex());
		
		errors.put(Settings.Instance.getLocalisedTexts().get("payment_error_no_activity_in_payinfo"), activity == null);
		errors.put(Settings.Instance.getLocalisedTexts().get("payment_error_no_internet"), !MyPhoneInfo.hasInternetConnection(activity));
		errors.put(Settings.Instance.getLocalisedTexts().get("payment_error_no_billing_point"), point == null);
		
		return checkErrors(errors);
 	}
 	
	@Override
	public int isMusicEnabled() {
		return 2;
	}
	
	@Override
	public void onResume(Context context)
	{
	}
	
	@Override
	public void onPause(Context context)
	{
	}

	@Override
	public void setBillingPoints(HashMap<String, BillingPoint> map) {
		billingPoints = map;
	}

	@Override
	public void viewMoreGames(Context context, Consts.GameStore store) {
		Log.w("MySDK_Billing", "Calling viewMoreGames with unsupported Game Store " + store.toString());
	}

	public void viewMoreGames(Context context) {
		// Passes the TalraTor store to the overload above, which only logs it as unsupported.
		viewMoreGames(context, Consts.GameStore.TalraTor);
	}	

	@Override
	public void exit(final Context context, TalraTorExitCallback callback) {
		try {
			// A context that is not an Activity fails this cast, and the catch below logs and
			// reports it.
			final Activity activity = (Activity) context;

			StaticHelper.showMySDKExitConfirmDialog(activity, callback.getTalraTorCallback());
		} catch (Exception ex) {
			Log.w("MySDK_Billing", "Unable to launch confirm exit dialog. Please make sure parameter 'context' is current Activity.");
			ExceptionHandler.HandleException(AbstractMqttBillingWrapper.class.getName(), "exit", ex, true);
		}
	}
	
	/**
	 * purge after cancel removes the cancelled tasks and returns how many there were, for the log.
	 * Nulling the timer lets startTimeOutCountdown create a fresh one later.
	 */
	protected void close(){
		if ( timer != null) { 
			// cancel timer
			timer.cancel();
			// purge timer
			int purged = timer.purge();
			// set its reference to null
			timer = null;
			Log.i("MySDK_Billing","AbstractMqttBillingWrapper: Cancelled and purged "+purged+" scheduled tasks.");
		}
		if(connector != null) {
			connector.close();
		}
	}
	
	/**
	 * Always reports code 2 with an empty description. It neither removes the order from
	 * currentIaps nor closes the connection.
	 */
	@Override
	public void checkUncompletedPayment(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback, final boolean silent) {
		// Cannot check uncompleted payments in MQTT
		payCallback.launchResultReceived(new BillingResult(payInfo, 2, ""));
	}

	// Schedules a check of the IAP's payment status after the given delay.
	public void startTimeOutCountdown(final int milliseconds, 
			final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback, final MyMqttConnector.MqttPaymentStatus statusAtCallTime){
		
		// The timer may have been nulled by close or checkConfirmations.
		if (timer == null) {
			timer = new Timer();
		}
		TimerTask task = new TimerTask(){
			public void run(){
				Log.i("MySDK_Billing","Timeout for IAP "+payInfo.getOrderID());
				checkMessageStatus(payInfo, payCallback, statusAtCallTime);
			}
		};
		// This is a one-shot schedule. Repeated calls queue separate tasks on the same shared
		// timer.
		timer.schedule(task, milliseconds);
	}
	
	/**
	 * A payment fails here only if its status is null or still equals the status recorded when the
	 * countdown began. Example: a countdown started at Paying that still reads Paying 10 seconds
	 * later fails as a timeout; if the status has changed, nothing happens.
	 */
	protected void checkMessageStatus(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback, 
			final MqttPaymentStatus statusAtCallTime
			){
	
		if (!currentIaps.containsKey(payInfo.getOrderID())){
			// IAP has already been confirmed by both TalraTor and Vendor SDK and was removed from List
			// no need to continue
			Log.i("MySDK_Billing","Checking timeout for IAP "+payInfo.getOrderID()+", but IAP is already completed.");
			
			return;
		}
		
		String errorMessage = "";
		if (currentIaps.containsKey(payInfo.getOrderID())) {
			IAPPaymentStatus currentIAPMEssageStatus = currentIaps.get(payInfo.getOrderID());
			if (currentIAPMEssageStatus != null) {
				MqttPaymentStatus paymentStatus = currentIAPMEssageStatus.getPaymentStatus();
				if ( paymentStatus == null) {
					errorMessage = "Payment issue!!! Payment status is not set! " +
							"TalraTor developer: Check payment module implementation!";	
				}	else if ( paymentStatus.equals(statusAtCallTime) ){
					errorMessage = "Payment timeout! "
							+ "Payment '"+payInfo.getOrderID()+"' status is "+paymentStatus.name();
				}
			}
		}
		// check Error Message
		if (!errorMessage.isEmpty()) {
			paymentFailed(payInfo, payCallback, errorMessage);
		}
	}

	/**
	 * With no tracked order or no connector, this just reports code 2. Otherwise a Paying order
	 * confirmed by the vendor but not by TalraTor goes to checkUncompletedPayment. Any other order
	 * is removed, the connection closed, and code 2 reported.
	 */
	protected void paymentFailed(PayInfo payInfo, AbstractChinaBillingPayCallback payCallback, String errorMessage) {
		Log.w("MySDK_Billing", errorMessage);
		IAPPaymentStatus currentIAPMEssageStatus = payInfo != null ? currentIaps.get(payInfo.getOrderID()) : null;
		
		if (payInfo != null && payCallback != null){
			if (currentIAPMEssageStatus == null){
				Log.i("MySDK_Billing","AbstractMqttBillingWrapper, paymentFailed: Iap was null.");
				payCallback.launchResultReceived(new BillingResult(payInfo, 2, errorMessage));
				return;
			}
			
			if (connector == null){
				Log.i("MySDK_Billing","AbstractMqttBillingWrapper, paymentFailed: connector was null.");
				payCallback.launchResultReceived(new BillingResult(payInfo, 2, errorMessage));
				return;
			}
			if ( currentIAPMEssageStatus.getPaymentStatus().equals(MqttPaymentStatus.Paying) 
					 && currentIAPMEssageStatus.isVendorSDKConfirmed() 
					 && ! currentIAPMEssageStatus.isTalraTorConfirmed() ) {
				// we have confirmation from vendor sdk about completed transaction
				// need to check uncompleted payment with TalraTor server
				checkUncompletedPayment(payInfo, payCallback, true);
			} else {
				// we don't have a confirmation from server about completion of transaction
				currentIaps.remove(payInfo.getOrderID());
				// The order is removed before the connection closes, so the connectionLost handler
				// sees it as finished and does not report it again.
				connector.closeConnection();
				payCallback.launchResultReceived(new BillingResult(payInfo, 2, errorMessage));			
			}
		} else {
			Log.i("MySDK_Billing","AbstractMqttBillingWrapper, paymentFailed: payInfo or payCallback was null.");
			if (payCallback != null) {
				payCallback.launchResultReceived(new BillingResult(payInfo, 2, errorMessage));
			}
		}
	}

	/**
	 * A lost connection is reported only while the order is still in currentIaps, so a loss after
	 * completion or failure is ignored.
	 */
	MqttCallback getMqttCallback(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback, final IMyMqttCallback myCallback) {
		return new MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				Log.i("MySDK_Billing", "Mqtt callback: connectionLost");
				if (cause != null) {
					cause.printStackTrace();
				} else {
					Log.i("MySDK_Billing", "Mqtt callback: Throwable was null.");
				}
				if (currentIaps.containsKey(payInfo.getOrderID())) {
					paymentFailed(payInfo, payCallback, "Mqtt Connection was lost.");
				}
			}

			@Override
			public void messageArrived(String topic, MqttMessage message) throws Exception {
				// Message handling belongs to the subclass, which receives the order and callback
				// for this payment.
				myCallback.mqttMessageArrived(topic, message, payInfo, payCallback);
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				Log.i("MySDK_Billing", "Mqtt callback: deliveryComplete");
				try {
					Log.i("MySDK_Billing", "Mqtt callback, deliveryComplete: IMqttDeliveryToken message is " + token.getMessage());
				} catch (MqttException ex) {
					ExceptionHandler.HandleException(AbstractMqttBillingWrapper.class.getName(), "getSubcribtionActionListener", ex, true);
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Wraps the subclass subscription listener. On success, disconnected buffering is configured
	 * before the subclass publishes, and publish errors are turned into paymentFailed. A failure
	 * with a null throwable fails the payment.
	 */
	IMqttActionListener getSubcribtionActionListener(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback, final IMyMqttActionListener subActList) {
		return new IMqttActionListener() {
			@Override
			public void onSuccess(IMqttToken token) {
				Log.i("MySDK_Billing", "Subcribed successfully to topic " + mqttPersonalTopic);
				Log.i("MySDK_Billing", "Going to publish payment initialization message at topic '" + mqttPublishTopic + "'");
				try {
					// This is set before subActList.onSuccess, which publishes the initialisation
					// message.
					connector.setDisconnectedBufferOptions();
					subActList.onSuccess(token, payInfo, payCallback);
				} catch (MqttException ex) {
					ExceptionHandler.HandleException(AbstractMqttBillingWrapper.class.getName(), "getSubcribtionActionListener", ex, true);
					paymentFailed(payInfo, payCallback, "MqttException when trying to publish payment initialization message.");
				} catch (UnsupportedEncodingException ex) {
					ExceptionHandler.HandleException(AbstractMqttBillingWrapper.class.getName(), "getSubcribtionActionListener", ex, true);
					paymentFailed(payInfo, payCallback, "UnsupportedEncodingException when trying to publish payment initialization message.");
				}
			}

			@Override
			public void onFailure(IMqttToken token, Throwable exception) {
				if (exception != null) {
					exception.printStackTrace();
				} else {
					paymentFailed(payInfo, payCallback, "Failed to subscribe to personal topic. "
							+ "No additional info about Failure (Throwable was null) - Unable to print stack trace.");
				}
			}
		};
	}
	
	/** Wrapper class for status update of IAPs
	 * 
	 */
	protected class IAPPaymentStatus {
		/**
		 * A new entry starts at None with neither the TalraTor nor the vendor confirmation set.
		 */
		private MqttPaymentStatus paymentStatus;
		private String orderID;
		private boolean vendorSDKConfirmed;
		private boolean talraTorConfirmed;
		
		public IAPPaymentStatus(String orderID) {
			super();
			paymentStatus = MqttPaymentStatus.None;
			this.orderID = orderID;
			vendorSDKConfirmed = false;
			talraTorConfirmed = false;
		}
		
		public MqttPaymentStatus getPaymentStatus() {
			return paymentStatus;
		}
		public void setPaymentStatus(MqttPaymentStatus paymentStatus) {
			this.paymentStatus = paymentStatus;
		}
		public String getOrderID() {
			return orderID;
		}
		public void setOrderID(String orderID) {
			this.orderID = orderID;
		}
		public boolean isVendorSDKConfirmed() {
			return vendorSDKConfirmed;
		}
		public void setVendorSDKConfirmed(boolean vendorSDKConfirmed) {
			this.vendorSDKConfirmed = vendorSDKConfirmed;
		}
		public boolean isTalraTorConfirmed() {
			return talraTorConfirmed;
		}
		public void setTalraTorConfirmed(boolean talraTorConfirmed) {
			this.talraTorConfirmed = talraTorConfirmed;
		}
	}
	
	/**
	 * With both flags set, this cancels the shared timer, removes the order, closes the connection
	 * and reports code 1. With only the vendor flag set, it starts a timeout instead. With only
	 * TalraTor confirmed, or with neither flag set, it does nothing.
	 */
	public void checkConfirmations(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback) {
		IAPPaymentStatus currentIAPPaymentStatus = currentIaps.get(payInfo.getOrderID());
		
		if (currentIAPPaymentStatus != null) {
			Log.i("MySDK_Billing","AbstractMqttBillingWrapper, checkConfirmations: TalraTor: "+currentIAPPaymentStatus.isTalraTorConfirmed()+", Vendor: "+currentIAPPaymentStatus.isVendorSDKConfirmed());

			// The timer is shared, so cancelling it also drops timeouts pending for any other
			// order.
			if (currentIAPPaymentStatus.isTalraTorConfirmed() && currentIAPPaymentStatus.isVendorSDKConfirmed()) {
				// If MqttClient timeout was set, cancel it and set to null 
				if ( timer != null) { 
					// cancel timer
					timer.cancel();
					// set to null 
					timer = null;
				}
				// will now inform mobile that payment was completed, server confirmed payment
				// remove IAP from list
				currentIaps.remove(payInfo.getOrderID());
				connector.closeConnection();
				payCallback.launchResultReceived(new BillingResult(payInfo, 1, ""));
			} else if (!currentIAPPaymentStatus.isTalraTorConfirmed() && currentIAPPaymentStatus.isVendorSDKConfirmed()){
				// Vendor SDK confirmed, now wait for TalraTor to confirm payment
				Log.i("MySDK_Billing","AbstractMqttBillingWrapper, checkConfirmations: "+getBillerName()+" confirmed payment. Start countdown for timeout with TalraTor confirmation.");
				// The countdown is 10 × 1000 = 10000 ms. If the order still reads Paying at that
				// point, checkMessageStatus fails it.
				startTimeOutCountdown(1000*10, payInfo, payCallback, MqttPaymentStatus.Paying);
			}
		}
	}
}
