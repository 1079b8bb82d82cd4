/*
 * Shows recordings in two tabs of a ViewPager, with cloud recordings first and front-end
 * recordings second. A TabPageIndicator lets the user swipe between them, and two radio buttons
 * stay in step with the page. A page change sets the radio buttons through the listener on the
 * indicator, and clicking a radio button selects its page. The adapter returns fixed fragment
 * instances by position and takes its titles and count from TITLE.
 */
package com.solrino.syun.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.ui.fragment.HistroyVideoFrontFragment_;
import com.solrino.syun.ui.fragment.HistroyVideoYunFragment_;
import com.viewpagerindicator.TabPageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 历史录像界面
 * 
 */
@EActivity(R.layout.activity_histroy_video)
public class HistroyVideoActivity extends BaseActivity {
	
	@ViewById(R.id.common_top_title)
	TextView topTitleTView;
	@ViewById(R.id.act_Histroy_video_rbtn_yun)
	RadioButton yunRBtn;// 云端录像
	@ViewById(R.id.act_Histroy_video_rbtn_front)
	RadioButton frontRBtn;// 前端录像
	@ViewById(R.id.act_histroy_video_indicator)
	TabPageIndicator indicator;
	@ViewById(R.id.act_histroy_video_viewpager)
	ViewPager viewPager;

	private static final String[] TITLE = new String[] { "云端录像", "前端录像" };
	/**
	 * 列表
	 */
	private Fragment[] fragments = { new HistroyVideoYunFragment_(),new HistroyVideoFrontFragment_()};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
	}

	@AfterViews
	public void init() {
		topTitleTView.setText("历史录像");
		yunRBtn.setChecked(true);
		frontRBtn.setChecked(false);
		
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		// The listener is set on the indicator after setViewPager has bound it to the pager.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Position 0 is the cloud tab, and any other position checks the front tab.
				if(position==0){
					yunRBtn.setChecked(true);
					frontRBtn.setChecked(false);
				}
				else{
					yunRBtn.setChecked(false);
					frontRBtn.setChecked(true);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	@Click({R.id.act_Histroy_video_rbtn_yun,R.id.act_Histroy_video_rbtn_front})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.act_Histroy_video_rbtn_yun://云端录像
			viewPager.setCurrentItem(0);
			break;
		case R.id.act_Histroy_video_rbtn_front://前端录像
			viewPager.setCurrentItem(1);
			break;
		}
	}
	@Override
	public void initFont() {
		
	}
	
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}
}
