/*
 * Checks one word against a remote service and reports a numeric result code with a message to a
 * callback. checkWord first announces the start and stops early when connectivity checks fail.
 * Otherwise it posts {"word": ...} through a DataConn whose overridden onPostExecute maps the
 * returned string to a code. checkWordUnity wraps the same flow for Unity and forwards each result
 * as a code:message string to a named game object.
 */
package com.talrator.common.wordsapi;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.MyPhoneInfo;
import com.talrator.common.Settings;
import com.unity3d.player.UnityPlayer;

public class WordsApi {

    /**
     * Result codes passed to onCheckWordResultReceived; the Unity path sends the code as the
     * number before the colon, as in 2:Word not valid.
     */
    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_CODE_INCORRECT_JSON = 1;
    public static final int ERROR_CODE_WORD_NOT_VALID = 2;
    public static final int ERROR_CODE_WORDS_NOT_LOADED = 3;
    public static final int ERROR_CODE_SERVER_NOT_AVAILABLE = 4;
    public static final int ERROR_CODE_UNAUTHORIZED = 5;
    public static final int ERROR_CODE_NO_INTERNET = 6;
    public static final int ERROR_CODE_UNKNOWN_ERROR = 7;

    private IWordsApiCallback callback;
    private String[] allWords;

    public WordsApi(IWordsApiCallback callback) {
        this.callback = callback;
    }

    public void checkWord(final Activity context, String word) {
        Log.i("MySDK_WordsAPI", "Entering checkWord()");
        // Fires before any check, so every call gets it, including calls that end with
        // ERROR_CODE_NO_INTERNET.
        callback.onCheckWord();

        // Reports no internet only when both connectivity checks fail; either one passing lets the
        // request proceed. Without a context the checks are skipped and the request proceeds.
        if (context != null && !MyPhoneInfo.hasInternetConnection(context.getApplicationContext()) &&
                !MyPhoneInfo.hasFastInternetConnection(context.getApplicationContext())) {
            // No request is sent in this case.
            callback.onCheckWordResultReceived(ERROR_CODE_NO_INTERNET, "No internet connection detected. Could not validate word.");
        } else {
            try {

                DataConn connAsync = new DataConn() {
                    /*
                     * (non-Javadoc)
                     *
                     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
                     */
                    @Override
                    protected void onPostExecute(String result) {

                        // Null means DataConn caught an exception, so the message comes from its
                        // shared static ErrorMessage.
                        if (result == null) {
                            callback.onCheckWordResultReceived(ERROR_CODE_UNKNOWN_ERROR, ErrorMessage);
                            return;
                        }

                        // The sentinels are checked first because they are not JSON and must not
                        // reach Gson.
                        if (DataConn.SERVER_NOT_AVAILABLE.equals(result)) {
                            callback.onCheckWordResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
                        } else if (DataConn.UNAUTHORIZED_401.equals(result)) {
                            callback.onCheckWordResultReceived(ERROR_CODE_UNAUTHORIZED, "Unauthorized");
                        } else {
                            WordsApiSingleResult wordsApiSingleResult = new Gson().fromJson(result, WordsApiSingleResult.class);

                            if(wordsApiSingleResult == null){
                                Log.e("MySDK_WordsAPI", "Parsing the result json failed. Result json was: " + result);
                                callback.onCheckWordResultReceived(ERROR_CODE_INCORRECT_JSON, "Parsing the result json failed.");
                            } else {

                                Log.i("MySDK_WordsAPI", wordsApiSingleResult.toString());

                                if (wordsApiSingleResult.isValid()) {
                                    callback.onCheckWordResultReceived(SUCCESS_CODE, "Word valid");
                                } else {
                                    callback.onCheckWordResultReceived(ERROR_CODE_WORD_NOT_VALID, "Word not valid");
                                }
                            }
                        }

                    }
                };

                // The word is written as an escaped JSON string literal
                String wordJsonString = new StringBuffer()
                        .append("{")
                        .append("\"word\": ")
                        .append(new Gson().toJson(word))
                        .append("}")
                        .toString();

                // The arguments follow DataConn's order of body, URL and method flag, and true
                // selects POST; execute returns at once and the result arrives later in
                // onPostExecute.
                connAsync.execute(wordJsonString, Settings.Instance.getWordsApiCheckWordURL(), "true");

            } catch (Exception e) {
                // Only errors while building and starting the task land here, and each one is
                // reported as ERROR_CODE_INCORRECT_JSON whatever its cause.
                ExceptionHandler.HandleException(WordsApi.class.getName(), "checkWord", e, true);
                callback.onCheckWordResultReceived(ERROR_CODE_INCORRECT_JSON, "Incorrect JSON");
            }
        }
    }

    @Deprecated
    public static void checkWordUnity(final Context context, final String gameObject, final String callback, final String word){
        Log.i("MySDK_Unity", "Entering checkWordUnity()");
        Activity act = null;

        // Any context that is not an Activity leaves act null.
        if(context instanceof Activity){
            act = (Activity) context;
        }

        final Activity finalAct = act;
        WordsApi wordsApi = new WordsApi(new IWordsApiCallback() {
            @Override
            public void onCheckWordResultReceived(final int result, final String response) {

                // With an activity the message is sent from its UI thread; without one it is sent
                // from whichever thread delivered the result.
                if(finalAct != null){
                    finalAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unity receives the code and the message joined by a colon, for
                            // example 4:Server not available.
                            UnityPlayer.UnitySendMessage(gameObject, callback, result + ":" + response);
                        }
                    });
                } else {
                    UnityPlayer.UnitySendMessage(gameObject, callback, result + ":" + response);
                }
            }

            @Override
            public void onCheckWord() {

            }
        });

        // A null activity reaches checkWord, which then skips the connectivity check.
        wordsApi.checkWord(finalAct, word);


    }

}
