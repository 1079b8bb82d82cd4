/*
 * Shows a first-run guide: three full-page images in a ViewPager with a circle indicator. The
 * start button is shown only on the last page and opens LoginActivity_, closing the guide.
 */
package com.solrino.syun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solrino.syun.R;
import com.viewpagerindicator.CirclePageIndicator;

public class GuidePage extends BaseActivity{
	private ViewPager viewPager;
	private CirclePageIndicator mIndicator;
	private Button startButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		initView();
	}
	
	/**
	 * init
	 */
	public void initView(){
		viewPager = (ViewPager) findViewById(R.id.viewpager_guidepage);
		int[] imageId = new int[] { R.drawable.start_screen_1,R.drawable.start_screen_2,R.drawable.start_screen_3 };
		ImageView[] images = new ImageView[imageId.length];
		for (int i = 0; i < imageId.length; i++) {
			ImageView image = new ImageView(this);
			images[i] = image;
			// Set as the background so each image fills its page.
			image.setBackgroundResource(imageId[i]);
		}
		// 创建适配器
		viewPager.setAdapter(new MyAdapter(images));
		// 设置圆点
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_guidepage);
		mIndicator.setViewPager(viewPager);
		
		final int lastIndex=images.length-1;
		// The pager is bound to the indicator by setViewPager, and the indicator passes page
		// changes on to this listener.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				// startButton is assigned further down, which works because this runs only on a
				// later page change; before any swipe the button shows as the layout sets it.
				if(position==lastIndex){
					startButton.setVisibility(View.VISIBLE);
				}else{
					startButton.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});	
		startButton=(Button) findViewById(R.id.btn_start_button);
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToStart();
				
			}
		});
	}
	
	//进入登录界面
	public void jumpToStart(){
		Intent i=new Intent(GuidePage.this,LoginActivity_.class);
		startActivity(i);
		// finish() keeps the guide out of the back stack, so back from login does not return here.
		finish();
	}
	/**
	 * viewpager 适配器
	 */
	private class MyAdapter extends PagerAdapter {

		private ImageView[] images;

		public MyAdapter(ImageView[] images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself as its key.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(images[position]);
		}

		/**
		 * Adds the prebuilt view for this position to the pager, and destroyItem removes that same
		 * view again.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(images[position], 0);
			return images[position];
		}

	}
	@Override
	public void initFont() {
		
	}
}
