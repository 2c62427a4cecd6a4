// Stand-in for the support-desk SDK (com.helpshift, internal): told when a screenshot was sent.
package com.helpshift.support.handlers;

import android.os.Handler;

public class ScreenshotUploadSuccessHandler extends Handler {
}
