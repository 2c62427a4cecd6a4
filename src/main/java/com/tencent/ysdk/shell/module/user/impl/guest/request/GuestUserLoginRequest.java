/*
 * Sends the guest login verification request to /auth/guest_verify_login and hands the parsed
 * result to one handler. The constructor stores the open id, registration channel and handler.
 * setVisitorSwitch must be called before getUrl runs to replace the default -1. getUrl builds the
 * query from system ids, device id, MAC, the platform label, two switch flags and the common base
 * parameters. Success and failure callbacks both wrap the outcome in a GuestUserLoginResponse.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.user.UserApi;

public class GuestUserLoginRequest extends HttpRequest
{
	private static final String	PATH					= "/auth/guest_verify_login";
	private HttpResponseHandler<GuestUserLoginResponse>	mResponseHandler	= null;
	private String											mOpenId				= "";
	private static final String								PARAM_CHANNEL		= "channel";
	private static final String								PARAM_OFFERID		= "offerid";
	private static final String								PARAM_OPENID		= "openid";
	private static final String								PARAM_IMEI			= "deviceid";
	private static final String								PARAM_MAC			= "mac";
	private static final String								PARAM_REG_CHANNEL	= "regChannel";		// 注册渠道
	public static final String								PARAM_PLATFORM_PF	= "platform";
	private static final String								PARAM_HOPE_SWITCH	= "client_hope_switch";
	private static final String								PARAM_VISITOR_SWITCH	= "visitor_switch";
	private String											mRegChannel			= "";
	/**
	 * Sent as visitor_switch exactly as stored; stays -1 unless setVisitorSwitch changes it.
	 */
	private int mVisitorSwitch = -1;//游客开关，默认-1
	
	public GuestUserLoginRequest(String openId, String regChannel, HttpResponseHandler<GuestUserLoginResponse> handler)
	{
		super(PATH);
		mOpenId = openId;
		mRegChannel = regChannel;
		mResponseHandler = handler;
	
		reportIMEI = true;
	}

	@Override
	protected String getUrl()
	{
		YSDKSystem system = YSDKSystem.getInstance();
		StringBuilder sb = new StringBuilder();
		// Every value is URL-encoded. Channel, offer id, device id and registration channel are
		// always sent, even when empty.
		sb.append("?").append(PARAM_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(system.getChannelId()));
		sb.append("&").append(PARAM_OFFERID).append("=").append(YSDKURLUtils.getUrlEncodeValue(system.getOfferId()));
		sb.append("&").append(PARAM_IMEI).append("=").append(YSDKURLUtils.getUrlEncodeValue(StatApi.getInstance().getIMEI()));
		sb.append("&").append(PARAM_REG_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(mRegChannel));
		// openid is added only when non-empty, so a login with no stored id leaves the parameter
		// out.
		if (!YSDKTextUtils.ckIsEmpty(mOpenId))
		{
			sb.append("&").append(PARAM_OPENID).append("=").append(YSDKURLUtils.getUrlEncodeValue(mOpenId));
		}

		String mac = DeviceUtils.getLocalMacAddress(YSDKSystem.getInstance().getApplicationContext());
		// A null MAC becomes "", so the request still carries "mac=".
		if (YSDKTextUtils.ckIsEmpty(mac))
		{
			mac = "";
		}
		sb.append("&").append(PARAM_MAC).append("=").append(YSDKURLUtils.getUrlEncodeValue(mac));
		//platform的取值为"startPlatform_Guest"
		String startPlatform = UserApi.getInstance().getStartPlatform().pfStr()+"_"+ePlatform.Guest.pfStr();
		Logger.d("final platform:"+startPlatform);
		
		sb.append("&").append(PARAM_PLATFORM_PF).append("=").append(YSDKURLUtils.getUrlEncodeValue(startPlatform));
		
		String hopeSwitch = "0";
		// Sends "1" only when YSDK_ANTIADDICTION_SWITCH is enabled in config, treating an unset
		// switch as disabled.
		if (Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH",false)) {
			hopeSwitch = "1";
		} else {
			hopeSwitch = "0";
		}
		sb.append("&").append(PARAM_HOPE_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(hopeSwitch));

		sb.append("&").append(PARAM_VISITOR_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mVisitorSwitch)));

		
		String commParams = "";
		// If the common parameters throw, an empty URL is returned instead of a partial one.
		try {
			commParams = getBaseParams(ePlatform.Guest, mOpenId);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
			return "";
		}
		Logger.d(sb.toString());
		// commParams is appended with no separator added here.
		return getBaseUrl() + sb.append(commParams).toString();
	}

	/**
	 * Both callbacks build a GuestUserLoginResponse and pass it on; with a null handler the result
	 * is dropped.
	 */
	@Override
	protected void onRequestSuccess(int retCode, SafeJSONObject json)
	{
		GuestUserLoginResponse resp = new GuestUserLoginResponse();
		resp.parseSuccessResponse(retCode, json);
		if (mResponseHandler != null)
		{
			mResponseHandler.onResponse(resp);
		}
	}

	@Override
	protected void onRequestFailure(int retCode, String msg)
	{
		GuestUserLoginResponse resp = new GuestUserLoginResponse();
		resp.parseFailureResponse(retCode, msg);
		if (mResponseHandler != null)
		{
			mResponseHandler.onResponse(resp);
		}
	}
	/**
	 * Only URLs built after this call carry the new value.
	 */
	public void setVisitorSwitch(int visitorSwitch) {
		mVisitorSwitch = visitorSwitch;
	}
}
