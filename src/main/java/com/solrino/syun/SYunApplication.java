/*
 * Sets up process-wide services when the app starts: the map and sharing SDKs, the shared
 * SYunModel, the image loader, EventBus registration, push notifications, a crash handler and the
 * gallery folder. A push click is sent to the running session as a PushEvent when CGlobal._isLogin
 * is set; otherwise it launches StartPage_ with CGlobal._isPushIntent set. A server kick-out
 * arriving on EventBus clears the login flag and opens CommNotifyActivity_. Any uncaught exception
 * relaunches StartPage_ and kills the current process.
 */
package com.solrino.syun;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.solrino.syun.event.PushEvent;
import com.solrino.syun.event.TestEvent;
import com.solrino.syun.jni.PhoneAPIDef;
import com.solrino.syun.ui.CommNotifyActivity_;
import com.solrino.syun.ui.StartPage_;
import com.solrino.syun.video.CGlobal;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class SYunApplication extends Application{
	private static final String TAG = SYunApplication.class.getName();
	private SYunModel sYunModel;
	private ArrayList<Activity> list = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		
		//Baidu
		SDKInitializer.initialize(this);
		ShareSDK.initSDK(this);
		// Map SDK
		SDKInitializer.initialize(getApplicationContext());
		// Constructing the model also makes it the instance returned by SYunModel.getInstance(),
		// so code that reads that instance before this line gets null.
		sYunModel = new SYunModel(getApplicationContext());
		// Universal Image Loader
		initImageLoader(getApplicationContext());
		// Registration lets onEventMainThread receive TestEvent posts, and onTerminate undoes it.
		EventBus.getDefault().register(this);
		Log.e(TAG, "onCreate~~~~");
	
		//UMENG Push
		PushAgent mPushAgent = PushAgent.getInstance(this);
	    //开启推送
        mPushAgent.enable();
        PushAgent.getInstance(this).onAppStart();
       
        // 消息的处理，当用户点击消息栏的消息后，对消息的处理
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Log.e(TAG, "推送的消息是："+msg.title +" "+ msg.text + " " + msg.toString());
                
                // With a live login, the session is told through EventBus instead of opening a
                // screen; otherwise the app is started again from its start page.
                if(CGlobal._isLogin){
                	EventBus.getDefault().post(new PushEvent());
                }else{
                	Intent i = new Intent(context, StartPage_.class);
            		// The flag is set before the activity is started, so it is already true when
            		// StartPage_ is created.
            		CGlobal._isPushIntent = true;
            		// Starting an activity from the Application context rather than from an
            		// activity requires FLAG_ACTIVITY_NEW_TASK.
            		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		startActivity(i);
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler); 
		
		// Replaces the default handler for every thread, so a crash on any thread goes to
		// restartHandler instead of the previous default handler.
		Thread.setDefaultUncaughtExceptionHandler(restartHandler);

		// 在SDcard创建目录
		File dir = new File(ConstantValue.URL_GALLERY_PATH);
		if(!dir.exists()){
			dir.mkdirs();
		}
	}
	
	// 出现未捕获的异常时重启应用
	private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// The thread and the throwable are ignored, and every uncaught exception leads to the
			// same relaunch.
			restartApp();
		}
	};

	/**
	 * The start request is issued before the process is killed, because nothing runs after the
	 * kill; StartPage_ then comes up in a fresh process.
	 */
	public void restartApp() {
		Intent intent = new Intent(this, StartPage_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	/**
	 * EventBus picks this method by its name and delivers TestEvent on the main thread. Only
	 * EV_SVR_KICKOUT is handled, and any other command falls through the switch without effect.
	 */
	public void onEventMainThread(TestEvent event) {
		int whatEvent = event.getEV_CMD();
		switch (whatEvent) {
		case PhoneAPIDef.EV_SVR_KICKOUT:
			//退出整个账号，跳出并提示用户重新登录
			CGlobal._isLogin = false;
			Log.e(TAG, "EV_SVR_KICKOUT");
			// The notice activity is started from the application context, so it also needs
			// NEW_TASK.
			Intent notify = new Intent(getApplicationContext(), CommNotifyActivity_.class);
			notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			startActivity(notify);
			break;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e(TAG, "onLowMemory~~~~");
	}

	@Override
	public void onTerminate() {
		// onTerminate is only called on emulators, so on a real device this unregister normally
		// never runs.
		EventBus.getDefault().unregister(this);
		super.onTerminate();
		Log.e(TAG, "onTerminate~~~~");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.e(TAG, "onTrimMemory~~~~");
	}

	/**
	 * Configures the singleton ImageLoader with below-normal thread priority, one cached size per
	 * image in memory, disk file names hashed with MD5, a 50 MB disk cache, a 2 MB memory cache,
	 * and newest tasks first. It must run before any ImageLoader display call, and onCreate calls
	 * it once.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
