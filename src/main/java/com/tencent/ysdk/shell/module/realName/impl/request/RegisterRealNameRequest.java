/*
 * Builds and handles the real-name registration request. The constructor stores the parameter
 * object and a handler. getUrl then builds a query string from the token, name, certificate id and
 * certificate type, and appends the shared base parameters to it. The success and failure
 * callbacks both wrap the outcome in a RegisterRealNameResponse and pass it to the same handler.
 */
package com.tencent.ysdk.shell.module.realName.impl.request;

import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

public class RegisterRealNameRequest extends HttpRequest {
    private final static String PATH = "/auth/ysdk_set_realname";



    //------------------------------请求参数
    private final static String PARAM_ACCESS_TOKEN = "atk";
    private final static String PARAM_REAL_NAME = "real_name";
    private final static String PARAM_CERT_ID = "cert_id";
    private final static String PARAM_CERT_TYPE = "cert_type";



    /**
     * Must be non-null before getUrl runs, since its fields are read there without a check.
     */
    private RegisterRealNameRequestPara mRegisterRealNameRequestPara = null;
    private HttpResponseHandler<RegisterRealNameResponse> mResponseHandler;
    
    public RegisterRealNameRequest(RegisterRealNameRequestPara realNameReqPara, HttpResponseHandler<RegisterRealNameResponse> handler) {
        super(PATH);
        this.mRegisterRealNameRequestPara = realNameReqPara;  	
        this.mResponseHandler = handler;
    }
    
    @Override
    protected String getUrl() {
        StringBuilder sb = new StringBuilder();
        // Every value is URL-encoded before it is appended. The query starts with "?" and each
        // later pair starts with "&"; baseParams follows cert_type with no separator added here.
        sb.append("?").append(PARAM_ACCESS_TOKEN)
        .append("=").append(YSDKURLUtils.getUrlEncodeValue(this.mRegisterRealNameRequestPara.access_token));

        sb.append("&").append(PARAM_REAL_NAME)
            .append("=").append(YSDKURLUtils.getUrlEncodeValue(this.mRegisterRealNameRequestPara.real_name));

        sb.append("&").append(PARAM_CERT_ID)
                .append("=").append(YSDKURLUtils.getUrlEncodeValue(this.mRegisterRealNameRequestPara.cert_id));

        sb.append("&").append(PARAM_CERT_TYPE)
                .append("=").append(YSDKURLUtils.getUrlEncodeValue(this.mRegisterRealNameRequestPara.cert_type));

        
        String baseParams = "";
        try {
        	// platform and open_id feed only the shared parameters, not the query built above.
        	baseParams = getBaseParams(this.mRegisterRealNameRequestPara.platform, this.mRegisterRealNameRequestPara.open_id);
        } catch (Exception e) {
        	e.printStackTrace();
        	Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
        	// On any failure the URL is the empty string, rather than a partial URL without the
        	// shared parameters.
        	return "";
        }
        
        // The result is the base URL, then ?atk=…&real_name=…&cert_id=…&cert_type=…, then the base
        // parameters.
        return getBaseUrl() + sb.append(baseParams).toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRequestSuccess(int httpCode,SafeJSONObject responseJson){
        
        // A new response is built for each callback; with a null handler the result is dropped.
        RegisterRealNameResponse response = new RegisterRealNameResponse();
        response.parseSuccessResponse(httpCode,responseJson);
        
        if(this.mResponseHandler != null){
            this.mResponseHandler.onResponse(response);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRequestFailure(int httpCode, String errorMessage) {
        // The failure path hands the handler the same response type, so the handler must look at
        // the parsed result rather than at which callback fired.
        RegisterRealNameResponse response = new RegisterRealNameResponse();
        response.parseFailureResponse(httpCode,errorMessage);

        if(this.mResponseHandler != null){
            this.mResponseHandler.onResponse(response);
        }
    }
}
