/*
 * Asks the server in the background whether a newer app version exists and, if one does, offers it
 * to the user. doInBackground calls checkUpdate on an OtherService built from SYunModel's user ID
 * and token, and returns the JSON as text. onPostExecute runs on the UI thread. It parses that
 * text, dismisses the optional loading dialog and shows an update dialog. Its confirm button
 * creates a DownLoadFile, asks again when not on Wi-Fi, and downloads on a new thread. For forced
 * updates the cancel button calls CGlobal.cActivityMgr.popAllActivityExceptOne(null) instead.
 */
package com.solrino.syun.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.CustomLoadingDialog;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.OtherService;
import com.solrino.syun.video.CGlobal;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVerTask extends AsyncTask<Void, Void, String> {

	/**
	 * Null when the two-argument constructor is used; dismissed at the start of onPostExecute.
	 */
	private CustomLoadingDialog mCustomLoadingDialog;
	private Activity activity;
	/**
	 * A nonzero value makes the task show the already-latest toast when no update is offered.
	 */
	private int iTag = 0;
	public OtherService otherService;
	public String updateInfo;

	public UpdateVerTask(Activity activity, int tag) {
		this.activity = activity;
		this.iTag = tag;
		
		// The user ID and token are read once, here, not when the task runs.
		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();

		otherService = new OtherService(ConstantValue.VERSION, userId, token);
	}

	public UpdateVerTask(Activity activity, int tag, CustomLoadingDialog ld) {
		this.activity = activity;
		this.iTag = tag;
		this.mCustomLoadingDialog = ld;

		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();

		otherService = new OtherService(ConstantValue.VERSION, userId, token);
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays empty if the request fails. The JSONObject constructor then throws in
		// onPostExecute, and the error toast shows.
		String jsonStr = "";

		try {
			JSONObject jsonObj = otherService.checkUpdate("2.1.0.300454");
			jsonStr = jsonObj.toString();
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// These defaults keep the values read before any parse failure. Fields are read in order,
		// so a missing "content" still shows the dialog with empty text, while a failure before
		// "url" leaves no dialog.
		int update = 0;
		int mustUpdate = 0;
		String ver = "";
		String url = "";
		String content = "";
		
		// 取消加载dialog
		if (mCustomLoadingDialog != null && mCustomLoadingDialog.isShowing()) {
			mCustomLoadingDialog.cancel();
		}

		try {
			JSONObject json = new JSONObject(result);
			update = json.getInt("update"); // 0不需要升级,1需要升级
			mustUpdate = json.getInt("mustupdate");// 是否是强制更新，是否强制安装最新的版本 1-强制安装
			ver = json.getString("ver");// 版本号
			url = json.getString("url");// APP下载的URL
			Log.i("123456", "download_url=" + url);
			content = json.getString("content");// APP的更新内容
		} catch (JSONException e) {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (Exception e) {
			Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
		}

		// The dialog needs both update == 1 and a non-empty URL. Otherwise the else branch runs,
		// and it also runs after a parse failure.
		if (update == 1 && !"".equals(url)) {
			final String downlurl = url;
			// 弹出dialog询问是否升级
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("版本：V" + ver + "\n" + "更新说明:" + "\n" + content);

			if (mustUpdate == 1) {
				builder.setTitle("提示！应用版本过低，请立即更新");
			} else {
				builder.setTitle("发现新版本！请点击确认下载");
			}

			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Built on the UI thread, so its handler posts progress and install back here.
					// createFile deletes any earlier syun.apk even if the user then cancels the
					// Wi-Fi prompt.
					DownLoadFile down = new DownLoadFile(activity, "尚云在线");
					final File file = down.createFile("/SYUN/DownLoad","syun.apk");
					if (!down.checkWifiState()) {
						AlertDialog.Builder wifibuilder = new AlertDialog.Builder(activity);
						wifibuilder.setMessage("当前网络非WIFI环境，是否确认下载?");
						wifibuilder.setTitle("提示！");

						wifibuilder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The file is null only when createFile receives a null
										// directory.
										if (file != null) {
											new Thread(new Runnable() {
												public void run() {
													// downLoadAPP blocks on network reads, so it runs on
													// its own thread rather than the UI thread.
													down.downLoadAPP(downlurl);
												}
											}).start();
										}
									}
								});

						wifibuilder.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						wifibuilder.show();
					} else {
						if (file != null) {
							new Thread(new Runnable() {
								public void run() {
									down.downLoadAPP(downlurl);
								}
							}).start();
						}
					}
				}
			});
			
			if (mustUpdate == 1) {
				// 1：立即安装，点退出应用
				builder.setNegativeButton("退出应用", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CGlobal.cActivityMgr.popAllActivityExceptOne(null);
							}
						});
			} else {

				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
			}

			builder.show();

		} else {

			// Tag 0 keeps the already-latest case silent. Any other tag shows the toast.
			if (iTag != 0) {
				Toast.makeText(activity, "当前已经是最新版本！", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
