// Stand-in for Umeng analytics' AnalyticsConfig (legacy API): nothing is uploaded, so the setting has no effect.
package com.umeng.analytics;

/**
 * 统计配置
 */
public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
