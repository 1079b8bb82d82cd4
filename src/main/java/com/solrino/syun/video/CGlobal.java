/*
 * Holds process-wide state in static fields: the native client, the link server's address and
 * port, login details, flags for opening from a push or a shared video link, the screen size and a
 * registry of open activities. Any screen reads and writes these directly, so values persist
 * across screens until logout or process end. ActivityMgr is the only part that locks; the other
 * fields are plain statics.
 */
package com.solrino.syun.video;

import android.app.Activity;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.solrino.syun.jni.Jni;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局状态：登录信息、视频客户端、链路服务器地址和打开的界面
 */
public class CGlobal {
	/**
	 * Device type codes passed as the type extra to the device tips screen.
	 */
	public static final int deviceType_Enthernet = 1;
	public static final int deviceType_Wireless = 2;

	/** The same object as Jni.getInstance(). */
	public static Jni jniclient = Jni.getInstance();
	public static final ActivityMgr cActivityMgr = new ActivityMgr();

	public static int _UserID = 0;
	public static boolean _isLogin = false;
	public static String _LoginName;
	public static String _Pass;
	public static String _IPAdress = "link.cloudcam.example";
	public static int _LinkSeverPort = 81;

	public static boolean _isPushIntent = false;
	public static boolean _isOpenShareVideo = false;
	public static Uri _shareVideoUriData;

	public static int screenWidth;
	public static int screenHeight;

	public static void setIPAdress(String ip) {
		_IPAdress = ip;
	}

	public static void setLinkSeverPort(String port) {
		// Spaces are trimmed first, so " 81 " gives 81; non-numeric text throws
		// NumberFormatException.
		_LinkSeverPort = Integer.parseInt(port.trim());
	}

	/**
	 * Stores the display size in pixels, read through the given activity's window.
	 */
	public static void setScreenWidthHeght(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
	}

	public static void logout() {
		// Clears only the login fields; the server address, port, push and share flags keep their
		// values.
		_isLogin = false;
		_UserID = 0;
		_LoginName = null;
		_Pass = null;
	}

	/** 打开的界面，按打开的顺序 */
	public static class ActivityMgr {
		/**
		 * Guarded by the instance lock, since every method is synchronized.
		 */
		private final List<Activity> activityStack = new ArrayList<Activity>();

		public synchronized void pushActivity(Activity activity) {
			activityStack.add(activity);
		}

		public synchronized void popActivity(Activity activity) {
			activityStack.remove(activity);
		}

		/**
		 * Finishes every open screen but those of the given class and the screens that host them
		 * (a tab's host); null finishes all.
		 */
		public synchronized void popAllActivityExceptOne(Class<?> cls) {
			// Kept screens are each instance of exactly cls plus its chain of parents.
			List<Activity> kept = new ArrayList<Activity>();
			for (Activity activity : activityStack) {
				if (cls != null && activity.getClass() == cls) {
					for (Activity a = activity; a != null; a = a.getParent()) {
						kept.add(a);
					}
				}
			}
			// A copy is walked so the loop does not depend on the stack staying unchanged while
			// screens finish.
			for (Activity activity : new ArrayList<Activity>(activityStack)) {
				// A screen survives if it or its parent is kept: with cls a tab inside host H, the
				// tab and H stay and so do H's other tabs, while a top-level screen, whose parent
				// is null, is finished unless kept itself; with cls null everything is finished.
				if (!kept.contains(activity) && !kept.contains(activity.getParent())) {
					activity.finish();
				}
			}
		}
	}
}
