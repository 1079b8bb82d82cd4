/*
 * Add device dialog. Its layout is set in onCreate rather than through the annotation, and it has
 * no other behavior.
 */
package com.solrino.syun.ui;

import android.os.Bundle;

import com.solrino.syun.R;

import org.androidannotations.annotations.EActivity;

/**
 * 添加设备对话框
 */
@EActivity
public class DeviceAddActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_add);

	}

	@Override
	public void initFont() {

	}

}
