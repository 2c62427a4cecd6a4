/*
 * Measures CGI calls (time taken, request and response sizes, result code), batches the
 * measurements and posts them as a URL-encoded form to a speed-report endpoint. init() must run
 * before any report, because it creates the background HandlerThread, the handler, the shared list
 * and the random source. A report call posts a ReportParaClass to HandlerInBG, which turns it into
 * a BaseData item and appends it to mCgiList. The batch is sent once the list reaches the
 * configured maximum or the item is timely, and items saved to the report table are merged in
 * first. ReportHttpRequestHandler clears everything on HTTP 200; otherwise it resends, and after
 * three failed sends it saves the list to the table for a later batch.
 */
package com.tencent.ysdk.shell.module.report.impl;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HTTPRequestHandler;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.report.ReportInterface;
import com.tencent.ysdk.shell.module.report.impl.db.ReportTableModel;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@Deprecated
public class HaboReportModule extends Module implements ReportInterface {

    /**
     * Stored as "appid" in every BaseData item; prepareCgiData reads it back from the first item
     * to label the whole batch.
     */
    public static final String APP_ID_FOR_YSDK = "1000344";

    protected HandlerThread mHandlerThread = null;
    /**
     * Wrapped in a synchronized list in init, so single calls are atomic; sequences such as size()
     * followed by get() are not atomic as a group.
     */
    protected List<Serializable> mCgiList;
    private static final int MSG_REPORT_CGI = 1;
    /**
     * HandlerInBG handles this code by calling doReportCgiOnce directly, skipping batching and the
     * retry limit check.
     */
    private static final int MSG_REPORT_HTTP = 2;

    public static final String URL_REPORT_CGI = "https://wspeed.qq.com/w.cgi";
    private static final String SDK_HEADER = "YSDK_AND_";

    private static final String TAG = "YSDK_Report";

    /**
     * Stays null until init runs; reportCgi posts to it without a check, so calling it earlier
     * throws.
     */
    private Handler mBgHandler = null;

    ///////////
    // 默认上报参数，可通过云控进行调整
    ///////////
    //上报成功数据的频率
    private int mRealReportFrequency = 0;
    //上报成功和失败数据的默认频率,100
    public static final int REPORT_FREQUENCY_SUCCESS = 100;
    /**
     * Percentage used by availableFrequency for any non-zero result code; at 100 every such report
     * passes sampling.
     */
    public static final int REPORT_FREQUENCY_FAILED = 100;
    //上报队列最大值
    private int mRealReportMAX = 0;
    /**
     * Default batch size; with 5, the fifth queued item triggers a send.
     */
    public static final int REPORT_MAX = 5;
    // cgi上报队列本地缓存key
    public static final String REPORT_CGI = "report_cgi";
    // 重试的逻辑在http的回包中
    private int reportTimes = 1;
    private boolean reportSucc = false;
    protected Random mRand;

    /**
     * Only the module name is set here; all working state is created in init.
     */
    public HaboReportModule() {
        name = "report";
    }

    @Override
    public void init() {
        Logger.d(TAG, "HaboReportModule init start");

        this.mRand = new Random();
        this.mCgiList = Collections.synchronizedList(new ArrayList<Serializable>());

        //初始化消息队列
        mHandlerThread = new HandlerThread("YSDK_TEMP");
        // The thread must be started before getLooper(), which otherwise has no looper to return
        // for the handler.
        mHandlerThread.start();
        mBgHandler = new HandlerInBG(mHandlerThread.getLooper());

        //初始化后台配置
        mRealReportFrequency = Config.readConfig("YSDK_REPORT_FREQUENCY_SUCCESS", REPORT_FREQUENCY_SUCCESS);
        // Cloud config may override both defaults; a maximum of 0 or less makes every item trigger
        // a send.
        mRealReportMAX = Config.readConfig("YSDK_REPORT_CACHE_MAX", REPORT_MAX);
        Logger.d(TAG, "HaboReportModule init end");
    }

    @Override
    public void reportCgiRealTime(String command, long startTime,
                               long reqSize, long rspSize,
                               int responseCode) {
        // Passing isInstantly true bypasses sampling in reportCgi and forces an immediate batch
        // send in reportCgiAsync.
        reportCgi(command, startTime, reqSize, rspSize, responseCode, "", true);
    }

    private void reportCgi(String command, long startTime,
                               long reqSize, long rspSize,
                               int responseCode, String detail, boolean isInstantly) {

        if (YSDKSystem.getInstance().isDebug()) {
            Logger.d(TAG, "-->reportCgi, command: " + command
                    + " | startTime: " + startTime
                    + " | reqSize:" + reqSize
                    + " | rspSize: " + rspSize
                    + " | responseCode: " + responseCode
                    + " | detail: " + detail
            );
        }
        // availableFrequency is evaluated first, so it still draws a random number and logs even
        // for instant reports, but only non-instant reports can be dropped.
        if (!availableFrequency(responseCode) && !isInstantly) {
            return;
        }
        ReportParaClass rpc = new ReportParaClass();
        rpc.command = command;
        rpc.startTime = startTime;
        rpc.reqSize = reqSize;
        rpc.rspSize = rspSize;
        rpc.resultCode = responseCode;
        rpc.detail = detail;
        rpc.timely = isInstantly;
        // Work moves to the background looper so that building the bundle and starting the request
        // never run on the caller's thread.
        Message message = new Message();
        message.what = MSG_REPORT_CGI;
        message.obj = rpc;
        mBgHandler.sendMessage(message);
    }

    private void reportCgiAsync(ReportParaClass rpc) {
        // Cost is measured when the handler processes the message, so it includes queue delay:
        // startTime 1000 processed at 1250 gives tmcost "250".
        long endTime = System.currentTimeMillis();
        long cost = endTime - rpc.startTime;
        Bundle b = new Bundle();
        String apn = APNUtil.getApnName(YSDKSystem.getInstance().getApplicationContext());
        b.putString("apn", apn);
        String appid = APP_ID_FOR_YSDK;
        b.putString("appid", appid);
        b.putString("commandid", rpc.command);
        b.putString("detail", rpc.detail);
        //device
        StringBuilder device = new StringBuilder();
        // The sdcard flag is 1 only when external storage reports MEDIA_MOUNTED.
        boolean sdcard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        device.append("network=").append(apn).append('&');
        device.append("sdcard=").append(sdcard ? 1 : 0).append('&');
        device.append("wifi=").append(APNUtil.getNetWorkName(YSDKSystem.getInstance().getApplicationContext()));
        b.putString("deviceinfo", device.toString());
        // Each item counts as one occurrence, and touin is a fixed "1000".
        b.putString("frequency", 1 + "");
        b.putString("reqsize", rpc.reqSize + "");
        b.putString("resultcode", rpc.resultCode + "");
        b.putString("rspsize", rpc.rspSize + "");
        b.putString("tmcost", cost + "");
        b.putString("touin", "1000");
        BaseData bd = new BaseData(b);

        mCgiList.add(bd);
        int dataSize = mCgiList.size();
        Logger.d(TAG, "dataSize:" + dataSize);
        //达到队列最大值或者是立即上报的一起组包上报，但是最多尝试上报三次
        if (availableCount(dataSize) || rpc.timely) {
            doReportWithRetry();
        }
    }

    private void startReport() {
    }

    private void doReportWithRetry() {
        // Trace: the first send moves the counter from 1 to 2, and failures resend at 2 and 3,
        // bringing it to 4. The next failure lands here, so three sends are made before saving.
        if (reportTimes > 3) {
            Logger.d(TAG, "reportTimes more, save");
            // Items saved here are merged back into the next batch by prepareCgiData, and the
            // counter resets so that batch gets three fresh attempts.
            ReportTableModel.saveReportItemToDB(REPORT_CGI, mCgiList);
            mCgiList.clear();
            reportTimes = 1;
        } else {
            doReportCgiOnce();
        }
    }

    protected void doReportCgiOnce() {
        Logger.d(TAG, "reportTimes:" + reportTimes);
        try {
            // The counter rises before preparation, so an attempt that produces no bundle still
            // uses up one try.
            reportTimes++;
            Bundle bundle = prepareCgiData();
            if (bundle == null) {
                return;
            }
            String urlParam = encodeUrl(bundle);
            byte[] sendBytes = YSDKTextUtils.getBytesUTF8(urlParam);
            HttpRequest httpRequest;
            // Both callbacks are empty; the result is handled by the ReportHttpRequestHandler set
            // on mHttpResponseHandler.
            httpRequest = new HttpRequest(null) {
                @Override
                protected String getUrl() {
                    return URL_REPORT_CGI;
                }

                @Override
                protected void onRequestFailure(int httpCode, String innerCode) {

                }

                @Override
                protected void onRequestSuccess(int httpCode,
                                                SafeJSONObject originResponseToJson) {

                }

                @Override
                public String getOriginHostName() {
                    return "wspeed.qq.com";
                }

            };
            //设置上报的数据
            httpRequest.data = sendBytes;
            httpRequest.mHttpResponseHandler = new ReportHttpRequestHandler();
            //发起请求
            YSDKServer.getInstance().doRequest(httpRequest);

        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    protected Bundle prepareCgiData() {
        int i;
        if (mCgiList.size() == 0) {
            return null;
        }

        // The cast assumes every list entry is a BaseData, which holds for items from
        // reportCgiAsync; the entries read from the table are cast the same way.
        BaseData bd = (BaseData) mCgiList.get(0);
        if (bd == null) {
            Logger.d(TAG, "-->prepareCgiData, the 0th cgireportitem is null.");
            return null;
        }
        String appId = bd.attrs.get("appid");
        //读取本地数据库和内存内的上报数据
        List<Serializable> dataInDB = ReportTableModel.getReportItemFromDB(REPORT_CGI);
        // The table is cleared as soon as its items move into memory, so they exist in one place
        // only until a send succeeds or they are saved again.
        if (dataInDB != null && !dataInDB.isEmpty()) {
            ReportTableModel.clearReportItem(REPORT_CGI);
            mCgiList.addAll(dataInDB);
        }
        Logger.d(TAG, "-->prepareCgiData, mCgiList size: " + mCgiList.size());
        if (mCgiList.size() == 0) {
            return null;
        }
        Bundle b = new Bundle();
        try {
            b.putString("appid", appId);
            b.putString("releaseversion", SDK_HEADER + YSDKSystem.getInstance().getVersion());
            b.putString("device", Build.DEVICE);
            b.putString("qua", SDK_HEADER + YSDKSystem.getInstance().getVersion());
            // Field order here matches the numeric suffixes below: item 2's commandid goes under
            // "2_3" and its detail under "2_8".
            b.putString("key", "apn,frequency,commandid,resultcode,tmcost,reqsize,rspsize,detail,touin,deviceinfo");
            for (i = 0; i < mCgiList.size(); i++) {
                BaseData data = (BaseData) mCgiList.get(i);
                b.putString(i + "_1", data.attrs.get("apn"));
                b.putString(i + "_2", data.attrs.get("frequency"));
                b.putString(i + "_3", data.attrs.get("commandid"));
                b.putString(i + "_4", data.attrs.get("resultcode"));
                b.putString(i + "_5", data.attrs.get("tmcost"));
                b.putString(i + "_6", data.attrs.get("reqsize"));
                b.putString(i + "_7", data.attrs.get("rspsize"));
                b.putString(i + "_8", data.attrs.get("detail"));
                b.putString(i + "_9", data.attrs.get("touin"));
                //cgi中间加上手机信息的
                String deviceinfo = DeviceUtils.getDeviceinfoForCgiReport(YSDKSystem.getInstance().getApplicationContext());
                deviceinfo = deviceinfo + "&" + data.attrs.get("deviceinfo");
                b.putString(i + "_10", deviceinfo);
            }
            return b;
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return null;
    }

    private class ReportHttpRequestHandler extends HTTPRequestHandler {

        @Override
        public void onSuccess(int httpCode, String result) {
            // Any code other than 200 counts as a failure and goes through the same retry path as
            // onFailure.
            if (200 == httpCode) {//HTTP 200 代表成功
                Logger.d(TAG, "succ:" + httpCode);
                //只有一次成功,就行了
                ReportTableModel.clearReportItem(REPORT_CGI);
                mCgiList.clear();
                reportTimes = 1;
            } else {
                Logger.d(TAG, "succ:" + httpCode);
                doReportWithRetry();
            }
        }

        @Override
        public void onFailure(int httpCode, String error) {
            //这里要进行重试
            Logger.d(TAG, "fail:" + httpCode + ";error:" + error);
            doReportWithRetry();
        }
    }

    protected boolean availableFrequency(int result) {
        Log.d(TAG, "-->availableFrequency, result: " + result);
        int frequency = getFrequency(result);
        // nextInt(100) returns 0 to 99, so a frequency of 100 always passes, 0 never passes, and
        // 30 passes about 30% of the time.
        int rand = mRand.nextInt(100);
        boolean available = (rand < (frequency));
        Log.d(TAG, "-->availableFrequency, result: " + available
                + " | frequency: " + frequency);
        return available;
    }

    // 上报0时，成功概率 mRealReportFrequency
    protected int getFrequency(int result) {
        // Result 0 uses the configured rate mRealReportFrequency; every other code uses
        // REPORT_FREQUENCY_FAILED.
        return result == 0 ? mRealReportFrequency : REPORT_FREQUENCY_FAILED;
    }

    protected boolean availableCount(int dataSize) {
        int maxcount = mRealReportMAX;
        Logger.d(TAG, "-->availableCount, "
                + " | dataSize: " + dataSize
                + " | maxcount: " + maxcount
        );
        return dataSize >= maxcount;
    }

    /**
     * Emits key=value pairs joined by '&' and drops the trailing '&'; values that are neither
     * String nor String[] are skipped. Pair order follows the Bundle's keySet.
     */
    public static String encodeUrl(Bundle parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : parameters.keySet()) {
            Object vobj = parameters.get(key);
            if (vobj instanceof String) {
                String value = parameters.getString(key);

                sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(value)).append("&");
            } else if (vobj instanceof String[]) {
                appendStringArray(sb, key, (String[]) vobj);
            }
        }
        if (sb.length() == 0) {
            return "";
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * The first element is written as key=value and later elements are encoded with a leading
     * comma, so {"a","b"} under key k becomes k=a%2Cb&.
     */
    private static void appendStringArray(StringBuilder sb, String key, String[] value) {
        for (int i = 0; i < value.length; i++) {
            if (i == 0) {
                sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(value[i]));
            } else {
                sb.append(URLEncoder.encode("," + value[i]));
            }
        }
        sb.append("&");
    }


    private class HandlerInBG extends Handler {

        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPORT_CGI:
                    // Bad payloads are only logged, and exceptions from reportCgiAsync go to
                    // StatHelper, so one failing report does not stop later messages from being
                    // handled.
                    if (msg.obj != null && msg.obj instanceof ReportParaClass) {
                        try {
                            Logger.d(TAG, "doReportCgi");
                            ReportParaClass rpc = (ReportParaClass) msg.obj;
                            reportCgiAsync(rpc);
                        } catch (Exception e) {
                            StatHelper.reportStatError(null, e);
                        }
                    } else {
                        Logger.w(TAG, "doReportCgi para is bad");
                    }
                    break;
                case MSG_REPORT_HTTP:
                    doReportCgiOnce();
                    break;
            }
        }
    }

    /**
     * Carries one call's arguments from the caller's thread to the handler thread.
     */
    private class ReportParaClass {
        public String command = "";
        /**
         * Milliseconds, because reportCgiAsync subtracts it from System.currentTimeMillis().
         */
        public long startTime = 0;//毫秒
        public long reqSize = 0;//请求包大小
        public long rspSize = 0;//回包大小
        public int resultCode = 0;
        public String detail = ""; //错误信息
        public boolean timely = true;
    }

    private void retryReport() {
        // 由于已经在db中, 这里不需要做任何事情
    }
}
