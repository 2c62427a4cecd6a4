/*
 * App-store SDK internal (missing): answers a page's jsb:// command by calling the page's callback
 * function with a JSON reply {result, data, seqid, method, ...}; result 0 is success, otherwise the
 * error code.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JsBridge {
    private final WebView mWebView;

    public JsBridge(WebView webView, Context context) {
        mWebView = webView;
    }

    public void response(String function, int seqid, String method, String result) {
        response(function, seqid, method, result, null);
    }

    public void response(String function, int seqid, String method, String result, Map<String, String> extra) {
        reply(function, seqid, method, 0, result, extra);
    }

    public void responseFail(String function, int seqid, String method, int code) {
        reply(function, seqid, method, code, "", null);
    }

    private void reply(String function, int seqid, String method, int code, String data, Map<String, String> extra) {
        if (TextUtils.isEmpty(function) || mWebView == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("result", code);
            json.put("data", data == null ? "" : data);
            json.put("seqid", seqid);
            json.put("method", method == null ? "" : method);
            if (extra != null) {
                for (Map.Entry<String, String> e : extra.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
            }
        } catch (JSONException e) {
            return;
        }
        final String js = "javascript:if(typeof " + function + "==='function'){" + function + "(" + json + ");}";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(js);
            }
        });
    }
}
