/*
 * Plays the host's part: launches MainActivity, gives RendererLoader a fake GL10 and the app an
 * 80% battery broadcast, then prints what the game's A_ getters return and what a share shows and
 * logs. It asserts nothing, so it passes whatever is printed. The setup must come first because
 * the getters read what the receivers and RendererLoader stored.
 */
package com.zenvenor.quanminsifu.uc;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;

import com.zenvenor.library.RendererLoader;
import com.zenvenor.library.SupportClass;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the part of Unity's player: launches the game as Android does and calls its A_ methods as the
 * game's scripts do, printing the answers. Run it with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void playTheGame() {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The device's GPU, which Robolectric lacks: RendererLoader's surface is created with a GL10 naming its extensions
		RendererLoader loader = Robolectric.buildActivity(RendererLoader.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// Unlike the proxy in MainActivityTest, this one answers every call with the string,
		// whatever the method or argument.
		loader.onSurfaceCreated((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> "GL_OES_depth24 GL_OES_rgb8_rgba8"), null);
		// The device's battery, at 80%
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// Idling the main looper delivers the broadcast to BatteryReceiver, so A_GetBattery then
		// prints 0.8 (80 of 100).
		shadowOf(getMainLooper()).idle();

		System.out.println("A_GetPackageName: " + SupportClass.A_GetPackageName());
		System.out.println("A_GetVersion: " + SupportClass.A_GetVersion());
		System.out.println("A_GetBattery: " + SupportClass.A_GetBattery());
		System.out.println("A_GetExtensions: " + SupportClass.A_GetExtensions());

		game.A_Share("wx-app-id", "wx-app-secret");
		shadowOf(getMainLooper()).idle();
		System.out.println("A_Share toast: " + ShadowToast.getTextOfLatestToast());
		// Each line reads "gameObject method message", as the stub UnityPlayer logs it.
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("Unity log: " + log.msg);
		}
	}
}
