package com.talrator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrator.advertising.MyAdSystem;
import com.talrator.common.Consts;
import com.talrator.common.IMySDKInitListener;
import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.services.utils;
import com.talrator.statistics.MyStatistics;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry point to the billing system. Every call goes to the single static biller, which
 * applicationHeater creates, so applicationHeater must run before onCreate and before any billing
 * call.
 */
public class MyBilling {

	private static List<IMySDKInitListener> initListeners = new ArrayList<IMySDKInitListener>();
	public static AbstractBiller biller;
	
	/**
	 * Call from Application startup. It replaces any existing biller, so calling it again throws
	 * away the previous biller's state.
	 */
	public static void applicationHeater(Application app){
		biller = new Biller();
		biller.applicationHeater(app);
	}

	/**
	 * Use this function to set callback for MyBilling class. Billing system requires callback to be set before doBilling call.
	 * 
	 * First parameter ChinaBillingPayCallback payCallback as callback instance.
	 */
	public static void setBillingCallback (ChinaBillingPayCallback payCallback){
		Log.i("MySDK_Billing", "MyBilling: Going to set Billing Callback");
		Settings.Instance.setCPPayCallback(payCallback);
		Log.i("MySDK_Billing", "Billing callback was set.");
		
		// Uncompleted payments are not loaded in guest mode.
		if (!AntiAddictionManager.INSTANCE.get().isGuestMode()) {
			ChinaBillingPayCallback uncompletedPaymentsCallback = new ChinaBillingPayCallback(
					new IChinaBillingListener() {
						@Override
						public void onChinaBillingResult(BillingResult result) {
							// Only result code 1 shows the dialog. Any other result from the
							// recovery load is ignored here.
							if (result.getResultCode() == 1) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										Settings.Instance
												.getGameMainActivity());
								builder.setTitle((CharSequence) Settings.Instance
										.getLocalisedTexts().get(
												"uncompleted_payment_found_dialog_title"));
								builder.setMessage((CharSequence) Settings.Instance
										.getLocalisedTexts().get(
												"uncompleted_payment_found_dialog_body"));

								builder.setPositiveButton((CharSequence) Settings.Instance
										.getLocalisedTexts().get("dialog_ok"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The recovered result goes to the game's callback
												// only after the user presses OK. Because the dialog
												// cannot be cancelled, OK is the only way to dismiss
												// it.
												payCallback
														.launchResultReceived(result);
											}
										});

								builder.setCancelable(false);
								// The recovery result may arrive off the main thread, and the
								// dialog must be shown on the UI thread.
								Runnable uiThread = new Runnable() {
									public void run() {
										builder.show();
									}
								};
								Settings.Instance.getGameMainActivity()
										.runOnUiThread(uiThread);
							}
						}
					});
			// The recovery load runs every time a callback is set, so setting the callback more
			// than once can show the dialog more than once.
			biller.loadIncompletedPayments(uncompletedPaymentsCallback, false);
		}
	}


	@Deprecated
	public static void setBillingCallbackUnity(final Context context, final String gameObject, final String callback) {
		IChinaBillingListener listener = new IChinaBillingListener() {
			@Override
			public void onChinaBillingResult(final BillingResult result) {
				// When the context is an Activity, the Unity message is posted to its UI thread.
				// Otherwise it is sent from the current thread.
				Activity activity = (Activity)context;
				
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							UnityPlayer.UnitySendMessage(gameObject, callback, result.toJSON());
						}
					});
				} else {
					UnityPlayer.UnitySendMessage(gameObject, callback, result.toJSON());
				}
			}
		};
		
		ChinaBillingPayCallback payCallback = new ChinaBillingPayCallback(listener);
		
		setBillingCallback(payCallback);
		
	}
	
	/**
	 * Starts Payment process for the given PayInfo.
	 * 
	 * @param payInfo This info should specify at least Activity or Context and a BillingIndex.
	 * Result listener is registered in setBillingCallback() presently. 
	 *  
	 */
	public static void doBilling(PayInfo payInfo){
		
		// The game's callback is required. Without it no result could be delivered, so the payment
		// is refused before the PayInfo is even checked.
		if(Settings.Instance.getCPPayCallback() == null){ 
			Log.e("MySDK_Billing","Can't start payment process: Billing Callback was not set. Please set callback with MyBilling.setBillingCallback(ChinaBillingPayCallback payCallback) before calling MyBilling.doBilling(PayInfo payInfo).");
			return;
		}
		
		// An invalid PayInfo is only logged. The callback is not invoked, so the game gets no
		// result for this request.
		if (payInfo.isValid())
			biller.doBilling(payInfo, Settings.Instance.getCPPayCallback()); 
		else 
			Log.e("MySDK_Billing","PayInfo did not have valid or completed data. Make sure payInfo has all required data set.");
	}
	


	@Deprecated
	public static void doBillingUnity(final Context context, String billingIndex, String customID, String extraInfo) {
		PayInfo payInfo = new PayInfo(context , billingIndex, customID, extraInfo);

		doBilling(payInfo);

	}

	@Deprecated
	/***
	 * Use nonUnity version of MyBilling.doBilling(PayInfo payInfo)
	 */
	public static void doBilling(Context context, String billingIndex, ChinaBillingPayCallback callBack) {
		
		PayInfo payInfo = new PayInfo(context, billingIndex);

		// The older overloads skip both the callback check and the PayInfo validity check, and
		// pass their own callback straight to the biller.
		biller.doBilling(payInfo, callBack);

	}
	@Deprecated
	/***
	 * Use nonUnity version of MyBilling.doBilling(PayInfo payInfo)
	 */
	public static void doBilling(Context context, String billingIndex, String customID, ChinaBillingPayCallback callback) {
		PayInfo payInfo = new PayInfo(context, billingIndex, customID, "");

		biller.doBilling(payInfo, callback);

	}
	
	

	/**
	 * Check if billing index is enabled.
	 * 
	 * @param billingIndex
	 * @return true if billing index is enabled.
	 */
	public static boolean isBillingIndexEnabled(String billingIndex) {
		// The getters below return neutral defaults while billing is not set up: false, 0, "0" or
		// "".
		if(biller == null || Settings.Instance == null)
			return false;
		
		return biller.isBillingIndexEnabled(billingIndex);
	}

	/**
	 * Get price for billing index that can be displayed to user
	 * 
	 * @param billingIndex
	 *            : used for the purchase
	 * @return String, price to be shown to user
	 */
	public static String getPriceForBillingIndex(String billingIndex) {
		if(biller == null || Settings.Instance == null)
			return "0";

		return biller.getPriceForBillingIndex(billingIndex);
	}

	/**
	 * Get amount for billing index e.g used for showing the amount to user
	 * 
	 * @param billingIndex
	 *            : used for the purchase
	 * @return amount to be shown to user
	 */
	public static int getAmountForBillingIndex(String billingIndex) {
		if(biller == null || Settings.Instance == null)
			return 0;

		return biller.getAmountForBillingIndex(billingIndex);
	}
	
	/**
	 * Get normal discount for billing index e.g used for showing the discount amount to user
	 * 
	 * @param billingIndex
	 *            : used for the purchase
	 * @return normal discount amount to be shown to user
	 */
	public static String getNormalDiscountForBillingIndex(String billingIndex) {
		if(biller == null || Settings.Instance == null)
			return "0";

		return biller.getNormalDiscountForBillingIndex(billingIndex);
	}

	/**
	 * Get gift amount for billing index if it is on Limited Time Offer e.g used for showing the discount amount to user
	 * 
	 * @param billingIndex
	 *            : used for the purchase
	 * @return IAP gift discount amount to be shown to user
	 */
	public static int getIAPGiftAmountForBillingIndex(String billingIndex) {
		if(biller == null || Settings.Instance == null)
			return 0;

		return biller.getIAPGiftAmountForBillingIndex(billingIndex);
	}

	
	/**
	 * Check if IAP Gift is active and eligible for user to buy
	 */
	public static boolean isIAPGiftEnabledForBillingIndex(String bi) {
		
		
		Log.i("MySDK_Billing", "Checking if LTO is live for IAP " + bi);

		
		if(biller == null || Settings.Instance == null)
			return false;

		//if the billing index is not enabled then IAP gift is not enabled at all
		if(!biller.isBillingIndexEnabled(bi))
			return false;
		
		return biller.isIAPGiftEnabledForBillingIndex(bi);
	}
	
	/**
	 * Get remaining time until the Limited Time Offer for the billing index expires. Returns 0 if billing is not initialised.
	 */
	public static long getIAPGiftRemainingTimeForBillingIndex(String bi) {
		
		if(biller == null || Settings.Instance == null)
			return 0;
		
		return biller.getIAPGiftRemainingTimeForBillingIndex(bi);
	}
	
	/**
	 * Get the shortest remaining time among Limited Time Offers
	 */
	public static long getIAPGiftShortestRemainingTime() {
		
		if(biller == null || Settings.Instance == null)
			return 0;
		
		return biller.getIAPGiftShortestRemainingTime();
	}

	
	/**
	 * Check if any Limited Time Offer is live
	 */
	public static boolean isAnyIAPGiftLive() {
		if(biller == null || Settings.Instance == null)
			return false;
	
		return biller.isAnyIAPGiftLive();
	
	}
	
	
	/**
	 * Gets IAP gift text for the given index
	 */
	public static String getIAPGiftText(String giftText){
		if(biller == null || Settings.Instance == null)
			return "";
	
		return biller.getIAPGiftText(giftText);
	}
	
	
	
	public static boolean isIAPGiftDialogShownForBillingIndex(String billingIndex){
		if(biller == null || Settings.Instance == null)
			return false;
	
		return biller.isIAPGiftDialogShownForBillingIndex(billingIndex);
	}
	
	public static void setIAPGiftDialogShownForBillingIndex(String billingIndex, boolean shown){
		if(biller == null || Settings.Instance == null)
			return ;
	
		biller.setIAPGiftDialogShownForBillingIndex(billingIndex, shown);
	}

	
	/**
	 * Exits the game through the biller.
	 * 
	 * @param context
	 *            the activity that requested exit.
	 * @param callback
	 *            the callback that is notified when user confirms or
	 *            cancels exit.
	 */
	public static void exit(Context context, TalraTorExitCallback callback) {

		// Billers that show their own exit dialog have the channel deinitialised before exit is
		// handed over to them.
		if (biller.hasExitDialog())
			biller.deinitializeChannel();

		biller.exit(context, callback);

	}

	@Deprecated
	public static void exitUnity(final Context context, final String gameObject, final String callback) {


		ITalraTorExitCallbackListener listener  = new ITalraTorExitCallbackListener() {

			@Override
			public void onConfirmExit() {
				Activity activity = (Activity)context;
				
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The Unity side receives "1" when the user confirms exit and "0" when
							// the user cancels.
							UnityPlayer.UnitySendMessage(gameObject, callback, "1");
						}
					});
				} else {
					UnityPlayer.UnitySendMessage(gameObject, callback, "1");						
				}
			}

			@Override
			public void onCancelExit() {
				Activity activity = (Activity)context;
				
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							UnityPlayer.UnitySendMessage(gameObject, callback, "0");
						}
					});
				} else {
					UnityPlayer.UnitySendMessage(gameObject, callback, "0");						
				}
			}
			
		};
		
		
		TalraTorExitCallback exitCallback =  new TalraTorExitCallback(listener);
		
		
		MyBilling.exit(context, exitCallback);
	}



	@Deprecated
	public static int isMusicEnabled() {
		// Returns 1 before billing is set up, so music is treated as enabled by default.
		if(biller == null || Settings.Instance == null)
			return 1;
		return biller.isMusicEnabled();
	}

	/**
	 * The lifecycle codes passed to the biller and the ad system are: 1 create, 2 start, 3
	 * restart, 4 resume, 5 pause, 6 stop, 7 destroy, 8 new intent.
	 */
	public static void onPause(Context context) {
		biller.onActivityLifeCycle(5, context);
		MyAdSystem.onActivityLifeCycle(5, context);
	}

	public static void onResume(Context context) {
		biller.onActivityLifeCycle(4, context);
		MyAdSystem.onActivityLifeCycle(4, context);
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	/**
	 * Order matters here. The biller gets the create event and is initialised from the activity
	 * before it is stored in Settings. Ads are then initialised and prepared, and only after that
	 * are the init listeners told that setup is done. The context must be an Activity, or the
	 * casts below throw.
	 */
	public static void onCreate(Context context) {
		// Fail early and clearly. Every later step dereferences the biller.
		if(biller == null)
			throw  new NullPointerException("Channel and/or Biller is not properly initialized. Does the application class properly extend MySDKApplication?");

		Log.i("MySDK_Billing", "MyBilling: onCreate forwarding to Billing System onCreate");
		biller.onActivityLifeCycle(1, context);
		Log.i("MySDK_Billing", "MyBilling: onCreate forwarding to Ad system onCreate");
		MyAdSystem.onActivityLifeCycle(1, context);

		Log.i("MySDK_Billing", "MyBilling: onCreate completed");
		Log.i("MySDK_Billing", "MySDK is going to initialise Billing System.");

		biller.initialiseFromActivity((Activity) context);

		Log.i("MySDK_Billing", "Billing System is initialised.");

		Settings.Instance.setBiller(biller);

		Log.i("MySDK_Billing", "MySDK is going to initialize and/or prepare ads.");
		
		MyAdSystem.initAdSystem(context);


		MyAdSystem.prepareAds((Activity)context);

		Log.i("MySDK_Billing", "Ads are prepared.");
		// Listeners are notified on each onCreate, so a listener added once fires again when the
		// activity is recreated, unless clearMySDKInitListeners is called.
		for (IMySDKInitListener l : initListeners) {
			l.onMySDKInit();
		}
	}

	public static void onDestroy(Context context) {
		biller.onActivityLifeCycle(7, context);
		MyAdSystem.onActivityLifeCycle(7, context);


		// When the statistics SDK was not initialised, this returns early, so both the statistics
		// teardown and MyAdSystem.destroy are skipped.
		if(!Settings.Instance.isInitStatisticsSdk())return;
		MyStatistics.onDestroy(context);
		Log.i("MySDK_Statistics", "statistics sdk to do onDestroy");

		MyAdSystem.destroy();
	}

	public static void onNewIntent(Intent intent) {
		// Only the biller receives the new intent. The ad system is not notified.
		biller.onActivityLifeCycle(8, intent);
	}

	public static void onStart(Context context) {
		biller.onActivityLifeCycle(2, context);
		MyAdSystem.onActivityLifeCycle(2, context);
	}

	public static void onRestart(Context context) {
		biller.onActivityLifeCycle(3, context);
		MyAdSystem.onActivityLifeCycle(3, context);
	}

	public static void onStop(Context context) {
		biller.onActivityLifeCycle(6, context);
		MyAdSystem.onActivityLifeCycle(6, context);
	}

	public static void addMySDKInitListener(IMySDKInitListener l) {
		initListeners.add(l);
	}

	public static void clearMySDKInitListeners() {
		initListeners.clear();
	}

	@Deprecated
	public static void initializeApp(Activity context) {
		
	}
	
	@Deprecated
	public static void viewMoreGames(Context context) {
		biller.viewMoreGames(context);
	}
	
	@Deprecated
	public static void viewMoreGames(Context context, Consts.GameStore store){
		biller.viewMoreGames(context, store);		
	}
	
	@Deprecated
	public static boolean isCMCCTestingPassed() {
		if(Settings.Instance == null)
			return false;
		
		return Settings.Instance.isCMCCTestingPassed();
	}
	
	@Deprecated
	public static String getOperatorID() {
		if(Settings.Instance == null)
			return "";
		
		return Settings.Instance.getOperator().toString();
	}
	
	@Deprecated
	public static boolean isShowLogoutButton() {
		if(biller == null)
			return false;
		
		return biller.isShowLogoutButton();
	}
	
	@Deprecated
	public static void doLogout() {
		if(biller == null)
			return;
		
		biller.doLogout();
	}
	
	@Deprecated
	public static void doLogout(Context context) {
		if(biller == null)
			return;
		
		biller.doLogout((Activity)context);
	}
	
	@Deprecated
	public static String getOrderId() {
		return biller.getOrderId();
	}
	
	@Deprecated
	public static void SharePictureAndText(Context context, String pictureUri, String info) {
		if(biller == null)
			return;
		
		if (biller.hasShareAPI())
			biller.SharePictureAndText(context, pictureUri, info);
		else
			utils.SharePictureAndText(context, pictureUri, info);
	}
	
	@Deprecated
	public static String getCurrentUserInfo() {
		if(biller == null)
			return "";
		
		return biller.getCurrentUserInfo();
	}
	
	@Deprecated
	public static void onGameEventPauseGame() {
		if(biller == null)
			return;
		
		biller.onGameEvent(1);
	}
	
}
