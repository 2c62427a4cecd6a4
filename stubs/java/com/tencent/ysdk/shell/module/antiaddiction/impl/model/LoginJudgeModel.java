/*
 * Stand-in for the app-store SDK's login rule verdict: {"ret", "traceId", "instructions": [...]};
 * ret -1 when absent.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoginJudgeModel {
    public int ret = -1;
    public String traceId = "";
    public List<SingleInstructionModel> instructionList = new ArrayList<>();

    public LoginJudgeModel(JSONObject json) {
        if (json == null) {
            return;
        }
        ret = json.optInt("ret", -1);
        traceId = json.optString("traceId", "");
        JSONArray list = json.optJSONArray("instructions");
        for (int i = 0; list != null && i < list.length(); i++) {
            instructionList.add(new SingleInstructionModel(list.optJSONObject(i)));
        }
    }
}
