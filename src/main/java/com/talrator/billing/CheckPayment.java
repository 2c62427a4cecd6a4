/*
 * Checks with a server whether the payment in a PayInfo went through, on an AsyncTask background
 * thread, and reports one BillingResult to the AbstractChinaBillingPayCallback from that thread.
 * The caller executes it with two strings, a JSON payload and a path. By default both go to
 * HttpCaller.makeRequest; the useGet flag instead makes checkWithGet open the path plus the order
 * ID with HttpURLConnection and ignore the JSON. Every outcome sets a result code: 1 when the
 * server answers success true, 3 in the GET path for success false, and 2 otherwise. It also sets
 * a flag saying whether the stored payment may be deleted from shared preferences, which is true
 * only for a 200 whose body holds a success value or for a 204.
 */
package com.talrator.billing;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrator.common.HttpCaller;
import com.talrator.common.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

class CheckPayment extends AsyncTask<String, Void, Void> {
	
	/**
	 * Holds the exception caught by the HttpCaller path so onPostExecute() can log it;
	 * checkWithGet never sets it.
	 */
	private Exception exception = null;
	private final AbstractChinaBillingPayCallback payCallback;
	private final PayInfo payInfo;
	/**
	 * Copied unchanged into every BillingResult this task reports.
	 */
	private final boolean showRetryDialog;
	private final boolean useGet;
	
	public CheckPayment(AbstractChinaBillingPayCallback payCallback, PayInfo payInfo, boolean showRetryDialog) {
		// Leaves useGet false, so the check goes through HttpCaller.makeRequest.
		this(payCallback, payInfo, showRetryDialog, false);
	}
	
	public CheckPayment(AbstractChinaBillingPayCallback payCallback, PayInfo payInfo, boolean showRetryDialog, boolean useGet) { 
		this.payCallback = payCallback;
		this.payInfo = payInfo;
		this.showRetryDialog = showRetryDialog;
		this.useGet = useGet;
	}
	
	@Override 
	protected Void doInBackground(String... params) { 
		// params must hold at least two entries; otherwise ArrayIndexOutOfBoundsException is
		// thrown here, outside any try block and before any callback.
		String json = params[0];
        String path = params[1]; 
        
        if(useGet) {
			Log.i("MySDK_Billing", "CheckPayment: Requested GET method");
			
			// The JSON payload is not used on this path, and checkWithGet reports its own result.
			checkWithGet(path);
			
			return null;
		}
		
		try {
			HttpResponse response = HttpCaller.makeRequest(path, json); 
			
			// Result code 0 is only a starting value; every branch below replaces it before
			// reporting.
			BillingResult billingResult = new BillingResult(payInfo, 0, "");
			billingResult.setShowRetryDialog(showRetryDialog);
			
			// No response at all is reported as code 2 and keeps the stored payment.
			if(response == null || response.getStatusLine() == null) {
				billingResult.setGoodToDeleteFromSharedPrefs(false);
				billingResult.setResultCode(2);
				Log.i("MySDK_Billing", "CheckPayment: Result is '" + billingResult.toJSON() + "'");
				payCallback.launchResultReceived(billingResult);
				return null;
			}
		
			if (response.getStatusLine().getStatusCode() == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
				    sb.append(line + "\n");
				}
			    
			    Log.i("MySDK_Billing", "CheckPayment: Payment check response received from server: " + sb.toString());
			   
			    Gson gson = new Gson();
			    // An empty body makes Gson return null, so containsKey throws and the generic
			    // catch below reports code 2 and keeps the payment.
			    HashMap<String, Boolean> ret = gson.fromJson(sb.toString(), new TypeToken<HashMap<String, Boolean>>(){}.getType());
			    
			    if(!ret.containsKey("success")) {
			    	billingResult.setGoodToDeleteFromSharedPrefs(false);
			    	billingResult.setResultCode(2);
			    	Log.i("MySDK_Billing", "CheckPayment: No payment information in result.");
					payCallback.launchResultReceived(billingResult);
					
					return null;
			    }
			    
			    // A JSON null under success fails unboxing here and also ends in the generic
			    // catch.
			    if(ret.get("success")) {
			    	billingResult.setGoodToDeleteFromSharedPrefs(true);
			    	billingResult.setResultCode(1);
			    	Log.i("MySDK_Billing", "CheckPayment: Payment result is '" + billingResult.toJSON() + "'");
					payCallback.launchResultReceived(billingResult);
					
					return null;
			    }
			    
    			// The result was after all parsed okay but there is no positive payment result.
			    billingResult.setGoodToDeleteFromSharedPrefs(true);
			    billingResult.setResultCode(2);
			    Log.i("MySDK_Billing", "CheckPayment: Payment result is '" + billingResult.toJSON() + "'");
				payCallback.launchResultReceived(billingResult);
    			
    			return null;
			}
			else if(response.getStatusLine().getStatusCode() == 204){
				// 204 counts as a definite answer with no payment: code 2, and the stored payment
				// may be deleted.
				billingResult.setGoodToDeleteFromSharedPrefs(true);
				billingResult.setResultCode(2);
				Log.i("MySDK_Billing", "CheckPayment: Result status code was bad. " + response.getStatusLine().getStatusCode());
				payCallback.launchResultReceived(billingResult);
				return null;
			}
			else {
				// Any other status keeps the stored payment (flag false) with code 2.
				billingResult.setGoodToDeleteFromSharedPrefs(false);
				billingResult.setResultCode(2);
				Log.i("MySDK_Billing", "CheckPayment: Result status code was bad. " + response.getStatusLine().getStatusCode());
				payCallback.launchResultReceived(billingResult);
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			exception = e;
			
			Log.e("MySDK_Billing", "CheckPayment: FAILURE 1 receiving payment check response!");
			com.talrator.common.ExceptionHandler.HandleException(CheckPayment.class.getName(), "doInBackground", e, true);
			
			BillingResult billingResult = new BillingResult(payInfo, 2, "");
			billingResult.setShowRetryDialog(showRetryDialog);
			billingResult.setGoodToDeleteFromSharedPrefs(false);
			Log.i("MySDK_Billing", "CheckPayment: Result is '" + billingResult.toJSON() + "'");
			payCallback.launchResultReceived(billingResult);
		} catch (IllegalStateException e) {
			exception = e;
			
			Log.e("MySDK_Billing", "CheckPayment: FAILURE 2 receiving payment check response!");
			com.talrator.common.ExceptionHandler.HandleException(CheckPayment.class.getName(), "doInBackground", e, true);
			
			BillingResult billingResult = new BillingResult(payInfo, 2, "");
			billingResult.setShowRetryDialog(showRetryDialog);
			billingResult.setGoodToDeleteFromSharedPrefs(false);
			Log.i("MySDK_Billing", "CheckPayment: Result is '" + billingResult.toJSON() + "'");
			payCallback.launchResultReceived(billingResult);
		} catch (IOException e) {
			exception = e;
			
			Log.e("MySDK_Billing", "CheckPayment: FAILURE 3 receiving payment check response!");
			com.talrator.common.ExceptionHandler.HandleException(CheckPayment.class.getName(), "doInBackground", e, true);
			
			BillingResult billingResult = new BillingResult(payInfo, 2, "");
			billingResult.setShowRetryDialog(showRetryDialog);
			billingResult.setGoodToDeleteFromSharedPrefs(false);
			Log.i("MySDK_Billing", "CheckPayment: Result is '" + billingResult.toJSON() + "'");
			payCallback.launchResultReceived(billingResult);
		} catch (Exception e) {
			exception = e;
			
			Log.e("MySDK_Billing", "CheckPayment: FAILURE 4 receiving payment check response!");
			com.talrator.common.ExceptionHandler.HandleException(CheckPayment.class.getName(), "doInBackground", e, true);
			
			BillingResult billingResult = new BillingResult(payInfo, 2, "");
			billingResult.setShowRetryDialog(showRetryDialog);
			billingResult.setGoodToDeleteFromSharedPrefs(false);
			Log.i("MySDK_Billing", "CheckPayment: Result is '" + billingResult.toJSON() + "'");
			payCallback.launchResultReceived(billingResult);
		}
		
		return null;
	}
	
	/**
	 * Logs and prints the exception stored by doInBackground, if there is one.
	 */
	protected Void onPostExecute() {
		if (exception != null) {
			Log.e("MySDK_Billing", "CheckPayment: FAILURE in sending Exception!");
	        exception.printStackTrace();
		}

        return null;
    }
    
    /**
     * Appends the order ID directly to path with no separator, so path must already end in
     * whatever the server expects before the ID. For example, a path ending in "check/" with order
     * ID "A1" requests "...check/A1". HttpURLConnection sends a GET by default.
     */
    private void checkWithGet(String path) {
		Log.i("MySDK_Billing", "Checking Payment, using GET method");
		
		// Built before the try so the finally block can report it whichever branch or exception
		// ran.
		BillingResult billingResult = new BillingResult(payInfo, 0, "");
    	billingResult.setShowRetryDialog(showRetryDialog);	
		
		HttpURLConnection urlConnection = null;
		try {
		  Log.i("MySDK_Billing", "Checking Payment, using GET method, URL is " + path + payInfo.getOrderID());
		  URL url = new URL(path + payInfo.getOrderID());
		  // openConnection only prepares the request; the first getResponseCode call sends it.
		  urlConnection = (HttpURLConnection) url.openConnection();
		  
		  // If contains payment information
		  if(urlConnection.getResponseCode() == 200) {
		  	  // Set before the body is read; a read or parse failure below resets it to false in
		  	  // the catch blocks.
		  	  billingResult.setGoodToDeleteFromSharedPrefs(true);
			 
			  Log.i("MySDK_Billing", "BillingWrapperWeChat, checkUncompletedPayment: Reseived notification from server.");
			  
			  InputStream is = new BufferedInputStream(urlConnection.getInputStream());
			  
			  BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			  StringBuilder sb = new StringBuilder();
			  
			  String line = null;
			  while ((line = reader.readLine()) != null) {
			    sb.append(line + "\n");
			  }
			  
			  Log.i("MySDK_Billing", "BillingWrapperWeChat, checkUncompletedPayment: Payment check response received from server: " + sb.toString());
			    
			  JSONObject json = new JSONObject(sb.toString());
			  
			  // getBoolean throws JSONException when success is missing or cannot be read as a
			  // boolean, and the catch maps that to code 2. A false value gives code 3 here, where
			  // the HttpCaller path uses 2.
			  if(json.getBoolean("success")) {
		    	billingResult.setResultCode(1);
		  	  }
		  	  else {
		  		billingResult.setResultCode(3);
		  	  }
		  }
		  else if(urlConnection.getResponseCode() == 204){
		  	billingResult.setGoodToDeleteFromSharedPrefs(true);
			billingResult.setResultCode(2);
			Log.i("MySDK_Billing", "BillingWrapperWeChat, checkUncompletedPayment: Result status code was bad. " + urlConnection.getResponseCode());
		  }
		  else {
		  	billingResult.setGoodToDeleteFromSharedPrefs(false);
			billingResult.setResultCode(2);
			Log.i("MySDK_Billing", "BillingWrapperWeChat, checkUncompletedPayment: Result status code was bad. " + urlConnection.getResponseCode());
		  }
		  
		} catch (MalformedURLException e) {
		  e.printStackTrace();
		  
		  billingResult.setGoodToDeleteFromSharedPrefs(false);
		  billingResult.setResultCode(2);
		  Log.i("MySDK_Billing", "BillingWrapperWeChat, checkUncompletedPayment: MalformedURLException.");
		} catch (IOException e) {
		  e.printStackTrace();
		  
		  billingResult.setGoodToDeleteFromSharedPrefs(false);
		  billingResult.setResultCode(2);
		  Log.i("MySDK_Billing", "BillingWrapperWeChat, checkUncompletedPayment: IOException.");
		} catch (JSONException e) {
		  e.printStackTrace();
		  
		  billingResult.setGoodToDeleteFromSharedPrefs(false);
		  billingResult.setResultCode(2);
		  Log.i("MySDK_Billing", "BillingWrapperWeChat, checkUncompletedPayment: JSONException.");
		} catch(Exception e) {
		  e.printStackTrace();
		  
		  billingResult.setGoodToDeleteFromSharedPrefs(false);
		  billingResult.setResultCode(2);
		  Log.i("MySDK_Billing", "BillingWrapperWeChat, checkUncompletedPayment: Exception.");
		} finally {
		  // The callback runs in finally, after the connection is released, so every outcome
		  // reaches it.
		  if (urlConnection != null) urlConnection.disconnect();
		  
		  payCallback.launchResultReceived(billingResult);
		}
	}
}
