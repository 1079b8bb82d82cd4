/*
 * Hosts the device sharing flow as stacked fragments for the device passed in the "DevicesInfo"
 * extra, which the fragments can read from the public field. The first fragment gets no back-stack
 * entry and later ones do, so back() pops one level at a time and closes the activity once the
 * stack is empty.
 */
package com.solrino.syun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solrino.syun.R;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.ui.fragment.DevicesShareFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_devices_share)
public class DevicesShareActivity extends BaseActivity{

	
	private FragmentManager fm;
	
	public DevicesInfo devicesInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		devicesInfo =  (DevicesInfo) intent.getExtras().getSerializable("DevicesInfo");
		
		fm = getSupportFragmentManager();
		if (savedInstanceState == null) // a recreated screen gets its fragments back from the saved state
			initFragment(new DevicesShareFragment_());
		
	}
	
	@AfterViews
	public void init() {
		
	}
	
	public void changeFragment(Fragment f) {
		changeFragment(f, false);
	}
	
	public void initFragment(Fragment f) {
		changeFragment(f, true);
	}

	private void changeFragment(Fragment f, boolean init) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// add, not replace, so earlier fragments stay underneath the new one.
		ft.add(R.id.act_devices_share_fragments_container, f);
		// Leaving the first fragment off the back stack is what lets back() finish the activity
		// when the count is 0.
		if (!init)
			ft.addToBackStack(null);
		ft.commit();
	}
	
	public void back(View v) {
		if(fm.getBackStackEntryCount() == 0) {
			finish();
		} else {
			fm.popBackStack();
		}
	}
	
	@Override
	public void initFont() {
		
	}
}
