/*
 * Builds the certification query for a logged-in user from the login type, platform code, openId
 * and access token passed to the constructor. The outcome is reported as a
 * QueryCertificationResponse to an optional handler. getUrl turns the integer platform into an
 * ePlatform and hands it, with the openId, to getBaseParams for the common parameters.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.http.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.http.response.QueryCertificationResponse;

public class QueryCertificationRequest extends HttpRequest
{
	//请求路径
	private static final String PATH = "/hope/queryCertification";
	
	//令牌信息
	private static final String PARAM_ACCESS_TOKEN = "atk";
	
	//登录信息
	private static final String PARAM_LOGIN_TYPE = "loginType";
	
	/**
	 * Sent as loginType, while platform and openId only feed the common parameters.
	 */
	private int mLoginType;
	// 业务方OAuth获得的openid
	private String mOpenId;
	// 对应不同OAuth平台
	private int mLoginPlatform;
	// OAuth获得的access_token
	private String mAccessToken;
	private HttpResponseHandler<QueryCertificationResponse> mResponseHandler;
	
	/**
	 * 构造函数
	 */
    public QueryCertificationRequest(int loginType, int loginPlatform, String openId, String accessToken, HttpResponseHandler<QueryCertificationResponse> responseHandler)
    {
        super(PATH);
    	mLoginType = loginType;
        mLoginPlatform = loginPlatform;
        mOpenId = openId;
        mAccessToken = accessToken;

        mResponseHandler = responseHandler;
    }
   
    /** 
     * 获取该请求的URL
     */
    @Override
    protected String getUrl() 
    {
    	// This builder starts with '&' and getUrl adds '?' in the final concatenation, giving
    	// base?&atk=<encoded token>&loginType=<type><common parameters>; the login type is an int
    	// and is appended without encoding.
    	StringBuilder url = new StringBuilder();
        url.append("&").append(PARAM_ACCESS_TOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
        url.append("&").append(PARAM_LOGIN_TYPE).append("=").append(mLoginType);

        if (YSDKSystem.getInstance().isDebug()) {
            // 日志中不输出令牌
            Logger.d("&" + PARAM_LOGIN_TYPE + "=" + mLoginType);
        }

        String baseParam;
        try {
            baseParam = getBaseParams(ePlatform.getEnum(mLoginPlatform), mOpenId);
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // If the common parameters cannot be built, an empty URL is returned, logged without
            // the stack trace.
            return "";
        }

        return getBaseUrl() + "?" + url.append(baseParam).toString();
    }
    
    /***
     * 请求成功
     */
    @Override
    protected void onRequestSuccess(int errorCode, SafeJSONObject obj) 
    {
    	QueryCertificationResponse response = new QueryCertificationResponse();
        response.parseSuccessResponse(errorCode, obj);
        
        // With a null handler both outcomes are parsed and then discarded.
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
    	QueryCertificationResponse response = new QueryCertificationResponse();
    	response.parseFailureResponse(errorCode, errorStr);
        if (mResponseHandler != null)
        {
        	mResponseHandler.onResponse(response);
        }
    }
}
