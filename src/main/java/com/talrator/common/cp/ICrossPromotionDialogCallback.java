/*
 * Receives the outcome of a cross-promotion dialog: cancel, confirm, or an error code.
 */
package com.talrator.common.cp;

public interface ICrossPromotionDialogCallback {
	void onCancel();
	void onOK();
	void onError(int errorCode);
}
