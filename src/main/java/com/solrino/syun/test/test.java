/*
 * An activity that only runs the base class setup and leaves initFont empty.
 */
package com.solrino.syun.test;

import android.os.Bundle;

import com.solrino.syun.ui.BaseActivity;

public class test extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	@Override
	public void initFont() {
		
	}

}
