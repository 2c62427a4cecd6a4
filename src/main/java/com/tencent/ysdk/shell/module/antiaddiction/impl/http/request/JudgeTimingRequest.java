/*
 * Builds and sends the anti-addiction timing query. getUrl encodes the request parameters into a
 * query string on the base URL. Both completion callbacks wrap the outcome in a
 * JudgeTimingResponse and pass it to the optional handler given at construction. Platform and
 * openId are not sent as fields of their own; they feed getBaseParams, whose output is appended
 * after the four explicit fields.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.requestparam.JudgeTimingRequestParam;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.JudgeTimingResponse;

public class JudgeTimingRequest extends HttpRequest
{
	//请求路径
	private static final String PATH = "/hope/judgeTiming";
	
	private static final String PARAM_CONTEXT = "context";
	//防沉迷互动类型
	private static final String PARAM_FACT_TYPE = "factType";
	//当前防沉迷互动行为时间
	private static final String PARAM_DURATION = "duration";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";
	
	private JudgeTimingRequestParam mRequestParam;
	private HttpResponseHandler<JudgeTimingResponse> mResponseHandler;
	
	/**
	 * 构造函数
	 */
    public JudgeTimingRequest(@NonNull JudgeTimingRequestParam requestParam,
                              HttpResponseHandler<JudgeTimingResponse> responseHandler)
    {
        super(PATH);
    	mRequestParam = requestParam;
        mResponseHandler = responseHandler;
    }
   
    /** 
     * 获取该请求的URL
     */
    @Override
    protected String getUrl() 
    {
    	// For factType 12, duration 5 and visitorSwitch 1 the query starts ?context=<encoded
    	// context>&factType=12&duration=5&visitor_switch=1, and the common parameters follow as
    	// returned.
    	StringBuilder url = new StringBuilder();
        url.append("?").append(PARAM_CONTEXT).append("=").append(YSDKURLUtils.getUrlEncodeValue(mRequestParam.context));
        url.append("&").append(PARAM_FACT_TYPE).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mRequestParam.factType)));
        url.append("&").append(PARAM_DURATION).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mRequestParam.duration)));
        url.append("&").append(PARAM_VISITOR_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mRequestParam.visitorSwitch)));

        String baseParam;
        try {
            baseParam = getBaseParams(mRequestParam.platform, mRequestParam.openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // An exception while building the common parameters yields an empty URL rather than a
            // partial one.
            return "";
        }

        // Only the explicit fields are logged, before the common parameters are appended.
        Logger.d(url.toString());
        return getBaseUrl() + url.append(baseParam).toString();
    }
    
    /***
     * 请求成功
     */
    @Override
    protected void onRequestSuccess(int errorCode, SafeJSONObject obj) 
    {
    	JudgeTimingResponse response = new JudgeTimingResponse();
        response.parseSuccessResponse(errorCode, obj);
        
        // Success and failure both reach the same handler, so it must tell them apart from the
        // response contents; with a null handler the parsed result is dropped.
        if (mResponseHandler != null)
        {
        	mResponseHandler.onResponse(response);
        }
    }

    /***
     * 请求失败
     */
    @Override
    protected void onRequestFailure(int errorCode, String errorStr) 
    {
    	JudgeTimingResponse response = new JudgeTimingResponse();
    	response.parseFailureResponse(errorCode, errorStr);
        if (mResponseHandler != null)
        {
        	mResponseHandler.onResponse(response);
        }
    }
}
