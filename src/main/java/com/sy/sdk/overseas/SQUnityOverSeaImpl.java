/*
 * Connects the overseas SDK to Unity by giving it a handler that sends each method name and JSON
 * text to the SQGameSDK GameObject through UnitySendMessage.
 */
package com.sy.sdk.overseas;

import android.app.Activity;

import com.sy.oversea.SQOverseasSDKImpl;
import com.unity3d.player.UnityPlayer;

/**
 * The overseas SDK answering Unity: each result is sent to the SDK's GameObject with
 * UnityPlayer.UnitySendMessage.
 */
public class SQUnityOverSeaImpl extends SQOverseasSDKImpl {

    public static final String GAME_OBJECT = "SQGameSDK";

    public SQUnityOverSeaImpl(Activity activity) {
        super(activity, (methodName, json) -> UnityPlayer.UnitySendMessage(GAME_OBJECT, methodName, json));
    }
}
