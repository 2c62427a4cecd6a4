/*
 * Stand-in for the Unity host engine (not this game's engine): the SDK's *Unity methods send their
 * results to a Unity object by name; here they are kept in the order sent.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String> messages = new ArrayList<String>();

    /**
     * Unity's own UnitySendMessage is a native call that passes the message to the named scene
     * object; nothing is delivered here.
     */
    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(gameObject + "." + method + ":" + message);
    }
}
