// Stand-in for Umeng analytics' MobclickAgent (legacy API): times pages and sessions locally and logs them; no network.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计（本地替身）
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static boolean sDebug;
	private static boolean sActivityDurationTrack = true;
	private static final Map<String, Long> sPageStarts = new HashMap<String, Long>();
	private static long sResumedAt;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	/** false：不自动统计Activity，页面由onPageStart/onPageEnd手动统计 */
	public static void openActivityDurationTrack(boolean track) {
		sActivityDurationTrack = track;
	}

	/** 没有在线参数服务器：沿用本地默认值 */
	public static void updateOnlineConfig(Context context) {
		log("online config: offline, defaults kept (encrypt=" + AnalyticsConfig.sEncrypt + ")");
	}

	public static synchronized void onPageStart(String page) {
		sPageStarts.put(page, SystemClock.elapsedRealtime());
	}

	public static synchronized void onPageEnd(String page) {
		Long start = sPageStarts.remove(page);
		if (start != null) log("page " + page + " " + (SystemClock.elapsedRealtime() - start) + "ms");
	}

	public static synchronized void onResume(Context context) {
		sResumedAt = SystemClock.elapsedRealtime();
		if (sActivityDurationTrack) log("activity start " + context.getClass().getSimpleName());
	}

	public static synchronized void onPause(Context context) {
		log("session " + context.getClass().getSimpleName() + " " + (SystemClock.elapsedRealtime() - sResumedAt) + "ms");
	}

	private static void log(String msg) {
		if (sDebug) Log.d(TAG, msg);
	}
}
