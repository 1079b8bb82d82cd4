/*
 * Renames the device held in the static VideoPlayActivity.devicesInfo. The field starts with the
 * device's current name, a clear icon appears only while there is text, and save checks the text
 * before sending it to the server on a background thread. On success it posts
 * DEVICE_NAME_MODIFY_SUCCESS with the device ID, updates the shared name and closes; on failure it
 * shows a toast. The dialog methods are forced onto the UI thread because the background method
 * calls them.
 */
package com.solrino.syun.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.DeviceService;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_modify_device_name)
public class ModifyDeviceNameActivity extends BaseActivity {
	@ViewById(R.id.act_modify_device_name_llayout_root)
	LinearLayout rootLLay;
	@ViewById(R.id.act_modify_device_name_et_name)
	EditText nameEText;
	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	// "清除"按钮
	@ViewById(R.id.act_modify_device_name_iv_clear)
	ImageView clearIView;
	private DeviceService deviceService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The service is built before super.onCreate, so it exists before any click can trigger a
		// save.
		String token = SYunModel.getInstance().getToken();
		String userID = SYunModel.getInstance().getUserID();
		deviceService = new DeviceService(ConstantValue.VERSION, userID,token);
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	public void init() {
		topTitleTView.setText("修改设备名称");
		initEditText();

	}

	@Override
	public void initFont() {

	}

	/**
	 * 设备名字编辑框
	 */
	private void initEditText() {
		// Reads the static devicesInfo, so VideoPlayActivity must have set it before this screen
		// opens.
		nameEText.setText(VideoPlayActivity.devicesInfo.getName());
		nameEText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Called on every edit, so the clear icon is visible exactly while the field holds
				// text.
				if (TextUtils.isEmpty(s)) {
					clearIView.setVisibility(View.GONE);
				} else {
					clearIView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 清除或保存设备名字
	 */
	@Click({ R.id.act_modify_device_name_iv_clear,
			R.id.act_modify_device_name_btn_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_modify_device_name_iv_clear:
			nameEText.setText(null);
			clearIView.setVisibility(View.GONE);
			break;
		case R.id.act_modify_device_name_btn_save: {
			String name = nameEText.getText().toString();
			// Empty names and names over 20 characters are rejected without calling the server.
			// For example, a 21-character name shows the too-long toast and sends nothing.
			if (TextUtils.isEmpty(name)) {
				showToast("设备名不能为空！");
			} else if (name.length() > 20) {
				showToast("设备名称过长！");
			} else {
				modifyDeviceName(SYunModel.getInstance().getUserID(),
						VideoPlayActivity.devicesInfo.getId(), name);
			}
		}
			break;
		}
	}

	/**
	 * 修改设备名字
	 */
	@Background
	public void modifyDeviceName(String account_id, String cam_id,
			String cam_name) {
		showLoadingDialog();
		String ret;
		try {
			JSONObject json = deviceService.modifyDeviceName(cam_id,
					cam_name);
			ret = json.getString("ret");
			// Only ret "1" counts as success. The event carries the device ID so that listeners
			// can tell which device was renamed.
			if ("1".equals(ret)) {
				EventBus.getDefault().post(new CommonEvent<String>(
						VideoPlayActivity.devicesInfo.getId(), IEvent.DEVICE_NAME_MODIFY_SUCCESS));
				VideoPlayActivity.devicesInfo.setName(nameEText.getText()
						.toString());
				finish();
			} else {
				showToast("修改设备名称失败！");
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("修改设备名称失败！");
		} finally {
			// Runs on success, on failure and on every caught exception, so the dialog is always
			// dismissed.
			cancelLoadingDialog();
		}
	}

	/** 返回 */
	@Override
	public void back(View v) {
		finish();
	}

	@UiThread
	@Override
	public void showLoadingDialog() {
		// Runs on the UI thread because of @UiThread. The isShowing check keeps a second call from
		// showing the dialog again.
		if (!this.getCustomLoadingDialog().isShowing()) {
			this.getCustomLoadingDialog().show();
		}
	}

	@UiThread
	@Override
	public void cancelLoadingDialog() {
		// The isShowing check makes cancelling safe to call when the dialog is already closed.
		if (this.getCustomLoadingDialog().isShowing()) {
			this.getCustomLoadingDialog().cancel();
		}
	}
}
