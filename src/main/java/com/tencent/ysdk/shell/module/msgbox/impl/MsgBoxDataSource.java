/*
 * Collects message-box items and hands each to OnNewDataListener on the UI thread. After a
 * successful login of type 0 or 1 with a new openid, a background message fetches the message list
 * 3 seconds later. The persisted messages for that openid are pruned, and those with no shows left
 * are sent as excluded ids. A good reply is posted to the UI handler, which decrements show
 * counts, notifies the listener and saves the map. Caller JSON is parsed into one MsgItem on the
 * calling thread and likewise posted to the UI handler.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListRequest;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListResponse;
import com.tencent.ysdk.shell.module.pay.DataSourceAfterPay;
import com.tencent.ysdk.shell.module.pay.PayApi;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * msgBox 数据来源
 * 三种来源:通用消息盒子(用户登录才触发) / 订单消息盒子 / json
 */

public class MsgBoxDataSource {

    /**
     * The fetch code goes to the background handler; the two show codes go to the UI handler.
     */
    private static final int MSG_GET_MSG_LIST_START_UP = 0x1;
    private static final int MSG_SHOW_MSG_START_UP = 0x2;
    private static final int MSG_SHOW_MSG_JSON = 0x3;

    private Handler mUiHandler = null;
    private Handler mBgHandler = null;

    public interface OnNewDataListener {
        //onNewData 只在ui线程中调用
        void onNewData(MsgItem item);
    }

    /**
     * Called once per delivered item, from UI-handler code paths in both sources.
     */
    public OnNewDataListener mOnNewDataListener;

    private DataSourceStartUp mDataSourceStartUp;
    private DataSourceFromJson mDataSourceFromJson;
    private DataSourceAfterPay mDataSourceAfterPay;

    /**
     * ui比较耗时操作放在子线程中，
     */
    MsgBoxDataSource(OnNewDataListener newDataListener) {
        this.mOnNewDataListener = newDataListener;

        // 0: UI线程
        Looper mainLooper = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(mainLooper);

        // 1: 后台线程
        Looper bgLooper = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(bgLooper);

        // Building DataSourceStartUp registers it as the inner login listener, so login
        // notifications drive fetches from here on.
        mDataSourceStartUp = new DataSourceStartUp();

        mDataSourceFromJson = new DataSourceFromJson();

        mDataSourceAfterPay = new DataSourceAfterPay(this);

    }

    /**
     * Runs the show step of the source named by the message on the UI looper; other codes are
     * ignored.
     */
    private class HandlerInUI extends Handler {

        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_MSG_START_UP:
                    mDataSourceStartUp.showMsg();
                    break;

                case MSG_SHOW_MSG_JSON:
                    mDataSourceFromJson.showMsg();
                    break;
            }

        }
    }

    /**
     * Runs the fetch on the background looper, so reading stored messages and building the request
     * stay off the UI thread.
     */
    private class HandlerInBG extends Handler {

        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_MSG_LIST_START_UP:
                    mDataSourceStartUp.loadMsgList();
                    break;
            }
        }
    }

    /**
     * 用户自己拼装json的来源方式
     */
    class DataSourceFromJson {
        /**
         * Holds the latest parsed item until the UI handler delivers it. A second parse before
         * that replaces it, and the later UI message then finds the slot empty.
         */
        private MsgItem jsonMsgItem;

        private static final String PARAM_BG_PIC_URL = "bg_pic_url";
        private static final String PARAM_H5_URL = "h5_url";
        private static final String PARAM_MESSAGE_ID = "message_id";
        private static final String PARAM_MESSAGE_TYPE = "message_type";
        private static final String PARAM_PUSH_BUTTON_TEXT = "push_button_text";
        private static final String PARAM_PUSH_BUTTON_URL = "push_button_url";
        private static final String PARAM_SHOW_DELAY_SEC = "show_delay_sec";
        private static final String PARAM_SHOW_FREQUENCY = "show_frequency";
        private static final String PARAM_END_TIME = "end_time";
        private static final String PARAM_SHOW_TYPE = "show_type";
        private static final String PARAM_TEXT = "text";
        private static final String PARAM_TITLE = "title";
        private static final String PARAM_BUSSINESS_ID = "bussiness_id";


        /**
         * @param msgItemJson 消息json格式
         * @throws JSONException 传入的json格式异常
         */
        public void showMsg(String msgItemJson) throws JSONException {
            // A malformed string throws JSONException before the slot or handler is touched.
            JSONObject j = new JSONObject(msgItemJson);
            jsonMsgItem = generateMsgItem(j);
            mUiHandler.sendEmptyMessage(MSG_SHOW_MSG_JSON);
        }

        /**
         * Clearing the slot after delivery stops a second MSG_SHOW_MSG_JSON from delivering the
         * same item again.
         */
        public void showMsg() {
            if (jsonMsgItem != null) {
                mOnNewDataListener.onNewData(jsonMsgItem);
                jsonMsgItem = null;
            }
        }

    }//end FromJson

    class DataSourceStartUp implements UserInnerLoginListener {

        /**
         * 当前登录用户的openid，以及本地存储和服务器下发的消息
         */
        private String currentOpenID=null;
        /**
         * Maps message id to item and is persisted per user under "YSDK MSGBOX" plus the openid;
         * it is loaded in loadMsgList and saved after showMsg.
         */
        private HashMap<String, MsgItem> mLocalMsgs;
        /**
         * Replaced by each successful response and read by showMsg on the UI thread.
         */
        private HashMap<String, MsgItem> mServerMsgs;


        public DataSourceStartUp() {
            //添加Login监听
            UserApi.setUserInnerLoginListener(this);
        }

        /**
         * 登录成功后，就开始拉取消息列表
         */
        public void loadMsgList() {
            // Uses the current login record, so the stored map and the request belong to whichever
            // user is logged in when the delayed message runs.
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            String key = "YSDK MSGBOX" + loginRet.open_id;
            // When nothing is stored yet, this yields null, which is replaced by an empty map
            // below.
            mLocalMsgs = (HashMap<String, MsgItem>) ObjectStorageHelper.read(key);
            StringBuilder excludeMegId = new StringBuilder();
            //null check
            if (mLocalMsgs == null) {
                mLocalMsgs = new HashMap<String, MsgItem>();
            }
            //将过期和不符合规则的排除，只处理可以请求的
            Iterator<Map.Entry<String, MsgItem>> iterator = mLocalMsgs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, MsgItem> next = iterator.next();
                MsgItem value = next.getValue();
                // End times are compared in epoch seconds. Example with now 900: an item ending at
                // 1000 with show frequency 0 is excluded, one ending at 1000 with frequency 2 is
                // kept and requested again, and one ending at 800 is dropped from the local map.
                long nowSecondTime = System.currentTimeMillis() / 1000;

                // decide msg can request next time
                if (value.getEndTime() > nowSecondTime) {
                    if (value.getShowFrequency() <= 0) {
                        excludeMegId.append(value.getMessageId()).append("_");
                    }
                } else {
                    iterator.remove();
                }

            }

            // remove 最后一个字符
            if (excludeMegId.toString().endsWith("_")) {
                //_2123_22213_
                excludeMegId.deleteCharAt(excludeMegId.lastIndexOf("_"));
            }

            String accessToken;

            // 平台7使用payToken
            if (7 == loginRet.platform) {
                accessToken = loginRet.getPayToken();
            } else {
                accessToken = loginRet.getAccessToken();
            }

            // The exclude string joins ids with underscores, e.g. "12_34", and is empty when
            // nothing is excluded.
            GetMsgListRequest request = new GetMsgListRequest(GetMsgListRequest.SCENE.login, ePlatform.getEnum(loginRet.platform),
                    loginRet.open_id, accessToken, excludeMegId.toString(), new HttpResponseHandler<GetMsgListResponse>() {
                @Override
                public void onResponse(GetMsgListResponse rsp) {

                    // Reporting comes before the ret check, so failed replies are reported too.
                    reportMsgPushEvent(rsp);
                    if (rsp.ret == 0) {
                        mServerMsgs = rsp.msgList;
                        // Only a disabled flag is pushed to the pay interface; an enabled reply
                        // leaves the pay state as it was.
                        if (!rsp.isPayEnable) {
                            PayApi.getInstance().getPayInterfaceImp().setPayEnable(rsp.isPayEnable, rsp.payMsg);
                        }

                        // The server map is shown on the UI thread, where showMsg also reads the
                        // mLocalMsgs filled in loadMsgList.
                        mUiHandler.sendEmptyMessage(MSG_SHOW_MSG_START_UP);
                    } else {
                        Logger.w("YSDK MSGBOX", "get bad response");
                    }
                }
            });

            YSDKServer.getInstance().doRequest(request);
        }


        /**
         * 上报消息中心拉取消息的事件
         *
         * @param response 服务器下来的消息列表
         */
        private void reportMsgPushEvent(GetMsgListResponse response) {
            // 上报事件的数据
            String msg_push_json = response.getSourceData();
            // The event carries the raw response text under msg_push_json, along with the login
            // record's ret, platform and openid.
            Map<String, String> eventData = new HashMap<String, String>();
            eventData.put("msg_push_json", msg_push_json);

            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            int platform = loginRet.platform;
            String openid = loginRet.open_id;
            StatHelper.reportEventData("YSDK_MSG_PUSH_RESPONSE", loginRet.ret, "", platform, openid, eventData, System.currentTimeMillis(), true,
                    StatConstants.EventType.Default, "");
        }

        /**
         * Each server item is merged into the local map, counted down and shown; the whole map is
         * then saved once after the loop.
         */
        public void showMsg() {

            //展示到UI线程， 过滤逻辑 & 存储逻辑 &
            Iterator<Map.Entry<String, MsgItem>> iterator = mServerMsgs.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, MsgItem> next = iterator.next();
                String messageId = next.getKey();
                MsgItem value = next.getValue();

                //服务器端down下来的消息，过滤并重置展示次数
                if (mLocalMsgs.containsKey(messageId)) {
                    // update frequency_des
                    MsgItem mi = mLocalMsgs.get(messageId);
                    // A known message continues from the stored count, e.g. a stored 3 becomes 2
                    // on the new server copy; the server's own count is ignored.
                    int newFrequency = mi.getShowFrequency() - 1;
                    value.setShowFrequency(newFrequency);
                } else {
                    // 本地新增的消息，设置初始展示次数
                    int newFrequency = value.getShowFrequency() - 1;
                    // A new message starts from the server count, so a count of 1 becomes 0 and
                    // the next loadMsgList excludes it.
                    value.setShowFrequency(newFrequency);
                }
                // The server copy replaces the local one, so server fields such as end time take
                // effect while the count comes from the local copy.
                mLocalMsgs.put(messageId, value);
                //展示到UI上
                mOnNewDataListener.onNewData(value);
            }

            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();

            // Saved under the openid of the current login record, using the same key format that
            // loadMsgList reads.
            ObjectStorageHelper.save("YSDK MSGBOX" + loginRet.open_id, mLocalMsgs);
        }

        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            //登录类型为0或1且openid变化时，延迟拉取消息盒子

            if (userLoginRet != null) {
                // Only successful logins with flag 0 can trigger a fetch; other results are logged
                // as failures.
                if (userLoginRet.ret == 0 && 0 == userLoginRet.flag) {

                    if (0 == userLoginRet.getLoginType() || 1 == userLoginRet.getLoginType()) {
                        // A fetch is scheduled only when the openid differs from the last one
                        // seen, so repeat notifications for the same user do not fetch again. It
                        // runs 3000 ms later on the background handler.
                        if (currentOpenID==null||!userLoginRet.open_id.equals(currentOpenID)){
                            mBgHandler.sendEmptyMessageDelayed(MSG_GET_MSG_LIST_START_UP,3000);
                        }
                       // Updated for every type 0 or 1 login, whether or not a fetch was
                       // scheduled.
                       currentOpenID = userLoginRet.open_id;

                    }

                } else {
                    Logger.e("YSDK MSGBOX", "MsgBox login Fail");
                }

            }
        }
    }//end StartUp

    /**
     * Bad JSON is logged and nothing is shown.
     */
    public void showJsonMsg(String jsonData) {
        try {
            mDataSourceFromJson.showMsg(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("MsgBox Data Source get Bad Json String");
        }
    }

    /**
     * 解析Json数据到MsgItem
     */
    MsgItem generateMsgItem(JSONObject msgJsonItem) {
        // Missing keys fall back to empty strings and zeros, so an item without message_id gets an
        // empty id.
        MsgItem item = new MsgItem();

        item.setBgPicUrl(getStringFromJSONObject(msgJsonItem, "bg_pic_url", ""));
        item.setH5Url(getStringFromJSONObject(msgJsonItem, "h5_url", ""));
        item.setMessageId(getStringFromJSONObject(msgJsonItem, "message_id", ""));
        item.setMessageType(getIntFromJSONObject(msgJsonItem, "message_type", 0));
        item.setPushButtonText(getStringFromJSONObject(msgJsonItem, "push_button_text", ""));
        item.setPushButtonUrl(getStringFromJSONObject(msgJsonItem, "push_button_url", ""));
        item.setShowDelaySec(getIntFromJSONObject(msgJsonItem, "show_delay_sec", 0));
        item.setShowFrequency(getIntFromJSONObject(msgJsonItem, "show_frequency", 0));
        item.setEndTime(getLongFromJSONObject(msgJsonItem, "end_time", 0));
        item.setShowType(getIntFromJSONObject(msgJsonItem, "show_type", 0));
        item.setText(getStringFromJSONObject(msgJsonItem, "text", ""));
        item.setTitle(getStringFromJSONObject(msgJsonItem, "title", ""));
        item.setBussinessId(getStringFromJSONObject(msgJsonItem, "bussiness_id", ""));

        return item;
    }

    /**
     * Returns defaultValue when the object is null or lacks the key; otherwise returns the
     * optString value.
     */
    private String getStringFromJSONObject(JSONObject j, String key,
                                           String defaultValue) {
        String value = defaultValue;

        if (j == null) {
            return value;
        }

        if (!j.has(key)) {
            return value;
        }

        value = j.optString(key);

        return value;
    }

    private int getIntFromJSONObject(JSONObject j, String key,
                                     int defaultValue) {
        int value = defaultValue;

        if (j == null) {
            return value;
        }

        if (!j.has(key)) {
            return value;
        }

        value = j.optInt(key);

        return value;
    }

    private long getLongFromJSONObject(JSONObject j, String key,
                                       long defaultValue) {
        long value = defaultValue;

        if (j == null) {
            return value;
        }

        if (!j.has(key)) {
            return value;
        }

        value = j.optInt(key);

        return value;
    }


}
