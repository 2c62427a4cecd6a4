/*
 * Sends a form-encoded HTTPS POST on a worker task and reports either the reply parsed as a
 * JSONObject or an integer error code through a Callback. A Builder collects parameters, headers,
 * callback, nonce and key version. build() adds device and package parameters and gives the
 * Builder to a new client, which reads every setting from it. postAsync submits execute, which
 * opens the connection, sets headers, writes the body from buildQueryString (adding a "crypto"
 * field derived from nonce and url) and reads the body only on HTTP 200. Errors are -50 for a
 * reply that fails to parse or is rejected in onSuccess, -52 for any exception during the
 * exchange, and the HTTP status when the body is empty.
 */
package com.tencent.qqdownloader.pay.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqdownloader.pay.config.PayConfig;
import com.tencent.qqdownloader.pay.device.DeviceInfo;
import com.tencent.qqdownloader.pay.utils.CryptoUtils;
import com.tencent.qqdownloader.pay.utils.LogUtils;
import com.tencent.qqdownloader.pay.utils.SignUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.json.JSONObject;

/**
 * 基于HttpsUrlConnection的post请求，SDK订单申请和支付的时候会用此类进行请求。
 * 这个类对各种异常做了处理.
 * 使用此类前，需要用Builder模式进行参数构造.
 * 例如:
 * <pre>
 *	   HttpPostClient client = Builder.create(context).addParam("appkey","appkey").
 *		setKeyVersion(1).setCallback(new HttpPostClient.Callback(){
 *		public void onError(int code){
 *			 //...do on error
 *		}
 *		public void onSuccess(org.json.JSONObject result){
 *		   //...do on success
 *		}
 *		}).build();
 *
 *		client.postAsync();
 * </pre>
 */

public class HttpPostClient {
    private final StrictHostnameVerifier hostnameVerifier = new StrictHostnameVerifier();
    private final StrictHostnameVerifier backupHostnameVerifier = new StrictHostnameVerifier();
    private Builder builder = null;
    /**
     * Used only to URL-encode parameter values; the response is decoded as UTF-8 regardless of
     * this field.
     */
    private String charset = "utf-8";
    /**
     * Shared by readResponse and execute and overwritten on every execute, so one client should
     * not run two requests at once.
     */
    private String responseBody = "";
    private int responseCode = 200;

    /**
     * Private, so instances only come from Builder.build, which always sets builder before
     * returning.
     */
    private HttpPostClient() {

    }

    /**
     * 封装了与Https交互的HttpsURLConnection的参数.
     */
    private HttpsURLConnection openSslConnection(URL url) throws IOException,
            KeyManagementException, NoSuchAlgorithmException {

        // The cast needs an https URL; any other scheme throws ClassCastException, which execute
        // reports as -52.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        SSLContext sslContext = SSLContext.getInstance("SSL");
        // Null key and trust managers make the context use the platform defaults.
        sslContext.init(null, null, new SecureRandom());
        conn.setSSLSocketFactory(sslContext.getSocketFactory());
        // Sixty-second connect and read limits; when one expires the exception reaches execute and
        // becomes -52.
        conn.setConnectTimeout(60 * 1000);
        conn.setReadTimeout(60 * 1000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        return conn;
    }

    private void notifyError(int errCode) {
        if (builder.callback != null) {
            builder.callback.onError(errCode);
        }
    }

    /**
     * The callback call sits inside the try, so a JSON parse failure and any exception thrown by
     * onSuccess both end in onError(-50).
     */
    private void notifyResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (builder.callback != null) {
                builder.callback.onSuccess(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(-50);
        }
    }

    private void writeRequestBody(HttpsURLConnection conn) throws IOException {
        // 设置请求消息
        String paramStr = buildQueryString();
        LogUtils.logInfo("http.post", "requestbody:" + paramStr);
        byte[] byteArr = paramStr.toString().getBytes();

        // Headers must be set before getOutputStream, because opening the stream commits the
        // request headers.
        conn.setRequestProperty("Content-Length", String.valueOf(byteArr.length));
        OutputStream outStream = conn.getOutputStream();
        outStream.write(byteArr);

        outStream.flush();
        outStream.close();
    }

    /**
     * A failure in SignUtils or CryptoUtils yields an empty string, so the request is still sent
     * with an empty crypto value.
     */
    private String encryptCrypto() {
        try {
            byte[] buff = SignUtils.encrypt(builder.nonce, builder.url);
            return CryptoUtils.encode(buff);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return "";
    }

    private void setHeaders(HttpsURLConnection conn) {
        if (builder.headers != null) {
            Iterator iter = builder.headers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Each header key and value is cast to String; any other type throws
                // ClassCastException and execute reports -52.
                conn.setRequestProperty((String) entry.getKey(),
                        (String) entry.getValue());
            }
        }
    }

    private String buildQueryString() throws UnsupportedEncodingException {
        // Copies the params into a new map so the crypto entry never lands in the Builder's map; a
        // caller param named "crypto" is replaced.
        Map allParams = new HashMap();
        allParams.putAll(builder.params);
        allParams.put("crypto", encryptCrypto());

        StringBuffer strBuf = new StringBuffer();
        Iterator<Map.Entry> iter;
        if (!allParams.isEmpty()) {
            iter = allParams.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();

                // Keys go in unencoded and values URL-encoded, with HashMap order, so {a:"x y"}
                // plus crypto "c" gives "a=x+y&crypto=c" or "crypto=c&a=x+y". A null value makes
                // URLEncoder.encode throw, ending in -52.
                strBuf.append(key).append('=');
                strBuf.append(URLEncoder.encode(value, charset));
                strBuf.append('&');
            }
            // delete the last &
            if (strBuf.length() > 0) {
                // Drops the trailing '&' left by the last pair.
                strBuf.deleteCharAt(strBuf.length() - 1);
            }
        }
        return strBuf.toString();
    }

    private String readResponse(HttpsURLConnection conn) throws IOException {
        responseCode = conn.getResponseCode();
        LogUtils.logInfo("http.post", "recCode:" + responseCode);
        // A non-200 status returns "" without reading the body, and execute then reports that
        // status as the error code.
        if (responseCode != HttpsURLConnection.HTTP_OK) {
            return "";
        }
        InputStream inStream = null;
        InputStreamReader inputReader = null;
        try {
            inStream = conn.getInputStream();
            StringBuilder strBuf = new StringBuilder();
            inputReader = new InputStreamReader(inStream, "UTF-8");
            char[] b = new char[1024];
            int len = 0;
            while ((len = inputReader.read(b)) != -1) {
                strBuf.append(b, 0, len);
            }
            responseBody = strBuf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A read failure also returns "", so execute reports the status, here 200, through
            // onError.
            return "";
        } finally {
            if (inStream != null) {
                inStream.close();
            }
            if (inputReader != null) {
                inputReader.close();
            }
        }

        return responseBody;
    }

    /**
     * 执行POST，会阻塞当前调用线程，不能放在主线程里调用.
     * 返回后有两种情况
     * 1,网络错误，这时onSucess不会被调用
     * 2,网络返回了，onSuccess被调用，如果返回的http status不为200、内容不符合协议要求，
     * 则callback的onError会被调用
     */
    private String execute() throws ConnectTimeoutException {
        // Cleared first so a body from a previous call cannot leak into this one.
        responseBody = "";
        HttpsURLConnection conn = null;
        try {
            // The endpoint is builder.appKey, which Builder.create fills with
            // PayConfig.getServerUrl(); builder.url only feeds the crypto field.
            conn = openSslConnection(new URL(builder.appKey));
            setHeaders(conn);
            writeRequestBody(conn);
            responseBody = readResponse(conn);
            LogUtils.logInfo("http.post", responseBody.toString());
            // An empty body means either a non-200 status or a failed read; getResponseCode
            // returns the status already received.
            if (TextUtils.isEmpty(responseBody)) {
                notifyError(conn.getResponseCode());
            } else {
                notifyResponse(responseBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseBody = "";
            notifyError(-52);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Returns "" on every failure path; postAsync ignores the value.
        return responseBody;
    }

    /**
     * 获取响应异步调用接口，实际上调用execute()
     * 本接口调用者在主线程里调用，可以不阻塞主线程
     * 网络操作函数和读出响应函数，都是阻塞函数
     **/
    public void postAsync() {
        // execute runs on the TaskExecutor thread, so both callback methods are invoked there and
        // not on the caller's thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Callback，成功、失败的时候处理
     */

    public interface Callback {
        /**
         * Receives -50, -52 or an HTTP status such as 404 or 200.
         */
        void onError(int errCode);

        void onSuccess(JSONObject resp);
    }

    /**
     * HttpPostClient的参数Builder
     */
    public static class Builder {
        /**
         * Set only by setUrl and used only to derive the crypto value.
         */
        String url;
        /**
         * Holds the endpoint URL that execute connects to.
         */
        String appKey = "";
        /**
         * If still empty at build time it becomes the current time in milliseconds; it is sent as
         * "random" and used for crypto.
         */
        String nonce;

        Map params;
        /**
         * Read by addDeviceParams during build, so setKeyVersion must come before build.
         */
        int keyVersion = 0;

        Callback callback = null;
        Context context;
        String pkgName = "";

        Map headers;

        private Builder(String mchKey, Context ctx) {
            appKey = mchKey;
            params = new HashMap();
            context = ctx;
            pkgName = PayConfig.getPackageName(context);
            headers = new HashMap();
        }

        public static Builder create(Context context) {
            return new Builder(PayConfig.getServerUrl(), context);
        }

        /**
         * Runs inside build after caller params are added, so it replaces any caller value under
         * the same keys, such as "random" or "imei".
         */
        private void addDeviceParams() {
            DeviceInfo info = PayConfig.getDeviceInfo(context);

            if (TextUtils.isEmpty(nonce)) {
                nonce = String.valueOf(System.currentTimeMillis());
            }
            addParam("random", nonce);
            addParam("pkgName", pkgName);
            addParam("imei", info.getImei());
            addParam("imsi", info.getImsi());
            addParam("mac", info.getMac());
            addParam("androidId", info.getAndroidId());
            addParam("sdkVersion", String.valueOf(info.getSdkVersion()));

            addParam("deviceHeight", String.valueOf(info.getDeviceHeight()));
            addParam("deviceWidth", String.valueOf(info.getDeviceWidth()));
            addParam("module", info.getModel());

            addParam("keyVer", String.valueOf(keyVersion));
            addParam("guid", PayConfig.getGuid(context));
            addParam("phoneBrand", sanitize(Build.BRAND));
            addParam("phoneMode", sanitize(Build.MODEL));
            addParam("pseudoId", DeviceInfo.getPseudoId());
        }

        /**
         * Null or empty input gives "NA"; otherwise it drops space, control characters and / _ & |
         * -, so "AB-12 x_Y" becomes "AB12xY". Characters above the ASCII range are kept.
         */
        private String sanitize(String str) {
            StringBuffer b = new StringBuffer();
            if (TextUtils.isEmpty(str)) {
                b.append("NA");
            } else {
                for (char c : str.toCharArray()) {
                    if (c > 32 && c != '/'
                            && c != '_' && c != '&' && c != '|' && c != '-') {
                        b.append(c);
                    }
                }
            }
            return b.toString();
        }

        public Builder setKeyVersion(int keyVersion) {
            this.keyVersion = keyVersion;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        /**
         * A repeated key replaces the earlier value; params added after build still reach the
         * request because the client keeps this Builder.
         */
        public Builder addParam(String key, String value) {
            try {
                params.put(key, value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return this;
        }

        /**
         * The client shares this Builder rather than copying it, so calling build twice reruns
         * addDeviceParams but keeps the first nonce.
         */
        public HttpPostClient build() {
            HttpPostClient postClient = new HttpPostClient();
            addDeviceParams();
            postClient.builder = this;
            return postClient;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
