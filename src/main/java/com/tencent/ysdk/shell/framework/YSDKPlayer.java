/*
 * Process-wide cache of the logged-in player's openid, nickname, avatar URL and decoded avatar
 * bitmap, used for UI display. setPlayerInfo fills the cache. The getters and
 * setHeadBitmapToImgView hand data out only when the relevant open id matches the cached one.
 * logout drops the whole instance, so the next getInstance starts empty.
 */
package com.tencent.ysdk.shell.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.net.URL;

public class YSDKPlayer {
    private String mOpenId = "";        // openid

    private String mNickname = "";

    private String mPictureMiddle = "";

    private static volatile YSDKPlayer instance = null;
    private Bitmap mBitmap = null;

    private YSDKPlayer() {

    }

    /**
     * 获取单例
     */
    public static YSDKPlayer getInstance() {
        // Double-checked locking. The volatile field stops other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (YSDKPlayer.class) {
                if (instance == null) {
                    instance = new YSDKPlayer();
                }
            }

        }
        return instance;
    }

    /**
     * 设置用户的2级信息，用来区分当前登录用户，主要用于UI展示
     *
     * @param openID        用户的openid
     * @param nickName      用户的昵称
     * @param pictureMiddle 用户的头像url
     */
    public void setPlayerInfo(String openID, String nickName, String pictureMiddle) {
        // All three fields are replaced together when openID is empty or is not the same String
        // object as the cached one.
        if (YSDKTextUtils.ckIsEmpty(openID) || mOpenId != openID) {
            this.mOpenId = openID;
            this.mNickname = nickName;
            this.mPictureMiddle = pictureMiddle;
        }
    }

    /**
     * 获取用户的昵称
     */
    public String getNickname(String openId) {
        // 用户没登录
        UserLoginRet mLoginRet = UserApi.getInstance().getLoginRecord();
        // Checks the current login record rather than the openId argument. An empty record id, or
        // one that differs from the cached id, returns "".
        if (YSDKTextUtils.ckIsEmpty(mLoginRet.open_id) || !mLoginRet.open_id.equals(mOpenId)) {
            return "";
        }
        return mNickname;
    }

    /**
     * 获取用户头像url
     */
    public String getPictureUrl(String openId) {
        // Here the argument itself is compared: null, empty or a different id gives "".
        if (YSDKTextUtils.ckIsEmpty(openId) || !openId.equals(mOpenId)) {
            return "";
        }
        return mPictureMiddle;
    }

    /**
     * 退出登录需要清除缓存信息
     */
    public void logout() {
        // Dropping the singleton discards every cached field, the bitmap included. Anyone still
        // holding the old reference keeps the old data.
        instance = null;
    }

    /**
     * 设置用户头像
     */
    public void setHeadBitmapToImgView(final ImageView img) {
        // 用户没登录
        UserLoginRet mLoginRet = UserApi.getInstance().getLoginRecord();
        // Same login check as getNickname. If it fails, the ImageView is left unchanged.
        if (YSDKTextUtils.ckIsEmpty(mLoginRet.open_id) || !mLoginRet.open_id.equals(mOpenId)) {
            return;
        }
        // 用户登录了
        if (mBitmap != null) {
            // A cached bitmap is reused without downloading. post runs setImageBitmap on the
            // view's UI thread.
            img.post(new Runnable() {
                @Override
                public void run() {
                    img.setImageBitmap(mBitmap);
                }
            });
        } else {
            if (!YSDKTextUtils.ckIsEmpty(mPictureMiddle)) {
                // Download and decode run on a new thread because Android forbids network access
                // on the main thread. The result is cached in mBitmap before posting, so later
                // calls skip the download. A network error or failed decode leaves mBitmap null
                // and only prints the exception, so the next call tries again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(mPictureMiddle);
                            Bitmap bitmap = BitmapFactory.decodeStream(url.openStream());
                            if (bitmap != null) {
                                mBitmap = bitmap;
                                img.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        img.setImageBitmap(mBitmap);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }
}
