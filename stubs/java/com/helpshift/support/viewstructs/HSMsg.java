// Stand-in for the support-desk SDK (com.helpshift, internal): a message shown in a conversation.
package com.helpshift.support.viewstructs;

public class HSMsg {
    public final String id;
    public final String screenshot;

    public HSMsg(String id, String screenshot) {
        this.id = id;
        this.screenshot = screenshot;
    }
}
