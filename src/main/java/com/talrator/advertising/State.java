/*
 * Load progress of an ad, as tracked by the Mintegral adapters.
 */
package com.talrator.advertising;

public enum State {
	NOT_LOADED,
	LOADING,
	LOADED
}
