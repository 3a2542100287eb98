/*
 * Plain stand-in for Unity's player, which can't be had here: it holds only what the Unity bridge
 * calls, and logs (tag "UnityPlayer") each message that Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs; real Unity calls that object's method.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + ": " + message);
    }
}
