/*
 * Reports an exception to a remote error endpoint when Settings.Instance exists and allows
 * sending, and can also print the stack trace locally. HandleException builds a JSON object by
 * hand: optional device info from MyPhoneInfo.Instance, then an error object with the settings
 * IDs, message, method, class file name and full stack trace, passing free text through
 * makeSafeJSON. The JSON and the error URL from Settings go to SendError, an AsyncTask that calls
 * HttpCaller.makeRequest and keeps any failure to itself.
 */
package com.talrator.billing;

import android.os.AsyncTask;

import com.talrator.common.HttpCaller;
import com.talrator.common.Log;
import com.talrator.common.MyPhoneInfo;
import com.talrator.common.Settings;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler {
	/**
	 * Sent as additional_info with every report.
	 */
	private static String packageName = "com.talrator.billing";
	
	public static void HandleException(String className, String methodName, Exception e, boolean printStackTrace) {
		// Failures while building or starting the report are caught below and only printed, not
		// passed to the caller.
		if(Settings.Instance != null && Settings.Instance.sendExceptions()) {
			try {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));

				StringBuilder builder = new StringBuilder();
				builder.append("{");

				// Append device info
				if(MyPhoneInfo.Instance != null)
					builder.append("\"device\" : " + MyPhoneInfo.Instance.toJSON() + ",");

				// Append main error info
				builder.append("\"error\":{");
				builder.append("\"installation_long\":\"" + Settings.Instance.getInstallationID() + "\",");
				builder.append("\"app\":\"" + Settings.Instance.getAppID() + "\",");
				builder.append("\"additional_info\":\"packageName=" + makeSafeJSON(packageName) + "\",");
				// getLocalizedMessage may be null; makeSafeJSON sends it as an empty string.
				builder.append("\"message\":\"" + makeSafeJSON(e.getLocalizedMessage()) + "\",");
				builder.append("\"method_name\":\"" + makeSafeJSON(methodName) + "\",");
				builder.append("\"stack_trace\":\"" + makeSafeJSON(sw.toString()) + "\",");
				// className gets ".java" appended, so "com.talrator.billing.CheckPayment" becomes
				// "com.talrator.billing.CheckPayment.java".
				builder.append("\"filename\":\"" + makeSafeJSON(className) + ".java\"");
				builder.append("}");

				// Close
				builder.append("}");

				Log.i("MySDK_Billing", builder.toString());

				SendError sendError = new SendError();
				// execute starts the send in the background, and the result is not awaited.
				sendError.execute(builder.toString(), Settings.Instance.getErrorURL());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if(printStackTrace)
			e.printStackTrace();
	}
	
	/**
	 * Backslashes must be escaped first; otherwise the backslashes added for later characters
	 * would be doubled again. For example, a\"b becomes a\\\"b.
	 * A null string gives an empty one.
	 */
	private static String makeSafeJSON(String in) {
		if (in == null)
			return "";
		String tmp = in.replace("\\", "\\\\");
		tmp = tmp.replace("\r","\\r");
		tmp = tmp.replace("\n", "\\n");
		tmp = tmp.replace("\t", "\\t");

		tmp = tmp.replace("\r", "\\r");
		tmp = tmp.replace("\b", "\\b");
		tmp = tmp.replace("\f", "\\f");
		tmp = tmp.replace("\"", "\\\"");
		return tmp;
	}
    
    /**
     * Expects the JSON as params[0] and the URL as params[1]; any failure, including a missing
     * parameter, is stored in exception instead of thrown.
     */
    static class SendError extends AsyncTask<String, Void, Void> { 
		private Exception exception = null;

		@Override 
		protected Void doInBackground(String... params) { 
			try {
				String json = params[0];
		        String path = params[1]; 
		        
				HttpCaller.makeRequest(path, json); 
			} catch (Exception e) {
				exception = e;
			}
			
			return null;
		}
		
		protected Void onPostExecute() {
			if (exception != null) {
				Log.e("MySDK_Billing", "FAILURE in sending Exception!");
		        exception.printStackTrace();
			}

	        return null;
	    }
	}
}
