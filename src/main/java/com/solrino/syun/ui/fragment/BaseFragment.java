/*
 * Calls the subclass's initFont before the normal fragment start, so each subclass must set its
 * fonts there.
 */
package com.solrino.syun.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment基类，与BaseActivity一样在onStart时设置字体
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onStart() {
		initFont();
		super.onStart();
	}

	public abstract void initFont();
}
