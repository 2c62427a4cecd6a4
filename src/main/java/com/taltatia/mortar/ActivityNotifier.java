/*
 * Implemented by components that need the current Activity; setActivity passes the one that just
 * resumed.
 */
package com.taltatia.mortar;

import android.app.Activity;

/**
 * Told the game activity each time it resumes, through MortarGameActivity.s_activityNotifiers.
 */
public interface ActivityNotifier
{
	public void setActivity(Activity activity);
}
