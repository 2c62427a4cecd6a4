package com.talrator.common;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

/**
 * POSTs JSON to the SDK's servers. The client honours the JVM's proxy properties; the timeouts
 * come from Settings.
 */
public class HttpCaller {

	public static HttpResponse makeRequest(String url, String json) throws IOException {
		HttpPost request = new HttpPost(url);
		request.setConfig(RequestConfig.custom()
				.setConnectTimeout(Settings.Instance.getHttpConnectionTimeout())
				.setSocketTimeout(Settings.Instance.getHttpSoTimeout()).build());
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");
		request.setEntity(new StringEntity(json, "UTF-8"));
		Log.i("MySDK_Common", "HttpCaller: POST " + url);
		// The legacy socket factories, as Android's own Apache classes can't back the newer TLS one.
		DefaultHttpClient client = new DefaultHttpClient();
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		return client.execute(request);
	}
}
