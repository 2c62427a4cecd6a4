/*
 * Sends one blocking JSON POST per call. Each call builds a new DefaultHttpClient with the device
 * user agent, JSON headers, a UTF-8 body, the timeouts from Settings, and routing through the
 * default ProxySelector. The response is returned unread, so the caller must consume its entity,
 * and calls have to run off the UI thread, as LogMessageSender does.
 */
package com.talrator.common;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;

/**
 * POSTs JSON to the SDK's servers through the Apache client, as the SDK's DataConn classes do. The
 * timeouts come from Settings, and the JVM's proxy settings apply.
 */
public class HttpCaller {

	public static HttpResponse makeRequest(String url, String json) throws IOException {
		HttpPost request = new HttpPost(url);
		request.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");
		request.setEntity(new StringEntity(json, "UTF-8"));
		DefaultHttpClient client = new DefaultHttpClient();
		// Both timeouts are in milliseconds and are read from Settings on every call, so a
		// settings update applies to the next request.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), Settings.Instance.getHttpConnectionTimeout());
		HttpConnectionParams.setSoTimeout(client.getParams(), Settings.Instance.getHttpSoTimeout());
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		Log.i("MySDK_Common", "HttpCaller: POST " + url);
		return client.execute(request);
	}
}
