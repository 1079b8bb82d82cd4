/*
 * Downloads a file from a URL, shows its progress in a status-bar notification, saves it under
 * external storage and then opens the package installer on it. A caller runs createFile first,
 * which sets the file field. It then runs downLoadAPP on a worker thread. downLoadAPP posts start,
 * progress and finish messages to a Handler bound to the thread that built the object. That
 * handler updates notification 1 and, on finish, cancels it and calls installAPK. Because the
 * Handler takes the constructing thread's Looper, the object must be built on a thread that has
 * one, such as the main thread.
 */
package com.solrino.syun.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solrino.syun.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class DownLoadFile {

	/** 开始下载 **/
	private static final int STARTDOWNLOAD = 0;
	/** 正在下载 **/
	private static final int DOWNLOADING = 1;
	/** 下载完毕 **/
	private static final int DOWNLOAD_FINISH = 2;

	private NotificationManager manager;
	private Notification downLoadProgress;
	Context context;
	private String appName;
	/**
	 * Target set by createFile; downLoadAPP writes to it and installAPK opens it, so both need
	 * createFile to have run first.
	 */
	File file;
	private Handler updateProgressHandler;

	public DownLoadFile(Context context, String appname) {

		this.context = context;
		this.appName = appname;
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 设置定制化通知栏
		downLoadProgress = new Notification();
		// 设置通知的图标
		downLoadProgress.icon = R.drawable.app_icon;
		// 设置通知在状态栏显示的文字
		downLoadProgress.tickerText = "正在下载";
		// 设置通知的状态
		downLoadProgress.flags = Notification.FLAG_AUTO_CANCEL;

		// Runs after the notification is set up, because the handler rebuilds notifications from
		// downLoadProgress's icon and ticker.
		initHandler();
	}

	/**
	 * 检查WiFi状态 Ret: true if conneted to wifi else false
	 * */
	public boolean checkWifiState() {
		ConnectivityManager connect = null;
		connect = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connect == null)
			return false;
		NetworkInfo[] info = null;
		info = connect.getAllNetworkInfo();
		if (info == null)
			return false;
		for (NetworkInfo net : info) {
			// Looks at every network and returns on the first one whose type name is "WIFI" and
			// that is connected. A missing service or network list gives false.
			if (net.getTypeName().equals("WIFI")
					&& net.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ret: return the file if file is created . else null
	 * @param dirname: the name of the directly extern storage device
	 * @param filename: the name of the file created
	 * */
	public File createFile(String dirname, String filename) {
		if (dirname == null)
			return null;
		/* 文件 */
		File dir = null;
		File f = null;
		File SdCardPath = Environment.getExternalStorageDirectory();
		// dirname is appended directly to the storage path, so it must start with a separator. For
		// example, "/SYUN/DownLoad" gives "<storage>/SYUN/DownLoad".
		dir = new File(SdCardPath.getAbsolutePath() + dirname);
		// 判断文件夹是否存在,如果不存在则创建文件夹
		if (!dir.exists()) {
			dir.mkdirs();
		}
		f = new File(dir, filename);
		// Any earlier file is removed here. FileOutputStream in downLoadAPP creates the new one
		// only after the whole download has arrived.
		if (f.exists()) {
			f.delete();
		} 
		file = f;
		return f;
	}
	
	/**
	 * 下载文件并写入到createFile创建的文件中，下载完毕后安装
	 * @param ServerPath: 下载地址
	 * */
	public void downLoadAPP(String ServerPath) {

		InputStream is = null;
		BufferedInputStream inputStream = null;
		FileOutputStream fos = null;

		if (updateProgressHandler != null) {
			Message msg = new Message();
			msg.what = STARTDOWNLOAD;
			updateProgressHandler.sendMessage(msg);
		}

		try {
			URL url = new URL(ServerPath);

			// 创建连接
			URLConnection con = url.openConnection();

			// 获得文件的长度
			is = con.getInputStream();
			// This is -1 when the server sends no length. That disables progress messages below
			// and lets the finish check pass on end of stream.
			int fileSize = con.getContentLength();

			Log.i("file", fileSize+"");
			
			// 建立输入流
			inputStream = new BufferedInputStream(is);

			// The whole download is held in memory. The 5000-byte starting capacity grows as bytes
			// are appended.
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;
			// Reads one byte per call. BufferedInputStream serves these from its buffer instead of
			// the connection each time.
			while ((current = inputStream.read()) != -1) {
				baf.append((byte) current);

				// 下载进度
				if (fileSize >= 100 && baf.length() % (fileSize / 100) == 0) {
					if (updateProgressHandler != null) {
						// The long multiply keeps length*100 from overflowing int on files past
						// about 21 MB.
						int progress = (int) (baf.length() * 100L / fileSize);

						Message msg = new Message();
						msg.what = DOWNLOADING;
						msg.arg1 = progress;

						updateProgressHandler.sendMessage(msg);
					}
				}
			}
			// 将缓冲区的数据写入到文件中
			fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.flush();

			if (updateProgressHandler != null) {
				// A read that ends short of a known length sends no finish message, so the
				// installer is not started.
				if (fileSize < 0 || baf.length() == fileSize) {// 长度未知时读到结尾即完毕
					Message msg = new Message();
					msg.what = DOWNLOAD_FINISH;
					updateProgressHandler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
			// 错误处理
			e.printStackTrace();

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer. The returned intent
	 * has already been started.
	 */
	public Intent installAPK() {

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
		return intent;
	}

	// Notification.setLatestEventInfo已移除，用Builder重建同样的通知
	private void setLatestEventInfo(String title, String text) {
		// Replaces the field with a new notification on every call. The icon and ticker are copied
		// from the current one, so the constructor's values carry forward.
		downLoadProgress = new Notification.Builder(context).setSmallIcon(downLoadProgress.icon)
				.setTicker(downLoadProgress.tickerText).setAutoCancel(true)
				.setContentTitle(title).setContentText(text).build();
	}

	private void initHandler() {
		// The no-argument Handler binds to the current thread's Looper, so messages from the
		// download thread run on the thread that built this object.
		updateProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case STARTDOWNLOAD:
					setLatestEventInfo(appName + "-正在下载中", "0%");
					// Reusing id 1 makes each progress update replace the previous notification
					// instead of adding one.
					manager.notify(1, downLoadProgress);
					break;
				case DOWNLOADING:
					setLatestEventInfo(appName + "-正在下载中", msg.arg1 + "%");
					manager.notify(1, downLoadProgress);
					break;
				case DOWNLOAD_FINISH:
					manager.cancel(1);
					// Installs only if the file exists on disk when the finish message arrives.
					if(file.exists())
					    installAPK();
					break;
				}
			}
		};
	}
}
