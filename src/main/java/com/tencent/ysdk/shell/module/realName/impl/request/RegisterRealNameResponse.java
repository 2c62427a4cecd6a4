/*
 * Parses the reply to the real-name registration. parseJson first reads the common fields through
 * parseBaseJson. When ret is 1 it replaces the server's flag with a local code and appends that
 * code to msg; for any other ret it sets flag to 0.
 */
package com.tencent.ysdk.shell.module.realName.impl.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class RegisterRealNameResponse extends HttpResponse {
    /**
     * These are the local codes 1 to 6 that parseJson maps server flags onto; callers compare flag
     * against them.
     */
    public static final int REG_ALREADY = 1;
    public static final int CERT_BIND_COUNT_LIMIT = 2;
    public static final int INVALID_ID_CARD = 3;
    public static final int INVALID_BIRTH = 4;
    public static final int INVALID_CN_NAME = 5;
    public static final int INVALID_PARA = 6;


    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);
        
        // Example: ret 1 with server flag 101 becomes flag INVALID_ID_CARD (3), and msg gets "3"
        // appended.
        if(1 == this.ret){
            Logger.w("YSDK_RealName",json.toString());
            // map the server flag to the local error code
            switch (this.flag){
                case 32:
                case 104:
                    // Server flags 32 and 104 share one code. Any unmatched flag falls to the
                    // default code 100105, including 1 to 4 and 7.
                    this.flag = 103001;
                    break;
                case 5:
                    this.flag = REG_ALREADY;
                    break;
                case 6:
                    this.flag = CERT_BIND_COUNT_LIMIT;
                    break;
                case 100:
                    this.flag = INVALID_PARA;
                    break;
                case 101:
                    this.flag = INVALID_ID_CARD;
                    break;
                case 102:
                    this.flag = INVALID_BIRTH;
                    break;
                case 103:
                    this.flag = INVALID_CN_NAME;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                default:
                    this.flag = 100105;
                    break;
            }
            // The mapped local code is appended here, not the server's original flag.
            super.msg = super.msg.toString() + this.flag;
        }else{
            // Any ret other than 1 clears flag to 0, even if the server sent a flag.
            this.flag = 0;
        }
    }
}
