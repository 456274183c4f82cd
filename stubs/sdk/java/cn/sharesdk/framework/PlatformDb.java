// Stand-in for ShareSDK's PlatformDb: the authorised account data of one platform.
package cn.sharesdk.framework;

/**
 * 平台授权资料
 */
public class PlatformDb {

	private final String platformName;
	private String userId;
	private String userName;
	private String userIcon;
	private String userGender;
	private String token;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	void fill(String id, String name, String icon, String gender, String token) {
		userId = id;
		userName = name == null ? "" : name;
		userIcon = icon == null ? "" : icon;
		// In this stub the gender setting is kept as given, so getUserGender can return values
		// other than "m" or "f".
		userGender = gender == null ? "" : gender;
		this.token = token == null ? "" : token;
	}

	void clear() {
		userId = userName = userIcon = userGender = token = null;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	/** "m" 男，"f" 女 */
	public String getUserGender() {
		return userGender;
	}

	/** 平台名（SDK原拼写） */
	public String getPlatformNname() {
		return platformName;
	}

	public String getToken() {
		return token;
	}
}
