/* App-store SDK internal (missing): the server's message list: messages by id, and whether pay is allowed (with the message saying why not). */
package com.tencent.ysdk.shell.module.msgbox.impl.request;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

public class GetMsgListResponse extends HttpResponse {
    public HashMap<String, MsgItem> msgList = new HashMap<String, MsgItem>();
    public boolean isPayEnable = true;
    public MsgItem payMsg;
    private String mSourceData = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseJson(json);
        mSourceData = json.toString();
        JSONArray list = json.optJSONArray("msg_list");
        for (int i = 0; list != null && i < list.length(); i++) {
            MsgItem item = toItem(list.optJSONObject(i));
            if (item != null) {
                msgList.put(item.getMessageId(), item);
            }
        }
        isPayEnable = json.optInt("pay_enable", 1) != 0;
        payMsg = toItem(json.optJSONObject("pay_msg"));
    }

    private static MsgItem toItem(JSONObject j) {
        if (j == null) {
            return null;
        }
        MsgItem item = new MsgItem();
        item.setMessageId(j.optString("message_id", ""));
        item.setMessageType(j.optInt("message_type", 0));
        item.setTitle(j.optString("title", ""));
        item.setText(j.optString("text", ""));
        item.setPushButtonText(j.optString("push_button_text", ""));
        item.setPushButtonUrl(j.optString("push_button_url", ""));
        item.setShowFrequency(j.optInt("show_frequency", 0));
        item.setEndTime(j.optLong("end_time", 0));
        return item;
    }

    public String getSourceData() {
        return mSourceData;
    }
}
