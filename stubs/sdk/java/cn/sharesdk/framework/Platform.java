// Stand-in for ShareSDK's Platform: showUser reads the account a setting names for this platform
// (System properties sharesdk.<NAME>.id/.name/.icon/.gender/.token, else the same keys in the
// properties file named by System property sharesdk.accounts) and reports to the listener synchronously.
package cn.sharesdk.framework;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

/**
 * 第三方平台
 */
public class Platform {

	/** 获取用户资料 */
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** true 表示不使用SSO授权（本替身没有客户端可用，两种方式相同） */
	public void SSOSetting(boolean disable) {
	}

	/** 授权并读取用户资料（account 为 null 时为本人） */
	public void showUser(String account) {
		Properties file = accountsFile();
		String id = setting(file, "id");
		if (id == null || id.isEmpty()) {
			db.clear();
			if (listener != null) listener.onError(this, ACTION_USER_INFOR, new Throwable("no account"));
			return;
		}
		db.fill(id, setting(file, "name"), setting(file, "icon"), setting(file, "gender"), setting(file, "token"));
		Log.d("ShareSDK", name + " user " + id);
		if (listener != null) listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
	}

	public PlatformDb getDb() {
		return db;
	}

	/** 注销：清除授权资料 */
	public void removeAccount(boolean removeCookie) {
		db.clear();
	}

	private String setting(Properties file, String key) {
		String k = "sharesdk." + name + "." + key;
		String v = System.getProperty(k);
		return v != null ? v : file.getProperty(k);
	}

	private static Properties accountsFile() {
		Properties p = new Properties();
		String path = System.getProperty("sharesdk.accounts");
		if (path != null) {
			try (Reader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
				p.load(r);
			} catch (IOException e) {
				Log.w("ShareSDK", "cannot read " + path + ": " + e);
			}
		}
		return p;
	}
}
