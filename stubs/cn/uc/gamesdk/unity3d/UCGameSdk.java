// Stand-in for the UC game SDK (no registry serves it): exitSDK stands for its exit dialog
// with the player confirming it, and finishes the game's activity.
package cn.uc.gamesdk.unity3d;

import com.unity3d.player.UnityPlayer;

public class UCGameSdk {

	public static void exitSDK() {
		UnityPlayer.currentActivity.finish();
	}
}
