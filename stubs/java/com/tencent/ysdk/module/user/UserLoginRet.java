/*
 * Stand-in for the app-store SDK's login result, as the login modules and the app read it.
 */
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

import java.util.Vector;

public class UserLoginRet extends BaseRet {
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String nick_name = "";
    public Vector<UserToken> token = new Vector<>();
    public long update_timestamp;
    public long create_timestamp;
    public int errorCode;
    private String regChannel = "";
    private int loginType;
    private int userType;

    public UserLoginRet() {
    }

    public UserLoginRet(UserLoginRet other) {
        if (other != null) {
            ret = other.ret;
            flag = other.flag;
            msg = other.msg;
            platform = other.platform;
            open_id = other.open_id;
            pf = other.pf;
            pf_key = other.pf_key;
            nick_name = other.nick_name;
            token = new Vector<>(other.token);
            update_timestamp = other.update_timestamp;
            create_timestamp = other.create_timestamp;
            errorCode = other.errorCode;
            regChannel = other.regChannel;
            loginType = other.loginType;
            userType = other.userType;
        }
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setRegChannel(String regChannel) {
        this.regChannel = regChannel;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    private String getToken(int type) {
        for (UserToken t : token) {
            if (t.type == type) {
                return t.value;
            }
        }
        return "";
    }

    public String getAccessToken() {
        return getToken(1);
    }

    public String getPayToken() {
        return getToken(2);
    }

    public String getRefreshToken() {
        return getToken(3);
    }

    @Override
    public String toString() {
        return super.toString() + " platform=" + platform + " open_id=" + open_id + " loginType=" + loginType;
    }
}
