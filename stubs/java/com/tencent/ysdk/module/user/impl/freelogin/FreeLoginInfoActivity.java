/*
 * Stand-in for the app-store SDK's free-login entry screen; only its name is checked (free login
 * is not offered in this build).
 */
package com.tencent.ysdk.module.user.impl.freelogin;

import android.app.Activity;

public class FreeLoginInfoActivity extends Activity {
}
