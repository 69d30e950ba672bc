// Stand-in for the Umeng share SDK (no registry serves it): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, QZONE, QQ, TENCENT, WEIXIN, WEIXIN_CIRCLE
}
