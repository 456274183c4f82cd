/*
 * Wraps Universal Image Loader's process-wide ImageLoader behind a lazily created singleton. The
 * first getInstance call builds it with the application context and initializes the loader once
 * with memory and disk caching. After that, the display methods pass their own options on each
 * call, and loadImage delivers the bitmap to a listener.
 */
package com.bigkoo.daoba.util;

import android.content.Context;
import android.widget.ImageView;

import com.bigkoo.daoba.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载（Universal Image Loader 封装）<br>
 * 第一次getInstance时用Application Context初始化ImageLoader
 */
public class ImageLoaderUtil {

	private static ImageLoaderUtil instance;
	private ImageLoader imageLoader;

	private ImageLoaderUtil(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
		// Init is skipped when the loader has already been set up, so an existing configuration
		// stays in force.
		if (!imageLoader.isInited()) {
			imageLoader.init(new ImageLoaderConfiguration.Builder(context)
					.defaultDisplayImageOptions(options).build());
		}
	}

	public static synchronized ImageLoaderUtil getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so that the singleton does not hold on to whichever
			// Activity first asked for it.
			instance = new ImageLoaderUtil(context.getApplicationContext());
		}
		return instance;
	}

	/** 头像：空地址或加载失败时显示默认头像 */
	public void displayImage(String uri, ImageView view) {
		displayImage(uri, view, R.drawable.ic_avatar_default);
	}

	/** 先清掉View（列表复用）上的旧图，空地址或加载失败时显示placeholder */
	public void displayImage(String uri, ImageView view, int placeholder) {
		// A new options object is built per call so it can carry the caller's placeholder. It
		// replaces the defaults set at init rather than merging with them, which is why caching is
		// switched on again here.
		imageLoader.displayImage(uri, view, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).showImageForEmptyUri(placeholder).showImageOnFail(placeholder).build());
	}

	/** 只加载图片，结果在listener中返回 */
	public void loadImage(String uri, ImageLoadingListener listener) {
		imageLoader.loadImage(uri, listener);
	}
}
