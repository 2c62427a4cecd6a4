/*
 * Base class for channel billers: it loads billing point definitions from an app asset, checks
 * each purchase against anti-addiction limits and the billing point's state, and hands the payment
 * to the wrapper that a subclass installs in setBillingSDK. Before a payment is passed on, its
 * PayInfo is written under its order ID into a JSON map of uncompleted purchases in shared
 * preferences. The completion listener removes that entry once a result says it may be deleted,
 * and loadIncompletedPayments later rechecks any remaining entries one at a time by chaining
 * validateIAPs through uncompletedIAPlistener. A single progress dialog field is shared by the
 * purchase, recheck and lifecycle paths. Gift offers per billing index live in Settings, are
 * refreshed in the background by IAPGiftGetter, and are read by the gift queries and by doBilling.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talrator.channels.IChannelEventListener;
import com.talrator.common.Consts;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.HttpCaller;
import com.talrator.common.IUpdaterDialogCallback;
import com.talrator.common.Log;
import com.talrator.common.MainActivityExecutor;
import com.talrator.common.Settings;
import com.talrator.common.SettingsData;
import com.talrator.common.Updater;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.common.antiaddiction.DialogData;
import com.talrator.common.antiaddiction.DialogDataId;
import com.talrator.common.cp.CrossPromotion;
import com.talrator.common.cp.ICrossPromotionDialogCallback;
import com.talrator.services.utils;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;

public abstract class AbstractBiller {
    /**
     * Payment wrapper assigned by the subclass in setBillingSDK. Every delegating method below
     * dereferences it, so it stays unusable until one of the initialisation paths has run.
     */
    protected IBillingWrapper actualBillingSDK;
    protected boolean isLoginCompleted = true;
    /**
     * Starts true, so checkLogin reports event 11 with the guest user info until a subclass
     * changes it.
     */
    protected boolean isLoginResultOk = true;
    /**
     * Notified synchronously, in insertion order, by FireEvent. Because this is a list, a listener
     * added twice is called twice.
     */
    protected ArrayList<IChannelEventListener> listeners = new ArrayList<IChannelEventListener>();
    /**
     * Queue of stored purchases waiting for a recheck, keyed by order ID, with each value a
     * PayInfo in map form. It is null until loadIncompletedPayments finds stored data, and
     * validateIAPs takes one entry from it per call.
     */
    protected HashMap<String, HashMap<String, String>> incompletedIAPs;
    /**
     * The one progress dialog shared by purchases, rechecks and lifecycle events.
     * showLoadingDialog refuses to open a second while this one is showing.
     */
    private ProgressDialog loadingDialog;
    private final ReentrantLock loadingDialogLock = new ReentrantLock();
    /**
     * Set after the first missing-index log in isIAPGiftEnabledForBillingIndex, so that log
     * appears once per instance whichever index is asked.
     */
    private boolean isIsIAPGiftEnabledForBillingIndexErrorShown;

    /**
     * Read from the shared settings on each call, not from the channel wrapper.
     */
    public boolean isShowLogoutButton() {
        return Settings.Instance.showLogoutButton();
    }

    private boolean isInitialized = false;
    /**
     * Keyed by billing index. initializeMySDK replaces it with the asset file's contents and hands
     * it to the wrapper; the local lookup methods further down read this map.
     */
    protected HashMap<String, BillingPoint> billingPoints = new HashMap<String, BillingPoint>();
    /**
     * Registered on the payment callback for both new purchases and rechecks. It closes the
     * progress dialog and records the spend with the anti-addiction manager when the result code
     * is 1. It then either keeps the stored PayInfo, showing a recheck dialog if the result asks
     * for one, or deletes it from shared preferences.
     */
    protected IChinaBillingListener paymentProcessCompletedListener = new IChinaBillingListener() {
        @Override
        public void onChinaBillingResult(BillingResult result) {
            dismissLoadingDialog(result.getPayInfo().getContext());
            if (result.getResultCode() == 1) {
                // Everything except digits and dots is stripped before parsing. A price of "6.00"
                // behind a currency sign becomes 6.0, which is passed on as 600 after multiplying
                // by 100 and casting to int.
                double price = Double.parseDouble(getPriceForBillingIndex(result.getBillingIndex())
                        .replaceAll("[^0-9.]", ""));
                AntiAddictionManager.INSTANCE.get().registerPurchase((int) (price * 100),
                        billingPoints.get(result.getBillingIndex()).getName(),
                        result.getBillingIndex(), result.getDesc());
            }
            // With no main activity nothing is removed, so the entry stays stored and is picked up
            // again by loadIncompletedPayments.
            if (Settings.Instance.getGameMainActivity() != null) {
                if (!result.isGoodToDeleteFromSharedPrefs()) {
                    // Falls back to the main activity as context so the recheck dialog has an
                    // activity to show on.
                    result.getPayInfo().setContext(result.getPayInfo().getContext() == null ? Settings.Instance
                            .getGameMainActivity() : result.getPayInfo().getContext());

                    if (result.isShowRetryDialog()) {
                        StaticHelper.showRecheckDialog(result.getPayInfo());
                    }
                    // Returning here keeps the entry in shared preferences for a later check.
                    return;
                }
                removeLocallyStoredPayInfo(result.getPayInfo());
            }
            else{
                Log.i("MySDK_Billing", "AbstractBiller:IChinaBillingListener:onChinaBillingResult Main Activity is null!!!");
            }
        }
    };

    /**
     * Added to the callback only by validateIAPs, this listener drives the one-at-a-time recheck
     * chain. After each result it drops the stored entry if the entry has outlived the allowed
     * age, then starts the next queued entry.
     */
    protected IChinaBillingListener uncompletedIAPlistener = new IChinaBillingListener() {
        @Override
        public void onChinaBillingResult(BillingResult result) {
            Log.i("MySDK_Billing", "Just completed validation of " + result.getBillingIndex() + " / "
                    + result.getOrderId());
            Log.i("MySDK_Billing", "Uncompleted IAP Max Life Time is " + Settings.Instance.getUnvalidatedIAPLifeTime());
            // Age is server time minus the creation time saved with the PayInfo. For example,
            // created at 1,000,000 and checked at 4,600,000 gives 3,600,000, which is removed when
            // the lifetime setting is 3,000,000. The removal happens whatever the result code.
            long iapAge = Settings.Instance.getCurrentServerTimeInMilliseconds() - result.getPayInfo().getCreateTime();
            Log.i("MySDK_Billing", "Uncompleted IAP age is " + iapAge);
            if (iapAge > Settings.Instance.getUnvalidatedIAPLifeTime()) {
                Log.i("MySDK_Billing", "Going delete old IAP " + result.getBillingIndex() + " / " +
                        result.getOrderId());
                removeLocallyStoredPayInfo(result.getPayInfo());
            }
            // The next entry is checked with the callback kept in Settings, not the one first
            // passed to loadIncompletedPayments. The chain ends once validateIAPs has emptied the
            // queue.
            if (incompletedIAPs.size() > 0)
            {
                Log.i("MySDK_Billing", "Going to launch validation of next IAP.");
                validateIAPs(Settings.Instance.getCPPayCallback(), result.isShowRetryDialog());
            }
        }
    };

    /**
     * Initialises synchronously on the calling thread. The order matters: initializeMySDK fills
     * billingPoints before the wrapper created by setBillingSDK receives them.
     */
    @Deprecated
    public AbstractBiller(Activity mainActivity) {
        initializeMySDK(mainActivity);

        setBillingSDK();
        this.actualBillingSDK.setBillingPoints(billingPoints);
        this.actualBillingSDK.initializeApp(mainActivity);

        isInitialized = true;
    }

    /**
     * Leaves all setup to initialiseFromActivity. Until that has run, actualBillingSDK stays null
     * and the delegating methods cannot be used.
     */
    public AbstractBiller() {
    }

    /**
     * Removes every registered listener, so later events reach no one until addListener is called
     * again.
     */
    public void cleanListeners() {
        this.listeners.clear();
    }

    public void addListener(IChannelEventListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Reports the stored login outcome to listeners: event 11 with getCurrentUserInfo's JSON when
     * isLoginResultOk is true, otherwise event 14 with no payload.
     */
    public void checkLogin() {
        if (isLoginResultOk) {
            FireEvent(11, getCurrentUserInfo());
        }
        else {
            FireEvent(14, null);
        }
    }

    /**
     * Calls each listener on the caller's thread. A listener that adds or removes listeners during
     * the loop makes the ArrayList iterator throw ConcurrentModificationException.
     */
    protected void FireEvent(int evID, Object o){
        for (IChannelEventListener listener : listeners) {
            listener.onChannelEvent(evID, o);
        }
    }

    /**
     * The Handler binds to the calling thread's Looper. This must therefore be called from a
     * thread that has one, and the event fires on that thread after delay milliseconds.
     */
    protected void PostFireLoginEvent(final int evID,final Object param,int delay) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FireEvent(evID,param);
            }
        }, delay);
    }
    /**
     * Fixed guest record with empty identifiers, used by checkLogin as the payload of event 11.
     */
    public String getCurrentUserInfo() {
        return "{ \"result\":\"true\",\"user_unique_identifier\":\"\",\n\"user_id\":\"\",\n\"auth_partner\":\"guest\"\n}";
    }

    /**
     * Both defaults return false; sharing still works through SharePictureAndText's fallback
     * helper.
     */
    public boolean hasShareAPI() {
        return false;
    }

    public boolean isShowLoginScreen() {
        return false;
    }

    /**
     * The logout and switch-account defaults only log.
     */
    public void doLogout(Activity currentActivity) {
        Log.i("MySDK_Common", "Logout stub called. This channel doesn't have its own logout function!");
    }

    public void doLogout() {
        Log.i("MySDK_Common", "Logout stub called. This channel doesn't have its own logout function!");

    }

    public void doSwitchAccount() {
        Log.i("MySDK_Common", "Switch account stub called. This channel doesn't have its own logout function!");

    }

    /**
     * Despite the stub log, sharing still goes through the common utils helper.
     */
    public void SharePictureAndText(Context currentContext, String picturePath, String text) {
        Log.i("MySDK_Common", "Sharing stub called. This channel doesn't have its own sharing API!");
        utils.SharePictureAndText(currentContext, picturePath, text);
    }

    public abstract void onActivityLifeCycle(int activityLifecycleEventID);

    /**
     * The lifecycle overloads default to doing nothing. Only the Context overload at the end of
     * the class acts, closing the progress dialog.
     */
    public void onActivityLifeCycle(int activityLifecycleEventID, Intent activityIntent){
    }

    public void onActivityLifeCycle(int activityLifecycleEventID, Intent data, int requestCode, int resultCode){
    }

    protected abstract void applicationHeater(Application app);

    /**
     * Must assign actualBillingSDK, because both initialisation paths call setBillingPoints on it
     * straight afterwards.
     */
    protected abstract void setBillingSDK();

    /**
     * Channel-specific setup; isInitialized is likewise left to the subclass instead of reading
     * the private flag here.
     */
    public abstract void initializeChannel(Activity appActivity);

    public abstract boolean isInitialized();

    public void deinitializeBilling() {
        this.actualBillingSDK.deinitializeBilling();
    }

    /**
     * Channel teardown; exitOnDeinit lets the subclass say whether teardown ends the app.
     */
    public abstract void deinitializeChannel();

    public abstract boolean exitOnDeinit();

    /**
     * Copies server settings onto the wrapper's billing point with the same name: the enabled flag
     * always, and the type only when it is non-empty. Names the wrapper does not know are ignored.
     */
    public void UpdateBillingPoint(SettingsData.BillingPoint bp) {
        BillingPoint billingPoint = this.actualBillingSDK.getBillingPoint(bp.getName());

        if (null != billingPoint) {
            billingPoint.setEnabled(bp.isEnabled());
            if (null != bp.getType() && !bp.getType().isEmpty()) {
                billingPoint.setBilling(bp.getType());
            }
        }
    }

    /**
     * Default ignores game events; subclasses may react to them.
     */
    public void onGameEvent(int gameEventId) {
    }

    /**
     * Posts the initialisation to the UI thread and returns at once, so isInitialized and
     * actualBillingSDK may still be unset when this returns. The main activity is stored
     * immediately. Calls made after initialisation only update the main activity.
     */
    protected void initialiseFromActivity(final Activity activity) {
        if (null == activity) {
            Log.e("MySDK_Billing", "Activity used for MySDK initialisation was null! Unable to initialise MySDK!");
        }
        if (!isInitialized) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initializeMySDK(activity);

                    setBillingSDK();
                    actualBillingSDK.setBillingPoints(billingPoints);
                    actualBillingSDK.initializeApp(activity);
                    isInitialized = true;
                }

            });
        }
        Settings.Instance.setGameMainActivity(activity);
    }

    /**
     * Entry point for a purchase. Unless the subclass validates purchases itself, the request
     * passes guest, age, billing point, single-payment and balance checks in that order. The first
     * check that fails reports result code 2 to payCallback and stops the purchase. After that, a
     * live gift offer may show a dialog before doBillingPart2 continues.
     */
    protected void doBilling(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback) {
        // The order ID is set first because doBillingPart2 uses it as the key of the stored
        // uncompleted-purchase entry.
        payInfo.setOrderID(getOrderId());

        if (billingImplementationTakesCareOfIAPValidation() == false) {
            // Every refusal follows the same pattern. When the manager has dialog text, the result
            // is sent only after the user taps the button and is marked silent. Without dialog
            // text, the result is sent at once and is not marked silent.
            if (AntiAddictionManager.INSTANCE.get().isGuestMode()) {
                MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {
                    @Override
                    public void execute(final Activity activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                // Refusal dialogs are built on the main activity's UI thread,
                                // whichever thread called doBilling.
                                DialogData dialogData = AntiAddictionManager.INSTANCE.get().getDialogData(DialogDataId.GUEST_STORE_ENTER_PROMPT);

                                if (dialogData != null) {
                                    builder.setTitle(dialogData.getTitle())
                                            .setMessage(dialogData.getBody())
                                            .setPositiveButton(dialogData.getButton(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    BillingResult result = new BillingResult(payInfo, 2, "Guest Mode users cannot buy anything!");
                                                    result.setSilent(true);
                                                    payCallback.launchResultReceived(result);
                                                }
                                            }).show();
                                } else {
                                    BillingResult result = new BillingResult(payInfo, 2, "Guest Mode users cannot buy anything!");
                                    payCallback.launchResultReceived(result);
                                }
                            }
                        });
                    }
                });
                return;
            }

            // Users under 8 are refused both here and in isBillingIndexEnabled.
            if (AntiAddictionManager.INSTANCE.get().getUserAge() < 8) {
                MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {
                    @Override
                    public void execute(final Activity activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                DialogData dialogData = AntiAddictionManager.INSTANCE.get().getDialogData(DialogDataId.STORE_ENTER_PROMPT);
                                if (dialogData != null) {
                                    builder.setTitle(dialogData.getTitle())
                                            .setMessage(dialogData.getBody())
                                            .setPositiveButton(dialogData.getButton(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    BillingResult result = new BillingResult(payInfo, 2, "User is too young to buy anything!");
                                                    result.setSilent(true);
                                                    payCallback.launchResultReceived(result);
                                                }
                                            }).show();
                                } else {
                                    BillingResult result = new BillingResult(payInfo, 2, "User is too young to buy anything!");
                                    payCallback.launchResultReceived(result);
                                }
                            }
                        });
                    }
                });
                return;
            }

            // Looked up through the wrapper, whereas isBillingIndexEnabled reads the local
            // billingPoints map.
            BillingPoint bpoint = actualBillingSDK.getBillingPoint(payInfo.getBillingIndex());
            // An unknown index and a disabled point are refused with a logged message and no
            // dialog.
            if (bpoint == null) {
                String message = "Billing Point '" + payInfo.getBillingIndex() + "' is null. Please check Billing Point definitions.";
                Log.e("MySDK_Billing", message);
                BillingResult billingResult = new BillingResult(payInfo, 2, message);
                payCallback.launchResultReceived(billingResult);
                return;
            }
            if (!bpoint.isEnabled()) {
                String message = "Billing Point '" + payInfo.getBillingIndex() + "' is not enabled. Please check Billing Point definitions and server settings.";
                Log.e("MySDK_Billing", message);
                BillingResult billingResult = new BillingResult(payInfo, 2, message);
                payCallback.launchResultReceived(billingResult);
                return;
            }

            // Uses the same price stripping as the completion listener, so a "12.00" price with a
            // currency sign gives 12.0. It is compared first with the single-payment cap, then
            // with the remaining balance.
            double price = Double.parseDouble(bpoint.getPrice().replaceAll("[^0-9.]", ""));
            if (AntiAddictionManager.INSTANCE.get().getUserMaxSinglePaymentAmount() < price) {
                MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {
                    @Override
                    public void execute(final Activity activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                DialogData dialogData = AntiAddictionManager.INSTANCE.get().getDialogData(DialogDataId.SINGLE_PURCHASE_LIMIT_EXCEEDED_PROMPT);
                                if (dialogData != null) {
                                    builder.setTitle(dialogData.getTitle())
                                            .setMessage(dialogData.getBody())
                                            .setPositiveButton(dialogData.getButton(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    BillingResult result = new BillingResult(payInfo, 2, "Purchases this expensive not allowed for user of this age.");
                                                    result.setSilent(true);
                                                    payCallback.launchResultReceived(result);
                                                }
                                            }).show();
                                } else {
                                    BillingResult result = new BillingResult(payInfo, 2, "User is too young to buy anything!");
                                    payCallback.launchResultReceived(result);
                                }
                            }
                        });
                    }
                });
                return;
            }

            // A price equal to the remaining balance passes; only a strictly larger price is
            // refused. For example, with 12 left a 12.00 item passes and a 12.50 item does not.
            if (AntiAddictionManager.INSTANCE.get().getRemainingBalance() < price) {
                MainActivityExecutor.INSTANCE.executeInMainActivity(new MainActivityExecutor.Task() {
                    @Override
                    public void execute(final Activity activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                DialogData dialogData = AntiAddictionManager.INSTANCE.get().getDialogData(DialogDataId.MONTHLY_PURCHASE_LIMIT_EXCEEDED_PROMPT);
                                if (dialogData != null) {
                                    builder.setTitle(dialogData.getTitle())
                                            .setMessage(dialogData.getBody())
                                            .setPositiveButton(dialogData.getButton(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    BillingResult result = new BillingResult(payInfo, 2, "Not enough monthly credit remaining for purchase.");
                                                    result.setSilent(true);
                                                    payCallback.launchResultReceived(result);
                                                }
                                            }).show();
                                } else {
                                    BillingResult result = new BillingResult(payInfo, 2, "Not enough monthly credit remaining for purchase.");
                                    payCallback.launchResultReceived(result);
                                }
                            }
                        });
                    }
                });
                return;
            }
        }

        // The gift request runs in the background on every purchase. The lookup just below
        // therefore reads whatever gift data an earlier request left in Settings.
        IAPGiftGetter giftGetter = new IAPGiftGetter();
        giftGetter.execute(Settings.Instance.getIAPGiftJSON(), Settings.Instance.getIAPGiftUrl());

        IAPGiftData data = Settings.Instance.getIAPGiftDatas().get(payInfo.getBillingIndex());
        // A live gift, meaning enabled with time left, shows the gift dialog and resumes the
        // purchase from its OK button.
        if (data != null && data.isGiftEnabled() && data.getRemainingTime() > 0) {
            if (!data.isGiftDialogShown()) {
                // The pay context must be an Activity for this cast.
                showMySDKGiftDialog(
                        (Activity) payInfo.getContext(),
                        payInfo.getBillingIndex(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doBillingPart2(payInfo, payCallback);
                            }
                        });
                return;
            } else {
                // If the game has already marked the dialog as shown, the flag is cleared and the
                // purchase goes straight on. The mark therefore skips the dialog for one purchase
                // only.
                data.setGiftDialogShown(false);
            }
        }
        doBillingPart2(payInfo, payCallback);
    }

    /**
     * Registers the completion listener, shows the progress dialog, and then on a new thread saves
     * this PayInfo into the stored uncompleted map before handing it to the wrapper. Saving first
     * means a purchase interrupted during payment is still found by loadIncompletedPayments.
     */
    private void doBillingPart2(final PayInfo payInfo, final AbstractChinaBillingPayCallback payCallback) {

        payCallback.addListener(this.paymentProcessCompletedListener);
        // Called off the UI thread, showLoadingDialog blocks until the dialog is on screen.
        showLoadingDialog(payInfo.getContext(),
                Settings.Instance.getLocalisedTexts().get("payment_in_progress_dialog_title"),
                Settings.Instance.getLocalisedTexts().get("payment_in_progress_dialog_body"));

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The preferences file is named after the app ID. removeLocallyStoredPayInfo and
                // loadIncompletedPayments read the same file and key.
                SharedPreferences sharedPreferences = payInfo.getContext().getSharedPreferences(
                        "com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);
                String storedIncompletedIAPs = sharedPreferences.getString("uncompleted_iaps", "");
                // Starts empty when nothing is stored, so the first purchase creates a map holding
                // only itself.
                HashMap<String, HashMap<String, String>> uncompletedIAPs = new HashMap<String, HashMap<String, String>>();
                Gson gson = new Gson();
                if (null != storedIncompletedIAPs && !storedIncompletedIAPs.isEmpty()) {


                    Type type = new TypeToken<HashMap<String, HashMap<String, String>>>() {
                    }.getType();

                    uncompletedIAPs = gson.fromJson(storedIncompletedIAPs, type);
                }
                // An entry with the same order ID is replaced rather than duplicated.
                uncompletedIAPs.put(payInfo.getOrderID(), payInfo.getAsHashMap());

                // Written as one JSON object from order ID to the PayInfo's field map, the shape
                // the readers parse back.
                String uncompletedIAPJson = (new GsonBuilder()).create().toJson(uncompletedIAPs, Map.class);

                Log.i("MySDK_Billing", "AbstractBiller: New uncompleted IAPs are... " + uncompletedIAPJson);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("uncompleted_iaps", uncompletedIAPJson);
                // commit writes synchronously, so the entry is stored before the wrapper starts
                // the payment.
                editor.commit();

                actualBillingSDK.doBilling(payInfo, payCallback);
            }
        }).start();
    }

    /**
     * Returns 2 when no wrapper is installed yet, otherwise the wrapper's value.
     */
    protected int isMusicEnabled() {
        if (null != actualBillingSDK)
            return actualBillingSDK.isMusicEnabled();
        else
            return 2;
    }

    /**
     * Shows a non-cancelable progress dialog on the UI thread, waiting for it when called from
     * another thread. While a dialog is already showing, a second call logs and returns, so the
     * first title and body stay on screen.
     */
    protected void showLoadingDialog(final Context context, final String title, final String body) {
        if (loadingDialog != null) {
            Log.e("MySDK_Billing", "showLoadingDialog: LoadingDialog was not null.");
            if (loadingDialog.isShowing()) {
                Log.e("MySDK_Billing", "Error: trying to show Loading Dialog, but it's already active!");
                return;
            }
            else {
                // A dismissed dialog is dropped here. dismissLoadingDialog leaves the field set,
                // so this is the point where the old dialog gets replaced.
                loadingDialog = null;
            }
        }

        // On the UI thread the dialog is created directly; waiting here for a posted task would
        // block the thread that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.i("MySDK_Billing", "AbstractBiller.showLoadingDialog(): We are running on UI Thread!");
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setTitle(title);
            loadingDialog.setMessage(body);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } else {
            Log.i("MySDK_Billing", "AbstractBiller.showLoadingDialog(): We are NOT running on UI Thread!");
            Runnable showDialogTask = new Runnable() {
                @Override
                public void run() {
                    loadingDialog = new ProgressDialog(context);
                    loadingDialog.setTitle(title);
                    loadingDialog.setMessage(body);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    // Here this is the Runnable itself, the same object the calling thread waits
                    // on.
                    synchronized (this) {
                        this.notify();
                    }
                }
            };
            // Block the calling thread until the dialog is shown on the UI thread
            synchronized (showDialogTask) {
                ((Activity)context).runOnUiThread(showDialogTask);
                // The task is posted while the caller holds its monitor. The UI thread cannot
                // enter its synchronized block to notify until wait has released that monitor, so
                // notify cannot run before the caller is waiting. An interrupt ends the wait
                // early.
                try {
                    showDialogTask.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dismisses on the UI thread of the given Activity or, without one, of the main activity. With
     * neither, dismiss runs on the calling thread. The field is not cleared; showLoadingDialog
     * replaces it later.
     */
    protected void dismissLoadingDialog(Context context) {
        Log.i("MySDK_Billing", "Trying to dismiss loading dialog");
        if (loadingDialog == null)
        {
            Log.w("MySDK_Billing", "Couldn't dismiss loading dialog, loadingDialog is null");
            return;
        }
        // The completion listener passes the pay context here, which may be null for rechecked
        // purchases.
        if(context == null) {
            Activity activity = Settings.Instance.getGameMainActivity();
            if(activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Log.i("MySDK_Billing", "LoadingDialog dismissed.");
                    }
                });
            }
            else {
                loadingDialog.dismiss();
                Log.i("MySDK_Billing", "LoadingDialog dismissed.");
            }
        }
        else {
            Runnable dismissTask = new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    Log.i("MySDK_Billing", "LoadingDialog dismissed.");
                }
            };

            ((Activity) context).runOnUiThread(dismissTask);
        }
    }

    /**
     * Deletes one order ID from the stored JSON map and writes the map back. It needs the main
     * activity to reach preferences, and does nothing when nothing is stored.
     */
    private void removeLocallyStoredPayInfo(PayInfo payInfo) {

        SharedPreferences sharedPreferences = Settings.Instance.getGameMainActivity().getSharedPreferences(
                "com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);

        String storedIncompletedIAPs = sharedPreferences.getString("uncompleted_iaps", "");
        if (!storedIncompletedIAPs.isEmpty()) {
            Log.i("MySDK_Billing",
                    "AbstractBiller: There was uncompleted IAP(s) when trying to remove uncompleted IAP. Just like it should be.");
            Gson gson = new Gson();

            Type type = new TypeToken<HashMap<String, HashMap<String, String>>>() {
            }.getType();

            HashMap<String, HashMap<String, String>> uncompletedIAPs = gson.fromJson(storedIncompletedIAPs, type);
            // An order ID that is not stored leaves the map unchanged, and the same JSON is
            // rewritten.
            uncompletedIAPs.remove(payInfo.getOrderID());

            // An emptied map is saved as "{}", not as an empty string. loadIncompletedPayments
            // therefore still parses it and simply finds no entries.
            String uncompletedIAPJson = gson.toJson(uncompletedIAPs);

            Log.i("MySDK_Billing", "AbstractBiller: Uncompleted IAPs after removing current one: " + uncompletedIAPJson);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("uncompleted_iaps", uncompletedIAPJson);
            editor.commit();
            Log.i("MySDK_Billing", "AbstractBiller: Locally stored uncompleted IAPs updated successfully!");
        }
    }

    /**
     * Loads the stored map into incompletedIAPs, replacing the queue, and starts the rechecks
     * through validateIAPs. When nothing is stored, the queue is left as it was and nothing
     * starts. For example, three stored entries give three wrapper checks, each started by
     * uncompletedIAPlistener after the previous result.
     */
    public void loadIncompletedPayments(AbstractChinaBillingPayCallback callback, boolean showRetryDialog)
    {
        SharedPreferences sharedPreferences = Settings.Instance.getGameMainActivity().getSharedPreferences(
                "com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);

        String storedIncompletedIAPs = sharedPreferences.getString("uncompleted_iaps", "");
        if (!storedIncompletedIAPs.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, HashMap<String, String>>>() {
            }.getType();
            incompletedIAPs = gson.fromJson(storedIncompletedIAPs, type);
            Log.i("MySDK_Billing", "AbstractBiller:checkIncompletedPayments: Checking for uncompleted IAPs. Found total  " + incompletedIAPs.size() + " uncompleted IAPs.");
            validateIAPs(callback, showRetryDialog);
        }
    }

    /**
     * Takes one entry, whichever the HashMap iterates first, removes it from the in-memory queue
     * and asks the wrapper to recheck it. The stored copy stays until a listener deletes it. With
     * an empty queue nothing happens.
     */
    protected void validateIAPs(AbstractChinaBillingPayCallback callback, boolean showRetryDialog)
    {
        if (incompletedIAPs.size() > 0) {
            // Both listeners are added on each call: the completion listener handles the dialog,
            // the spend and deletion, while the other starts the next check.
            callback.addListener(this.paymentProcessCompletedListener);

            Map.Entry<String, HashMap<String, String>> uncompletedIAP = incompletedIAPs.entrySet().iterator().next();

            PayInfo payInfo = new PayInfo();
            payInfo.fromHashMap(uncompletedIAP.getValue());
            // Removing the entry from the queue before the check is what lets the next call pick
            // the following entry.
            incompletedIAPs.remove(uncompletedIAP.getKey());

            // Shown on the main activity because rechecks have no purchase context of their own.
            showLoadingDialog(Settings.Instance.getGameMainActivity(),
                    Settings.Instance.getLocalisedTexts().get("mysdk_checks_in_progress_dialog_title"),
                    Settings.Instance.getLocalisedTexts().get("mysdk_checks_in_progress_dialog_body"));

            callback.addListener(uncompletedIAPlistener);

            Log.i("MySDK_Billing", "Going to start validation of IAP " + payInfo.getBillingIndex() + " / " + payInfo.getOrderID());

            // showRetryDialog is passed through and comes back on the result, where both listeners
            // read it.
            actualBillingSDK.checkUncompletedPayment(payInfo, callback, showRetryDialog);
        }
    }

    /**
     * Supplies the ID that doBilling stamps on each PayInfo and that keys the stored map.
     */
    public abstract String getOrderId();

    /**
     * Subclasses returning true skip every purchase check in doBilling; the gift step and the
     * storage step still run.
     */
    protected boolean billingImplementationTakesCareOfIAPValidation() {
        return false;
    }

    /**
     * Loads billing point definitions from the asset file, a JSON object from billing index to
     * BillingPoint. It also creates the Updater and, when settings hold cross promotion data, a
     * CrossPromotion; both are used only for what their constructors do.
     */
    private void initializeMySDK(Activity activity) {
        // Set here already, so that a settings reply coming after the check below, before initialiseFromActivity sets it, still shows its cross promotion.
        Settings.Instance.setGameMainActivity(activity);
        Updater updater = new Updater(activity);

        if (null != Settings.Instance.getCrosspromo()) {
            CrossPromotion crossPromotion = new CrossPromotion(activity);
        } else {
            Log.i("MySDK_Billing", "No CrossPromotion found.");
        }

        // Reset first, so a failed read leaves an empty map rather than earlier entries.
        billingPoints = new HashMap<String, BillingPoint>();

        BufferedReader reader = null;

        try {
            InputStream is = activity.getAssets().open("com_talrator_billing_ids.txt");
            reader = new BufferedReader(new InputStreamReader(is));

            Type type = new TypeToken<HashMap<String, BillingPoint>>() {
            }.getType();

            billingPoints = (new Gson()).fromJson(reader, type);
            reader.close();
            Log.i("MySDK_Billing", "Billing Points: " + billingPoints.toString());
        } catch (Exception e) {
            Log.e("MySDK_Billing", "Error while reading file 'com_talrator_billing_ids.txt'");
            e.printStackTrace();
        }
    }

    public abstract boolean hasExitDialog();

    /**
     * Saves settings when they were read, then offers an update dialog if one is available and
     * enabled, and otherwise a cross promotion. Each path ends in the wrapper's exit.
     */
    public void exit(final Context context, final TalraTorExitCallback exitCallback) {
        if (Settings.Instance.isJsonRead()) {
            Settings.Instance.saveToPhone(context);
        }
        try {
            Activity gameActivity = (Activity) context;
            Log.i("MySDK_Billing",
                    "Checking update before Exit Screen. Is Update Available? "
                            + Settings.Instance.isUpdateAvailable()
                            + ". Show TalraTor Update Dialog? "
                            + Settings.Instance.showTalraTorUpdateDialog()
            );
            if (Settings.Instance.isUpdateAvailable()
                    && Settings.Instance.showTalraTorUpdateDialog()) {
                // Only cancelling the update dialog continues to the wrapper exit from here.
                Updater updater = new Updater(gameActivity, new IUpdaterDialogCallback() {

                    @Override
                    public void onCancel() {
                        actualBillingSDK.exit(context, exitCallback);
                    }
                });
                return;
            }
        } catch (Exception e) {
            Log.w("MySDK_Billing",
                    "Could not convert Context to Activity. Skipped update check on exit.");
        }

        try {
            Activity gameActivity = (Activity) context;
            // Shown whether or not settings hold cross promotion data. All three outcomes lead to
            // the wrapper exit, and a failure to construct it exits directly.
            CrossPromotion crossPromotion = new CrossPromotion(gameActivity,
                    new ICrossPromotionDialogCallback() {

                        @Override
                        public void onCancel() {
                            Log.i("MySDK_Billing", "Cross-Promotion exit with onConcel.");
                            actualBillingSDK.exit(context, exitCallback);
                        }

                        @Override
                        public void onOK() {
                            Log.i("MySDK_Billing", "Cross-Promotion exit with onOK.");
                            actualBillingSDK.exit(context, exitCallback);
                        }

                        @Override
                        public void onError(int errCode) {
                            Log.i("MySDK_Billing", "Cross-Promotion exit with onError.");
                            actualBillingSDK.exit(context, exitCallback);
                        }
                    });
            return;
        } catch (Exception cpe) {
            Log.w("MySDK_Billing", "Could not show Cross-Promotion.");
            ExceptionHandler
                    .HandleException(AbstractBiller.class.getName(), "exit", cpe, true);
            actualBillingSDK.exit(context, exitCallback);
        }
    }

    /**
     * These delegate straight to the wrapper and need it installed.
     */
    public void viewMoreGames(Context context) {
        actualBillingSDK.viewMoreGames(context);
    }

    public void viewMoreGames(Context context, Consts.GameStore store) {
        actualBillingSDK.viewMoreGames(context, store);
    }

    public void onPause(final Context context) {
        actualBillingSDK.onPause(context);
    }

    public void onResume(final Context context) {
        actualBillingSDK.onResume(context);
    }

    /**
     * Applies the same gates as doBilling, checked against the local billingPoints map. Guest
     * mode, age under 8, an unknown index and a disabled point all give false. So does a price
     * above the remaining balance or above the single-payment cap: a price of 30 with 20 left is
     * false even when the point is enabled.
     */
    public boolean isBillingIndexEnabled(String billingIndex) {
        if(AntiAddictionManager.INSTANCE.get().isGuestMode()) {
            return false;
        }
        if (AntiAddictionManager.INSTANCE.get().getUserAge() < 8) {
            return false;
        }

        BillingPoint billingPoint = billingPoints.get(billingIndex);
        if (billingPoint == null) {
            Log.e("MySDK_Billing", "Error checking if billing index " + billingIndex + " is enabled, does not exist!");
            return false;
        }
        boolean isEnabled = billingPoint.isEnabled();
        if (isEnabled) {
            double remaining = AntiAddictionManager.INSTANCE.get().getRemainingBalance();
            double price = Double.parseDouble(billingPoint.getPrice().replaceAll("[^0-9.]", ""));
            if (price > remaining) {
                return false;
            }
            if (price > AntiAddictionManager.INSTANCE.get().getUserMaxSinglePaymentAmount()) {
                return false;
            }
        }
        return isEnabled;
    }

    /**
     * Returns the raw price string, currency sign included, or null for an unknown index.
     */
    public String getPriceForBillingIndex(String billingIndex) {
        BillingPoint billingPoint = billingPoints.get(billingIndex);
        if (billingPoint == null) {
            Log.e("MySDK_Billing", "Error getting price for billing index " + billingIndex + ", does not exist!");
            return null;
        }
        return billingPoint.getPrice();
    }

    public String getPropsTypeForBillingIndex(String billingIndex) {
        BillingPoint billingPoint = billingPoints.get(billingIndex);
        if (billingPoint == null) {
            Log.e("MySDK_Billing", "Error getting price for billing index " + billingIndex + ", does not exist!");
            return null;
        }
        return billingPoint.getPropsType();
    }

    /**
     * Returns 0 for an unknown index or a missing amount, otherwise the amount parsed as an int.
     */
    public int getAmountForBillingIndex(String billingIndex) {
        BillingPoint billingPoint = billingPoints.get(billingIndex);
        if (billingPoint == null) {
            Log.e("MySDK_Billing", "Error getting amount for billing index " + billingIndex + ", does not exist!");
            return 0;
        } else {
            if (billingPoint.getAmount() == null) {
                if (!billingPoint.isGetAmountForBillingIndexErrorShown()) {
                    Log.e("MySDK_Billing", "Error getting amount for billing index " + billingIndex + ", amount is null!");
                }
                return 0;
            }
            return Integer.parseInt(billingPoint.getAmount());
        }
    }

    /**
     * Returns null when the index is unknown or its numeric amount is missing; otherwise it
     * returns the separate amount string.
     */
    public String getAmountStringForBillingIndex(String billingIndex) {
        BillingPoint billingPoint = billingPoints.get(billingIndex);
        if (billingPoint == null) {
            Log.e("MySDK_Billing", "Error getting amount for billing index " + billingIndex + ", does not exist!");
            return null;
        } else {
            if (billingPoint.getAmount() == null) {
                if (!billingPoint.isGetAmountStringForBillingIndexErrorShown()) {
                    Log.e("MySDK_Billing", "Error getting amount for billing index " + billingIndex + ", amount is null!");
                }
                return null;
            }
            return billingPoint.getAmount_string();
        }
    }

    /**
     * Defaults to "0" when the index is unknown, its amount is missing or it has no normal
     * discount.
     */
    public String getNormalDiscountForBillingIndex(String billingIndex) {
        BillingPoint billingPoint = billingPoints.get(billingIndex);
        if (billingPoint == null) {
            Log.e("MySDK_Billing", "Error getting amount for billing index " + billingIndex + ", does not exist!");
            return "0";
        } else {
            if (billingPoint.getAmount() == null) {
                Log.e("MySDK_Billing", "Error getting amount for billing index " + billingIndex + ", amount is null!");
                return "0";
            }
            return billingPoint.getNormal_discount() != null ? billingPoint.getNormal_discount() : "0";
        }
    }

    /**
     * Background request for gift data. The first parameter is the JSON body and the second the
     * URL. The reply is a JSON object from billing index to gift data; its values are copied into
     * fresh objects and stored in Settings, replacing the earlier map entirely. On any exception
     * Settings is left unchanged.
     */
    class IAPGiftGetter extends AsyncTask<String, Void, Void> {
        private Exception exception = null;
        private HashMap<String, IAPGiftData> IAPGiftDatas = new HashMap<String, IAPGiftData>();

        protected Void doInBackground(String... inputStrings) {
            try {
                final String JSON = inputStrings[0];
                String issueUri = inputStrings[1];

                Log.i("MySDK_Billing", "Ask for IAP gift json: " + JSON);
                Log.i("MySDK_Billing", "Ask for IAP gift uri: " + issueUri);

                HttpResponse response = HttpCaller.makeRequest(issueUri, JSON);
                // Each line is joined with a newline, which Gson treats as whitespace.
                BufferedReader rd = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent(), "UTF-8"));

                StringBuilder result = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    result.append(line).append("\n");
                }

                Log.i("MySDK_Billing", "IAP gift JSON received from server: " + result.toString());

                Gson gson = new Gson();
                Type type = new TypeToken<HashMap<String, IAPGiftData>>() {
                }.getType();

                HashMap<String, IAPGiftData> receivedIAPGiftDatas = gson.fromJson(result.toString(),
                        type);

                // Only the four copied fields come from the reply. New IAPGiftData objects are
                // built, so a value such as the dialog-shown flag set on earlier objects is not
                // kept.
                for (Map.Entry<String, IAPGiftData> entry : receivedIAPGiftDatas.entrySet()) {
                    String key = entry.getKey();
                    IAPGiftData value = entry.getValue();
                    IAPGiftData data = IAPGiftDatas.get(key);
                    if (data == null) {
                        data = new IAPGiftData();
                        IAPGiftDatas.put(key, data);
                    }
                    data.setGiftEnabled(value.isEnabled());
                    data.setGiftAmount(value.getAmount());
                    data.setRemainingTime(value.getJsonReceivedRemainingTime());
                    data.setGiftText(value.getGiftText());
                }

                // Indices absent from the reply disappear from the settings map, so the gift
                // queries then treat them as missing.
                Settings.Instance.setIAPGiftDatas(IAPGiftDatas);

            } catch (UnsupportedEncodingException e) {
                Log.e("MySDK_Billing", "FAILURE receiving IAP gift JSON!");
                ExceptionHandler.HandleException(IAPGiftGetter.class.getName(),
                        "doInBackground", e, true);
                exception = e;
            } catch (IllegalStateException e) {
                Log.e("MySDK_Billing", "FAILURE receiving IAP gift JSON!");
                ExceptionHandler.HandleException(IAPGiftGetter.class.getName(),
                        "doInBackground", e, true);
                exception = e;
            } catch (IOException e) {
                Log.e("MySDK_Billing", "FAILURE receiving IAP gift JSON!");
                ExceptionHandler.HandleException(IAPGiftGetter.class.getName(),
                        "doInBackground", e, true);
                exception = e;
            } catch (Exception e) {
                Log.e("MySDK_Billing", "FAILURE receiving IAP gift JSON!");
                ExceptionHandler.HandleException(IAPGiftGetter.class.getName(),
                        "doInBackground", e, true);
                exception = e;
            }
            return null;
        }
    }

    /**
     * Returns the gift amount only while the gift is live, meaning enabled with remaining time
     * above 0. For example, "50" with 120 left gives 50, and with 0 left gives 0. Missing data, a
     * missing amount or an unparseable amount also give 0.
     */
    public int getIAPGiftAmountForBillingIndex(String billingIndex) {
        IAPGiftData iapGiftData = Settings.Instance.getIAPGiftDatas().get(billingIndex);
        if (iapGiftData == null) {
            Log.e("MySDK_Billing", "Error getting IAP gift amount for billing index "
                    + billingIndex + ", does not exist!");
            return 0;
        } else {
            if (iapGiftData.getGiftAmount() == null) {
                Log.e("MySDK_Billing", "Error getting IAP gift amount for billing index "
                        + billingIndex + ", gift amount is null!");
                return 0;
            } else {
                int result = 0;
                try {
                    result = Integer.parseInt(iapGiftData.getGiftAmount());
                } catch (NumberFormatException e) {
                    Log.e("MySDK_Billing", "Error getting IAP gift amount for billing index "
                            + billingIndex + ", gift amount is not a valid number!");
                    result = 0;
                }

                if (iapGiftData.isGiftEnabled() && iapGiftData.getRemainingTime() > 0) {
                    return result;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * A missing index returns false and is logged only the first time any index is found missing.
     */
    public Boolean isIAPGiftEnabledForBillingIndex(String billingIndex) {
        IAPGiftData iapGiftData = Settings.Instance.getIAPGiftDatas().get(billingIndex);
        if (iapGiftData == null) {
            if (!isIsIAPGiftEnabledForBillingIndexErrorShown) {
                Log.e("MySDK_Billing", "Error getting IAP gift status for billing index "
                        + billingIndex + ", does not exist!");
            }
            isIsIAPGiftEnabledForBillingIndexErrorShown = true;
            return false;
        } else {
            return iapGiftData.isGiftEnabled() && iapGiftData.getRemainingTime() > 0;
        }
    }

    /**
     * May return null, which showMySDKGiftDialog then uses as its message.
     */
    public String getIAPGiftText(String billingIndex) {
        IAPGiftData iapGiftData = Settings.Instance.getIAPGiftDatas().get(billingIndex);
        if (iapGiftData == null) {
            Log.e("MySDK_Billing", "Error getting IAP gift text for billing index " + billingIndex
                    + ", does not exist!");
            return null;
        } else {
            return iapGiftData.getGiftText();
        }
    }

    /**
     * doBilling reads this flag: when true, the next purchase of this index skips the gift dialog
     * once.
     */
    public boolean isIAPGiftDialogShownForBillingIndex(String billingIndex) {
        IAPGiftData iapGiftData = Settings.Instance.getIAPGiftDatas().get(billingIndex);
        if (iapGiftData == null) {
            Log.e("MySDK_Billing", "Error getting IAP gift dialog status for billing index "
                    + billingIndex + ", does not exist!");
            return false;
        } else {
            return iapGiftData.isGiftDialogShown();
        }
    }

    /**
     * Unknown indices are only logged. doBilling clears the flag again after it has skipped the
     * dialog.
     */
    public void setIAPGiftDialogShownForBillingIndex(String billingIndex,
                                                     boolean isGiftDialogShown) {
        IAPGiftData iapGiftData = Settings.Instance.getIAPGiftDatas().get(billingIndex);
        if (iapGiftData == null) {
            Log.e("MySDK_Billing", "Error setting IAP gift dialog status for billing index "
                    + billingIndex + ", does not exist!");
            return;
        } else {
            iapGiftData.setGiftDialogShown(isGiftDialogShown);
        }
    }

    public long getIAPGiftRemainingTimeForBillingIndex(String billingIndex) {
        IAPGiftData iapGiftData = Settings.Instance.getIAPGiftDatas().get(billingIndex);
        if (iapGiftData == null) {
            Log.e("MySDK_Billing", "Error getting IAP gift remaining time for billing index "
                    + billingIndex + ", does not exist!");
            return 0;
        } else {
            return iapGiftData.getRemainingTime();
        }
    }

    /**
     * Smallest remaining time among points that are both purchasable and carry a live gift, with 0
     * meaning none. Live gifts always have time above 0, so 0 never clashes with a real value; for
     * example, times 300 and 120 give 120.
     */
    public long getIAPGiftShortestRemainingTime() {
        long result = 0;
        for (String key : billingPoints.keySet()) {
            if (isBillingIndexEnabled(key) && isIAPGiftEnabledForBillingIndex(key)) {
                long remainingTime = getIAPGiftRemainingTimeForBillingIndex(key);
                if (result == 0 || remainingTime < result) {
                    result = remainingTime;
                }
            }
        }
        return result;
    }

    /**
     * True as soon as one purchasable billing point has a live gift.
     */
    public boolean isAnyIAPGiftLive() {
        for (String key : billingPoints.keySet()) {
            if (isBillingIndexEnabled(key) && isIAPGiftEnabledForBillingIndex(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exit flow for Unity: the callback sends "1" on a confirmed exit and "0" on a cancel to the
     * given game object and method through UnitySendMessage. Unlike exit, it neither saves
     * settings nor checks for updates, and it shows a cross promotion only when settings hold its
     * data.
     */
    public void exitUnity(final Context context, final String _gameObjectName, final String _method) {
        ITalraTorExitCallbackListener listener = new ITalraTorExitCallbackListener() {

            @Override
            public void onConfirmExit() {
                // A null context casts to null and the message is sent on the current thread; a
                // non-null context must be an Activity.
                Activity mainActivity = (Activity) context;
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage(_gameObjectName, _method, "1");
                        }
                    });
                } else {
                    UnityPlayer.UnitySendMessage(_gameObjectName, _method, "1");
                }
            }

            @Override
            public void onCancelExit() {
                Activity mainActivity = (Activity) context;
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage(_gameObjectName, _method, "0");
                        }
                    });
                } else {
                    UnityPlayer.UnitySendMessage(_gameObjectName, _method, "0");
                }
            }
        };

        // Built once and shared by the cross promotion callbacks and the direct exit.
        final TalraTorExitCallback exitCallback = new TalraTorExitCallback(listener);
        try {
            Activity gameActivity = (Activity) context;
            if (Settings.Instance.getCrosspromo() != null) {
                CrossPromotion crossPromotion = new CrossPromotion(gameActivity,
                        new ICrossPromotionDialogCallback() {

                            @Override
                            public void onCancel() {
                                Log.i("MySDK_Billing", "Cross-Promotion exit with onCancel.");
                                actualBillingSDK.exit(context, exitCallback);
                            }

                            @Override
                            public void onOK() {
                                Log.i("MySDK_Billing", "Cross-Promotion exit with onOK.");
                                actualBillingSDK.exit(context, exitCallback);
                            }

                            @Override
                            public void onError(int errCode) {
                                Log.i("MySDK_Billing", "Cross-Promotion exit with onError.");
                                actualBillingSDK.exit(context, exitCallback);
                            }
                        });
                return;
            }

        } catch (Exception cpe) {
            // After a failed cross promotion, as when none is configured, the flow falls through
            // to the direct wrapper exit below.
            Log.w("MySDK_Billing", "Could not show Cross-Promotion.");
            ExceptionHandler
                    .HandleException(AbstractBiller.class.getName(), "exit", cpe, true);
        }
        actualBillingSDK.exit(context, exitCallback);
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way on, and clickListener carries the
     * purchase forward.
     */
    protected void showMySDKGiftDialog(Activity mainActivity, String billingIndex,
                                       DialogInterface.OnClickListener clickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage(getIAPGiftText(billingIndex))
                .setCancelable(false)
                .setPositiveButton("OK", clickListener);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lifecycle event 7 closes the progress dialog, using main for the UI thread when one is
     * given.
     */
    public void onActivityLifeCycle(int lifeCycle, final Context main) {
        if (lifeCycle == 7) {
            this.dismissLoadingDialog(main);
        }
    }
}
