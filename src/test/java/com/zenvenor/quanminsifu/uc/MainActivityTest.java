/*
 * Robolectric tests of MainActivity and the library classes. Each test launches the activity, then
 * plays the device (broadcasts, system-service state) or the game (static SupportClass A_ calls,
 * MainActivity methods). It then checks alarms, notifications, preferences, started activities,
 * toasts and the "Unity" log that the stub UnityPlayer writes. The DeviceDownloadRequest shadow
 * applies to every test through @Config. Before each test, newProcess clears the static
 * SupportClass.HasNotifyStarted, so no test sees that flag as another test left it.
 */
package com.zenvenor.quanminsifu.uc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ryantang.rtpollingdemo.PollingService;
import com.ryantang.rtpollingdemo.PollingUtils;
import com.zenvenor.library.BatteryReceiver;
import com.zenvenor.library.DownloadDoneReceiver;
import com.zenvenor.library.RendererLoader;
import com.zenvenor.library.SupportClass;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.DeviceDownloadRequest.class)
public class MainActivityTest {

	/** A device running this targetSdk-19 app accepts the update's "/game_install" folder: it lies under external storage. */
	@Implements(DownloadManager.Request.class)
	public static class DeviceDownloadRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * Robolectric injects the real Request here so the shadowed method can return it and keep
		 * the builder chain intact.
		 */
		@RealObject
		DownloadManager.Request request;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// The destination becomes external storage / dirType / subPath; the update test later
			// expects the install intent's data to equal this destination.
			setDestinationFromBase(new File(Environment.getExternalStorageDirectory(), dirType), subPath);
			return request;
		}
	}

	/**
	 * Must equal the action MainActivity uses for its polling alarm. Cancelling only matches an
	 * equal intent (here, same component and action), and the first test relies on launch
	 * cancelling the alarm set with this action.
	 */
	private static final String POLLING = "com.ryantang.service.PollingService";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(SupportClass.class, "HasNotifyStarted", false);
	}

	private MainActivity launch() {
		// setup() drives the activity through create, start and resume, so everything MainActivity
		// does on start-up has happened when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private void startPollingService() {
		Robolectric.buildService(PollingService.class, new Intent(POLLING)).create().startCommand(0, 1);
	}

	private boolean unityReceived(String message) {
		// Messages are matched whole, in the stub's "gameObject method message" form, e.g.
		// "AF_Recieve A_ShareCallback true".
		return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void startRegistersReceiversClearsNotificationsStopsPollingAndOpensRendererLoader() {
		// A notification and a polling alarm are put in place before launch so that clearing and
		// stopping them on start-up can be observed.
		notifications.notify(1, new Notification.Builder(app).setSmallIcon(R.drawable.app_icon).build());
		PollingUtils.startPollingService(app, 60, PollingService.class, POLLING);

		MainActivity main = launch();

		// Maps each registered receiver to its class; only receivers registered in code appear in
		// this list, not ones declared in the manifest.
		List<Class<?>> receivers = shadowOf(app).getRegisteredReceivers().stream()
				.map(wrapper -> wrapper.broadcastReceiver.getClass()).collect(Collectors.toList());
		assertTrue(receivers.contains(BatteryReceiver.class));
		assertTrue(receivers.contains(DownloadDoneReceiver.class));
		assertEquals(0, shadowOf(notifications).size());
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(RendererLoader.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rendererLoaderStoresGpuExtensionsForTheGame() {
		MainActivity main = launch();
		RendererLoader loader = Robolectric.buildActivity(RendererLoader.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// A GL10 proxy: glGetString(GL_EXTENSIONS) returns a fixed string and other calls return
		// null. args[0] is read as an int, so only methods whose first argument is an int may be
		// called on it.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> (int) args[0] == GL10.GL_EXTENSIONS ? "GL_OES_depth24 GL_OES_rgb8_rgba8" : null);

		loader.onSurfaceCreated(gl, null);

		assertTrue(loader.isFinishing());
		assertEquals("GL_OES_depth24 GL_OES_rgb8_rgba8", SupportClass.A_GetExtensions());
		// A fresh launch now starts no activity: with the extensions stored, RendererLoader is not
		// opened again.
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void batteryBroadcastUpdatesBattery() {
		launch();
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 40));
		// Sent broadcasts reach registered receivers only when the main looper runs, hence the
		// idle before reading the value.
		shadowOf(getMainLooper()).idle();
		// 30 / 40 = 0.75 is exact in float, so a zero tolerance is used.
		assertEquals(0.75f, SupportClass.A_GetBattery(), 0f);
	}

	@Test
	public void appInfoComesFromManifest() {
		launch();
		assertEquals("com.zenvenor.quanminsifu.uc", SupportClass.A_GetPackageName());
		assertEquals("1.0.0", SupportClass.A_GetVersion());
	}

	@Test
	public void deviceIdentifiersComeFromDevice() {
		launch();
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		// The device values are set after launch, so these assertions also show that the A_
		// getters read them when called rather than keeping what they saw at start-up.
		shadowOf(telephony).setDeviceId("356938035643809");
		shadowOf(telephony).setSubscriberId("460001234567890");
		shadowOf(app.getSystemService(WifiManager.class).getConnectionInfo()).setMacAddress("02:1a:11:f0:33:44");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Build.SERIAL is a static final field, which only reflection can change.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M12ABCDE");

		assertEquals("02:1a:11:f0:33:44", SupportClass.A_GetMac());
		assertEquals("356938035643809", SupportClass.A_GetDeviceId());
		assertEquals("R58M12ABCDE", SupportClass.A_GetSerialNumber());
		assertEquals("9774d56d682e549c", SupportClass.A_GetAndroidId());
		assertEquals("460001234567890", SupportClass.A_GetImsi());
	}

	@Test
	public void messageShowsToast() {
		launch();
		SupportClass.A_Message("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkUpdateAsksForNewerVersionOnlyThenDownloadsAndInstalls() {
		MainActivity main = launch();
		assertEquals("https://cdn.example/update/uc/uc.xml", SupportClass.A_GetUpdateUrl());
		String url = "http://cdn.example/update/uc/game.apk";
		SupportClass.A_CheckUpdate("1.0.0", url, "same");
		SupportClass.A_CheckUpdate("0.9.9", url, "older");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SupportClass.A_CheckUpdate("1.0.0.1", url, "patch");
		assertEquals("1.0.0.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		SupportClass.A_CheckUpdate("1.0.10", url, "new skills");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.0.10", shadowOf(dialog).getTitle().toString());
		assertEquals("new skills", shadowOf(dialog).getMessage().toString());

		// Accepting starts the download and opens the system's downloads view. That started
		// activity is then cleared so the later null check concerns only the receiver.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());
		shadowOf(app).clearNextStartedActivities();
		ShadowDownloadManager downloads = shadowOf(main.getSystemService(DownloadManager.class));
		// DownloadDoneReceiver.enqueue holds the id the app enqueued, and that id fetches the
		// request back from the shadow DownloadManager.
		DownloadManager.Request request = downloads.getRequest(DownloadDoneReceiver.enqueue);
		assertEquals(url, shadowOf(request).getUri().toString());
		// Marked successful so the receiver's status check passes when it queries this download.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

		// A broadcast for any other id must be ignored, so no installer may be started.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadDoneReceiver.enqueue + 1));
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadDoneReceiver.enqueue));
		shadowOf(getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install data is the destination DeviceDownloadRequest built, which the receiver
		// reads back as the download's local URI.
		assertEquals(shadowOf(request).getDestination(), install.getData());
	}

	@Test
	public void notificationsAreScheduledShownClearedAndListed() {
		launch();
		SupportClass.A_SetNotifyEnabled(true);
		// Enabling notifications schedules a 60-second repeating alarm whose PendingIntent starts
		// PollingService.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(60000L, alarm.getIntervalMs());
		assertEquals(PollingService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Key "25_0" can never match a clock, so the first notification shown is the after-entry
		// with delay 0, which falls on the current minute. Its text keeps its underscore because
		// PollingService splits the value into at most three parts.
		SupportClass.A_AddNotifyAt(25, 0, "Sifu", "at");
		SupportClass.A_AddNotifyAfter("Sifu", "Come back_now", 0);
		startPollingService();
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Sifu", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back_now", shown.extras.getString(Notification.EXTRA_TEXT));

		SupportClass.A_ShowAllNotify();
		assertTrue(unityReceived("key = 25_0, value = at_Sifu_at"));

		SupportClass.A_ClearAfterNotify();
		// Clearing the after-entries leaves just Enabled and the at-entry, hence a size of 2.
		assertEquals(2, prefs("NotifySharedPreferences").getAll().size());
		assertEquals("true", prefs("NotifySharedPreferences").getString("Enabled", null));
		assertEquals("at_Sifu_at", prefs("NotifySharedPreferences").getString("25_0", null));
	}

	@Test
	public void pollingShowsNothingWhenDisabledOrNothingDue() {
		launch();
		SupportClass.A_SetNotifyEnabled(true);
		// Due 30 minutes from now, so this poll finds nothing under the current minute.
		SupportClass.A_AddNotifyAfter("Sifu", "later", 30);
		startPollingService();

		// Now an entry is due, but notifications are switched off, so this poll must also show
		// nothing.
		SupportClass.A_AddNotifyAfter("Sifu", "now", 0);
		SupportClass.A_SetNotifyEnabled(false);
		startPollingService();

		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void exitFinishesAndDestroyTurnsNotificationsOnInPortrait() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();

		main.A_QuitDialog();
		shadowOf(getMainLooper()).idle();
		assertTrue(main.isFinishing());

		// Destroying the activity switches notifications on, schedules the polling alarm again and
		// requests portrait orientation.
		controller.destroy();
		assertEquals("true", prefs("NotifySharedPreferences").getString("Enabled", null));
		assertNotNull(alarms.peekNextScheduledAlarm());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
	}

	@Test
	public void weChatShareReportsToTheGame() {
		MainActivity main = launch();
		// An empty app id leaves the stub UMWXHandler unkeyed, so the stub share reports 40000 and
		// no success callback reaches Unity.
		main.A_Share("", "wx-secret");
		shadowOf(getMainLooper()).idle();
		assertFalse(unityReceived("AF_Recieve A_ShareCallback true"));

		// With both keys the stub reports 200, but only if the first platform left on the share
		// board is the WeChat one and its content has a bitmap image.
		main.A_Share("wx-id", "wx-secret");
		shadowOf(getMainLooper()).idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(unityReceived("AF_Recieve A_ShareCallback true"));
	}
}
