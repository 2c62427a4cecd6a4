/*
 * Carries one payment outcome from the pay flow to the game's callback. It wraps the PayInfo and
 * does not copy the index and order id, and it adds three flags that the pay flow can change after
 * construction. toJSON gives the game a flat map of strings without those flags.
 */
package com.talrator.billing;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Result of one payment: code 1 paid, 2 failed, 3 cancelled. Unless a check says otherwise, the
 * stored record of the payment may be deleted, no retry dialog is shown and failures are not
 * silent.
 */
public class BillingResult {
	private PayInfo payInfo;
	private int resultCode;
	private String desc;
	private boolean goodToDeleteFromSharedPrefs = true;
	private boolean showRetryDialog = false;
	private boolean silent = false;

	public BillingResult(PayInfo payInfo, int resultCode, String desc) {
		this.payInfo = payInfo;
		this.resultCode = resultCode;
		this.desc = desc;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Reads from the wrapped PayInfo, so payInfo must not be null here, in getOrderId or in
	 * toJSON; the constructor does not check it.
	 */
	public String getBillingIndex() {
		return payInfo.getBillingIndex();
	}

	public String getOrderId() {
		return payInfo.getOrderID();
	}

	public String getDesc() {
		return desc;
	}

	public PayInfo getPayInfo() {
		return payInfo;
	}

	public boolean isGoodToDeleteFromSharedPrefs() {
		return goodToDeleteFromSharedPrefs;
	}

	public void setGoodToDeleteFromSharedPrefs(boolean goodToDeleteFromSharedPrefs) {
		this.goodToDeleteFromSharedPrefs = goodToDeleteFromSharedPrefs;
	}

	public boolean isShowRetryDialog() {
		return showRetryDialog;
	}

	public void setShowRetryDialog(boolean showRetryDialog) {
		this.showRetryDialog = showRetryDialog;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public String toJSON() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Every value is a string, the result code included: code 3 becomes "result_code":"3". The
		// key order in the output follows HashMap iteration, not the order of the put calls.
		map.put("result_code", "" + resultCode);
		map.put("billing_index", getBillingIndex());
		map.put("order_id", getOrderId());
		map.put("desc", desc);
		return new Gson().toJson(map);
	}
}
