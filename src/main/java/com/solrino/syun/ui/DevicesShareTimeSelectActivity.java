/*
 * Lets the user pick a daily sharing window on four wheels, hours 00–23 and minutes 00–59,
 * starting at 08:00–20:00. It returns the window to the caller as "HH:mm" strings under
 * shareStartTime and shareStopTime with RESULT_OK.
 */
package com.solrino.syun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.custom.PickerView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_devices_share_time_select)
public class DevicesShareTimeSelectActivity extends BaseActivity {

	
	/**
	 * Static, so they are filled once when the class loads and every instance and wheel shares the
	 * same lists.
	 */
	private static List<String> hour = new ArrayList<String>();
	private static List<String> minute = new ArrayList<String>();
	
	@ViewById(R.id.act_dev_share_time_pv_hour_start)
	PickerView hourStartTView;
	@ViewById(R.id.act_dev_share_time_pv_min_start)
	PickerView minStartTView;
	@ViewById(R.id.act_dev_share_time_pv_hour_stop)
	PickerView hourStopTView;
	@ViewById(R.id.act_dev_share_time_pv_min_stop)
	PickerView minStopTView;
	
	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	
	@ViewById(R.id.act_dev_share_time_btn_commit)
	Button commitBtn;
	
	static {
		for(int i = 0; i < 24; i++) {
			// Zero-padding makes 7 into "07", so the "08" and "00" defaults match an entry and
			// results read as HH:mm.
			if(i < 10) {
				hour.add("0"+i);
			} else {
				hour.add(i+"");
			}
		}
		for(int i = 0; i < 60; i++) {
			if(i < 10) {
				minute.add("0"+i);
			} else {
				minute.add(i+"");
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initFont() {
	}

	@AfterViews
	public void init() {
		topTitleTView.setText("设置分享时段");
		hourStartTView.setData(hour);
		hourStartTView.setSelected("08"); // 默认选择8点
		minStartTView.setData(minute);
		minStartTView.setSelected("00");
		
		hourStopTView.setData(hour);
		hourStopTView.setSelected("20"); // 默认选择20点
		minStopTView.setData(minute);
		minStopTView.setSelected("00");
		
	}
	
	@Click(R.id.act_dev_share_time_btn_commit)
	public void onClick(View v) {
		String shareStartTime = hourStartTView.getCurrentValue() + ":" + minStartTView.getCurrentValue();
		String shareStopTime = hourStopTView.getCurrentValue() + ":" + minStopTView.getCurrentValue();
		// Only equal times are rejected; a stop before the start, such as 22:00 to 06:00, is
		// accepted as given.
		if(shareStartTime.equals(shareStopTime)) {
			showToast("起始时间与结束时间不能相同");
		} else {
			setResult(RESULT_OK, new Intent()
				.putExtra("shareStartTime", shareStartTime)
				.putExtra("shareStopTime", shareStopTime));
			finish();
		}
	}
}
