// Stand-in for JPush's JPushInterface: no push service; logs, and keeps one registration id per install.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * 极光推送接口（本地替身，只记日志）
 */
public class JPushInterface {

	private static final String TAG = "JPush";
	private static boolean sDebug;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void init(Context context) {
		log("init, registration id " + getRegistrationID(context));
	}

	/** 每次安装一个固定的id：首次生成UUID并保存 */
	public static synchronized String getRegistrationID(Context context) {
		// JPush's id comes from its server; this stub makes a random UUID once and stores it.
		SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("registration_id", id).commit();
		}
		return id;
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	private static void log(String msg) {
		if (sDebug) Log.d(TAG, msg);
	}
}
