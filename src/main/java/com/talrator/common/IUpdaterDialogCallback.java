/*
 * Has no accept callback; only declining the dialog is reported.
 */
package com.talrator.common;

/**
 * Told when the user declines the update dialog.
 */
public interface IUpdaterDialogCallback {
	void onCancel();
}
