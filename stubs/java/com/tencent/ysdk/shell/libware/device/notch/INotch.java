/* App-store SDK internal (missing): reads a device's screen cutout. */
package com.tencent.ysdk.shell.libware.device.notch;

import android.app.Activity;

public interface INotch {
    NotchInfo getNotchInfo(Activity activity);
}
