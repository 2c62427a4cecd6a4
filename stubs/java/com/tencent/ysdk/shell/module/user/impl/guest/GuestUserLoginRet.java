/*
 * Stand-in for the app-store SDK's guest login record.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginResponse;

public class GuestUserLoginRet extends UserLoginRet {
    public String pay_token = "";

    public void parseGuestLoginResponse(GuestUserLoginResponse response) {
        ret = response.ret;
        flag = response.flag;
        msg = response.msg;
        open_id = response.openid;
        pay_token = response.payToken;
        pf = response.pf;
        pf_key = response.pfKey;
        setRegChannel(response.regChannel);
        setUserType(response.first);
    }
}
