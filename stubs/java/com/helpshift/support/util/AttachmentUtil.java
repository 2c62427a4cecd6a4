// Stand-in for the support-desk SDK (com.helpshift, internal): a local message for a screenshot being sent.
package com.helpshift.support.util;

import com.helpshift.support.viewstructs.HSMsg;

public class AttachmentUtil {
    private static int sNextId = 0;

    public static synchronized HSMsg addAndGetLocalRscMsg(String issueId, String screenshotPath, boolean pending) {
        return new HSMsg("localRscMessage_" + issueId + "_" + (sNextId++), screenshotPath);
    }
}
