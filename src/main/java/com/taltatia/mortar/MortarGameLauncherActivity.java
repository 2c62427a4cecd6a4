/*
 * If this activity is not the task root it just finishes, leaving the running task in front;
 * otherwise it starts MortarGameActivity and finishes itself.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

public class MortarGameLauncherActivity extends Activity
{
	@Override
	protected void onStart()
	{
		super.onStart();
		if (!isTaskRoot())
		{
			finish();
		}
		else
		{
            Intent i = new Intent(this, MortarGameActivity.class);
  		    	finish();
            startActivity(i);
		}
	}	
}
