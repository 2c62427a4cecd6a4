/*
 * Stand-in for the app-store SDK's QQ login record (expiry times in seconds).
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckResponse;

public class QQUserLoginRet extends UserLoginRet {
    public String access_token = "";
    public long access_token_expire;
    public String pay_token = "";
    public long pay_token_expire;

    public void parseQQLoginResponse(QQUserCheckResponse response) {
        if (response.nickName.length() > 0) {
            nick_name = response.nickName;
        }
        if (response.regChannel.length() > 0) {
            setRegChannel(response.regChannel);
        }
        setUserType(response.first);
    }
}
