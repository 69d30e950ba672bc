// Stand-in for Unity's player (no registry serves it): it holds the running activity and,
// in place of delivering a message to the game's script, logs it under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.d("Unity", gameObject + " " + method + " " + message);
	}
}
