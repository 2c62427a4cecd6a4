/* App-store SDK (missing from the tree, written here): facade of module "share"; with no share module, calls do nothing. */
package com.tencent.ysdk.shell.module.share;

import android.content.Intent;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * Facade for the share module, which is found again on each call. Every method does nothing, or
 * returns false, when nothing implementing ShareInterface is registered as "share".
 */
public class ShareApiImpl {
    private static final ShareApiImpl INSTANCE = new ShareApiImpl();

    public static ShareApiImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null both for an absent module and for an entry of another type, since instanceof
     * fails on both.
     */
    private ShareInterface share() {
        Module m = ModuleManager.getInstance().getModuleByName("share");
        return m instanceof ShareInterface ? (ShareInterface) m : null;
    }

    /**
     * Short-circuits to false without a share module; otherwise it returns the module's own answer
     * for this intent.
     */
    public boolean checkWXCallBack(Intent intent) {
        ShareInterface s = share();
        return s != null && s.checkWXCallBack(intent);
    }

    /**
     * Forwards with no arguments, and is skipped without the module.
     */
    public void captureScreen() {
        ShareInterface s = share();
        if (s != null) {
            s.captureScreen();
        }
    }

    /**
     * The callback reaches a module only if one is registered at the moment of this call; an
     * earlier call is not kept.
     */
    public void regShareCallBack(ShareCallBack callBack) {
        ShareInterface s = share();
        if (s != null) {
            s.regShareCallBack(callBack);
        }
    }

    /**
     * The four share targets take the same five strings in the same order and pass them on
     * untouched; no argument is checked here.
     */
    public void shareURLToQQFriend(String imageUrl, String webUrl, String title, String desc, String extInfo) {
        ShareInterface s = share();
        if (s != null) {
            s.shareURLToQQFriend(imageUrl, webUrl, title, desc, extInfo);
        }
    }

    public void shareURLToQZone(String imageUrl, String webUrl, String title, String desc, String extInfo) {
        ShareInterface s = share();
        if (s != null) {
            s.shareURLToQZone(imageUrl, webUrl, title, desc, extInfo);
        }
    }

    public void shareURLToWXFriend(String imageUrl, String webUrl, String title, String desc, String extInfo) {
        ShareInterface s = share();
        if (s != null) {
            s.shareURLToWXFriend(imageUrl, webUrl, title, desc, extInfo);
        }
    }

    public void shareURLToWXTimeline(String imageUrl, String webUrl, String title, String desc, String extInfo) {
        ShareInterface s = share();
        if (s != null) {
            s.shareURLToWXTimeline(imageUrl, webUrl, title, desc, extInfo);
        }
    }
}
