/*
 * Holds the update-check address as a constant; SupportClass.A_GetUpdateUrl returns its own copy
 * of the same literal.
 */
package com.zenvenor.quanminsifu.uc;

public class GlobalConfig {
	/**
	 * 更新检查url
	 */
	public static final String UPDATE_URL = "https://cdn.example/update/uc/uc.xml";
}
