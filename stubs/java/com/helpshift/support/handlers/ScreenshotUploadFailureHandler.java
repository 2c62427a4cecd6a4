// Stand-in for the support-desk SDK (com.helpshift, internal): told when a screenshot could not be sent.
package com.helpshift.support.handlers;

import android.os.Handler;

public class ScreenshotUploadFailureHandler extends Handler {
}
