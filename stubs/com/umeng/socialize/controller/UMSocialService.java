// Stand-in for the Umeng share SDK (no registry serves it): openShare stands for the share board with the user
// picking the first platform left on it; the share succeeds (200) when that platform's handler has
// an app id and secret and its content holds an image with a bitmap.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

	private final List<SnsPostListener> listeners = new ArrayList<>();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new HashMap<>();

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.platform, content);
	}

	public void registerListener(SnsPostListener listener) {
		listeners.add(listener);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.CONFIG;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		SHARE_MEDIA platform = getConfig().platforms.stream().findFirst().orElse(null);
		BaseShareContent content = contents.get(platform);
		boolean shared = Boolean.TRUE.equals(getConfig().keyed.get(platform))
				&& content != null && content.image != null && content.image.bitmap != null;
		for (SnsPostListener listener : listeners) {
			listener.onStart();
			listener.onComplete(platform, shared ? 200 : 40000, new SocializeEntity());
		}
	}
}
