/*
 * Returns one random character: a digit, an uppercase letter or a lowercase letter.
 */
package com.lordebex.utils;

/**
 * 字符串处理
 * 
 *
 */
public class StringUtil {

	/**
	 * 获得随机字符
	 * 
	 * @return 字符
	 */
	public static String getRandomChar() {
		// Math.round over [0,2) gives 0 with probability 1/4, 1 with 1/2 and 2 with 1/4, so
		// uppercase letters come up half the time.
		double r = Math.round(Math.random() * 2);
		String randomChar;
		switch ((int) r) {
		case 1:
			randomChar = String.valueOf((char) (Math.round(Math.random() * 25) + 65));
			break;
		case 2:
			randomChar = String.valueOf((char) (Math.round(Math.random() * 25) + 97));
			break;
		default:
			randomChar = String.valueOf(Math.round(Math.random() * 9));
			break;
		}
		return randomChar;
	}
}
