/*
 * Stand-in for the app-store SDK's wake-up (launch from a platform app) result.
 */
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

public class WakeupRet extends BaseRet {
    public int platform;
    public String open_id = "";
    public String media_tag_name = "";
    public String message_ext = "";
    public String country = "";
    public String lang = "";
    public java.util.Vector<String> ext_info = new java.util.Vector<>();
}
