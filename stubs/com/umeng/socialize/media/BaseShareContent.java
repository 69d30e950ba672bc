// Stand-in for the Umeng share SDK (no registry serves it): the content shared on one platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class BaseShareContent {

	public final SHARE_MEDIA platform;
	public UMImage image;

	protected BaseShareContent(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}
}
