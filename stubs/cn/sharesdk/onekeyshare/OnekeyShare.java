// Stand-in for ShareSDK's OnekeyShare: not a sharing service. The setters only store their values;
// show() opens a plain AlertDialog listing the custom entries, runs the chosen entry's listener,
// and reports onCancel to the callback when the sheet closes without a choice.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private String title;
	private String url;
	private String imageUrl;
	private String text;
	private View viewToShare;
	private boolean silent;
	private boolean dialogMode;
	private boolean disableSSO;
	private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
	private PlatformActionListener callback;
	private final List<String> labels = new ArrayList<String>();
	private final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setViewToShare(View view) {
		this.viewToShare = view;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	public void setDialogMode() {
		this.dialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		this.disableSSO = true;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** 自定义分享项：图标（未显示）、标签和点击事件 */
	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
		labels.add(label);
		listeners.add(listener);
	}

	public void show(final Context context) {
		final boolean[] chosen = { false };
		new AlertDialog.Builder(context)
				.setTitle("分享")
				.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						chosen[0] = true;
						View.OnClickListener l = listeners.get(which);
						if (l != null) {
							l.onClick(new View(context));
						}
					}
				})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!chosen[0] && callback != null) {
							callback.onCancel(new Platform("share sheet"), Platform.ACTION_SHARE);
						}
					}
				})
				.show();
	}
}
