/*
 * Builds a busy dialog in code, with no layout file: a spinner followed by the message in one
 * horizontal row, padded by 24 pixels.
 */
package com.cyvevik.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 处理中对话框：转圈和一行提示文字。
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
	}

	public static MyDialog createDialog(Context context, String msg) {
		MyDialog dialog = new MyDialog(context);
		// Must come before setContentView, which the method keeps, since a feature request after
		// content is set throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(24, 24, 24, 24);
		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText(msg);
		layout.addView(tv);
		dialog.setContentView(layout);
		// Back presses and outside taps do not close it, so the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}
}
