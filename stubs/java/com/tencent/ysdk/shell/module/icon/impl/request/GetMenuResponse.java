/* App-store SDK internal (missing): the game assistant's menu from the SDK's backend: icon picture and flags, message count and link, menu items. */
package com.tencent.ysdk.shell.module.icon.impl.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetMenuResponse extends HttpResponse {
    public boolean iconIsNew;
    public boolean iconCanBeShowed;
    public int msg_num;
    public String mMenuMsgUrl = "";
    public String mIconUrl = "";
    public List<MenuItem> mItems = new ArrayList<MenuItem>();

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseJson(json);
        iconIsNew = json.optInt("icon_is_new", 0) != 0;
        iconCanBeShowed = json.optInt("icon_show", 0) != 0;
        msg_num = json.optInt("msg_num", 0);
        mMenuMsgUrl = json.optString("msg_url", "");
        mIconUrl = json.optString("icon_url", "");
        JSONArray menu = json.optJSONArray("menu");
        for (int i = 0; menu != null && i < menu.length(); i++) {
            JSONObject item = menu.optJSONObject(i);
            if (item != null) {
                mItems.add(new MenuItem(item));
            }
        }
    }

    @Override
    public String toString() {
        return "GetMenuResponse{ret=" + ret + ", iconCanBeShowed=" + iconCanBeShowed + ", items=" + mItems.size() + "}";
    }
}
