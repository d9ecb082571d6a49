/*
 * Static helpers: email and mobile checks by regular expression, play-count shortening to 万,
 * saving a bitmap as JPEG, an installed-package check, and choosing a share picture. isBitmap
 * relies on savePicToSdcard to write the default picture into the cache directory once.
 */
package com.telnenix.yzweike.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telnenix.yzweike.R;
import com.telnenix.yzweike.app.WeikeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class Utils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// 11位手机号，以1开头
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/**
	 * 校验邮箱格式
	 */
	public static boolean checkEmail(String email) {
		// Both checks trim first, so leading or trailing spaces do not fail a match; null gives
		// false.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 校验手机号码
	 */
	public static boolean checkMobileNumber(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}

	/**
	 * 播放次数等数字：一万以上以“万”显示（保留一位小数，如12345显示1.2万），一万以下原样显示
	 */
	public static String getWan(long count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		// Truncates rather than rounds: 19999 gives 19 tenths and "1.9万", 1234567 gives "123.4万".
		long tenths = count / 1000;
		return (tenths / 10) + "." + (tenths % 10) + "万";
	}

	/**
	 * 把图片以JPEG格式保存到指定路径（自动创建上级目录）
	 */
	public static void savePicToSdcard(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100; an alpha channel is lost in JPEG.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			// Errors are printed and ignored; the caller learns of failure only by checking the
			// file.
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 是否安装了指定包名的应用
	 */
	public static boolean isInstallXXTApp(Context context, String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			// NameNotFoundException means the package is not installed.
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 分享用的图片：有视频图片地址时用该地址，否则把默认图片存到缓存目录并返回其路径
	 */
	public static String isBitmap(Context context, String picUrl) {
		if (picUrl != null && !"".equals(picUrl.trim())) {
			return picUrl;
		}
		// 没有视频图片时用默认图片
		String path = WeikeApplication.CACHEFILE + "/share_default.jpg";
		File file = new File(path);
		// The default picture is written only once; later calls reuse the cached file.
		if (!file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
			savePicToSdcard(bitmap, path);
		}
		// If saving failed, the original picUrl is returned, which may be null or blank.
		return file.exists() ? path : picUrl;
	}
}
