/*
 * Sends a JSON request to a leaderboard server on an AsyncTask worker thread and returns the reply
 * as a string. doInBackground unpacks the payload, URL and POST flag, getServerJson interprets the
 * status code, and makeRequest builds and runs the HTTP call. A 200 response yields the body
 * re-serialized from its parsed JSON object, 401 yields UNAUTHORIZED_401, any other status yields
 * SERVER_NOT_AVAILABLE, and failures yield null.
 */
package com.talrator.common.leaderboard;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class DataConn extends AsyncTask<String, String, String>
{
    /**
     * Marker strings returned in place of JSON so callers can tell a refused or failed request
     * from a real reply.
     */
    public static final String SERVER_NOT_AVAILABLE = "SERVER_NOT_AVAILABLE";
    public static final String UNAUTHORIZED_401 = "UNAUTHORIZED_401";

    private String getServerJson(String uri, String data, boolean haspost)
    {
        String json = null;

        try
        {
            Log.i("MySDK_Leaderboard", "Sending request to " + uri);

            HttpResponse response = makeRequest(uri, data, haspost);
            int statusCode = response.getStatusLine().getStatusCode();

            Log.i("MySDK_Leaderboard", "Statuscode: " + statusCode);

            // The body is read line by line with a newline after each line, then parsed with Gson;
            // a top-level value that is not a JSON object fails the cast and ends in the catch,
            // leaving null.
            if (response.getStatusLine().getStatusCode() == 200)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null)
                {
                    builder.append(line).append("\n");
                }

                Log.i("MySDK_Leaderboard", "Leaderboard JSON received from server: " + builder.toString());

                JsonElement jelement = new JsonParser().parse(builder.toString());
                JsonObject jobject = (JsonObject) jelement;

                if (jobject != null)
                {
                    Log.i("MySDK_Leaderboard", "Going to load JSON values.");
                    // Re-serializing the parsed object means the caller gets Gson's output rather
                    // than the raw body text.
                    json = jobject.toString();
                }
            }
            else if (statusCode == 401) {
                json = UNAUTHORIZED_401;
            }
            else {
                json = SERVER_NOT_AVAILABLE;
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a null response from makeRequest, leaves json null.
            Log.e("MySDK_Common", ex.getMessage());
        }

        return json;
    }

    private HttpResponse makeRequest(String uri, String json, boolean postHasValue)
    {
        try
        {
            HttpRequestBase httpMethod;

            // A true flag sends a POST carrying the payload as a UTF-8 body; otherwise a GET is
            // sent and the payload is not used.
            if (postHasValue)
            {
                httpMethod = new HttpPost(uri);
            }
            else
            {
                httpMethod = new HttpGet(uri);
            }

            // Use the system's user agent
            httpMethod.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
            Log.i("MySDK_Common", "User agent set to " + System.getProperty("http.agent"));

            if (postHasValue)
            {
                ((HttpPost) httpMethod).setEntity(new StringEntity(json, "UTF-8"));
            }

            httpMethod.setHeader("Accept", "application/json");
            httpMethod.setHeader("Content-type", "application/json");

            // A new client is created for every request.
            DefaultHttpClient dfhc = new DefaultHttpClient();
            HttpResponse response = dfhc.execute(httpMethod);

            return response;
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("MySDK_Common", e.getMessage());
        }
        catch (ClientProtocolException e)
        {
            Log.e("MySDK_Common", e.getMessage());
        }
        catch (IOException e)
        {
            Log.e("MySDK_Common", e.getMessage());
        }

        // Reached only after one of the caught exceptions; getServerJson then fails on the null
        // response and returns null.
        return null;
    }

    @Override
    protected String doInBackground(String... params)
    {
        try
        {
            // Parameter order is payload, URL, then POST flag; fewer than three elements throws
            // and ends in the catch below.
            String data = params[0];
            String url = params[1];
            String postFlag = params[2];

            Log.i("MySDK_XPromo", "Send Leaderboard JSON: " + data);

            // Only the exact string "true" selects POST; null or any other value sends a GET.
            return getServerJson(url, data, "true".equals(postFlag));
        }
        catch (Exception ex)
        {
            Log.e("MySDK_XPromo", "FAILURE sending Crosspromotion JSON!");
            // Any exception is passed to ExceptionHandler before the task returns null.
            ExceptionHandler.HandleException(DataConn.class.getName(), "doInBackground", ex, true);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
    	// Adds nothing beyond the superclass call, so the result is not handled here.
    	super.onPostExecute(result);
    }
}
