/*
 * Holds the state of an in-app purchase gift: its amount, enabled flag, display text, whether its
 * dialog was shown, and its timing. Timing is kept as end_time, an absolute point in seconds on
 * SystemClock.elapsedRealtime, which counts from device boot. setRemainingTime turns a duration
 * into that point and getRemainingTime turns it back. remaining_time is a separate raw string that
 * only getJsonReceivedRemainingTime reads.
 */
package com.talrator.billing;

import android.os.SystemClock;

public class IAPGiftData{
	private String amount;
	private boolean enabled;
	private String end_time;
	private String remaining_time;
	private String gift_text;
	
	private boolean giftDialogShown;
	
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * Same field as getAmount; both accessor pairs for amount and enabled share storage.
	 */
	public String getGiftAmount() {
		return amount;
	}
	public void setGiftAmount(String amount) {
		this.amount = amount;
	}
	public Boolean isGiftEnabled() {
		return enabled;
	}
	/**
	 * A null argument throws NullPointerException when it is unboxed into the primitive field.
	 */
	public void setGiftEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
	public Boolean isGiftDialogShown() {
		return giftDialogShown;
	}
	public void setGiftDialogShown(Boolean giftDialogShown) {
		this.giftDialogShown = giftDialogShown;
	}
	public long getJsonReceivedRemainingTime() {
		long ret = 0L;
		try {
			// A missing or non-numeric value prints the error and returns 0.
			ret = Long.parseLong(remaining_time); // do the conversion
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret;
		
	}
	/*
	 * Returns remaining time in seconds
	 */
	public long getRemainingTime() {
		long ret = 0L;
		try {
			// Example: end_time "150" at 130 s since boot gives 20. The result goes negative after
			// the end time, and a null end_time gives minus the current uptime.
			long absoluteEndTime = Long.parseLong(end_time == null ? "0" : end_time);
			long currentTime = SystemClock.elapsedRealtime() / 1000L;
			ret = absoluteEndTime - currentTime; // do the conversion
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret;
		
	}
	
	/*
	 * Stands for new Absolute ending time from current time
	 * 
	 * => absoluteEndTimeInSeconds = currentTimeInSeconds + remainingTime (in seconds too)
	 */
	public void setRemainingTime(Long remainingTime) {
		try {
			
			// At 120000 ms since boot, a remainingTime of 30 stores "150". A null remainingTime
			// throws NullPointerException on unboxing, which this catch does not handle.
			String absoluteEndTime = (SystemClock.elapsedRealtime() / 1000L + remainingTime) + "";
			this.end_time = absoluteEndTime;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	public String getEndTime() {
		return end_time;
	}
	public void setEndTime(String end_time) {
		this.end_time = end_time;
	}
	public String getGiftText() {
		return gift_text;
	}
	public void setGiftText(String gift_text) {
		this.gift_text = gift_text;
	}
	
	@Override
	public String toString() {
		return "Amount: " + amount + ", Enabled: " + Boolean.toString(enabled);
	}
}
