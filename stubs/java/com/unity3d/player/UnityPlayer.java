package com.unity3d.player;

/**
 * Stand-in for the Unity host engine (not this game's engine): the SDK's *Unity methods send their
 * results to a Unity object by name; here they are only kept as the last message sent.
 */
public class UnityPlayer {
    public static String lastMessage;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        lastMessage = gameObject + "." + method + ":" + message;
    }
}
