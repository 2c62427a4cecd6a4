/*
 * Data holder for one purchasable item. Most fields have only getters, so their values come from
 * the parsed file; only billing and enabled can change afterwards. The two transient flags are not
 * serialised and make sure each missing-amount error is logged once per item.
 */
package com.talrator.billing;

/**
 * One purchasable item, read from assets/com_talrator_billing_ids.txt by its billing index. The
 * server can disable it or change its billing type.
 */
public class BillingPoint {
	private String name;
	private String price;
	private String props_type;
	private String amount;
	private String amount_string;
	private String normal_discount;
	private String billing;
	/**
	 * Defaults to true, so an item stays enabled unless setEnabled(false) is called.
	 */
	private boolean enabled = true;
	/**
	 * transient keeps these flags out of Gson input and output, so every newly parsed item starts
	 * with both false.
	 */
	private transient boolean amountErrorShown;
	private transient boolean amountStringErrorShown;

	public String getName() {
		return name;
	}

	/** The price as shown, e.g. "\u00a56.00"; callers keep its digits (yuan). */
	public String getPrice() {
		return price;
	}

	public String getPropsType() {
		return props_type;
	}

	public String getAmount() {
		return amount;
	}

	public String getAmount_string() {
		return amount_string;
	}

	public String getNormal_discount() {
		return normal_discount;
	}

	public void setBilling(String billing) {
		this.billing = billing;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Whether the missing-amount error was already logged; from now on it counts as logged. */
	public boolean isGetAmountForBillingIndexErrorShown() {
		// Test-and-set: the first call returns false and every later call returns true, so a
		// caller that logs only on false logs once. The sequence is false, true, true.
		boolean shown = amountErrorShown;
		amountErrorShown = true;
		return shown;
	}

	public boolean isGetAmountStringForBillingIndexErrorShown() {
		// The same test-and-set, for the missing amount-string error.
		boolean shown = amountStringErrorShown;
		amountStringErrorShown = true;
		return shown;
	}

	@Override
	public String toString() {
		// Leaves out props_type, amount, amount_string and normal_discount.
		return "{name=" + name + ", price=" + price + ", enabled=" + enabled + ", billing=" + billing + "}";
	}
}
