/*
 * Offers the user an app update and, when they accept, starts UpdaterActivity to download and
 * install it. The constructors choose how the offer starts: at once, after a delay on a
 * single-thread scheduler, with a cancel callback, or not at all. startUpdateProcess reads the
 * update state and the localised texts from Settings.Instance, builds a yes/no dialog in a forced
 * or a normal form, and posts it to the activity's UI thread. The positive button leads to
 * startDownload. The negative button, for a forced update, shuts billing down and exits the
 * process.
 */
package com.talrator.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Updater {
    /**
     * Null when the Context constructor was given something other than an Activity; startDownload
     * checks for this before using it.
     */
    private final Activity activity;
    /**
     * Set only by the listener constructor and used only when the user declines; the other
     * constructors leave it null.
     */
    private IUpdaterDialogCallback callback;

    /**
     * Never starts the update check or shows a dialog; a caller using this constructor must call
     * startDownload itself.
     */
    public Updater(Context c) {
        Log.i("MySDK_Common", "Updater created. Not going to show dialog.");
        activity = (c instanceof Activity) ? (Activity) c : null;
        if(activity == null) {
            Log.e("MySDK_Common", "Context was not Activity! Unable to continue with updater.");
        }

    }

    public Updater(Activity a){
        this(a, true);
    }

    /**
     * With showDialog false this only stores the activity, so startDownload can be called later.
     */
    public Updater(Activity a, boolean showDialog){
        Log.i("MySDK_Common", "Updater called with no wait time. Going to open dialog: " + showDialog);
        activity = a;
        if(showDialog) {
            startUpdateProcess();
        }
    }

    public Updater(Activity a, long millisecsToWait) {
        Log.i("MySDK_Common", "Updater called with wait time " + millisecsToWait);

        activity = a;

        // Wait a while before starting update download
        ScheduledExecutorService worker =  Executors.newSingleThreadScheduledExecutor();

        // The delayed run happens on the scheduler's worker thread, not the UI thread, which is
        // why startUpdateProcess posts the dialog through runOnUiThread instead of showing it
        // directly.
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                startUpdateProcess();
            }
        }, millisecsToWait, TimeUnit.MILLISECONDS);
    }

    public Updater(Activity a, IUpdaterDialogCallback listener) {
        Log.i("MySDK_Common", "Updater called with no wait time.");
        activity = a;
        callback = listener;
        startUpdateProcess();
    }


    /**
     * Returns without any UI when the connection check fails, when no update is available, or when
     * the update dialog is turned off in settings.
     */
    private void startUpdateProcess(){
        if (!MyPhoneInfo.hasInternetConnection(activity)) {
            return;
        }
        Log.i("MySDK_Common", "Going to check if update is available.");

        AlertDialog.Builder builder;
        if (Settings.Instance.isUpdateAvailable()) {
            Log.i("MySDK_Common", "Update is available.");

            if(!Settings.Instance.showTalraTorUpdateDialog()) {
                Log.i("MySDK_Common","Asked not to show TalraTor Update Dialog. Exiting startUpdateProcess-method without showing TalraTor Update Dialog.");
                return;
            }

            // Show message box and wait for input
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Log.i("MySDK_Common", "Player wants to update.");

                            startDownload();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            try {
                                // This test matches the one that picks the forced dialog texts
                                // below, so declining ends the process only when the user was
                                // shown the forced wording. If either deinitialize call throws,
                                // the exception is printed and flow falls through to the log and
                                // the callback.
                                if (Settings.Instance.isForceUpdate() && Settings.Instance.getBiller() != null) {
                                    Settings.Instance.getBiller().deinitializeChannel();
                                    Settings.Instance.getBiller().deinitializeBilling();
                                    System.exit(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.i("MySDK_Common", "Player doesn't want to update.");
                            // Not reached after System.exit, so onCancel fires only for a
                            // non-forced decline or when shutting billing down failed.
                            if (callback != null) {
                                callback.onCancel();
                            }
                            break;
                    }
                }
            };

            if(Settings.Instance.isForceUpdate() && Settings.Instance.getBiller() != null) {
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(Settings.Instance.getLocalisedTexts().get("force_update_dialog_title"));
                // The new version size is appended after a single space to the localised message,
                // for both dialog variants.
                builder.setMessage(Settings.Instance.getLocalisedTexts().get("force_update_dialog_text") + " " + Settings.Instance.getNewVersionSize());
                builder.setPositiveButton(Settings.Instance.getLocalisedTexts().get("force_update_dialog_yes"),dialogClickListener);
                builder.setNegativeButton(Settings.Instance.getLocalisedTexts().get("force_update_dialog_no"), dialogClickListener);
            } else {
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(Settings.Instance.getLocalisedTexts().get("update_dialog_title"));
                builder.setMessage(Settings.Instance.getLocalisedTexts().get("update_dialog_text") + " " + Settings.Instance.getNewVersionSize());
                builder.setPositiveButton(Settings.Instance.getLocalisedTexts().get("dialog_yes"), dialogClickListener);
                builder.setNegativeButton(Settings.Instance.getLocalisedTexts().get("dialog_no"), dialogClickListener);
            }

            Runnable showDialogTask = new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            };

            // runOnUiThread runs the task at once when already on the UI thread and otherwise
            // posts it, so this path works from both the constructors and the scheduler thread.
            activity.runOnUiThread(showDialogTask);
        }
    }

    /**
     * Public so it can be called without the dialog, for example after the Context constructor; it
     * does nothing but log when there is no Activity.
     */
    public void startDownload() {
        if(activity == null) {
            Log.e("MySDK_Common", "No Activity found! Unable to launch updater dialog.");
            return;
        }

        // Start updaterActivity
        Intent myIntent = new Intent(activity, UpdaterActivity.class);
        activity.startActivity(myIntent);
    }

}
