package com.bigkoo.daoba.util;

/**
 * 常量
 */
public class Constant {

	/** 通知筛选：全部 */
	public static final int ACTION_ALL = 0;
	/** 通知筛选：消息（除赞以外） */
	public static final int ACTION_MSG = 1;
	/** 通知筛选：赞 */
	public static final int ACTION_ADMIRE = 2;
}
