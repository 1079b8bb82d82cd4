package com.solrino.syun.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * 主界面和消息、视频界面的TabHost
 */
public class CustomTabHost extends TabHost {

	public CustomTabHost(Context context) {
		super(context);
	}

	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
