/*
 * Unity activity that, on create, registers battery and download-complete receivers, clears posted
 * notifications, stops the polling service and opens RendererLoader when no GPU extensions are
 * stored. Public A_ methods post messages to a handler, so the SDK exit and sharing run on the
 * thread that built the activity. Share results come back through the same handler and go to the
 * Unity object AF_Recieve. On destroy it asks for notifications to be enabled, which can start the
 * polling service, before unregistering both receivers.
 */
package com.zenvenor.quanminsifu.uc;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.uc.gamesdk.unity3d.UCGameSdk;

import com.zenvenor.library.BatteryReceiver;
import com.zenvenor.library.DownloadDoneReceiver;
import com.zenvenor.library.RendererLoader;
import com.zenvenor.library.SupportClass;
import com.ryantang.rtpollingdemo.PollingService;
import com.ryantang.rtpollingdemo.PollingUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends UnityPlayerActivity {

	public static final String TAG = "Unity";
	
	/**
	 * Both receivers are created in initLibrary and unregistered in onDestroy, which relies on
	 * onCreate having run.
	 */
	private BatteryReceiver batteryReceiver;
	private DownloadDoneReceiver doneReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLibrary();
		
	}
	
	// 额外初始化
	private void initLibrary()
	{
		// 电池信息获取
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as
		// soon as it is registered.
		registerReceiver(batteryReceiver, intentFilter);
				
		// 下载状态获取
		doneReceiver = new DownloadDoneReceiver();
		IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);	
		// Listens for the end of downloads such as the update started by SupportClass.download,
		// which stores its request id on this receiver class.
		registerReceiver(doneReceiver, downloadFilter);	
				
		// 清理通知
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted; the polling service below then stays
		// stopped while the activity lives, and destroyStuff asks for it to be enabled again.
		manager.cancelAll();	

		// 通知服务清理
		PollingUtils.stopPollingService(this, PollingService.class, "com.ryantang.service.PollingService");
		
		// 显卡扩展属性获取
		SharedPreferences shared = getSharedPreferences("GPUinfo", Context.MODE_PRIVATE);
        String strEXTENSIONS = shared.getString("EXTENSIONS", null);
        // A missing or empty entry sends the user to RendererLoader first;
        // SupportClass.A_GetExtensions reads the same key.
        if(TextUtils.isEmpty(strEXTENSIONS))
        {
        	Intent intent = new Intent();
            intent.setClass(this, RendererLoader.class);
            startActivity(intent);
        }
	}
	
	/**
	 * Handler message code; it must stay distinct from SHARE and its two result codes.
	 */
	private static final int EXIT_SDK = 1001;

	public void A_ExitSDK() {
		// Only posts a message; exitSDK runs later on the handler's thread.
		handler.sendEmptyMessage(EXIT_SDK);
	}

	public void A_QuitDialog() {
		A_ExitSDK();
	}

	private void sendToU3D (String methodName,String message)
	{
		// Results go to the Unity object AF_Recieve, and the name must match that object exactly.
		UnityPlayer.UnitySendMessage("AF_Recieve", methodName, message);
	}

	private void log(String str)
	{
		Log.d(TAG, str);
	}

	private void destroyStuff()
	{
		// 更改方向
		SupportClass.A_SetNotifyEnabled(true);
		// Runs before the receivers are unregistered: it turns notifications on so the polling
		// service is requested as the activity goes away, then forces portrait orientation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	
	@Override
	protected void onDestroy() {
		destroyStuff();
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(doneReceiver);
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case EXIT_SDK:
				UCGameSdk.exitSDK();
				break;
			case SHARE:
				// The keys appid and appkey are the ones A_Share puts in the bundle.
				String appId = bundle.getString("appid");
				String appKey = bundle.getString("appkey");
				doShare(appId, appKey);
				break;
			case SHARE_SUCCESS:
				// Sends the string true or false to A_ShareCallback; both messages come from the
				// listener set up in doShare.
				sendToU3D ("A_ShareCallback", "true");
				break;
			case SHARE_FAILED:
				sendToU3D ("A_ShareCallback", "false");
				break;
				
			default:
				break;
			}
		}
	};


	public static final int SHARE = 1002;
	public static final int SHARE_SUCCESS = 1003;
	public static final int SHARE_FAILED = 1004;

	public void A_Share(String appId, String appKey) {
		// Nothing is posted when either value is null or empty, so Unity then gets no callback.
		if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("appid", appId);
			bundle.putString("appkey", appKey);
			msg.what = SHARE;
			msg.setData(bundle);
			handler.sendMessage(msg);

		}
	}

	// 核心是mController.registerListener(mSnsPostListener);

	private void doShare(String mAPPID_WX, String mAppSecret_WX)
	{		
		// The Weixin handlers, both share contents and the listener are all set on this one
		// service before the share panel opens.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	    // 设置分享内容
		
		// 参数1为当前Activity， 参数2为开发者在微信开放平台注册的应用id， 参数3为应用对应的app key
		UMWXHandler wxHandler = new UMWXHandler(MainActivity.this,mAPPID_WX,mAppSecret_WX);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(MainActivity.this,mAPPID_WX,mAppSecret_WX);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		// 设置微信的分享图片
		InputStream stream = getClass().getResourceAsStream("/res/raw/share.jpg");
		Bitmap bm = BitmapFactory.decodeStream(stream); 
		try { stream.close(); } catch (IOException e) { }
		
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareImage(new UMImage(MainActivity.this, bm));
		mController.setShareMedia(weixinContent);
		
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareImage(new UMImage(MainActivity.this, bm));
		mController.setShareMedia(circleMedia);
		
		
		// 监听分享结果
		SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() { 
			
			@Override 
			public void onStart() { 
				
			}
			
			@Override 
			public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) { 
				Log.d(TAG, "!!! onComplete stCode = " + stCode + ", platform = " + platform);
				// Only status 200 counts as success; any other code reports failure to Unity.
				if (stCode == 200) {
					A_Message("分享成功");
					handler.sendEmptyMessage(SHARE_SUCCESS);
				}
				else {
					A_Message("分享失败");
					handler.sendEmptyMessage(SHARE_FAILED);
				}
			} 
			
		}; 
		
		// Registered before openShare so the result of this share reaches the listener.
		mController.registerListener(mSnsPostListener);
		// Only the platforms not removed here stay in the panel, among them the two Weixin
		// handlers added above.
		mController.getConfig().removePlatform(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA); 
		mController.openShare(MainActivity.this, false);		
		
	}
	
	/**
	 * 显示一个消息弹框
	 */
	private void A_Message(final String message) {
		// Posted through UnityPlayer.currentActivity, but the toast uses this activity as its
		// context.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this, message,
                        Toast.LENGTH_LONG).show();
			}
		});
	}	
	
}
