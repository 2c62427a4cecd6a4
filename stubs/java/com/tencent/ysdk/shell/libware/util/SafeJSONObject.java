/*
 * Stand-in for the app-store SDK's JSON object: a JSONObject whose string reads give "" for a
 * missing key instead of throwing.
 */
package com.tencent.ysdk.shell.libware.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeJSONObject extends JSONObject {
    public SafeJSONObject() {
        super();
    }

    public SafeJSONObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public String getString(String name) {
        return optString(name, "");
    }
}
