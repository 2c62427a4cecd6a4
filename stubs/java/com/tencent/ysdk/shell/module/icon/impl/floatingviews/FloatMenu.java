/* App-store SDK internal (missing): the floating menu's state from the server's menu reply (items, flags, tag). */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;

import java.util.ArrayList;
import java.util.List;

public class FloatMenu {
    private static final FloatMenu INSTANCE = new FloatMenu();
    private boolean mIconIsNew;
    private boolean mIconCanBeShowed = true;
    private int mMsgNum;
    private String mMenuUrl = "";
    private List<MenuItem> mMenuItems = new ArrayList<MenuItem>();

    public static FloatMenu getMenuInstance() {
        return INSTANCE;
    }

    public boolean getIconIsNew() {
        return mIconIsNew;
    }

    public void setIconIsNew(boolean iconIsNew) {
        mIconIsNew = iconIsNew;
    }

    public boolean isIconCanBeShowed() {
        return mIconCanBeShowed;
    }

    public void setIconCanBeShowed(boolean canBeShowed) {
        mIconCanBeShowed = canBeShowed;
    }

    /** Inside the store client's sandbox the client shows its own assistant, not this icon. */
    public boolean isSandboxIconCanBeShowed() {
        return !SandboxConfig.isSandboxEnv();
    }

    public void setMsgNum(int msgNum) {
        mMsgNum = msgNum;
    }

    public void setMenuUrl(String menuUrl) {
        mMenuUrl = menuUrl;
    }

    public List<MenuItem> getMenuItems() {
        return mMenuItems;
    }

    public void setMenuItems(List<MenuItem> items) {
        mMenuItems = items == null ? new ArrayList<MenuItem>() : items;
    }

    /** The ids of the items shown now, which the next menu request names. */
    public String getMenuTag() {
        StringBuilder sb = new StringBuilder();
        for (MenuItem item : mMenuItems) {
            sb.append(sb.length() == 0 ? "" : "_").append(item.getUniqId());
        }
        return sb.toString();
    }
}
