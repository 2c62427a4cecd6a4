/*
 * Callbacks for code that follows the activity lifecycle, each given the activity concerned;
 * OnMortarActivityResult also gets the request code, result code and data.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

public interface MortarActivityEventListener {
	public void OnMortarActivityStart(Activity activity);
	public void OnMortarActivityResume(Activity activity);
	public void OnMortarActivityPause(Activity activity);
	public void OnMortarActivityStop(Activity activity);
	public void OnMortarActivityDestory(Activity activity);
	public void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
