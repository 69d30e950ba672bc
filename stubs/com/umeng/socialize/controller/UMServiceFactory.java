// Stand-in for the Umeng share SDK (no registry serves it): one share service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

	private static final Map<String, UMSocialService> services = new HashMap<>();

	public static UMSocialService getUMSocialService(String descriptor) {
		return services.computeIfAbsent(descriptor, d -> new UMSocialService());
	}
}
