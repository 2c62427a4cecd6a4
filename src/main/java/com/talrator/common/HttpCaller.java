package com.talrator.common;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

/**
 * POSTs JSON to the SDK's servers. The client honours the JVM's proxy properties; the timeouts
 * come from Settings. TLS goes through the platform's SSL sockets (with host name checks), as the
 * client's own TLS factory needs org.apache.http.conn.ssl classes that the platform overrides
 * with older ones.
 */
public class HttpCaller {

	private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			Socket plain = socket != null ? socket : createSocket(context);
			if (local != null) plain.bind(local);
			plain.connect(remote, timeout);
			return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters params = ssl.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			ssl.startHandshake();
			return ssl;
		}
	};

	public static HttpResponse makeRequest(String url, String json) throws IOException {
		HttpPost request = new HttpPost(url);
		request.setConfig(RequestConfig.custom()
				.setConnectTimeout(Settings.Instance.getHttpConnectionTimeout())
				.setSocketTimeout(Settings.Instance.getHttpSoTimeout()).build());
		request.setHeader("Accept", "application/json");
		request.setHeader("Content-type", "application/json");
		request.setEntity(new StringEntity(json, "UTF-8"));
		Log.i("MySDK_Common", "HttpCaller: POST " + url);
		return HttpClientBuilder.create().useSystemProperties().setSSLSocketFactory(TLS).build().execute(request);
	}
}
