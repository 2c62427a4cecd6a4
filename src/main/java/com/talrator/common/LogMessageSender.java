/*
 * Runs HttpCaller.makeRequest on the AsyncTask background thread, with params[0] as the body and
 * params[1] as the URL. name only labels the log lines. A failure is logged and reported, and the
 * response is ignored.
 */
package com.talrator.common;

import android.os.AsyncTask;

/**
 * Fire-and-forget POST of a log message: execute(json, url).
 */
public class LogMessageSender extends AsyncTask<String, Void, Void> {
	private String name;

	public LogMessageSender(String name) {
		this.name = name;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			Log.i("MySDK_Common", "Sending " + name + " to " + params[1]);
			HttpCaller.makeRequest(params[1], params[0]);
		} catch (Exception e) {
			Log.e("MySDK_Common", "Failure sending " + name);
			ExceptionHandler.HandleException(LogMessageSender.class.getName(), "doInBackground", e, true);
		}
		return null;
	}
}
