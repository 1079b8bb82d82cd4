/*
 * Shows the image at the intent's "imgUrl" in a zoomable PhotoView through ImageLoader.
 */
package com.solrino.syun.ui;

import com.solrino.syun.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoView;

@EActivity(R.layout.activity_image_show)
public class ImageShowActivity extends BaseActivity {

	@ViewById(R.id.act_image_show_pv_img)
	PhotoView showPView;
	String imgUrl = null;

	@AfterViews
	public void init() {
		imgUrl = getIntent().getStringExtra("imgUrl");
		// An empty URL or a failed load shows the error drawable; loaded images are cached in
		// memory and on disk.
		ImageLoader.getInstance().displayImage(imgUrl, showPView, new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_img_loading_error)
				.showImageOnFail(R.drawable.common_img_loading_error).cacheInMemory(true).cacheOnDisk(true).build());
	}
	

	@Override
	public void initFont() {

	}
}
