/*
 * Gives access to the shared Universal Image Loader and to one DisplayImageOptions object. The
 * loader is initialised on first use with the default configuration built on the application
 * context.
 */
package com.quanotix.manager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quanotix.BaseApplication;

/**
 * 网络图片加载
 */
public class ImageManager {
	private static DisplayImageOptions viewsHeadOptions;

	/** 首次使用时初始化 */
	public static ImageLoader getInstance() {
		ImageLoader loader = ImageLoader.getInstance();
		// Initialisation happens once per process, since isInited turns true afterwards.
		// BaseApplication.onCreate must have run first, or the context passed here is null.
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(BaseApplication.getInstance()));
		return loader;
	}

	public static DisplayImageOptions getViewsHeadOptions() {
		// Built on the first call and then reused, with both the memory and the disk cache on.
		if (viewsHeadOptions == null)
			viewsHeadOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).build();
		return viewsHeadOptions;
	}
}
