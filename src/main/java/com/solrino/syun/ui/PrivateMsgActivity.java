/*
 * Hosts the message center's two tabs, latest and alarm messages, and keeps the top bar's edit
 * control in step with them over EventBus. Radio buttons switch tabs and post visibility events,
 * and bottom-tab events post visibility again based on the current tab. The back key either hands
 * off to MsgAlarmFragment while it is in edit mode or runs a two-press exit that clears the image
 * caches, shuts the video client and kills the process. The activity stays registered on the
 * default EventBus from onCreate until onDestroy.
 */
package com.solrino.syun.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solrino.syun.R;
import com.solrino.syun.custom.CustomTabHost;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.event.MenuOpenInPrivateMsg;
import com.solrino.syun.event.NotifyBottomTabSelectedEvent;
import com.solrino.syun.event.NotifyPrivateMsgPopWinClickEvent;
import com.solrino.syun.event.NotifyTopBarEditVisibility;
import com.solrino.syun.ui.fragment.MsgAlarmFragment;
import com.solrino.syun.video.CGlobal;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Class: PrivateMsgActivity
 * This activity is user's private message center.
 * User can view the latest messages and alarm information.
 * 
 */
@EActivity(R.layout.activity_private_msg)
public class PrivateMsgActivity extends BaseActivity {

    private static final String TAG = "PrivateMsgActivity";
    /**
     * Static, so the pending-exit state is shared across instances of this class and outlives any
     * one of them; only the timer resets it.
     */
    private static Boolean isExit = false;
    /** custom view */
    @ViewById(R.id.act_pri_msg_llayout_root)
    LinearLayout rootLLay;
    @ViewById(android.R.id.tabhost)
    CustomTabHost tabHost;
    @ViewById(R.id.act_pri_msg_rbtn_latest)
    RadioButton lastedRBtn;
    @ViewById(R.id.act_pri_msg_rbtn_alarm)
    RadioButton alarmRBtn;

    /** variables */
    private final int[] tabId = {R.id.act_pri_msg_frag_latest, R.id.act_pri_msg_frag_alarm};
    private final String[] tabText = {"最新消息", "告警消息"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before any post this activity should receive, and onDestroy
        // unregisters so the bus stops holding this instance.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void initFont() {
    }
    
    @AfterViews
    public void init() {
        initTabHost();
    }
    
    public void onEventMainThread(IEvent evt) {
        if (evt instanceof NotifyBottomTabSelectedEvent) {
            NotifyBottomTabSelectedEvent tmpEvt = (NotifyBottomTabSelectedEvent) evt;
            // A selection of 4 is treated as this screen's bottom tab. The edit control is shown
            // only while the alarm tab (index 1) is current.
            if (tmpEvt.selected == 4) {
                if (tabHost.getCurrentTab() == 1) {
                    EventBus.getDefault().post(new NotifyTopBarEditVisibility(IEvent.VISABLE));
                } else {
                    EventBus.getDefault().post(new NotifyTopBarEditVisibility(IEvent.GONE));
                }
            }
        } else if (evt instanceof NotifyPrivateMsgPopWinClickEvent) {
            NotifyPrivateMsgPopWinClickEvent tmpEvt = (NotifyPrivateMsgPopWinClickEvent) evt;
            TextView textView = tmpEvt.textView;
            switch (textView.getId()) {
            }
        }
       
    }
    
    /**
     * Init the tabhost, and set the first tab selected by default.
     */
    private void initTabHost() {
        // setup must run before addTab on a TabHost found by id rather than through a TabActivity.
        tabHost.setup();
        for (int i = 0; i < tabText.length; i++) {
            // Each tab's tag and indicator are its text, and its content is the container with the
            // matching id from tabId.
            tabHost.addTab(tabHost.newTabSpec(tabText[i])
                    .setIndicator(tabText[i])
                    .setContent(tabId[i]));
        }
        tabHost.setCurrentTab(0);
    }

    /**
     * Events for top tab selected.
     * @param v
     */
    @Click({R.id.act_pri_msg_rbtn_latest, R.id.act_pri_msg_rbtn_alarm})
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.act_pri_msg_rbtn_latest:
            tabHost.setCurrentTab(0);
            // Switching to latest posts MenuOpenInPrivateMsg and hides the edit control, while the
            // alarm branch shows the edit control instead.
            EventBus.getDefault().post(new MenuOpenInPrivateMsg());
            EventBus.getDefault().post(new NotifyTopBarEditVisibility(IEvent.GONE));
            break;
        case R.id.act_pri_msg_rbtn_alarm:
            tabHost.setCurrentTab(1);
            EventBus.getDefault().post(new NotifyTopBarEditVisibility(IEvent.VISABLE));
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While MsgAlarmFragment is in EDITMODE, any key, not only back, posts
        // KEY_BACK_WHEN_PRI_MSG for listeners and skips the exit check. The key code is tested
        // only outside edit mode.
        if(MsgAlarmFragment.currentMode == MsgAlarmFragment.EDITMODE){
            EventBus.getDefault().post(new CommonEvent<String>(null, IEvent.KEY_BACK_WHEN_PRI_MSG));
        }else{
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                exitBy2Click();
            }
        }
        // super.onKeyDown is not called, and false is returned in every branch.
        return false;
    }
    
    private void exitBy2Click() {
        // The first press arms the exit for 2000 ms, and a second press inside that window exits.
        // For example, two presses 1.5 s apart exit the app, while presses 2.5 s apart only show
        // the hint again.
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                public void run() {
                    isExit = false; // 取消退出
                    // Cancelling ends the timer's thread after its single run.
                    tExit.cancel();
                }
            }, 2000);
        } else {
            // Both image-loader caches are cleared first, then the video event callback is removed
            // before the native client is destroyed.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();

            CGlobal.jniclient.destoryVideoEventCallBack();
            CGlobal.jniclient.destroy();

            finish();
            // Beyond finishing this activity, the whole process is killed, which ends every other
            // component running in it.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
