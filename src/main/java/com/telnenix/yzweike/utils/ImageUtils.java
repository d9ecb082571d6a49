/*
 * Holds the two display option sets for Universal Image Loader, each built on first use and then
 * reused. options() is used for video and channel pictures in the adapters; options2() copies it
 * and decodes to RGB_565, and HomeAdvAdapter uses it for ad pictures.
 */
package com.telnenix.yzweike.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.telnenix.yzweike.R;

/**
 * Universal Image Loader 的图片显示选项
 */
public class ImageUtils {

	private static DisplayImageOptions options;
	private static DisplayImageOptions options2;

	/**
	 * 加载中、地址为空、加载失败时都显示默认图片，缓存到内存和磁盘
	 */
	public static DisplayImageOptions options() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_image)
					.showImageForEmptyUri(R.drawable.default_image)
					.showImageOnFail(R.drawable.default_image)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		return options;
	}

	/**
	 * 列表/网格中的视频图片：同上，解码为RGB_565以节省内存
	 */
	public static DisplayImageOptions options2() {
		if (options2 == null) {
			// cloneFrom copies the default images and caching from options(), so only the bitmap
			// config differs.
			options2 = new DisplayImageOptions.Builder().cloneFrom(options())
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options2;
	}
}
