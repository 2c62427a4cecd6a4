/*
 * Requests ad info from the server and delivers the outcome as a GetADinfoResponse. getUrl builds
 * a GET-style query from the QQ app id and the inherited base parameters. Success and failure both
 * build a response object and pass it to the optional handler, so callers receive one callback
 * either way.
 */
package com.tencent.ysdk.shell.module.ad.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class GetADInfoRequest extends HttpRequest
{
    /**
     * Path handed to the superclass constructor; getBaseUrl is combined with the query in getUrl.
     */
    private static final String PATH = "/ad/getadinfo";
    private static final String PARAM_OPEN_APPID = "openappid";
    private HttpResponseHandler<GetADinfoResponse> mResponseHandler;
    
    public GetADInfoRequest(HttpResponseHandler<GetADinfoResponse> responseHandler){
        super(PATH);
        mResponseHandler = responseHandler;
        // Sets the inherited reportIMEI flag for this request.
        this.reportIMEI = true;
    }
    
    @Override
    protected String getUrl()
    {
        StringBuilder builder = new StringBuilder();
        String openAppid = YSDKSystem.getInstance().getQQAppId();
        builder.append(PARAM_OPEN_APPID).append("=").append(openAppid);
        try
        {
            builder.append(getBaseParams(ePlatform.None, "Null"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        // Result is the base URL, then "?openappid=" and the id, then the base parameter string
        // appended unchanged.
        return getBaseUrl() + "?" + builder.toString();
    }

    @Override
    protected void onRequestSuccess(int retCode, SafeJSONObject jo)
    {
        GetADinfoResponse response = new GetADinfoResponse();
        response.parseSuccessResponse(retCode, jo);
        
        // A null handler is allowed; the response is still parsed but then dropped.
        if (mResponseHandler != null)
        {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int errorCode, String errorMsg)
    {
        
                // Failures reuse the success response type, so the handler must check the parsed
                // code.
                GetADinfoResponse response = new GetADinfoResponse();
                response.parseFailureResponse(errorCode, errorMsg);
                
                if (mResponseHandler != null)
                {
                    mResponseHandler.onResponse(response);
                }
    }

}
