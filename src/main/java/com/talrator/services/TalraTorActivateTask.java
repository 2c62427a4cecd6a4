/*
 * Sends one GET request to a server URL built from three ids and records in the "TalraTor" shared
 * preferences whether a response came back, as the int "Activated" set to 1 or 0. The constructor
 * fixes the URL, establishConnection opens it, and doInBackground reads the reply, writes the flag
 * and disconnects.
 */
package com.talrator.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.talrator.common.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TalraTorActivateTask extends AsyncTask<String, Void, Void> {

    Context mContext = null;

    String mURL = null;

    String mServerURL = null;

    TalraTorActivateTask(Context context, String url, String vid, String pid, String cid) {
        mContext = context;
        mServerURL = url;
        // The ids are appended as given, so mServerURL should end where a query string can begin.
        mURL = "?vid=" + vid + "&pid=" + pid + "&cid=" + cid;
    }

    /**
     * Returns an opened connection, or null when the URL is malformed or connecting throws; the
     * error is then only logged.
     */
    protected HttpURLConnection establishConnection(String url) {
        HttpURLConnection urlConnection = null;
        // trigger activation via the URL
        try {
            URL realurl = new URL(url);
            urlConnection = (HttpURLConnection) realurl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            Log.e("<TalraTor>", "connect to URL=" + url);
        } catch (Exception e) {
            Log.e("<TalraTor>", "TalraTorActivateTask:Failed to establish connection: " + e.getMessage());
        }
        return urlConnection;
    }

    /**
     * Renders each byte as two uppercase hex digits, high nibble first, e.g. {0x3C, -1} gives
     * "3CFF"; masking keeps a negative byte's high nibble at 15. Null or empty input returns null.
     */
    String byteArrayToByteString(byte[] inarr) {
        if (inarr != null && inarr.length > 0) {
            /*0-9~A-F*/
            String[] hexDigit = {"0", "1", "2", "3", "4", "5",
                    "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
            StringBuffer resultCharArray = new StringBuffer(inarr.length * 2);
            int index = 0;
            for (int i = 0; i < inarr.length; i++) {
                byte b = inarr[i];
                // high nibble
                index = (b & 0xf0) >>> 4;
                resultCharArray.append(hexDigit[index]);
                // low nibble
                index = b & 0x0f;
                resultCharArray.append(hexDigit[index]);
            }
            return new String(resultCharArray);
        } else {
            return null;
        }

    }

    @Override
    protected Void doInBackground(String... params) {
        // The execute parameters are ignored; the URL comes only from the constructor.
        String url = mServerURL + mURL;
        HttpURLConnection urlConnection = null;

        SharedPreferences prefs = mContext.getSharedPreferences("TalraTor", 0);
        SharedPreferences.Editor prefEditor = prefs.edit();

        urlConnection = establishConnection(url);
        if (urlConnection != null) {
            try {
                // Reading the response message makes the request finish; only when that succeeds
                // is Activated set to 1.
                Log.e("TalraTor", "return=" + urlConnection.getResponseMessage());
                prefEditor.putInt("Activated", 1);
            } catch (IOException e) {
                e.printStackTrace();
                prefEditor.putInt("Activated", 0);
            }
        } else {
            prefEditor.putInt("Activated", 0);
        }

        // commit writes synchronously, which is acceptable because this runs off the main thread.
        prefEditor.commit();

        if (urlConnection != null) {
            urlConnection.disconnect();
        }

        return null;
    }
}
