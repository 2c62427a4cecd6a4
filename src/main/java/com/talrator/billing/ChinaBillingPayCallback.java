/*
 * Passes its listener to AbstractChinaBillingPayCallback, which does the dispatching. The only
 * addition is getCallBack, which ignores both of its arguments.
 */
package com.talrator.billing;

/**
 * The game's payment callback: hands each result to its listeners (see
 * AbstractChinaBillingPayCallback).
 */
public class ChinaBillingPayCallback extends AbstractChinaBillingPayCallback {

	public ChinaBillingPayCallback(IChinaBillingListener listener) {
		super(listener);
	}

	/** This channel's pay SDK keeps no callback objects of its own: the callback is this one. */
	@Override
	public Object getCallBack(String key, String value) {
		return this;
	}
}
