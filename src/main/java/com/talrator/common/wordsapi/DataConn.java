/*
 * Sends one JSON request over HTTP in the background and hands back the server's reply as a
 * string. doInBackground unpacks the body, the URL and the method flag. getServerJson sends the
 * request through makeRequest and turns the response into compact JSON text or a sentinel string.
 * onPostExecute then receives that string on the UI thread for a subclass to act on. On failure
 * the task returns null and keeps the exception message in the static ErrorMessage field.
 */
package com.talrator.common.wordsapi;

import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

public class DataConn extends AsyncTask<String, String, String> {

	/**
	 * Sentinel results returned instead of JSON for a non-200 status; callers compare against them
	 * before parsing.
	 */
	public static final String SERVER_NOT_AVAILABLE = "SERVER_NOT_AVAILABLE";
	public static final String UNAUTHORIZED_401 = "UNAUTHORIZED_401";
	
	/**
	 * Static, so every instance shares it: it holds the message of the last exception caught in
	 * getServerJson and is not reset between requests, so it only has meaning next to a null
	 * result.
	 */
	public static String ErrorMessage = "No specific message.";

	private String getServerJson(String url, String json, boolean usePostMethod) {
		try {
			Log.i("MySDK_WordsAPI", "Sending request to " + url);
			String resultJSONString = null;

			HttpResponse serverResponse;

			// If makeRequest returned null after a network error, the status read below throws,
			// and the catch returns null with that exception's message.
			serverResponse = makeRequest(url, json, usePostMethod);

			// Check response code
			int responseCode = serverResponse.getStatusLine().getStatusCode();
			if (serverResponse.getStatusLine().getStatusCode() != 200) {
				// Only 401 gets its own sentinel; any other non-200 code, such as 404 or 500, maps
				// to SERVER_NOT_AVAILABLE.
				switch (responseCode) {
					case HttpStatus.SC_UNAUTHORIZED:
						return UNAUTHORIZED_401;
					default:
						return SERVER_NOT_AVAILABLE;
				}
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(serverResponse.getEntity().getContent(), "UTF-8"));
			String sResponse;
			StringBuilder s = new StringBuilder();

			while ((sResponse = reader.readLine()) != null) {
				s = s.append(sResponse).append("\n");
			}

			resultJSONString = s.toString();

			Log.i("MySDK_WordsAPI", "Words API JSON received from server: " + resultJSONString);

			JsonParser parser = new JsonParser();

			// A body that is not a JSON object fails this cast and falls to the catch, which
			// returns null.
			JsonObject resultJsonObj = (JsonObject) parser.parse(resultJSONString);

			if (resultJsonObj != null){
				Log.i("MySDK_WordsAPI", "Going to load JSON values.");
				// Returns the object re-serialized, so the line breaks added while reading are
				// gone.
				return resultJsonObj.toString();

			}
		} catch (Exception e) {
			Log.e("MySDK_Common", e.getMessage());
			ErrorMessage = e.getMessage();
		}
		return null;
	}

	private HttpResponse makeRequest(String url, String json, boolean usePostMethod) {
		try {
			HttpRequestBase request = null;

			// POST carries the JSON body; GET sends only the URL, and json is ignored.
			if (usePostMethod) {
				request = new HttpPost(url);
			} else {
				request = new HttpGet(url);
			}
			request.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
			Log.i("MySDK_Common", "User agent set to " + System.getProperty("http.agent"));
			if (usePostMethod) {
				((HttpPost) request).setEntity(new StringEntity(json));
				((HttpPost) request).setEntity(new StringEntity(json, "UTF-8"));
			}

			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The JVM's proxy settings apply, as they do for the SDK's other requests.
			httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));

			return httpClient.execute(request);
		} catch (UnsupportedEncodingException e) {
			Log.e("MySDK_Common", e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e("MySDK_Common", e.getMessage());
		} catch (IOException e) {
			Log.e("MySDK_Common", e.getMessage());
		}
		return null;
	}

	@Override
	protected String doInBackground(String... data) {
		/*
		 * Use data parameter {0} = JSON String {1} = URL to call {2} = Is Used
		 * Post Method? [true|false] (no check on this will result always with
		 * result false then)
		 */
		try {
			String json = data[0];
			String url = data[1];
			String usePostMethod = data[2];
			Log.i("MySDK_WordsAPI", "Send Leaderboard JSON: " + json);

			// Only the exact string true selects POST; anything else, including null, means GET.
			return getServerJson(url, json, "true".equals(usePostMethod));
		} catch (Exception e) {
			// Reached, for example, when data has fewer than three elements; the task then returns
			// null.
			Log.e("MySDK_WordsAPI", "FAILURE sending Leaderboard JSON!");

			ExceptionHandler.HandleException(DataConn.class.getName(), "doInBackground", e, true);
		}

		return null;
	}

	@Override
	protected void onPostExecute(String jsonResult) {
		// Does nothing beyond AsyncTask's default; WordsApi overrides it to act on the result.
		super.onPostExecute(jsonResult);
	}
}
