// Stand-in for Umeng analytics' MobclickAgent (legacy API): no network, so every call is a no-op.
package com.umeng.analytics;

import android.content.Context;

/**
 * 友盟统计（本地替身）
 */
public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	/** false：不自动统计Activity，页面由onPageStart/onPageEnd手动统计 */
	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
