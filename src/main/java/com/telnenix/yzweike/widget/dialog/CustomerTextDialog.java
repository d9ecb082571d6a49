/*
 * Builder collects a title, a message and an OnClickAfter callback; create() builds a new themed
 * dialog, fills both texts and wires the two buttons. The positive button dismisses the dialog and
 * then hands the trimmed input to the callback together with the builder's context; the negative
 * button only dismisses. create() never shows the dialog; the caller does.
 */
package com.telnenix.yzweike.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnenix.yzweike.R;

/**
 * 带输入框的文字弹出框：标题、提示文字、输入框，确定/取消
 */
public class CustomerTextDialog extends Dialog {

	public CustomerTextDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		/**
		 * 点击确定后的回调，content为输入的文字
		 */
		public interface OnClickAfter {
			/**
			 * From create(), content is always the String read from the input, never null.
			 */
			void doAfter(Context context, Object content);
		}

		private final Context context;
		private String title;
		private String message;
		private OnClickAfter onClickAfter;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setOnClickAfter(OnClickAfter onClickAfter) {
			this.onClickAfter = onClickAfter;
			return this;
		}

		public CustomerTextDialog create() {
			// Each call builds a separate dialog from the builder's current fields, so one builder
			// can make several dialogs.
			final CustomerTextDialog dialog = new CustomerTextDialog(context, R.style.Theme_CustomDialog);
			dialog.setContentView(R.layout.customer_dialog_layout);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			final EditText input = (EditText) dialog.findViewById(R.id.content);
			Button positive = (Button) dialog.findViewById(R.id.positiveButton);
			Button negative = (Button) dialog.findViewById(R.id.negativeButton);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is already closed when the callback runs, whatever the callback
					// then does with the text.
					dialog.dismiss();
					if (onClickAfter != null) {
						// Surrounding spaces are trimmed, so "  abc " arrives as "abc", and an
						// empty input arrives as "".
						onClickAfter.doAfter(context, input.getText().toString().trim());
					}
				}
			});
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
