// Stand-in for the Umeng share SDK (no registry serves it): addToSocialSDK puts WeChat, or WeChat Moments
// when set to circle, on the share board, noting whether an app id and secret were given.
package com.umeng.socialize.weixin.controller;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public class UMWXHandler {

	private final boolean keyed;
	private boolean circle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		keyed = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret);
	}

	public void setToCircle(boolean circle) {
		this.circle = circle;
	}

	public void addToSocialSDK() {
		SHARE_MEDIA platform = circle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
		SocializeConfig.CONFIG.platforms.add(platform);
		SocializeConfig.CONFIG.keyed.put(platform, keyed);
	}
}
