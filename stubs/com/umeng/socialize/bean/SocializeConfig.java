// Stand-in for the Umeng share SDK (no registry serves it): the share board, its platforms in order
// and, for each platform added by a handler, whether that handler has an app id and secret.
package com.umeng.socialize.bean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SocializeConfig {

	public static final SocializeConfig CONFIG = new SocializeConfig();

	public final Set<SHARE_MEDIA> platforms = new LinkedHashSet<>(Arrays.asList(
			SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT));
	public final Map<SHARE_MEDIA, Boolean> keyed = new HashMap<>();

	public void removePlatform(SHARE_MEDIA... media) {
		platforms.removeAll(Arrays.asList(media));
	}
}
