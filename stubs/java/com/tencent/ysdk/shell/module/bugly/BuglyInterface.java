/* App-store SDK internal (missing): the crash-report module's calls, as BuglyModule implements them. */
package com.tencent.ysdk.shell.module.bugly;

import com.tencent.ysdk.module.bugly.BuglyListener;

public interface BuglyInterface {
    void setBuglyListener(BuglyListener listener);
}
