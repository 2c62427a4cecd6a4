package com.talrator.common.antiaddiction;

/**
 * Callback interface for anti-addiction feature
 */
public interface AntiAddictionStepListener {
	/**
	 * called when a step is raised in anti-addiction feature.
	 */
	void onStep();
}
