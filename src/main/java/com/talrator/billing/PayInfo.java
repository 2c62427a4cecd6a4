package com.talrator.billing;

import android.content.Context;

import com.talrator.common.Log;
import com.talrator.common.Settings;

import java.util.HashMap;

/**
 * Holds one payment request, or one payment recovered from storage. A fresh order ID is never set
 * by callers, only internally.
 */
public class PayInfo {


	/**
	 * General class for storing Payment Information. Used as argument for doBilling() and as container for Payments recovered by loadIncompletedPayments();
	 * Make sure to supply non-empty context and billingIndex in order for payment information to be valid. PayInfo.isValid() signals whether PayInfo can be used for creating payments.
	 */
	protected PayInfo() {	}
	
	public PayInfo(Context context, String billingIndex, String customID, String extraInfo) {
		
		super();
		
		
		this.context = context;
		this.billingIndex = billingIndex;

		// Custom IDs are cut to their first 128 characters. For example, a 200-character ID keeps
		// characters 0 to 127. Null and shorter values are stored unchanged.
		if (customID != null && !customID.isEmpty() && customID.length() >= 128) { 
			customID = customID.substring(0, 128);
		}
		
		this.customID = customID;
		this.extraInfo = extraInfo;
		
		// The creation time comes from server time in milliseconds, not the device clock.
		this.createTime = Settings.Instance.getCurrentServerTimeInMilliseconds();
	}
	
	
	/**
	 * This constructor leaves customID and extraInfo null.
	 */
	public PayInfo(Context context, String billingIndex) {
		
		super();
		
		this.context = context;
		this.billingIndex = billingIndex;
		
		this.createTime = Settings.Instance.getCurrentServerTimeInMilliseconds();
	}
	
	
	/**
	 * Order ID of the payment. Read only for callers; it is set internally.
	 */
	public String getOrderID() {
		return orderID;
	}

	private String orderID;
	
	
	
	
	
	public void setBillingIndex(String billingIndex) {
		this.billingIndex = billingIndex;
	}
	
	public void setCustomID(String customID) {
		if (customID != null && !customID.isEmpty() && customID.length() >= 128) { 
			customID = customID.substring(0, 128);
		}
		
		this.customID = customID;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	

	private Context context;
	private String billingIndex;
	private String customID;
	private String extraInfo;
	private long createTime;
	
	
	public Context getContext() {
		return context;
	}

	
	public String getBillingIndex() {
		return billingIndex;
	}

	public String getCustomID() {
		return customID;
	}

	public String getExtraInfo() {
		return extraInfo;
	}
	
	public long getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	
	/**
	 * Fully valid Payinfo can be used for making payment.
	 */
	public boolean isValid() {
		// Every check runs even after one fails, so each problem is logged, not just the first.
		boolean isValid = true;
		
		if (context == null) {
			Log.e("MySDK_Billing", "PayInfo Context is null. Context must be set.");
			isValid = false;
		}
		
		if (billingIndex == null || billingIndex.isEmpty()) {
			Log.e("MySDK_Billing", "PayInfo BillingIndex is null or empty. BillingIndex must be set.");
			isValid = false;
		}
		
		return isValid;
		
	}
	
	
	/**
	 * Null fields are stored as null values. createTime is stored as its decimal text.
	 */
	protected HashMap<String, String> getAsHashMap() {
		HashMap<String, String> result = new HashMap<String, String>();
		
		result.put("billingIndex", billingIndex);
		result.put("customID", customID);
		result.put("extraInfo", extraInfo);
		result.put("orderID", orderID);
		result.put("createTime", "" + createTime);
		
		
		return result;
	}
	
	protected void fromHashMap(HashMap<String, String> dataAsHashMap) {
		billingIndex = dataAsHashMap.get("billingIndex");
		customID = dataAsHashMap.get("customID");
		extraInfo = dataAsHashMap.get("extraInfo");
		orderID = dataAsHashMap.get("orderID");
		
		try {
		// A missing createTime becomes 0. Unparseable text also becomes 0 through the catch. The
		// context is not restored and has to be set again with setContext.
		createTime = Long.parseLong(dataAsHashMap.containsKey("createTime")?dataAsHashMap.get("createTime"):"0");
		} catch (Exception e) {
		createTime = 0;
		}
		
	}

	protected void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	protected void setContext(Context context) {
		this.context = context;
	}
}
