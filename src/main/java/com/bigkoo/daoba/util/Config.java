package com.bigkoo.daoba.util;

/**
 * 配置
 */
public class Config {

	/** 分享时使用的本地应用图标路径 */
	public static String LOCAL_APP_ICON = "/sdcard/daoba/ic_launcher.png";
}
