/*
 * Stand-in for the app-store SDK's HTTP sender: on a worker thread, GET the request's URL (POST
 * when it carries data) and hand status and body to its handler.
 */
package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class YSDKServer {
    private static final String LOG_TAG = "YSDK_SERVER";
    private static final YSDKServer instance = new YSDKServer();

    public static YSDKServer getInstance() {
        return instance;
    }

    public void doRequest(final HttpRequest request) {
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                send(request);
            }
        });
    }

    private void send(HttpRequest request) {
        int status = 0;
        try {
            request.requestTime = System.currentTimeMillis();
            String url = request.getUrl();
            Logger.d(LOG_TAG, "request " + request.path);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            request.setURLConnectionCustomParam(conn);
            if (request.data != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.data);
                }
            }
            status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = stream.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                }
            }
            conn.disconnect();
            if (status == HttpURLConnection.HTTP_OK) {
                request.mHttpResponseHandler.onSuccess(status, body.toString(StandardCharsets.UTF_8.name()));
            } else {
                request.mHttpResponseHandler.onFailure(status, body.toString(StandardCharsets.UTF_8.name()));
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, "request failed: " + e);
            request.mHttpResponseHandler.onFailure(status, String.valueOf(e.getMessage()));
        }
    }
}
