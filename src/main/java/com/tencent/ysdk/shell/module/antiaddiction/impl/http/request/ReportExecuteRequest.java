/*
 * Reports that an anti-addiction rule was carried out. It sends the rule name, instruction trace
 * id and execution timestamp from a ReportExecuteRequestParam as a query on the base URL. Both
 * completion callbacks are empty and no handler is held, so the request is fire-and-forget.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.ReportExecuteRequestParam;

/**
 * 行为执行上报接口
 */
public class ReportExecuteRequest extends HttpRequest {

    private static final String PATH = "/hope/reportExecute";

    // 防沉迷行为规则名称
    private static final String PARAM_RULE_NAME = "ruleName";
    // 行为唯一标识
    private static final String PARAM_INSTR_TRACEID = "instrTraceId";
    // 执行成功时间，时间戳
    private static final String PARAM_EXEC_TIME = "execTime";

    private ReportExecuteRequestParam mRequestParam;

    public ReportExecuteRequest(ReportExecuteRequestParam requestParam) {
        super(PATH);
        mRequestParam = requestParam;
    }

    @Override
    protected String getUrl() {
        StringBuilder url = new StringBuilder();
        // Each field is URL-encoded, with execTime first converted to text; platform and openId go
        // through getBaseParams, whose output is appended after the three fields.
        url.append("?").append(PARAM_RULE_NAME).append("=").append(YSDKURLUtils.getUrlEncodeValue(mRequestParam.ruleName));
        url.append("&").append(PARAM_INSTR_TRACEID).append("=").append(YSDKURLUtils.getUrlEncodeValue(mRequestParam.instrTraceId));
        url.append("&").append(PARAM_EXEC_TIME).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mRequestParam.execTime)));

        String baseParam;
        try {
            baseParam = getBaseParams(mRequestParam.platform, mRequestParam.openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // If the common parameters cannot be built, the URL is empty.
            return "";
        }

        return getBaseUrl() + url.append(baseParam).toString();
    }

    /**
     * The server reply is ignored on success and on failure alike.
     */
    @Override
    protected void onRequestSuccess(int i, SafeJSONObject safeJSONObject) {

    }

    @Override
    protected void onRequestFailure(int i, String s) {

    }
}
