/*
 * Stand-in for the app-store SDK's play-time verdict: {"duration", "traceId", "instructions"}.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.response;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.LoginJudgeModel;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.util.List;

public class JudgeTimingResponse extends HttpResponse {
    private int mDuration;
    private LoginJudgeModel mJudge = new LoginJudgeModel(null);

    @Override
    public void parseJson(SafeJSONObject json) {
        parseBaseJson(json);
        mDuration = json.optInt("duration");
        mJudge = new LoginJudgeModel(json);
    }

    public int getDuration() {
        return mDuration;
    }

    public String getTraceId() {
        return mJudge.traceId;
    }

    public List<SingleInstructionModel> getInstructionList() {
        return mJudge.instructionList;
    }
}
