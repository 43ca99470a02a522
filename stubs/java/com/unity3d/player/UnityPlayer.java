/*
 * Stand-in for Unity's player (the engine is not rebuilt): only the message call that answers the
 * game. Each message is printed on standard output and logged under the tag "Unity".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    private UnityPlayer() {
    }

    /**
     * Prints "UnitySendMessage obj method msg" and logs "obj method msg" (tag "Unity").
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        // Unity delivers this to a GameObject method; here it is only printed.
        String line = obj + " " + method + " " + msg;
        System.out.println("UnitySendMessage " + line);
        Log.i("Unity", line);
    }
}
