// Stand-in for the support-desk SDK (com.helpshift, internal): the app's delegate, none unless set.
package com.helpshift.support;

public class SupportInternal {
    private static Delegate sDelegate;

    public static Delegate getDelegate() {
        return sDelegate;
    }


    public interface Delegate {
        void newConversationStarted(String newConversationMessage);
    }
}
