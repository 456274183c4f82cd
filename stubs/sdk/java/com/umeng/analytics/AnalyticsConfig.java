// Stand-in for Umeng analytics' AnalyticsConfig (legacy API): holds the settings; nothing is uploaded.
package com.umeng.analytics;

/**
 * 统计配置
 */
public class AnalyticsConfig {

	static boolean sEncrypt;

	public static void enableEncrypt(boolean enable) {
		sEncrypt = enable;
	}
}
