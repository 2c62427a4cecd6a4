/*
 * Shows AlertDialogs on the UI thread of the given activity. Every title and label is read from
 * Settings' localised texts at the moment the dialog is shown. The info dialog only closes on OK.
 * The exit dialog turns every way out into a listener call. The recheck dialog can only be left
 * with a button, and retry asks the biller to load the stored payments again.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrator.common.Settings;

import java.util.HashMap;

/**
 * The SDK's own dialogs, in the texts of the target location.
 */
class StaticHelper {

	static void showInfoDialog(final Activity activity, final String message, final String title) {
		// runOnUiThread lets callers on any thread use these methods; a call made on the UI thread
		// runs at once.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton(texts().get("dialog_ok"), null).show();
			}
		});
	}

	/** Yes confirms the exit; No, or backing out of the dialog, cancels it. */
	static void showMySDKExitConfirmDialog(final Activity activity, final ITalraTorExitCallbackListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(texts().get("exit_dialog_title"))
						.setMessage(texts().get("exit_dialog_text"))
						.setPositiveButton(texts().get("dialog_yes"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								listener.onConfirmExit();
							}
						})
						.setNegativeButton(texts().get("dialog_no"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								listener.onCancelExit();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// Back or a touch outside counts as No, so every choice the user
								// makes ends in exactly one of the two listener calls.
								listener.onCancelExit();
							}
						}).show();
			}
		});
	}

	/** A payment that could not be verified yet: retry checks the stored payments again. */
	static void showRecheckDialog(PayInfo payInfo) {
		// The context stored in payInfo must be an Activity; any other kind makes this cast throw.
		final Activity activity = (Activity) payInfo.getContext();
		// Fills the ${order_id} placeholder: for order 42, "Order ${order_id}" becomes "Order 42".
		// The "" + turns a null id into the text "null".
		final String text = texts().get("payment_recheck_dialog_text").replace("${order_id}", "" + payInfo.getOrderID());
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(texts().get("payment_recheck_dialog_title")).setMessage(text)
						.setCancelable(false)
						.setPositiveButton(texts().get("payment_recheck_dialog_yes"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Retry uses the biller and pay callback held in Settings at the
								// moment of the tap, not anything taken from payInfo.
								Settings.Instance.getBiller().loadIncompletedPayments(Settings.Instance.getCPPayCallback(), true);
							}
						})
						.setNegativeButton(texts().get("payment_recheck_dialog_no"), null).show();
			}
		});
	}

	private static HashMap<String, String> texts() {
		return Settings.Instance.getLocalisedTexts();
	}
}
