/*
 * Hands a billing result to every registered listener on the game's main activity UI thread, with
 * side effects chosen by the result code. Code 1 is success: the result is posted as JSON to a
 * configured URL on a background task, and listeners are notified at once. Any other code is
 * logged. Listeners are then notified directly when the game draws its own failure dialog or the
 * result is silent. Otherwise a non-cancelable dialog is shown first, and listeners receive the
 * result only once it is dismissed.
 */
package com.talrator.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.talrator.common.HttpCaller;
import com.talrator.common.Log;
import com.talrator.common.Settings;

import java.util.ArrayList;

public abstract class AbstractChinaBillingPayCallback {

	public abstract Object getCallBack(String key, String value);

	/**
	 * The constructor adds its listener without a duplicate check, while addListener skips one
	 * already present by equals. Listeners are notified in insertion order.
	 */
	private ArrayList<IChinaBillingListener> listeners = new ArrayList<IChinaBillingListener>();

	public AbstractChinaBillingPayCallback(IChinaBillingListener listener) {
		listeners.add(listener);
	}

	public void addListener(IChinaBillingListener listener) {
		addUniqueListener(listener);
	}

	private void addUniqueListener(IChinaBillingListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Every listener notification goes through runOnUiThread, so this can be called from any
	 * thread, such as an MQTT or Timer callback.
	 */
	public void launchResultReceived(BillingResult result) {
		if (result.getResultCode() == 1) {
			String json = Settings.Instance.getBillingResultJSON(result);
			String url = Settings.Instance.getBillingResultURL();
			LogMessageSender sender = new LogMessageSender();
			// The parameter order json, url matches params[0] and params[1] in doInBackground.
			// Listeners are notified without waiting for the upload or its outcome.
			sender.execute(json, url);
			
			Settings.Instance.getGameMainActivity().runOnUiThread(new Runnable() {
				public void run() {
					for (IChinaBillingListener listener : listeners) {
						listener.onChinaBillingResult(result);
					}
				}
			});
		} else {
			Log.i("MySDK_Billing", "Non-successful payment. " + result.getDesc());

			// ask game first if we should show dialog
			if (Settings.Instance.isGameShowsPaymentFailureDialog() || result.isSilent()) {
				// Either flag skips the built-in dialog. The return below keeps the dialog path
				// from also running and notifying listeners twice.
				Settings.Instance.getGameMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						for (IChinaBillingListener listener : listeners) {
							listener.onChinaBillingResult(result);
						}						
					}
				});
				
				return;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Settings.Instance.getGameMainActivity());
			StringBuilder sbText = new StringBuilder();

			// Only code 3 selects the cancel texts. Any other non-1 code, such as the 2 used for
			// wrapper errors, selects the failure texts.
			if (result.getResultCode() == 3) {
				// cancel
				builder.setTitle(Settings.Instance.getLocalisedTexts().get("dialog_title_payment_cancel"));
				sbText.append(Settings.Instance.getLocalisedTexts().get("dialog_body_payment_cancel"));
			} else {
				// fail
				builder.setTitle(Settings.Instance.getLocalisedTexts().get("dialog_title_payment_failure"));
				sbText.append(Settings.Instance.getLocalisedTexts().get("dialog_body_payment_failure"));
			}
			if (Settings.Instance.isSupportTextAllowed()) {
				// The support text is appended directly after the body with no separator. The
				// literal ${game_id} placeholder is replaced by the app ID.
				sbText.append(Settings.Instance.getLocalisedTexts().get("dialog_body_support").replace("${game_id}", Settings.Instance.getAppID()));
			}
			
			builder.setMessage(sbText.toString());
			builder.setPositiveButton(Settings.Instance.getLocalisedTexts().get("dialog_button_close"), new DialogInterface.OnClickListener() {

				// The button does nothing itself; it only dismisses the dialog, which fires the
				// dismiss listener below.
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			// With back and outside touches disabled, the close button is the only way to dismiss,
			// and so the only way listeners get notified.
			builder.setCancelable(false);

			// Creating and showing the dialog are deferred to the UI thread, because this method
			// may run on a background thread.
			Runnable runnable = new Runnable() {
				public void run() {
					AlertDialog dialog = builder.create();
					
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						public void onDismiss(DialogInterface dialog) {
							Settings.Instance.getGameMainActivity().runOnUiThread(new Runnable() {
								public void run() {
									for (IChinaBillingListener listener : listeners) {
										listener.onChinaBillingResult(result);
									}									
								}
							});			
						}
					});

					dialog.show();
				}
			};

			Settings.Instance.getGameMainActivity().runOnUiThread(runnable);
		}
	}

	/**
	 * Uploads the result JSON to a URL given as two execute parameters. Any exception is caught
	 * and reported here, so an upload failure never reaches the listeners.
	 */
	class LogMessageSender extends AsyncTask<String, Void, Void> {
		private Exception exception = null;

		@Override
		protected Void doInBackground(String... params) {
			try {
				String json = params[0];
				String url = params[1];

				Log.i("MySDK_Billing", "Send billing result log url: " + url);
				Log.i("MySDK_Billing", "Send billing result log data: " + json);

				HttpCaller.makeRequest(url, json);

				Log.i("MySDK_Billing", "Billing result log data sent");
			} catch (Exception ex) {
				exception = ex;

				Log.e("MySDK_Billing", "Failure sending billing result JSON");
				ExceptionHandler.HandleException(LogMessageSender.class.getName(), "doInBackground", ex, true);
			}
			
			return null;
		}
	}
}
