/*
 * Checks promotional codes for an Android app, optionally through its own dialogs, and reports
 * each outcome as a PromoCodeResult to a PromoCodeCallback. A check first rejects empty codes and
 * codes already recorded as used, either in memory or in a semicolon-separated file in the app's
 * files directory. It then posts a request from a PromoCodeCheckSender background task and parses
 * the JSON reply with Gson. setPromoCodeUsed appends the code to that file and sends an activation
 * request through a PromoCodeActivationSender. The useDefaultDialog flag, set by showDefaultDialog
 * and cleared after each check, decides whether progress and result dialogs appear, and two static
 * Unity entry points forward results as JSON through UnitySendMessage.
 */
package com.talrator.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

public class PromoCodeSystem
{
    /**
     * These tags are the error_message values a result carries; getLocalisedText maps each to a
     * localised text key, and the local and remote check-failure tags share one key.
     */
    public static String ERROR_TAG_EMPTY_CODE = "empty";
    public static String ERROR_TAG_INVALID = "invalid";
    public static String ERROR_TAG_ALREADY_USED = "used";
    public static String ERROR_TAG_PROMO_OVER = "over";
    public static String ERROR_TAG_MAX_USES_REACHED = "maxreached";
    public static String ERROR_TAG_LOCAL_CHECK_FAIL = "localfail";
    public static String ERROR_TAG_CHECK_FAIL = "fail";
    public static String ERROR_TAG_CANCELLED = "cancel";

    /**
     * Activity used for building dialogs, reaching the UI thread and opening the app's private
     * files; the no-argument constructor leaves it null.
     */
    private Activity mAct;
    private final String usedCodesFileName = "usedpromocodes";
    /**
     * Codes marked used by this instance; isCodeUsedLocally looks here before reading the file.
     */
    private ArrayList<String> usedCodes;
    /**
     * Callback from the latest checkPromoCode or showDefaultDialog call; the background task's
     * cancel and post-execute handlers read it from this field, so a later call changes where a
     * pending check reports.
     */
    private PromoCodeCallback callback;
    /**
     * Set by showDefaultDialog and reset to false at the end of every checkPromoCode path, so only
     * the check started from the input dialog shows dialogs.
     */
    private boolean useDefaultDialog = false;

    public interface PromoCodeCallback
    {
        public void onResultReceived( PromoCodeResult result );
    }

    /**
     * Turns dialogs on but sets neither mAct nor usedCodes.
     */
    public PromoCodeSystem()
    {
        useDefaultDialog = true;
    }

    public PromoCodeSystem( Activity act )
    {
        mAct = act;
        usedCodes = new ArrayList<String>();
    }

    /**
     * Stores the callback and enables dialogs, then shows the input dialog; its OK button runs
     * checkPromoCode with this same stored callback.
     */
    public void showDefaultDialog( PromoCodeCallback callback )
    {
        this.callback = callback;
        useDefaultDialog = true;

        showTextInputDialog();
    }

    /**
     * Requires an Activity; any other Context gets a fixed JSON error with "bad_activity" sent at
     * once. Otherwise it wraps the Unity target in a callback that serialises each result with
     * toJSON and sends it on the UI thread.
     */
    @Deprecated
    public static void showDefaultDialogUnity(Context context, final String gameObject, final String unityCallback)
    {
        Log.i( "MySDK_Common", "PromoCodeSystem.showDefaultDialogUnity() called." );
        final Activity act = context instanceof Activity ? (Activity) context : null;
        if( act == null )
        {
            Log.e( "MySDK_Common", "PromoCodeSystem.showDefaultDialogUnity(): Could not convert Context to Activity. Make sure first parameter is Activity.");
            UnityPlayer.UnitySendMessage(gameObject, unityCallback, "{\"promo_code\":\"null\",\"error_message\":\"bad_activity\",\"rewards\":[]}");
            return;
        }
        PromoCodeCallback promoCallback = new PromoCodeCallback()
        {
            @Override
            public void onResultReceived(final PromoCodeResult result)
            {
                if( act != null )
                {
                    act.runOnUiThread( new Runnable()
                    {
                        public void run()
                        {
                            UnityPlayer.UnitySendMessage(gameObject, unityCallback, result.toJSON() );
                        }
                    });
                }
                else
                {
                    UnityPlayer.UnitySendMessage(gameObject, unityCallback, result.toJSON());
                }
            }
        };
        // A fresh instance per call starts with an empty in-memory list, so only the file
        // remembers codes used earlier.
        PromoCodeSystem pcs = new PromoCodeSystem(act);
        Log.i( "MySDK_Common", "Opening Promo Code dialog from Unity specific method." );
        pcs.showDefaultDialog( promoCallback );
    }

    /**
     * Same Activity requirement as showDefaultDialogUnity, but a wrong Context is only logged and
     * nothing is sent back.
     */
    @Deprecated
    public static void setPromoCodeUsedUnity(Context context, String promoCode)
    {
        Activity act = context instanceof Activity ? (Activity) context : null;
        if( act == null )
        {
            Log.e( "MySDK_Common", "PromoCodeSystem.setPromoCodeUsedUnity(): Could not convert Context to Activity. Make sure first parameter is Activity.");
            return;
        }
        PromoCodeSystem pcs = new PromoCodeSystem(act);
        pcs.setPromoCodeUsed( promoCode );
    }

    /**
     * Each early exit builds a result with no rewards and an error tag, shows its localised text
     * if dialogs are on, hands it to the callback and clears the flag. When the local checks pass,
     * the result arrives later from the background task instead.
     */
    public void checkPromoCode(String promoCode, PromoCodeCallback callback)
    {
        Log.i( "MySDK_Common", "Checking promo code: " + promoCode );
        this.callback = callback;
        PromoCodeResult result;

        //Check if promo code not empty
        if( promoCode == null || promoCode == "" || promoCode.length() == 0 )
        {
            // promoCode may be null here; toJSON then writes the code as the string "null",
            // because jsonString passes it through String.valueOf.
            result = new PromoCodeResult(promoCode, new PromoCodeResult.Reward[0], ERROR_TAG_EMPTY_CODE );
            if( useDefaultDialog )
            {
                showMessage(getLocalisedText("promocode_dialog_error_title"), getLocalisedText( result.getError_message() ));
            }
            callback.onResultReceived( result );
            useDefaultDialog = false;
            return;
        }

        //Check if code is already used locally
        try
        {
            // True when the code is in memory or in the file; a failed file read is rethrown and
            // reported by the catch below with the local-check-fail tag.
            if( isCodeUsedLocally( promoCode ) )
            {
                result = new PromoCodeResult( promoCode, new PromoCodeResult.Reward[0], ERROR_TAG_ALREADY_USED );
                if( useDefaultDialog )
                {
                    showMessage( getLocalisedText( "promocode_dialog_error_title" ), getLocalisedText( result.getError_message() ) );
                }
                callback.onResultReceived( result );
                useDefaultDialog = false;
                return;
            }
        }
        catch(Exception e)
        {
            result = new PromoCodeResult( promoCode, new PromoCodeResult.Reward[0], ERROR_TAG_LOCAL_CHECK_FAIL);
            if( useDefaultDialog )
            {
                showMessage( getLocalisedText( "promocode_dialog_error_title" ), getLocalisedText( result.getError_message() ) );
            }
            callback.onResultReceived( result );
            useDefaultDialog = false;
            return;
        }

        //All local checks passed, sending check request to server
        PromoCodeCheckSender checker = new PromoCodeCheckSender(mAct, promoCode, Settings.Instance.getPromoCodeJSON(promoCode, false), Settings.Instance.getPromoCodeURL(), useDefaultDialog);
        // Runs the request off the UI thread. The sender received its own copy of
        // useDefaultDialog, so clearing the field next does not turn off its progress and result
        // dialogs.
        checker.execute();
        useDefaultDialog = false;
    }

    /**
     * Records the code in memory, appends it to the used-codes file, then sends an activation
     * request. A failed file write is only printed, and the activation request is still sent.
     */
    public void setPromoCodeUsed(String promoCode)
    {
        usedCodes.add( promoCode );
        //Save code to file

        Log.i("MySDK_Common", "PROMOCODE TO SAVE TO FILE: " + promoCode);
        FileOutputStream output = null;
        try
        {
            File file = new File(mAct.getFilesDir() + "/" + usedCodesFileName);
            if (!file.exists())
            {
                file.createNewFile();
            }
            output = mAct.openFileOutput(usedCodesFileName, Context.MODE_APPEND);
            // Each code is followed by a semicolon, so after "A1" and "B2" the file holds
            // "A1;B2;", which readUsedCodeFile splits back into [A1, B2] because split drops the
            // trailing empty piece.
            output.write( (promoCode + ";").getBytes() );
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //Send activation request to server

        PromoCodeActivationSender sender = new PromoCodeActivationSender();
        // Same settings calls as the check in checkPromoCode, but with the JSON flag set to true
        // instead of false; parameter order (JSON, then URL) matches what
        // PromoCodeActivationSender reads.
        sender.execute(Settings.Instance.getPromoCodeJSON(promoCode, true), Settings.Instance.getPromoCodeURL());
    }

    /**
     * Maps a known tag to its text key. Any other string, such as "dialog_ok" or
     * "promocode_dialog_title", is looked up as a key itself, which lets callers fetch plain texts
     * through this method. errorTag must be non-null because equals is called on it.
     */
    public String getLocalisedText(String errorTag)
    {
        HashMap<String, String> texts = Settings.Instance.getLocalisedTexts();
        if( errorTag.equals( ERROR_TAG_EMPTY_CODE ) )
        {
            return texts.get("promocode_dialog_error_empty_text");
        }
        else if( errorTag.equals( ERROR_TAG_INVALID ) )
        {
            return texts.get("promocode_dialog_error_invalid_text");
        }
        else if( errorTag.equals( ERROR_TAG_ALREADY_USED ) )
        {
            return texts.get("promocode_dialog_error_used_text");
        }
        else if( errorTag.equals( ERROR_TAG_PROMO_OVER ) )
        {
            return texts.get("promocode_dialog_error_promoover_text");
        }
        else if( errorTag.equals( ERROR_TAG_MAX_USES_REACHED ) )
        {
            return texts.get("promocode_dialog_error_maxreached_text");
        }
        else if( errorTag.equals( ERROR_TAG_LOCAL_CHECK_FAIL ) )
        {
            return texts.get("promocode_dialog_error_checkfail_text");
        }
        else if( errorTag.equals( ERROR_TAG_CHECK_FAIL ) )
        {
            return texts.get("promocode_dialog_error_checkfail_text");
        }
        else if( errorTag.equals( ERROR_TAG_CANCELLED ) )
        {
            return texts.get("promocode_dialog_cancel_text");
        }
        else if( errorTag.equals( "success" ) )
        {
            return texts.get("promocode_dialog_success_text");
        }
        else return texts.get( errorTag );
    }

    /**
     * Builds a dialog with a single-line centred text field. Creation and show are posted to the
     * UI thread, so this can be called from any thread. Cancel only closes the dialog: no callback
     * runs and useDefaultDialog stays set.
     */
    private void showTextInputDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        final HashMap<String, String> texts = Settings.Instance.getLocalisedTexts();
        builder.setTitle(texts.get("promocode_dialog_title"));

        // Set up the input
        final EditText input = new EditText(mAct);
        // Specify the type of input expected;
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton( texts.get( "dialog_ok" ), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Runs on the UI thread, so the early error dialogs in checkPromoCode and the
                // start of the background task happen there.
                checkPromoCode(input.getText().toString(), callback);
            }
        });
        builder.setNegativeButton( texts.get( "dialog_cancel" ), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        mAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    /**
     * Checks memory first and reads the file only on a miss; read errors are logged and rethrown
     * wrapped, so the caller can report the local-check-fail tag.
     */
    private boolean isCodeUsedLocally(String promoCode) throws Exception
    {
        if( usedCodes.contains( promoCode ) )
        {
            return true;
        }
        else
        {
            try
            {
                List<String> codesFromFile = readUsedCodeFile();
                Log.i("MySDK_Common", "Printing all codes from file...");
                for (String code : codesFromFile) {
                    Log.i("MySDK_Common", "'" + code + "'");
                }
                Log.i("MySDK_Common", "Does codes from file contain code '" + promoCode + "'? " + codesFromFile.contains(promoCode));
                return codesFromFile.contains( promoCode );
            }
            catch(Exception e)
            {
                e.printStackTrace();
                throw new Exception( e );
            }
        }
    }

    /**
     * Creates an empty file when none exists, so a first check finds no codes. Reads one byte at a
     * time, making each byte one char of the text. An empty file yields one empty string after the
     * split; empty codes never reach this method because checkPromoCode rejects them first.
     */
    private List<String> readUsedCodeFile() throws Exception
    {
        String text = "";
        FileInputStream input = null;
        try
        {
            File file = new File(mAct.getFilesDir() + "/" + usedCodesFileName);
            Log.i("MySDK_Common", file.getAbsolutePath());
            if (!file.exists()) {
                file.createNewFile();
            }
            input = mAct.openFileInput(usedCodesFileName);
            int b = input.read();
            while( b != -1 )
            {
                text += (char)b;
                b = input.read();
            }
            input.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception( e );
        }
        Log.i("MySDK_Common", "Codes in the used code file: " + text);
        String[] codes = text.split(";");
        // Arrays.asList returns a fixed-size list backed by the array; callers here only read it.
        List<String> ret = Arrays.asList(codes);
        return ret;
    }

    /**
     * Inner class, so it can reach the outer callback, getLocalisedText and showMessage.
     * onPreExecute shows an optional progress dialog with a cancel button, and doInBackground
     * sends the request and parses the reply. Then onPostExecute or an onCancelled variant closes
     * the dialog, shows the outcome and calls the callback.
     */
    private class PromoCodeCheckSender extends AsyncTask<String, Void, PromoCodeResult>
    {
        private final Activity mAct;
        private final String promoCode;
        private final String json;
        private final String url;
        private final boolean useDefaultDialog;

        /**
         * Created only when dialogs are on, so the handlers check it for null before dismissing.
         */
        private AlertDialog progressDialog;

        public PromoCodeCheckSender( Activity mAct, String promoCode, String json, String url, boolean useDefaultDialog )
        {
            this.mAct = mAct;
            this.promoCode = promoCode;
            this.json = json;
            this.url = url;
            this.useDefaultDialog = useDefaultDialog;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            if( useDefaultDialog )
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                builder.setTitle(getLocalisedText("promocode_dialog_activating_title"));

                // Set up the progress indicator
                ProgressBar progressBar = new ProgressBar(mAct);
                progressBar.setIndeterminate(true);
                builder.setView(progressBar);

                // Set up the buttons
                builder.setNegativeButton(getLocalisedText("dialog_cancel"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // cancel(true) interrupts the background thread and sends the outcome to
                        // onCancelled instead of onPostExecute.
                        cancel(true);
                    }
                });


                progressDialog = builder.show();
            }
        }

        protected PromoCodeResult doInBackground(String... dummy)
        {
            // Starts as the cancel result, so the early return after isCancelled() hands back the
            // cancel tag rather than null. An exception in the request hands back the check-fail tag.
            PromoCodeResult result = new PromoCodeResult(promoCode, new PromoCodeResult.Reward[0], ERROR_TAG_CANCELLED );
            try
            {
                Log.i("MySDK_Common", "Promo Code json: " + json);
                Log.i("MySDK_Common", "Promo Code uri: " + url);

                // If the task was cancelled while this call was blocked, the check below drops the
                // response.
                HttpResponse response = HttpCaller.makeRequest(url, json);
                //bail out if the task was cancelled meanwhile
                if (isCancelled()) return result;
                // Reads the whole response body as UTF-8 text, line by line, keeping line breaks.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String line = null;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                Log.i("MySDK_Common", "Promo Code JSON received from server: " + sb.toString());

                Gson g = new Gson();
                // Gson fills promo_code, rewards and error_message from matching JSON keys. For
                // example, {"rewards":[{"type":"coins","amount":"50"}]} gives one reward with a
                // null code and error, and the code is then filled in from the request.
                result = g.fromJson( sb.toString(), PromoCodeResult.class);
                if( result.getPromo_code() == null )
                {
                    result.setPromo_code( promoCode );
                }
            }
            catch (Exception e)
            {
                Log.e("MySDK_Common", "FAILURE receiving Promo Code JSON!");
                ExceptionHandler.HandleException( PromoCodeCheckSender.class.getName(), "doInBackground", e, true );
                result = new PromoCodeResult(promoCode, new PromoCodeResult.Reward[0], ERROR_TAG_CHECK_FAIL );
            }

            return result;
        }

        /**
         * AsyncTask calls this form on older Android versions; it reports a fresh cancel result
         * with no rewards.
         */
        protected void onCancelled()
        {
            if( progressDialog != null )
            {
                progressDialog.dismiss();
            }

            PromoCodeResult result = new PromoCodeResult( promoCode, new PromoCodeResult.Reward[0], ERROR_TAG_CANCELLED );

            if( useDefaultDialog )
            {
                showMessage(getLocalisedText("promocode_dialog_title"), getLocalisedText(result.getError_message()));
            }
            callback.onResultReceived( result );
        }

        /**
         * AsyncTask calls this form on newer versions with doInBackground's result. Because it is
         * overridden without calling super, the no-argument form does not also run, so the
         * callback fires once per cancel.
         */
        protected void onCancelled(PromoCodeResult result)
        {
            if( progressDialog != null )
            {
                progressDialog.dismiss();
            }

            // Replaces any tag with the cancel tag even if the request already completed, so
            // rewards parsed from a reply can still be present in a cancelled result.
            result.setError_message( "cancel" );

            if( useDefaultDialog )
            {
                showMessage( getLocalisedText( "promocode_dialog_title" ), getLocalisedText( result.getError_message() ) );
            }
            callback.onResultReceived( result );
        }

        /**
         * Success means no error tag or at least one reward. A reply tagged "used" with zero
         * rewards is a failure, while any reward counts as success even if a tag is present. The
         * callback receives the result unchanged either way.
         */
        protected void onPostExecute(PromoCodeResult result)
        {
            super.onPostExecute(result);
            if( progressDialog != null )
            {
                progressDialog.dismiss();
            }

            boolean success = true;

            // Replaces a null task result with the check-fail tag so the checks below can read it.
            if (result == null)
            {
                result = new PromoCodeResult( promoCode, new PromoCodeResult.Reward[0], ERROR_TAG_CHECK_FAIL );
            }

            if (result.getError_message() == null || result.getError_message().isEmpty() || result.getRewards().length > 0)
            {
                success = true;
            }
            else
            {
                success = false;
            }

            if( useDefaultDialog )
            {
                // On success the text comes from the "success" tag instead of the reply's error
                // message.
                showMessage(getLocalisedText( success ? "promocode_dialog_success_title" : "promocode_dialog_error_title" ), getLocalisedText( success ? "success" : result.getError_message() ));
            }
            callback.onResultReceived( result );
        }
    }

    /**
     * Sends the activation request without reporting back: params[0] is the JSON and params[1] the
     * URL. The response is ignored, and an exception is stored in the field and logged but never
     * reaches any callback.
     */
    public class PromoCodeActivationSender extends AsyncTask<String, Void, Void>
    {
        private Exception exception = null;

        protected Void doInBackground(String... params)
        {
            try
            {
                String json = params[0];
                String url = params[1];
                Log.i("MySDK_Common", "Promo Code json: " + json);
                Log.i("MySDK_Common", "Promo Code uri: " + url);

                HttpCaller.makeRequest(url, json);
            }
            catch (Exception e)
            {
                exception = e;
                Log.e("MySDK_Common", "FAILURE sending Promo Code activation JSON!");
                ExceptionHandler.HandleException( PromoCodeActivationSender.class.getName(), "doInBackground", e, true );
            }
            return null;
        }
    }

    /**
     * String.valueOf turns null into "null", then Gson quotes and escapes the text, e.g. a"b
     * becomes "a\"b".
     */
    private static String jsonString(String value)
    {
        return new Gson().toJson( String.valueOf( value ) );
    }

    /**
     * Unlike showTextInputDialog, this shows the dialog directly, so it relies on its callers here
     * running on the UI thread: the input dialog's OK handler and the AsyncTask's post-execute and
     * cancel handlers.
     */
    private void showMessage(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle(title);

        // Set up the message label
        final TextView label = new TextView(mAct);
        label.setText(message);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(label);

        // Set up the buttons
        builder.setPositiveButton(getLocalisedText("dialog_ok"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Field names match the JSON keys Gson reads from the server reply; a reward amount is kept as
     * text and parsed on demand.
     */
    public class PromoCodeResult {
        String promo_code;
        Reward[] rewards;
        String error_message;

        public class Reward
        {
            String type;
            String amount;

            public Reward( String type, String amount )
            {
                this.type = type;
                this.amount = amount;
            }
            public String getType()
            {
                return type;
            }

            public void setType( String type )
            {
                this.type = type;
            }

            /**
             * Parses the stored text and returns 0 when it is missing or not an integer, e.g. "50"
             * gives 50 and "abc" gives 0.
             */
            public int getAmount()
            {
                int ret = 0;
                try
                {
                    ret = Integer.parseInt( amount );
                }
                catch( Exception e )
                {
                    //Return 0
                }
                return ret;
            }

            /**
             * Stores the number as text, e.g. 50 becomes "50".
             */
            public void setAmount( int amount )
            {
                this.amount = ""+amount;
            }

            public String toString()
            {
                return this.type + ", " + this.amount;
            }

            /**
             * Writes the amount under the key "value", not "amount", and as a JSON string, e.g.
             * {"type":"coins", "value":"50"}.
             */
            public String toJSON()
            {
                return "{\"type\":" + jsonString( type ) + ", \"value\":" + jsonString( amount ) + "}";
            }
        }

        public PromoCodeResult( String promo_code, Reward[] rewards, String error_message ) {
            this.rewards = rewards;
            this.error_message = error_message;
            this.promo_code = promo_code;
        }

        /**
         * Leaves promo_code null.
         */
        @Deprecated
        public PromoCodeResult( Reward[] rewards, String error_message ) {
            this.rewards = rewards;
            this.error_message = error_message;
        }

        /**
         * A reply without a rewards key leaves the field null; this returns an empty array
         * instead, so length checks and loops work.
         */
        public Reward[] getRewards() {
            if( rewards == null )
            {
                return new Reward[0];
            }
            else
            {
                return rewards;
            }
        }

        public void setRewards(Reward[] rewards) {
            this.rewards = rewards;
        }

        public String getError_message() {
            return error_message;
        }

        public void setError_message(String error_message) {
            this.error_message = error_message;
        }

        public String getPromo_code() {
            return promo_code;
        }

        public void setPromo_code(String promo_code) {
            this.promo_code = promo_code;
        }

        @Override
        public String toString()
        {
            String ret = "Promo code: " + promo_code + " Rewards: [";
            for( Reward r : rewards )
            {
                ret += r.toString() + ",";
            }
            ret += "] error_message: " + error_message;
            return ret;
        }

        /**
         * A null error message is written as "" and a null code as "null". For example, code X1
         * with one reward gives {"promo_code":"X1","error_message":"","rewards":[{"type":"coins",
         * "value":"50"}]}.
         */
        public String toJSON()
        {
            return "{\"promo_code\":" + jsonString( promo_code ) + ",\"error_message\":" + jsonString( error_message != null ? error_message : "" ) + ",\"rewards\":[" + getRewardUnityString() + "]}";
        }

        /**
         * Joins the rewards' JSON with commas and no brackets (toJSON adds them); with no rewards
         * the result is an empty string.
         */
        public String getRewardUnityString()
        {
            StringBuffer stringBuffer =  new StringBuffer();
            for( Reward reward : getRewards() )
            {
                if( stringBuffer.length() > 0 )
                {
                    stringBuffer.append( "," );
                }
                stringBuffer.append( reward.toJSON() );
            }
            return stringBuffer.toString();
        }
    }
}
