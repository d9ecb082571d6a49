/*
 * Builds the loading and text dialogs and shows them only when the context is not a finishing
 * Activity. Either way the dialog is returned so the caller can dismiss or show it later.
 * showTextDialog wraps the caller's callback so the confirmed text is first written into the
 * optional TextView and then forwarded.
 */
package com.telnenix.yzweike.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

/**
 * 弹出框管理器
 */
public class DialogManager {

	/**
	 * 显示加载框
	 */
	public CustomerLoadingDialog showLoadingDialog(Context context, String message) {
		CustomerLoadingDialog dialog = new CustomerLoadingDialog(context, message);
		// When the Activity is finishing, the dialog is built but not shown and is still returned.
		if (canShow(context)) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * 显示带输入框的文字弹出框；确定后输入的文字也写入textView，并交给onClickAfter
	 */
	public CustomerTextDialog showTextDialog(final TextView textView, Context context, String title,
			String message, final CustomerTextDialog.Builder.OnClickAfter onClickAfter) {
		CustomerTextDialog dialog = new CustomerTextDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setOnClickAfter(new CustomerTextDialog.Builder.OnClickAfter() {
					@Override
					public void doAfter(Context mContext, Object content) {
						// The TextView and the callback are both optional; with both null,
						// confirming only closes the dialog.
						if (textView != null) {
							textView.setText(content.toString());
						}
						if (onClickAfter != null) {
							onClickAfter.doAfter(mContext, content);
						}
					}
				})
				.create();
		if (canShow(context)) {
			dialog.show();
		}
		return dialog;
	}

	// 已经结束的Activity不能再显示弹出框
	private static boolean canShow(Context context) {
		// A context that is not an Activity, such as the application, always passes.
		return !(context instanceof Activity) || !((Activity) context).isFinishing();
	}
}
