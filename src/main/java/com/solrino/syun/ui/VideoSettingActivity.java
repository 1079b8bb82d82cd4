/*
 * Screen that reads and changes one device's cloud-recording setting for the device held in
 * VideoPlayActivity.devicesInfo. init loads the current state off the UI thread and sets the
 * toggle. Tapping the toggle sends the new state, and the reply either confirms it or flips the
 * toggle back. Each toggle change, whether from the user or from onUpdateYunSwitch, shows or hides
 * the cloud panel through the checked-change listener.
 */
package com.solrino.syun.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.DeviceService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_video_setting)
public class VideoSettingActivity extends BaseActivity{
	
	@ViewById(R.id.act_device_setting_llayout_fore)
	LinearLayout foreLLay;
	@ViewById(R.id.act_video_setting_llayout_root)
	LinearLayout rootLLay;
	@ViewById(R.id.act_device_setting_llayout_yun)
	LinearLayout yunLLay;

	@ViewById(R.id.act_video_setting_tbtn_fore)
	ToggleButton foreTBtn;
	@ViewById(R.id.act_video_setting_tbtn_yun)
	ToggleButton yunTBtn;

	@ViewById(R.id.common_top_title)
	TextView topTitleTView;

	private DeviceService deviceService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String uid = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();
		// Built before super.onCreate so it exists before the layout is bound and init starts the
		// first request.
		deviceService = new DeviceService(ConstantValue.VERSION, uid, token);
		super.onCreate(savedInstanceState);
	}
	
	@AfterViews
	public void init(){
		topTitleTView.setText("录像设置");
		initToggle();
		getDeviceRecordSet(VideoPlayActivity.devicesInfo.getId());
	}

	private void initToggle() {
		final String deviceId = VideoPlayActivity.devicesInfo.getId();

		yunTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				yunTBtn.setChecked(isChecked);
				// Fires for user taps and for programmatic setChecked calls alike, so the panel
				// follows the toggle.
				if (isChecked) {
					yunLLay.setVisibility(View.VISIBLE);
				}else{
					yunLLay.setVisibility(View.GONE);
				}
			}
		});
		
		yunTBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//打开云录像
				if (yunTBtn.isChecked()) {
					setDeviceRecord(deviceId, "2", "", "");
				}else{//关闭云录像
					setDeviceRecord(deviceId, "1", "", "");
				}
			}
		});
	}
	
	@Override
	public void initFont() {

	}
	
	@Override
	public void back(View view){
		finish();
	}
	
	/**
	 * 获取设备录像设置
	 * @param device_id
	 */
	@Background
	public void getDeviceRecordSet(String device_id) {
		showLoadingDialog();
		JSONObject jsonObject;
		try {
			jsonObject = deviceService.getDeviceRecordSet(device_id);
			// Values other than 1 or 2, such as 3, leave the toggle as it is; errors are only
			// logged, so a failed load shows no message.
			String recordStatusCloud = jsonObject.getString("record_status_cloud");//云录像状态(1:关闭云录像2:开启云录像3:按事件录制)
			if ("2".equals(recordStatusCloud)) {//开启云录像
				onUpdateYunSwitch(true);//更新开关状态
			}else if ("1".equals(recordStatusCloud)) {//关闭云录像
				onUpdateYunSwitch(false);//更新开关状态
			}
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			cancelLoadingDialog();
		}
	}
	
	/**
	 * 设置设备录像设置
	 * @param deviceId 设备编号
	 * @param recordStatusCloud 云录像状态(1:关闭云录像2:开启云录像3:按事件录制)
	 * @param recordStartTimeCloud 云录像开启时间
	 * @param recordStopTimeCloud 云录像结束时间
	 */
	@Background
	public void setDeviceRecord(final String deviceId, final String recordStatusCloud,final String recordStartTimeCloud,final String recordStopTimeCloud) {
		showLoadingDialog();
		JSONObject jsonObject;
		try {
			jsonObject = deviceService.setDeviceRecord(deviceId, recordStatusCloud, recordStartTimeCloud, recordStopTimeCloud);
			String ret = jsonObject.getString("ret");
			// A successful "3" leaves the toggle unchanged.
			if ("1".equals(ret)) {//成功
				if ("1".equals(recordStatusCloud)) {//1：关闭云
					onUpdateYunSwitch(false);//更新开关状态
				}else if ("2".equals(recordStatusCloud)) {//2：开启云
					onUpdateYunSwitch(true);//更新开关状态
				}else if ("3".equals(recordStatusCloud)) {//3：按事件录制
				}
			}else {
				//失败
				if ("1".equals(recordStatusCloud)) {//1：关闭云
					// On a non-1 ret the toggle is set opposite to the request, undoing the user's
					// flip; a failed "3" turns it off.
					onUpdateYunSwitch(true);//更新开关状态
				}else if ("2".equals(recordStatusCloud)) {//2：开启云
					onUpdateYunSwitch(false);//更新开关状态
				}else if ("3".equals(recordStatusCloud)) {//3：按事件录制
					onUpdateYunSwitch(false);//更新开关状态
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Example: a failed close request ("1") gives true, putting the toggle back on; a
			// failed open request ("2") gives false.
			onUpdateYunSwitch("1".equals(recordStatusCloud));//恢复开关状态
			showToast("设置失败！");
		}finally{
			cancelLoadingDialog();
		}
	}
	
	@UiThread
	public void onUpdateYunSwitch(boolean isChecked){
		// Runs on the UI thread via the annotation so background methods can call it; an actual
		// state change fires the checked-change listener.
		yunTBtn.setChecked(isChecked);
	}
	
}
