/*
 * Stand-in for the app-store SDK's anti-addiction instruction handed to the game: type 1/2 a
 * dialog, 3 a web page; modal 1 means the player must stop.
 */
package com.tencent.ysdk.module.antiaddiction.model;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

public class AntiAddictRet extends BaseRet {
    public int type;
    public String ruleFamily = "";
    public String title = "";
    public String content = "";
    public String url = "";
    public int modal;
    private String traceId = "";
    private String traceRuleName = "";

    public AntiAddictRet() {
    }

    public AntiAddictRet(SingleInstructionModel instruction, String traceId) {
        ret = 0;
        type = instruction.getType();
        ruleFamily = instruction.getRuleFamily();
        title = instruction.getTitle();
        content = instruction.getMsg();
        url = instruction.getUrl();
        modal = instruction.getModal();
        this.traceId = traceId;
        this.traceRuleName = instruction.getRuleName();
    }

    public String getTraceId() {
        return traceId;
    }

    public String getTraceRuleName() {
        return traceRuleName;
    }
}
