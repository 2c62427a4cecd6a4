/*
 * Shows a fallback screen that tells the integrator to set their own main activity: one centered
 * text message on a full-screen black RelativeLayout, built in code without a layout resource.
 */
package com.talrator.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyGameMainActivityNotSetActivity extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        TextView text = new TextView(this);
        text.setText("This is TalraTor default Activity.\r\n\r\nIf you see this, please set your own Main Activity.\r\n\r\nAndroidManifest.xml --> meta-data 'com_talrator_mysdk_settings' add 'game_activity=full-path-to-main-activity'");
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is the value of RelativeLayout.TRUE, which switches the centering rule on for this
        // view.
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        // Converts 10 dp to pixels for the current screen density, so at density 2.0 this gives 20
        // px of margin on every side.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        relParams.setMargins(px,px,px,px);
        text.setLayoutParams(relParams);
        
        RelativeLayout rlayout = new RelativeLayout(this);
        rlayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        rlayout.setBackgroundColor(Color.BLACK);
        rlayout.addView(text);

        setContentView(rlayout);
    }
}
