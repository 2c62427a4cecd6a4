/* App-store SDK internal (missing): the share module's calls, as ShareModule implements them. */
package com.tencent.ysdk.shell.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

public interface ShareInterface {
    boolean checkWXCallBack(Intent data);

    void setScreenCapturer(IScreenImageCapturer imageCapturer);

    void captureScreen();

    void regShareCallBack(ShareCallBack shareCallBack);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void share(Bitmap bm, String title, String desc, String extInfo);

    void shareToBBS(Bitmap bitmap, String title, String desc, String extinfo);

    void shareToQQFriend(Bitmap bitmap, String title, String desc, String extinfo);

    void shareURLToQQFriend(String imageUrl, String webUrl, String title, String desc, String extinfo);

    void shareToQZone(Bitmap bitmap, String title, String desc, String extinfo);

    void shareURLToQZone(String imageUrl, String webUrl, String title, String desc, String extinfo);

    void shareToWXFriend(Bitmap bitmap, String title, String desc, String extinfo);

    void shareURLToWXFriend(String imageUrl, String webUrl, String title, String desc, String extinfo);

    void shareToWXTimeline(Bitmap bitmap, String title, String desc, String extinfo);

    void shareURLToWXTimeline(String imageUrl, String webUrl, String title, String desc, String extinfo);
}
