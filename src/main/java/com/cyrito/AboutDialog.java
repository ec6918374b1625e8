/*
 * A dialog that cancels on a tap outside it and dismisses when its btnClose view is clicked; that
 * view is looked up in onCreate, after super.onCreate.
 */
package com.cyrito;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 关于我们Dialog：显示 activity_about_us，关闭按钮或点对话框外关闭
 * */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context, int theme) {
		super(context, theme);
		// Touches outside the window cancel the dialog.
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
