package com.solrino.syun.custom;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import com.solrino.syun.R;

/**
 * 加载中对话框：CustomProgressDialog的转圈样式
 */
public class CustomLoadingDialog extends CustomProgressDialog {

	public CustomLoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomLoadingDialog createDialog(Context context) {
		CustomLoadingDialog dialog = new CustomLoadingDialog(context, R.style.CustomLoadingDialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		((ImageView) findViewById(R.id.loadingImageView)).setImageDrawable(drawable);
	}

	@Override
	public void show() {
		super.show();
		setProgress2(0);
	}
}
