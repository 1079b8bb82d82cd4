/*
 * Hosts three tabs (own devices, shares from family and friends, and followed items) switched by
 * three radio buttons, and logs each lifecycle step under TAG. The back key runs a two-press exit:
 * the first press shows a hint and arms a static flag for 2000 ms, and a second press within that
 * time clears the image caches, shuts the native video client and kills the process. TabListener
 * enables the title view of the tab whose tag matches the newly selected tab.
 */
package com.solrino.syun.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.solrino.syun.R;
import com.solrino.syun.custom.CustomTabHost;
import com.solrino.syun.video.CGlobal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Class: PrivateVideoActivity
 * Manage My private videos and focus about others.
 *
 */
@EActivity(R.layout.activity_private_video)
public class PrivateVideoActivity extends BaseActivity {

    String TAG = "PrivateVideoActivity";
    /**
     * Static and per class, so it is separate from the flag of the same name in
     * PrivateMsgActivity, and each screen arms its own exit window.
     */
    private static Boolean isExit = false;
    /** custom view */        
    @ViewById(android.R.id.tabhost)
    CustomTabHost tabHost;
    @ViewById(R.id.act_pri_rbtn_devices)
    RadioButton devicesRBtn;
    @ViewById(R.id.act_pri_rbtn_focus)
    RadioButton focusRBtn;
    @ViewById(R.id.act_pri_rbtn_share)
    RadioButton shareRBtn;
    /**
     * The order is devices, share, focus, so tab indexes 0, 1 and 2 match the cases in onClick
     * rather than the order in which the buttons are declared.
     */
    private final int[] tabId = {R.id.act_pri_frag_devices,
            R.id.act_pri_frag_share, R.id.act_pri_frag_focus };
    private final String[] tabText = {"我的设备", "亲友分享", "我的关注" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "PRI onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "PRI onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "PRI onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "PRI onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "PRI onStop");
    }

    @Override
    public void initFont() {
    }

    @AfterViews
    public void init() {
        Log.e(TAG, "PRI init");
        initTabHost();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "PRI onRestart");
    }

    /**
     * Add Events for RadioButton, and switch the Fragment as the RadioButton selected
     * @param view
     */
    @Click({R.id.act_pri_rbtn_devices, R.id.act_pri_rbtn_share,
            R.id.act_pri_rbtn_focus })
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.act_pri_rbtn_devices:
            tabHost.setCurrentTab(0);
            break;
        case R.id.act_pri_rbtn_share:
            tabHost.setCurrentTab(1);
            break;
        case R.id.act_pri_rbtn_focus:
            tabHost.setCurrentTab(2);
            break;
        }
    }

    private void initTabHost() {
        // Tabs are tagged with their tabText entry, which is what TabListener compares the new tab
        // id against.
        tabHost.setup();
        for (int i = 0; i < tabText.length; i++) {
            tabHost.addTab(tabHost.newTabSpec(tabText[i])
                    .setIndicator(tabText[i])
                    .setContent(tabId[i]));
        }
        tabHost.setCurrentTab(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reaches the exit check, and every key returns false without calling
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            // After 2000 ms the flag clears, so a later press starts over with the hint.
            tExit.schedule(new TimerTask() {
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000);
        } else {
        	
            // Teardown order: both image caches, then the video callback, then the native client,
            // then finishing and killing the process.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            
            CGlobal.jniclient.destoryVideoEventCallBack();
            CGlobal.jniclient.destroy();
            
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
    
    class TabListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			// Child i of the tab widget is taken to be tab i, in the order initTabHost added them.
			for (int i = 0; i < tabText.length; i++) {
				TextView tvTabTitle = (TextView) tabHost
						.getTabWidget().getChildAt(i)
						.findViewById(R.id.act_pri_tv_tab_top);
				// tabId is the tag of the newly selected tab, which is its tabText entry. Because
				// the texts are distinct, exactly one title is enabled and the rest are disabled.
				if (tabText[i].equals(tabId)) {
					tvTabTitle.setEnabled(true);
				}else {
					tvTabTitle.setEnabled(false);
				}
			}
		}
	}
}
