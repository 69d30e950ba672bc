/*
 * Static bridge methods that Unity-side code calls, all going through UnityPlayer.currentActivity,
 * to read device and package details, show toasts, queue notifications and offer an in-app update.
 * Notifications are stored as string pairs in the NotifySharedPreferences file: addNotify writes
 * them, A_ClearAfterNotify drops the after_ entries and A_ShowAllNotify logs them, while
 * A_SetNotifyEnabled starts the polling service at most once per process. The update path runs
 * A_CheckUpdate on the UI thread, compares versions through shouldUpdate and isServerVerOlder,
 * then hands the file to the system DownloadManager and keeps the request id in
 * DownloadDoneReceiver's static fields. Every method needs a live current activity.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.ryantang.rtpollingdemo.PollingService;
import com.ryantang.rtpollingdemo.PollingUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SupportClass {

	public static final String TAG = "Unity";
	/**
	 * Value handed back by A_GetBattery; nothing in this class writes it, so it stays 0 until
	 * other code assigns it.
	 */
	public static float TheBattery = 0f;
	
	/**
	 * Stops the polling service from being started twice in one process; it is never reset, so
	 * after the first start a later enable only rewrites the stored flag.
	 */
	private static boolean HasNotifyStarted = false;
	
	public static float A_GetBattery()
	{
		return TheBattery;
	}
	
	/**
	 * Returns an empty string if getPackageName throws.
	 */
	public static String A_GetPackageName() {
		Context mainContext = UnityPlayer.currentActivity.getApplicationContext();
		String packageName = "";
		try {
			packageName = mainContext.getPackageName();
		} catch (Exception e) {
		}
		return packageName;
	}

	/**
	 * Falls back to 1.0.0 when the package lookup throws, so shouldUpdate then compares the server
	 * version against 1.0.0.
	 */
	public static String A_GetVersion() {
		String versionName = "1.0.0";
		try {
			Context mainContext = UnityPlayer.currentActivity.getApplicationContext();
			PackageManager packageManager = mainContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mainContext.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Returns null until something has stored EXTENSIONS in the GPUinfo file, which is the same
	 * empty case that makes MainActivity launch RendererLoader.
	 */
	public static String A_GetExtensions() {
		Context mainContext = UnityPlayer.currentActivity.getApplicationContext();
		SharedPreferences sharedPref = mainContext.getSharedPreferences(
                "GPUinfo",
                Context.MODE_PRIVATE);
		return sharedPref.getString("EXTENSIONS", null);
	}
	
	/**
	 * 设置通知是否启用，启用时启动轮询服务
	 */
	public static void A_SetNotifyEnabled(boolean enable)
	{
		Context mainContext = UnityPlayer.currentActivity.getApplicationContext();
		
		// The flag is stored under the key Enabled, in the same file as the timed entries, whether
		// it is true or false; its value never starts with after_, so A_ClearAfterNotify keeps it.
		addNotify("Enabled", String.valueOf(enable));
		
		// Passing false only stores the flag and never stops a running service;
		// MainActivity.initLibrary stops it and destroyStuff enables it again.
		if(enable == true && HasNotifyStarted == false)
		{
	        // MainActivity stops the service with the same service class and action string, so the
	        // two must stay in step.
	        PollingUtils.startPollingService(mainContext, 60, PollingService.class, "com.ryantang.service.PollingService");
	        HasNotifyStarted = true;
		}
		
	}
	
	/**
	 * 给一个直接的通知添加方法，但是需要设置小时和分钟
	 */
	public static void A_AddNotifyAt(int hour, int minute, String title, String content)
	{
		// The key holds only hour and minute, with no zero padding, e.g. 9 and 5 give 9_5, so a
		// second notification for the same time replaces the first.
		String aKey = String.valueOf(hour) + "_" + String.valueOf(minute);
		// The at_ prefix marks fixed-time entries, which A_ClearAfterNotify leaves in place.
		String aValue = "at_" + title + "_" + content;
		addNotify(aKey, aValue);
	}
	
	/**
	 * 添加一个通知，在现在时间之后多少分钟之后显示
	 */
	public static void A_AddNotifyAfter(String title, String content, int afterminutes)
	{
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// 增加分钟数，其他年月日等同时变化
		cal.add(Calendar.MINUTE, afterminutes);
		// Calendar rolls over day boundaries, e.g. 23:50 plus 20 minutes gives 00:10 the next day,
		// but only hour and minute are kept, so the key is 0_10 and carries no date.
		Date mTime = cal.getTime();
		
		int hour = mTime.getHours();
		int minute = mTime.getMinutes();
		
		String aKey = String.valueOf(hour) + "_" + String.valueOf(minute);
		// The after_ prefix is what A_ClearAfterNotify matches to remove these entries.
		String aValue = "after_" + title + "_" + content;
		addNotify(aKey, aValue);
	}

	/**
	 * 清除所有的after通知
	 */
	public static void A_ClearAfterNotify()
	{
		Context mainContext = UnityPlayer.currentActivity.getApplicationContext();
		
		SharedPreferences sharedPref = mainContext.getSharedPreferences(
				"NotifySharedPreferences",
                Context.MODE_PRIVATE);
		
		// Removals go through the editor, not the map, so the loop never alters the collection it
		// walks; the cast and the String values fit the entries this class writes.
		HashMap<String, String> mAllNotify = (HashMap<String, String>) sharedPref.getAll();  
            
		SharedPreferences.Editor mEditor = sharedPref.edit();
		boolean doCommit = false;
		
		for (Map.Entry<String, String> entry : mAllNotify.entrySet()) 
		{
			String mValue = entry.getValue(); 
			if(mValue.startsWith("after_"))
			{
				mEditor.remove(entry.getKey());
				doCommit = true;
			}
		}
		
		// 只有真的删除了才提交
		if(doCommit == true)
			mEditor.commit();
		
	}
	
	/**
	 * 打印所有的通知
	 */
	public static void A_ShowAllNotify()
	{		
		Context mainContext = UnityPlayer.currentActivity.getApplicationContext();
		
		SharedPreferences sharedPref = mainContext.getSharedPreferences(
				"NotifySharedPreferences",
                Context.MODE_PRIVATE);
		
		// Logs every entry, the Enabled flag included, under the Unity tag; nothing is returned to
		// the caller.
		HashMap<String, String> mAllNotify = (HashMap<String, String>) sharedPref.getAll();  
            
		for (Map.Entry<String, String> entry : mAllNotify.entrySet()) 
		{ 
			Log.d(TAG, "key = " + entry.getKey() + ", value = " + entry.getValue());
		}
		
	}

	private static void addNotify(String mKey, String mValue)
	{
		// All the notify methods write through here; commit writes synchronously on the calling
		// thread, so the entry is saved before the method returns, and an existing key is
		// overwritten.
		Context mainContext = UnityPlayer.currentActivity.getApplicationContext();
		SharedPreferences sharedPref = mainContext.getSharedPreferences(
				"NotifySharedPreferences",
                Context.MODE_PRIVATE);
		
        SharedPreferences.Editor mEditor = sharedPref.edit();
        mEditor.putString(mKey, mValue);
        mEditor.commit();
	}
	
	/**
	 * 显示一个消息弹框
	 */
	public static void A_Message(final String message) {
		// A toast must be shown on the UI thread, so it is posted there; the call returns before
		// the toast appears.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, message,
                        Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 添加获取Mac地址方法
	 */
	public static String A_GetMac() {
		Context mainContext = UnityPlayer.currentActivity.getApplicationContext();
		WifiManager wifiManager = (WifiManager)mainContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Nothing is caught here, so exceptions from the system service reach the caller.
		return wifiInfo.getMacAddress();
	}
	
	/**
	 * 添加IMEI获取方法
	 */
	public static String A_GetDeviceId() {
		Context mainContext = UnityPlayer.currentActivity.getApplicationContext();
	    TelephonyManager tManager = (TelephonyManager) mainContext.getSystemService(Context.TELEPHONY_SERVICE);
	    // As with A_GetMac, no exception from the telephony service is caught.
	    return tManager.getDeviceId();
	}
	
	/**
	 * 添加手机序列号获取方法
	 */
	public static String A_GetSerialNumber() {
	    return Build.SERIAL;
	}
	
	/**
	 * 添加获取android ID方法
	 */
	public static String A_GetAndroidId() {
		Context mainContext = UnityPlayer.currentActivity.getApplicationContext();
		return Settings.Secure.getString(mainContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * 添加获取IMSI方法(需要SIM卡)
	 */
	public static String A_GetImsi() {
		Context mainContext = UnityPlayer.currentActivity.getApplicationContext();
		TelephonyManager tManager = (TelephonyManager) mainContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getSubscriberId();
	}
	
	/**
	 * 返回自动升级URL
	 */
	public static String A_GetUpdateUrl() {
		// Returns the same literal as GlobalConfig.UPDATE_URL, but the two are written out
		// separately.
		return "https://cdn.example/update/uc/uc.xml";
	}
	
	/**
	 * 检查更新到最新版
	 * versionUpdateName : 最新的版本号名称，例如“2.0.0”
	 * apkUpdateUrl : apk下载地址
	 * apkUpdateDescription : apk更新日志，表明APK更新了什么
	 */
	public static void A_CheckUpdate(final String versionUpdateName, final String apkUpdateUrl, final String apkUpdateDescription) {
		
		// The version check and the dialog both run on the UI thread; when shouldUpdate is false
		// no dialog appears and nothing is reported back.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (!shouldUpdate(versionUpdateName)) {
					return;
				}
				// 询问用户是否下载新版本
				new AlertDialog.Builder(UnityPlayer.currentActivity)
				.setTitle(versionUpdateName)
				.setMessage(apkUpdateDescription)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The download starts only when the user taps OK; cancel just closes the
						// dialog.
						download(apkUpdateUrl);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
			}
		});
		
	}
	
	/**
	 * 用系统的下载服务
	 */
	static void download(String apkUpdateUrl) {
		
		Activity mActivity = UnityPlayer.currentActivity;
		
		// The manager, and below it the enqueue id, are stored in static fields of
		// DownloadDoneReceiver, the receiver MainActivity registers for ACTION_DOWNLOAD_COMPLETE.
		DownloadDoneReceiver.dm = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUpdateUrl));
		//设置可用的网络类型
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
		.setAllowedOverRoaming(false)
		.setTitle("game_installer")
		.setDescription("game_installer")
		.setDestinationInExternalPublicDir("/game_install", "game_installer" + System.currentTimeMillis() + ".apk");
		// The file name set just above includes currentTimeMillis, so repeated downloads land in
		// separate files; enqueue returns the id stored on the receiver class.
		DownloadDoneReceiver.enqueue = DownloadDoneReceiver.dm.enqueue(request);
		
		Intent i = new Intent();
		i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
		// Opens the system downloads list at once so the user can follow progress; it does not
		// wait for the download to finish.
		mActivity.startActivity(i);
		
	}
	
	/**
	 * True only when the server version is strictly newer than the installed one; equal versions
	 * give false.
	 */
	static boolean shouldUpdate(String serverVersion) {
		
		String gameVersion = A_GetVersion();
		
		return !isServerVerOlder(serverVersion, gameVersion);
	}
	
	/**
	 * Splits both versions on dots, pads the shorter one with zeros and compares segment by
	 * segment from the left, e.g. server 2.0 against game 1.9.3 becomes 2,0,0 against 1,9,3, and 2
	 * greater than 1 gives false, meaning update. Equal versions, or an empty string on either
	 * side, keep the default true.
	 */
	private static boolean isServerVerOlder(String serverVersion, String gameVersion) {
		
		boolean ret = true;
		
		if ((!serverVersion.equals("")) && (!gameVersion.equals("")))
		{
			String[] sServerVer = serverVersion.split("\\.");
			String[] sGameVer   = gameVersion.split("\\.");
			
			int i;
			int n = Math.max(sServerVer.length, sGameVer.length);
			int[] iServerVer = new int[n];
			int[] iGameVer   = new int[n];
			
			// 段数不同时缺少的段按0算
			for (i = 0; i < n; i++)
			{
				// A segment that is not a plain integer, such as 1.0b, makes parseInt throw
				// NumberFormatException out of the method.
				if (i < sServerVer.length) iServerVer[i] = Integer.parseInt(sServerVer[i]);
				if (i < sGameVer.length) iGameVer[i]   = Integer.parseInt(sGameVer[i]);
			}
			
			for (i = 0; i < n; i++)
			{
				if (iServerVer[i] > iGameVer[i])
				{
					ret = false;
					break;
				}
				else if (iServerVer[i] < iGameVer[i])
				{
					// The first lower server segment settles it: the server is older and ret stays
					// true.
					break;
				}
			}
		}
		
		return ret;
		
	}
		
}
