/*
 * Empties the app's internal and external cache directories and reports how much was freed in
 * megabytes. cleanApplicationData adds up the byte counts from two recursive deleteContents passes
 * and converts the total.
 */
package com.bigkoo.daoba.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存清理
 */
public class DataCleanManager {

	/**
	 * 清除应用缓存：内部缓存 /data/data/包名/cache 与外部缓存 /sdcard/Android/data/包名/cache
	 * 
	 * @param what 调用方传 3（两者都清）
	 * @return 清除的大小（MB）
	 */
	public static double cleanApplicationData(Context context, int what) {
		// Bytes become megabytes by dividing twice by 1024, so 3,145,728 freed bytes gives 3.0.
		return (deleteContents(context.getCacheDir()) + deleteContents(context.getExternalCacheDir())) / 1024.0 / 1024.0;
	}

	/** 删除目录下的所有内容（保留目录本身），返回删除的字节数 */
	private static long deleteContents(File dir) {
		long bytes = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return 0;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				bytes += deleteContents(file);
				file.delete();
			} else {
				// The length is read before deleting because a removed file no longer reports its
				// size. Only files that are actually deleted are counted, and a directory adds
				// only the sizes of its contents.
				long len = file.length();
				if (file.delete()) {
					bytes += len;
				}
			}
		}
		return bytes;
	}
}
