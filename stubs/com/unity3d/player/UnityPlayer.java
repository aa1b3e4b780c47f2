/*
 * Stand-in for the Unity engine's UnityPlayer. The engine is not rebuilt: this holds the activity
 * that the engine publishes and prints every message sent to a game object, keeping the JSON of
 * each so that a run can read back what Unity would have received.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    public static volatile Activity currentActivity;

    public static final List<String> receivedMessages = new CopyOnWriteArrayList<>();

    /**
     * Unlike Unity, this reaches no game object; it only records and prints the message.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        receivedMessages.add(message);
        System.out.println("Unity <- " + gameObject + "." + methodName + " " + message);
    }
}
