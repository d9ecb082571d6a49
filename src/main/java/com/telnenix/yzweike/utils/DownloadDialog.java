/*
 * Downloads the update package at url into the app's base directory while showing a percentage
 * bar, then starts the system installer on it. The dialog cannot be cancelled; the first onCreate
 * starts one background thread running download. Every change to the views is posted back to the
 * main looper. On success the dialog closes and install starts; on any failure a toast is shown
 * and the dialog closes.
 */
package com.telnenix.yzweike.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenix.yzweike.R;
import com.telnenix.yzweike.app.WeikeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：下载新版本安装包并显示进度，下载完成后启动安装
 */
public class DownloadDialog extends Dialog {

	private final String url;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressBar down_pb;
	private TextView down_tv;
	/**
	 * Keeps a second onCreate from starting another download thread.
	 */
	private boolean started = false;

	public DownloadDialog(Context context, String url) {
		super(context, R.style.Theme_CustomDialog);
		this.url = url;
		// Not cancellable, so the back key does not dismiss it while the thread is still writing
		// the file.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkversion_download_layuot);
		down_pb = (ProgressBar) findViewById(R.id.down_pb);
		down_tv = (TextView) findViewById(R.id.down_tv);
		down_pb.setMax(100);
		// setProgress needs down_pb and down_tv, so it is only called after they are found.
		setProgress(0);
		if (!started) {
			started = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			}, "DownloadDialog").start();
		}
	}

	private void setProgress(int percent) {
		down_pb.setProgress(percent);
		down_tv.setText(percent + "%");
	}

	/**
	 * 在后台线程中下载到 BASEPATH 目录，文件名取地址的最后一段
	 */
	private void download() {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = new File(WeikeApplication.BASEPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file name comes from the address; an existing file of that name is overwritten.
			final File apk = new File(dir, fileName(url));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status but 200 is turned into an exception so the failure path shows its toast.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// getContentLength returns -1 when the server sends no length; the total > 0 test
			// below then skips progress and the bar stays at 0 until the end.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			long done = 0;
			int last = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					// E.g. 4096 of 8192 bytes gives 50; a post happens only when the whole percent
					// changes, so at most about 100 posts reach the main thread.
					final int percent = (int) (done * 100 / total);
					if (percent != last) {
						last = percent;
						handler.post(new Runnable() {
							@Override
							public void run() {
								setProgress(percent);
							}
						});
					}
				}
			}
			out.flush();
			handler.post(new Runnable() {
				@Override
				public void run() {
					setProgress(100);
					// Dismissed before install so the installer opens over the app and not behind
					// the dialog.
					dismiss();
					install(apk);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), "下载失败！", Toast.LENGTH_SHORT).show();
					dismiss();
				}
			});
		} finally {
			// Close errors are ignored; the connection is disconnected whether or not they occur.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 启动安装
	 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Without an app that handles the package type, startActivity throws, and the user
			// sees a toast.
			getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), "无法安装新版本！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Drops any query, then keeps what follows the last slash: "a/b/app.apk?v=2" gives "app.apk",
	 * and an address ending in a slash gives "update.apk".
	 */
	private static String fileName(String url) {
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		return "".equals(name) ? "update.apk" : name;
	}
}
