/*
 * Runs the SDK's share feature for QQ, WX and BBS. A bitmap comes either from the caller through
 * share() or from an asynchronous screen capture, and it is shown in a share panel. Tapping a
 * channel calls the matching shareTo* method, which saves the image to the cache directory and
 * uploads it with GetSharePicRequest; the image URL in the server reply is then handed to the
 * channel manager. URL shares skip the upload and pass the thumbnail to the manager. Every
 * share-start call replaces lastStartedShareRet. The QQ, BBS and WX result paths later fill in
 * that record and send it through mShareCallBackWrapper to the registered ShareCallBack and to
 * statistics. Most methods use fields that only initShare sets, so init must run with the share
 * switch enabled first.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.impl.IconModuleStat;
import com.tencent.ysdk.shell.module.share.ShareInterface;
import com.tencent.ysdk.shell.module.share.request.GetSharePicRequest;
import com.tencent.ysdk.shell.module.share.request.GetSharePicResponse;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Registered as the "share" module. One instance holds at most one in-flight share record, which
 * every channel result path reads and writes.
 */
public class ShareModule extends Module implements ShareInterface {

    public static final String TAG = "YSDK_SHARE";
    /**
     * checkWXCallBack handles a WX result intent only when its wx_transaction value starts with
     * this prefix; any other WX callback is left alone.
     */
    public static final String WX_SHARE_PREFIX = "WXShare";
    ShareRet lastStartedShareRet;
    /**
     * Package-visible so that the inner callback classes and the WX intent path can reach it. It
     * stays null when the share switch is off, and the result handlers then return without
     * notifying anyone.
     */
    ShareCallBack mShareCallBackWrapper;
    private ScreenCapture screenCapture;
    private Tencent mTencent;
    private IWXAPI mWXAPI;
    /**
     * True only between captureScreen delivering a bitmap and the next server reply or share()
     * call. It is copied into each new share record's isFromCap and sent with the upload request.
     */
    private boolean mIsFromScreenCapture = false;
    private ShareManagerQQ managerQQ;
    private ShareManagerWX managerWX;
    private ShareManagerBBS managerBBS;
    /**
     * The game's callback. It may be null, in which case the wrapper only logs an error and still
     * reports statistics.
     */
    private ShareCallBack mShareCallBack;
    /**
     * Created lazily on first use and reused for every later panel.
     */
    private SharePanelView mSharePanelView;
    /**
     * The same instance is given to ShareManagerQQ and to Tencent.onActivityResultData, so results
     * from both routes end in the same handler.
     */
    private QQShareCallBack mQQCallBack;

    public ShareModule() {
        name = "share";
    }

    @Override
    public void init() {
        super.init();
        // The switch defaults to enabled; when config turns it off, the managers, screen capture
        // and wrapper are never created.
        if (Config.isSwitchEnabled("YSDK_SHARE_SWITCH", true)) {
            initShare();
        } else {
            Logger.w(TAG, "Share Module is closed");
        }

    }

    private void initShare() {

        // The QQ and WX client objects come from the user-login module singletons rather than
        // being built here.
        mTencent = QQUserApi.getInstance().getQQApi();
        mWXAPI = WXUserApi.getInstance().getWXApi();
        mQQCallBack = new QQShareCallBack();
        managerQQ = new ShareManagerQQ(mTencent, mQQCallBack);
        managerWX = new ShareManagerWX(mWXAPI);
        managerBBS = new ShareManagerBBS(new BBSShareCallBack());
        screenCapture = new ScreenCapture();

        // Every channel result passes through here. The game callback is notified first and
        // statistics are reported second, so a failure while reporting can never hide the result
        // from the game.
        mShareCallBackWrapper = new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet shareRet) {
                Logger.d(TAG, shareRet.toString());
                if (mShareCallBack != null)
                    mShareCallBack.onSuccess(shareRet);
                else
                    Logger.e(TAG, "Share Call Back not reg!");
                // URL shares go to the H5 share-end statistic, with 0 meaning success here and -1
                // used for both error and cancel. Image shares report a panel-callback event
                // instead.
                if (ShareModuleStat.isURLShareType(shareRet)) {
                    ShareModuleStat.reportH5URLshareEnd(0, shareRet.url, shareRet.shareType, String.valueOf(shareRet.retCode), shareRet.retMsg);
                } else {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        // These fields come from lastStartedShareRet rather than from the
                        // argument. If that record or its shareType is null, the exception is
                        // caught below and only printed.
                        params.put("shareChannel", lastStartedShareRet.shareType.name());
                        params.put("shareResult", "SUCCESS");
                        params.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
                        params.put("extInfo", lastStartedShareRet.extInfo);
                        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(ShareRet shareRet) {
                if (mShareCallBack != null)
                    mShareCallBack.onError(shareRet);
                else
                    Logger.e(TAG, "Share Call Back not reg!");
                if (ShareModuleStat.isURLShareType(shareRet)) {
                    ShareModuleStat.reportH5URLshareEnd(-1, shareRet.url, shareRet.shareType, String.valueOf(shareRet.retCode), shareRet.retMsg);
                } else {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("shareChannel", lastStartedShareRet.shareType.name());
                        params.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
                        params.put("extInfo", lastStartedShareRet.extInfo);
                        // The result text is built as, for example, "Error code:-2 Error msg:xyz"
                        // from the record's retCode and retMsg.
                        params.put("shareResult", "Error code:" + lastStartedShareRet.retCode + " Error msg:" + lastStartedShareRet.retMsg);
                        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancel(ShareRet shareRet) {
                if (mShareCallBack != null)
                    mShareCallBack.onCancel(shareRet);
                else
                    Logger.e(TAG, "Share Call Back not reg!");
                if (ShareModuleStat.isURLShareType(shareRet)) {
                    ShareModuleStat.reportH5URLshareEnd(-1, shareRet.url, shareRet.shareType, String.valueOf(shareRet.retCode), shareRet.retMsg);
                } else {
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("shareChannel", lastStartedShareRet.shareType.name());
                        params.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
                        params.put("extInfo", lastStartedShareRet.extInfo);
                        params.put("shareResult", "CANCEL");
                        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_CALLBACK", 0, "click", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Returns true only when it has consumed the intent. That requires a non-null intent, a
     * wx_transaction value starting with WX_SHARE_PREFIX, and a share record already started. In
     * every other case it returns false and nothing is dispatched.
     */
    @Override
    public boolean checkWXCallBack(Intent data) {
        Logger.d(TAG, "onResp");

        if (data == null) {
            return false;
        }
        String transaction = data.getStringExtra("wx_transaction");
        if (!TextUtils.isEmpty(transaction) && transaction.startsWith(WX_SHARE_PREFIX)) {

            if (null == lastStartedShareRet) {// 找不到上次启动的分享信息

                return false;
            }
        } else {
            // 非ysdk的分享回调不处理

            return false;
        }
        // A missing error extra is read as -1 and then goes through the same switch as any other
        // code.
        int errorCode = data.getIntExtra("wx_share_err_code", -1);

        handleShareResultByErrorCode(errorCode);
        return true;
    }

    /**
     * Turns a WX response code into a ShareRet code and message on lastStartedShareRet. ERR_OK
     * leads to onSuccess and ERR_USER_CANCEL to onCancel; every other known code, and any unknown
     * value through the default branch, leads to onError. It returns silently when the wrapper was
     * never created.
     */
    private void handleShareResultByErrorCode(int errorCode) {
        if (mShareCallBackWrapper == null)
            return;
        switch (errorCode) {
            case BaseResp.ErrCode.ERR_OK:
                lastStartedShareRet.retCode = ShareRet.SUCCESS;
                lastStartedShareRet.retMsg = "分享成功";
                mShareCallBackWrapper.onSuccess(lastStartedShareRet);
                break;
            case BaseResp.ErrCode.ERR_COMM:
                lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_ERR_COMM;
                lastStartedShareRet.retMsg = "一般未知错误";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_USER_CANCEL;
                lastStartedShareRet.retMsg = "用户取消";
                mShareCallBackWrapper.onCancel(lastStartedShareRet);
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_SENT_FAILED;
                lastStartedShareRet.retMsg = "发送失败";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_AUTH_DENIED;
                lastStartedShareRet.retMsg = "认证失败";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_UNSUPPORT;
                lastStartedShareRet.retMsg = "微信不支持";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;
            default:
                lastStartedShareRet.retCode = ShareRet.ERR_WX_ERR_UNKNOWN;
                lastStartedShareRet.retMsg = "未知错误";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;
        }

    }

    /**
     * Passes the capturer straight through, so screenCapture must already have been created by
     * initShare.
     */
    @Override
    public void setScreenCapturer(IScreenImageCapturer imageCapturer) {
        screenCapture.setScreenImageCapturer(imageCapturer);
    }

    /**
     * Capturing runs on an AsyncTask worker thread; the panel is opened in onPostExecute, which
     * AsyncTask runs on the main thread. The capture's title is the app name, its description is a
     * fixed caption, and its extInfo tag is a fixed value that does not pass through checkExtInfo.
     */
    @Override
    public void captureScreen() {
        if (screenCapture == null) {
            Logger.e(TAG, "未注册分享截屏功能，请参考Wiki以及YSDK Demo处理截屏&分享模块");
            return;
        }

        AsyncTask<String, String, Bitmap> task = new AsyncTask<String, String, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                Bitmap bitmap = null;
                try {
                    // Any exception from the capturer is logged and turned into a null result,
                    // which the post-execute step treats the same as a capturer that returned
                    // null.
                    bitmap = screenCapture.captureScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "获取屏幕Bitmap异常");
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap o) {
                super.onPostExecute(o);
                // On a null bitmap the method logs and stops; no panel is shown and no callback
                // fires.
                if (o == null || !(o instanceof Bitmap)) {
                    Logger.e(TAG, "截屏功能异常，未能截取屏幕图像，请参考Wiki以及YSDK Demo处理截屏&分享模块");
                    return;
                }
                IconModuleStat.reportIconBasicEvent("YSDK_Icon_CAPTURE_CLICK", 0, "click", null);
                // Set before innerShare so that the share record created when a channel is tapped
                // has isFromCap true and the upload request is flagged as a screenshot.
                mIsFromScreenCapture = true;
                innerShare(o, PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()), "游戏截图", mIsFromScreenCapture, "SDKcaptureImg");
            }
        };
        // The argument is ignored by doInBackground; execute just starts the task.
        task.execute("");
    }

    @Override
    public void regShareCallBack(ShareCallBack shareCallBack) {
        mShareCallBack = shareCallBack;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10103: QQ好友分享, 10104: QQ空间分享
        if (requestCode == 10103
                || requestCode == 10104) {
            // Only the two request codes above are forwarded to the QQ SDK, with mQQCallBack as
            // the listener; all other activity results are ignored.
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQCallBack);
        }
    }

    /**
     * Any exception from building is reported as a "Native Error" API event and returns null. On
     * success the returned file is the locally saved bitmap; the upload and the channel share are
     * still in progress when this method returns.
     */
    File buildShareImage(Bitmap bm, String title, String desc, String extInfo) {
        File sdCard = null;
        try {
            sdCard = buildShareImageInner(bm, title, desc);
        } catch (Exception e) {
            e.printStackTrace();
            apiReport(-1, "-1", "Native Error", "build Image");
            return null;
        }
        return sdCard;
    }

    /**
     * Chooses the upload path from lastStartedShareRet.shareType. QQFriend and QZone use the QQ
     * path; every other type, which includes WXFriend, WXTimeLine and BBS, uses the WX path, whose
     * response handler also dispatches BBS.
     */
    private File buildShareImageInner(Bitmap bm, String title, String desc) {
        File sdCard;
        ShareRet.ShareType shareType;
        shareType = lastStartedShareRet.shareType;
        if (shareType == ShareRet.ShareType.QQFriend || shareType == ShareRet.ShareType.QZone) {
            buildShareQQImage(bm, title, desc, shareType);
        } else {

            buildShareWxImage(bm, title, desc, shareType);
        }
        // Writes the bitmap to the cache a second time. When this falls in the same second as the
        // save inside the build step, both get the same timestamp name and this write overwrites
        // that file. The "build Image" success report only means the request was queued.
        sdCard = saveToSD(bm);
        apiReport(0, "0", "", "build Image");
        return sdCard;
    }

    /**
     * The bitmap is saved and uploaded. When the server answers with ret 0, the returned imgUrl is
     * downloaded into the cache on a worker thread, and the main thread then hands the local file
     * to the BBS or WX manager.
     */
    private void buildShareWxImage(Bitmap bm, final String title, final String desc, final ShareRet.ShareType shareType) {
        // 对拼接的图画保存
        final File cacheFile = saveToSD(bm);

        HttpResponseHandler handler = new HttpResponseHandler() {

            @Override
            public void onResponse(Object response) {
                Logger.d(response.toString());
                final GetSharePicResponse picResponse = (GetSharePicResponse) response;
                if (picResponse.ret == 0) {
                    AsyncTask<String, String, File> task = new AsyncTask<String, String, File>() {
                        File imageFile;

                        @Override
                        protected File doInBackground(String... strings) {
                            try {
                                // The download is cached under the MD5 of the URL. On an
                                // IOException, imageFile stays null, so the post-execute step
                                // shares nothing and no result callback is made.
                                imageFile = saveToSD(picResponse.imgUrl);
                                apiReport(0, "0", "", "requestWX_Download_Image");
                            } catch (IOException e) {
                                e.printStackTrace();
                                apiReport(-1, "-1", "downloadImageError", "requestWX_Download_Image");
                            }
                            // deleteOnExit only schedules removal of the uploaded cache file for
                            // when the VM exits; the file stays on disk until then.
                            cacheFile.deleteOnExit();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(File aFile) {
                            super.onPostExecute(aFile);
                            // The local file is used only if the download produced it; a type
                            // outside these three branches is ignored.
                            if (imageFile != null && imageFile.exists()) {

                                if (shareType == ShareRet.ShareType.BBS) {
                                    // BBS shares always open a fixed community edit page with the
                                    // downloaded image attached.
                                    String URL = "http://qzs.qq.com/open/mobile/community/index.html#/edit?posttag=103&screenshot=1";

                                    managerBBS.shareToBBS(imageFile, title, desc, URL);
                                } else if (shareType == ShareRet.ShareType.WXFriend) {
                                    managerWX.shareToFriend(imageFile, title, desc);
                                } else if (shareType == ShareRet.ShareType.WXTimeLine) {
                                    managerWX.shareToTimeLine(imageFile, title, desc);
                                }
                            }
                        }
                    };
                    task.execute("");

                    // The flag is cleared as soon as the download task is queued. This is safe
                    // because the share record has already copied it into isFromCap.
                    mIsFromScreenCapture=false;
                    apiReport(0, "0", "", "requestWX");
                } else {
                    Logger.w("share get bad response");
                    // A non-zero ret reports the server's flag and message; the share stops here
                    // without invoking any result callback.
                    apiReport(-1, String.valueOf(picResponse.flag), picResponse.msg, "requestWX");
                }
                cacheFile.deleteOnExit();
            }
        };
        // The share type and capture flag are read when the request is built, so both must be set
        // on lastStartedShareRet before this call.
        GetSharePicRequest request = new GetSharePicRequest(cacheFile, lastStartedShareRet.shareType, mIsFromScreenCapture, handler);

        YSDKServer.getInstance().doRequest(request);
    }

    /**
     * The QQ managers accept the server's image URL directly, so unlike the WX path nothing is
     * downloaded before sharing.
     */
    private void buildShareQQImage(Bitmap bm, final String title, final String desc, final ShareRet.ShareType shareType) {
        // 对拼接的图画保存
        final File cacheFile = saveToSD(bm);

        HttpResponseHandler handler = new HttpResponseHandler() {
            @Override
            public void onResponse(Object response) {
                Logger.d(response.toString());
                final GetSharePicResponse picResponse = (GetSharePicResponse) response;
                if (picResponse.ret == 0) {
                    // A successful reply produces two API events: this one before dispatch and
                    // "requestQQ" after.
                    apiReport(0, "0", "", "request QQ success");

                    if (shareType == ShareRet.ShareType.QQFriend) {
                        managerQQ.shareToFriend(picResponse.imgUrl, title, desc);
                    } else if (shareType == ShareRet.ShareType.QZone) {
                        managerQQ.shareToQZone(picResponse.imgUrl, title, desc);
                    }
                    apiReport(0, "0", "", "requestQQ");
                } else {
                    Logger.w("share get bad response");
                    apiReport(-1, String.valueOf(picResponse.flag), picResponse.msg, "requestQQ");
                }
                cacheFile.deleteOnExit();
                // Cleared on both success and failure replies, so the next share starts as a
                // non-capture unless captureScreen sets the flag again.
                mIsFromScreenCapture=false;
            }
        };
        GetSharePicRequest request = new GetSharePicRequest(cacheFile, lastStartedShareRet.shareType, mIsFromScreenCapture, handler);
        YSDKServer.getInstance().doRequest(request);
    }


    /**
     * Dispatches on the current record's type. Image types, including BBS, fall through both
     * branches and nothing happens.
     */
    private void buildShareURL(final String thumbURL, final String url, String title, String desc) {
        ShareRet.ShareType shareType = lastStartedShareRet.shareType;
        if (shareType == ShareRet.ShareType.QQFriendURL || shareType == ShareRet.ShareType.QZoneURL) {
            buildShareQQUrl(thumbURL, url, title, desc, shareType);
        } else if (shareType == ShareRet.ShareType.WXFriendURL || shareType == ShareRet.ShareType.WXTimeLineURL) {
            buildShareWxUrl(thumbURL, url, title, desc, shareType);
        }
    }

    /**
     * The WX managers need the thumbnail as bytes, so it is fetched on a worker thread. If the
     * download fails, thumbBitmapBytes stays null and no share is sent.
     */
    private void buildShareWxUrl(final String thumbURL, final String url, final String title, final String desc, final ShareRet.ShareType shareType) {

        AsyncTask<String, String, File> task = new AsyncTask<String, String, File>() {
            byte[] thumbBitmapBytes;

            @Override
            protected File doInBackground(String... params) {
                try {
                    thumbBitmapBytes = urlToByteArray(thumbURL);
                    apiReport(0, "0", "", "requestWX_Download_Image");
                } catch (IOException e) {
                    e.printStackTrace();
                    apiReport(-1, "-1", "downloadImageError", "requestWX_Download_Image");
                }
                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                if (thumbBitmapBytes != null) {
                    if (shareType == ShareRet.ShareType.WXFriendURL) {
                        managerWX.shareURLToFriend(thumbBitmapBytes, url, title, desc);
                    } else if (shareType == ShareRet.ShareType.WXTimeLineURL) {
                        managerWX.shareURLToWXTimeline(thumbBitmapBytes, url, title, desc);
                    }
                }
            }
        };
        task.execute("");
    }

    /**
     * The QQ managers receive the thumbnail URL itself and are called synchronously on the
     * caller's thread.
     */
    private void buildShareQQUrl(final String thumbURL, final String url, String title, String desc, final ShareRet.ShareType shareType) {
        if (shareType == ShareRet.ShareType.QQFriendURL) {
            managerQQ.shareURLToFriend(thumbURL, url, title, desc);
        } else if (shareType == ShareRet.ShareType.QZoneURL) {
            managerQQ.shareURLToQZone(thumbURL, url, title, desc);
        }
    }

    // 保存到缓存目录
    public File saveToSD(Bitmap bitmap) {
        // 以当前时间生成文件名
        long currentTime = System.currentTimeMillis();
        // File names resolve to one second, for example "game" plus a 14-digit timestamp plus
        // ".png". Two saves within the same second write to the same file.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

        // 获取缓存目录和文件流
        String pictureName = String.format("game%s.png", df.format(new Date(currentTime)));
        Context context = YSDKSystem.getInstance().getApplicationContext();
        File localFile = context.getCacheDir();
        File file = new File(localFile.toString(), pictureName);
        // A failed createNewFile is only printed; the FileOutputStream below still tries to create
        // the file.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 保存文件图片
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including after a compress or flush failure.
            if (fOut != null)
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // The file is returned even when writing failed, so callers may receive an empty or partly
        // written file.
        return file;
    }

    /**
     * Named by the MD5 of the URL, so a URL already in the cache is returned without any network
     * access. The download blocks the calling thread; in this class it is called only from
     * doInBackground.
     */
    private File saveToSD(String url) throws IOException {
        File file = null;
        String fileName = MD5.toMD5(url);
        Context context = YSDKSystem.getInstance().getApplicationContext();
        File localFile = context.getCacheDir();
        file = new File(localFile.toString(), fileName);
        if (!file.exists()) {

            file.createNewFile();
            InputStream in = new URL(url).openConnection().getInputStream();
            // The body is streamed to the file in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            OutputStream outputStream = new FileOutputStream(file);
            int count = 0;
            while ((count = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.close();
            in.close();
        }
        return file;
    }

    /**
     * Reads the whole response body into memory in 1 KB chunks and blocks the calling thread; an
     * IOException propagates to the caller.
     */
    private byte[] urlToByteArray(String url) throws IOException {
        byte[] array = null;

        InputStream in = new URL(url).openConnection().getInputStream();
        byte[] buffer = new byte[1024];

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int count = 0;
        while ((count = in.read(buffer)) != -1) {
            stream.write(buffer, 0, count);
        }
        array = stream.toByteArray();
        stream.close();
        in.close();

        return array;
    }

    /**
     * Normalizes a statistics tag. Null or empty input returns "". Otherwise the value is trimmed
     * and cut to its first 20 characters, then kept only if every character matches \w (letters,
     * digits, underscore). For example, "  lv_3 " gives "lv_3", "a-b" gives "", and 25 'a's give
     * 20 'a's.
     */
    private String checkExtInfo(String extInfo) {
        if (TextUtils.isEmpty(extInfo)) {
            return "";
        } else {
            String trim = extInfo.trim();
            if (trim.length() > 20) {
                trim = trim.substring(0, 20);
            }
            if (trim.matches("\\w+")) {
                return trim;
            } else {
                return "";
            }
        }

    }

    @Override
    public void share(Bitmap bm, String title, String desc, String extInfo) {
        // A caller-supplied bitmap is never a capture, so the flag is cleared before the panel
        // opens.
        mIsFromScreenCapture=false;
        innerShare(bm, title, desc, false, checkExtInfo(extInfo));
    }

    /**
     * @param bitmap    分享的图片
     * @param title     分享标题
     * @param desc      分享描述
     * @param screenCap 是否来自截屏
     * @param extInfo   上报字段
     */
    public void innerShare(final Bitmap bitmap, final String title, final String desc, final boolean screenCap, String extInfo) {


        Logger.d(TAG, "show share panel");

        // Reports the panel opening with the capture flag and tag, before the view is created or
        // shown.
        HashMap<String, String> params = new HashMap<>();
        params.put("isScreenCap", String.valueOf(screenCap));
        params.put("extInfo", extInfo);
        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_OPEN", 0, "open", params);
        // The panel view is built once with the plugin context and reused for every later call.
        if (mSharePanelView == null) {
            mSharePanelView = new SharePanelView(YSDKSystem.getInstance().getPluginContext());
        }

        // The capture flag and bitmap are set on the reused panel on every call.
        mSharePanelView.setIsScreenCap(screenCap);

        mSharePanelView.setScreenCap(bitmap);
        // Registered again on every call, so the panel buttons always act on the bitmap, title,
        // description and tag from the latest innerShare.
        mSharePanelView.regShareClickListener(new SharePanelView.OnShareClickListener() {
            @Override
            public void onShareBBS() {
                shareToBBS(bitmap, title, desc, extInfo);
            }

            @Override
            public void onShareWX() {
                shareToWXFriend(bitmap, title, desc, extInfo);
            }

            @Override
            public void onShareWX_Timeline() {
                shareToWXTimeline(bitmap, title, desc, extInfo);
            }

            @Override
            public void onShareQQ() {
                shareToQQFriend(bitmap, title, desc, extInfo);
            }

            @Override
            public void onShareQZone() {
                shareToQZone(bitmap, title, desc, extInfo);
            }
        });
        mSharePanelView.showSharePanel();
    }

    /**
     * Reports a share-button click. It reads lastStartedShareRet, so it must run after a shareTo*
     * method has created the record.
     */
    private void shareReport() {
        HashMap<String, String> params = new HashMap<>();
        params.put("shareChannel", lastStartedShareRet.shareType.name());
        params.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
        params.put("extInfo", lastStartedShareRet.extInfo);
        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_CLICK", 0, "click", params);
    }

    /**
     * Reports one step of the share pipeline, with ret as 0 or -1 and flag and msg as the error
     * code and error text. It reads lastStartedShareRet, so it can only be used once a share
     * record exists.
     */
    protected void apiReport(int ret, String flag, String msg, String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("shareChannel", lastStartedShareRet.shareType.name());
        params.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
        params.put("extInfo", lastStartedShareRet.extInfo);
        params.put("errCode", flag);
        params.put("errMsg", msg);
        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_API", ret, action, params);
    }

    @Override
    public void shareToBBS(Bitmap bitmap, String title, String desc, String extinfo) {
        // Each image share follows the same steps: sanitize the tag, replace the record, set its
        // type and capture flag, start the asynchronous build, and report the click.
        extinfo = checkExtInfo(extinfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = extinfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.BBS;
        lastStartedShareRet.isFromCap = mIsFromScreenCapture;
        buildShareImage(bitmap, title, desc, extinfo);
        shareReport();
    }


    @Override
    public void shareToQQFriend(Bitmap bitmap, String title, String desc, String extinfo) {
        // Unlike the other share methods, this one stores the tag exactly as received, without
        // passing it through checkExtInfo.
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = extinfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.QQFriend;
        lastStartedShareRet.isFromCap = mIsFromScreenCapture;
        buildShareImage(bitmap, title, desc, extinfo);
        shareReport();

    }

    @Override
    public void shareURLToQQFriend(String imageUrl, String webUrl, String title, String desc, String extinfo) {
        // URL shares always have isFromCap false. They store webUrl on the record, which lets the
        // wrapper recognize them as URL shares and report the H5 end statistic.
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = extinfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.QQFriendURL;
        lastStartedShareRet.isFromCap = false;
        lastStartedShareRet.url = webUrl;
        buildShareURL(imageUrl, webUrl, title, desc);
        // The H5 start statistic is sent after dispatch has been triggered, whether or not the
        // thumbnail download later succeeds.
        ShareModuleStat.reportH5URLshareStart(0, webUrl, lastStartedShareRet.shareType, "0", "");

    }

    @Override
    public void shareToQZone(Bitmap bitmap, String title, String desc, String extinfo) {
        extinfo = checkExtInfo(extinfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = extinfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.QZone;
        lastStartedShareRet.isFromCap = mIsFromScreenCapture;
        // Here the click is reported before the build, while the other image channels report it
        // after; both run before the upload reply arrives.
        shareReport();
        buildShareImage(bitmap, title, desc, extinfo);

    }

    @Override
    public void shareURLToQZone(String imageUrl, String webUrl, String title, String desc, String extinfo) {
        extinfo = checkExtInfo(extinfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = extinfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.QZoneURL;
        lastStartedShareRet.isFromCap = false;
        lastStartedShareRet.url = webUrl;
        // QZoneURL is handled by the QQ branch of buildShareURL and is sent synchronously.
        buildShareURL(imageUrl, webUrl, title, desc);
        ShareModuleStat.reportH5URLshareStart(0, webUrl, lastStartedShareRet.shareType, "0", "");
    }

    @Override
    public void shareToWXFriend(Bitmap bitmap, String title, String desc, String extinfo) {
        extinfo = checkExtInfo(extinfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = extinfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.WXFriend;
        lastStartedShareRet.isFromCap = mIsFromScreenCapture;
        buildShareImage(bitmap, title, desc, extinfo);
        shareReport();
    }

    @Override
    public void shareURLToWXFriend(String imageUrl, String webUrl, String title, String desc, String extinfo) {
        extinfo = checkExtInfo(extinfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = extinfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.WXFriendURL;
        lastStartedShareRet.isFromCap = false;
        lastStartedShareRet.url = webUrl;
        // WXFriendURL goes through the WX URL path, which downloads the thumbnail before sending
        // anything.
        buildShareURL(imageUrl, webUrl, title, desc);
        ShareModuleStat.reportH5URLshareStart(0, webUrl, lastStartedShareRet.shareType, "0", "");

    }


    @Override
    public void shareToWXTimeline(Bitmap bitmap, String title, String desc, String extinfo) {
        extinfo = checkExtInfo(extinfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = extinfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.WXTimeLine;
        lastStartedShareRet.isFromCap = mIsFromScreenCapture;
        buildShareImage(bitmap, title, desc, extinfo);
        shareReport();
    }

    @Override
    public void shareURLToWXTimeline(String imageUrl, String webUrl, String title, String desc, String extinfo) {
        extinfo = checkExtInfo(extinfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = extinfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.WXTimeLineURL;
        lastStartedShareRet.isFromCap = false;
        lastStartedShareRet.url = webUrl;
        // WXTimeLineURL goes through the WX URL path as well, with the same thumbnail download
        // first.
        buildShareURL(imageUrl, webUrl, title, desc);
        ShareModuleStat.reportH5URLshareStart(0, webUrl, lastStartedShareRet.shareType, "0", "");
    }


    /**
     * The BBS manager reports results here; each method writes the outcome into
     * lastStartedShareRet and then forwards it through the wrapper.
     */
    public class BBSShareCallBack {
        public void onSuccess() {

            // 封装回调信息
            lastStartedShareRet.retCode = ShareRet.SUCCESS;
            lastStartedShareRet.retMsg = "分享成功";


            if (mShareCallBackWrapper != null)
                mShareCallBackWrapper.onSuccess(lastStartedShareRet);
        }

        public void onFail(String code, String msg) {
            // 封装回调信息
            lastStartedShareRet.retCode = ShareRet.ERR_BBS_ERR_COMM;
            // The message combines both values. For example, code "100" and msg "timeout" give
            // "BBSErrMsg:timeout QQErrCode:100".
            lastStartedShareRet.retMsg = "BBSErrMsg:" + msg + " QQErrCode:" + code;


            if (mShareCallBackWrapper != null)
                mShareCallBackWrapper.onError(lastStartedShareRet);
        }

        public void onCancel() {
            // 封装回调信息
            lastStartedShareRet.retCode = ShareRet.ERR_BBS_USER_CANCEL;
            lastStartedShareRet.retMsg = "用户取消";

            if (mShareCallBackWrapper != null)
                mShareCallBackWrapper.onCancel(lastStartedShareRet);

        }
    }

    /**
     * The QQ SDK listener for both the direct share path and onActivityResult. onComplete skips
     * everything when no share record exists; the other handlers write to the record straight
     * away.
     */
    class QQShareCallBack implements IUiListener {
        @Override
        public void onComplete(Object response) {
            Logger.d(TAG, "QQ分享回调OK ");

            if (lastStartedShareRet != null) {
                // 封装回调信息
                lastStartedShareRet.retCode = ShareRet.SUCCESS;
                lastStartedShareRet.retMsg = "分享成功";

                if (mShareCallBackWrapper != null)
                    mShareCallBackWrapper.onSuccess(lastStartedShareRet);
            }
        }

        @Override
        public void onError(UiError e) {
            Logger.d(TAG, "QQ分享回调Err");
            // 封装回调信息
            lastStartedShareRet.retCode = ShareRet.ERR_QQ_ERR_COMM;
            // All three QQ error fields are concatenated into a single message string stored on
            // the record.
            lastStartedShareRet.retMsg = "QQErrMsg:" + e.errorMessage + "QQErrCode:" + e.errorCode + "QQErrCode:" + e.errorDetail;

            if (mShareCallBackWrapper != null)
                mShareCallBackWrapper.onError(lastStartedShareRet);
        }

        @Override
        public void onCancel() {
            Logger.d(TAG, "QQ分享回调Cancel");

            // 封装回调信息
            lastStartedShareRet.retCode = ShareRet.ERR_QQ_ERR_USER_CANCEL;
            lastStartedShareRet.retMsg = "用户取消";

            if (mShareCallBackWrapper != null)
                mShareCallBackWrapper.onCancel(lastStartedShareRet);
        }

        @Override
        public void onWarning(int code) {
            Logger.d(TAG, "QQLoginCallback onWarning " + code);

        }
    }
}
