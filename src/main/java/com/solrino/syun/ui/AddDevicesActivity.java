/*
 * Asks the user to type a device code and returns it to the caller as the "result" extra with
 * RESULT_OK. The back button returns RESULT_CANCELED with no data.
 */
package com.solrino.syun.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.solrino.syun.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_device_add)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class AddDevicesActivity extends BaseActivity {

	@ViewById(R.id.et_devices_add_name)
	public EditText devicesNameEditTxt;

	@Override
	public void initFont() {
	}

	@Click(R.id.common_top_back)
	public void onBackClicked() {
		setResult(Activity.RESULT_CANCELED);
		AddDevicesActivity.this.finish();
	}

	@Click(R.id.tv_devices_ok)
	public void onConfirmClicked() {
		String uuid = devicesNameEditTxt.getText().toString();
		// Empty input keeps the screen open with a toast. The text is not trimmed, so spaces alone
		// are accepted.
		if (uuid.length() > 0) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("result", uuid);
			setResult(Activity.RESULT_OK, resultIntent);
			AddDevicesActivity.this.finish();
		} else {
			Toast.makeText(this, "请输入设备条码", Toast.LENGTH_SHORT).show();
		}
	}

}
