/*
 * A loading dialog with the CustomDialog theme that shows the given message; touching outside does
 * not close it, and the constructor does not show it.
 */
package com.telnenix.yzweike.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.telnenix.yzweike.R;

/**
 * 加载中弹出框：转圈的进度条和提示文字
 */
public class CustomerLoadingDialog extends Dialog {

	public CustomerLoadingDialog(Context context, String message) {
		super(context, R.style.Theme_CustomDialog);
		setContentView(R.layout.customer_dialog_layout_loading);
		TextView messageView = (TextView) findViewById(R.id.message);
		messageView.setText(message);
		setCanceledOnTouchOutside(false);
	}
}
