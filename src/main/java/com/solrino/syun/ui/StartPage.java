package com.solrino.syun.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.domain.DevicesInfo;
import com.solrino.syun.domain.UrlRootInfo;
import com.solrino.syun.net.CommonService;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.pubvideoplay.PublicVideoPlayActivity;
import com.solrino.syun.utils.FileUtil;
import com.solrino.syun.utils.PreferenceUtils;
import com.solrino.syun.video.CGlobal;

import java.io.File;
import java.io.FileNotFoundException;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_start_page)
public class StartPage extends BaseActivity {
	/**
	 * Splash delay in milliseconds before the delayed task picks the next screen.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000; // 延迟两秒

	String uplink_svr;
	String http_url;
	private CommonService commonService;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		String strIntent = intent.getDataString();
		Uri uri = intent.getData();
		// Only links with scheme "syun" and host "start" are handled. A "type" query value that is
		// missing or not an integer counts as 0, which opens nothing.
		if (uri != null && uri.getScheme().equals("syun") && uri.getHost().equals("start")) {
			String devid = uri.getQueryParameter("devid");
			String devname = uri.getQueryParameter("devname");
			uri.getQueryParameter("ispublic");
			int iType = 0;
			try {
				iType = Integer.parseInt(uri.getQueryParameter("type"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			String pubid = uri.getQueryParameter("public_id");
			Log.i("StartPage", uri.toString() + strIntent);
			// When not logged in, the link is only recorded in CGlobal and start-up falls through
			// to the splash path below.
			if (!CGlobal._isLogin) {
				CGlobal._isOpenShareVideo = true;
				CGlobal._shareVideoUriData = uri;
			}else {
				// Type 1 opens the device player with a DevicesInfo built from devid and devname,
				// type 2 opens the public player keyed by devid, and type 3 opens the
				// public-number page keyed by public_id.
				switch (iType) {
				case 1:
					DevicesInfo devicesInfo = new DevicesInfo();
					devicesInfo.setId(devid);
					devicesInfo.setName(devname);
					Intent videoplay = new Intent(this, VideoPlayActivity_.class);
					Bundle bundle = new Bundle();
					videoplay.putExtra("DevicesTag", 1);
					bundle.putSerializable("DevicesInfo", devicesInfo);
					videoplay.putExtras(bundle);
					startActivity(videoplay);

					break;
				case 2:
					Intent publicIntent = new Intent(this, PublicVideoPlayActivity.class);
					publicIntent.putExtra("deviceID", devid);
					startActivity(publicIntent);
					break;
				case 3: 
					Intent pubNo = new Intent(this, PublicNumberActivity_.class);
					pubNo.putExtra("publicId", pubid);
					startActivity(pubNo);
					break;
				default:
					break;
				}
				this.finish();
				return;
			}
		}

		// context and commonService must be set before the two background calls below, because
		// initServerIp reads both and uploadCrashLog uses the service.
		context = StartPage.this;
		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();
		commonService = new CommonService(ConstantValue.VERSION, userId, token);

		initServerIp();
		uploadCrashLog();

		// Runs on the main thread after the delay, whether or not the background methods have
		// finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				/* 获取当前版本号，并对比之前版本号 */
				SharedPreferences preferences = getSharedPreferences("currentVersion", Context.MODE_PRIVATE);
				PackageManager manager = getPackageManager();
				PackageInfo info = null;
				try {
					info = manager.getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String localVersion = info.versionName;
				// An empty default means the first launch always differs and opens the guide. The
				// new version name is saved before the guide opens, so the guide appears once per
				// version name.
				String preVersion = preferences.getString("currentVersion", "");
				if (!localVersion.equals(preVersion)) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("currentVersion", localVersion);
					editor.commit();
					Intent i = new Intent(StartPage.this, GuidePage.class);
					startActivity(i);
				} else {
					Intent i = new Intent(StartPage.this, LoginActivity_.class);
					startActivity(i);
				}
				StartPage.this.finish();
			}

		}, SPLASH_DISPLAY_LENGHT);
	}

	@Background
	public void initServerIp() {
		String uplink_svr = null;
		String imageRoot = null;
		String pic_upload = null;
		String publicCamera = null;
		String search = null;
		String protocol = null;
		String message = null;
		String videoRecord = null;
		String share_message_url = null;
		String help_url = null;

		// A non-null reply is saved field by field in preferences. A null reply saves nothing and
		// leaves every local null, so no address is applied below.
		try {
			UrlRootInfo urlRootInfo = commonService.getServer("2");
			if (urlRootInfo != null) {
				uplink_svr = urlRootInfo.uplinkSvr;
				pic_upload = urlRootInfo.uploadUrl;
				imageRoot = urlRootInfo.pictureUrl;
				publicCamera = urlRootInfo.publicCameraUrl;
				search = urlRootInfo.publicSearchUrl;
				protocol = urlRootInfo.protocolUrl;
				message = urlRootInfo.messageDetailUrl;
				videoRecord = urlRootInfo.videoRecordUrl;
				share_message_url = urlRootInfo.share_message_url;
				help_url = urlRootInfo.helpUrl;

				PreferenceUtils.getInstance(context).saveUplinkSvr(uplink_svr);
				PreferenceUtils.getInstance(context).saveUploadUrl(pic_upload);
				PreferenceUtils.getInstance(context).savePictureUrl(imageRoot);
				PreferenceUtils.getInstance(context).savePublicCameraUrl(publicCamera);
				PreferenceUtils.getInstance(context).savePublicSearchUrl(search);
				PreferenceUtils.getInstance(context).saveProtocolUrl(protocol);
				PreferenceUtils.getInstance(context).saveMessageDatailUrl(message);
				PreferenceUtils.getInstance(context).saveVideoRecordUrl(videoRecord);
				PreferenceUtils.getInstance(context).saveShareMessageUrl(share_message_url);
				PreferenceUtils.getInstance(context).saveHelpUrl(help_url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			uplink_svr = PreferenceUtils.getInstance(context).getUplinkSvr();
			pic_upload = PreferenceUtils.getInstance(context).getUploadUrl();
			imageRoot = PreferenceUtils.getInstance(context).getPictureUrl();
			publicCamera = PreferenceUtils.getInstance(context).getPublicCameraUrl();
			search = PreferenceUtils.getInstance(context).getPublicSearchUrl();
			protocol = PreferenceUtils.getInstance(context).getProtocolUrl();
			message = PreferenceUtils.getInstance(context).getMessageDatailUrl();
			videoRecord = PreferenceUtils.getInstance(context).getVideoRecordUrl();
			share_message_url = PreferenceUtils.getInstance(context).getShareMessageUrl();
			help_url = PreferenceUtils.getInstance(context).getHelpUrl();
		}

		// Each address is applied only when non-null, so a missing value keeps whatever
		// ServerClient or CGlobal already holds.
		if (uplink_svr != null) {
			initServerClient(uplink_svr);
		}
		if (imageRoot != null) {
			ServerClient.IMG_ROOT = imageRoot;
		}
		if (publicCamera != null) {
			ServerClient.PUBLIC_CAMERA_ROOT = publicCamera;
		}
		if (search != null) {
			ServerClient.URL_SEARCH_ROOT = search;
		}

		if (protocol != null) {
			ServerClient.URL_DECLARE = protocol;
		}
		if (message != null) {
			ServerClient.MSG_ROOT = message;
		}
		if (videoRecord != null) {
			ServerClient.VIDEO_RECORD_URL = videoRecord;
		}
		if (share_message_url != null) {
			ServerClient.SHARE_MSM_URL = share_message_url;
		}
		if (help_url != null) {
			ServerClient.HELP_URL = help_url;
		}
	}

	private void initServerClient(String uplinkSvr) {
		if (uplinkSvr.contains(":")) {
			String[] strs = uplinkSvr.split(":");
			CGlobal.setIPAdress(strs[0]);
			CGlobal.setLinkSeverPort(strs[1]);
		} else {
			CGlobal.setIPAdress(uplinkSvr);
		}
	}

	@Override
	public void initFont() {

	}
	
	@Background
	public void uploadCrashLog() {
		try {
			File[] files = getCrashLogFiles();
			// Files are deleted only when the upload reports success. Since this runs on every
			// normal launch, files from a failed upload are sent again next time.
			if (null != files&&0!=files.length) {
				if (uploadCrashLogFiles(files)) {
					FileUtil.delete(files);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public File[] getCrashLogFiles()throws FileNotFoundException{
		// Without mounted external storage this throws, and uploadCrashLog catches it. A missing
		// directory returns null, which the caller treats the same as an empty list.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String crashLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SYUN/CrashLog/";
			File file = new File(crashLogPath);
			if (file.exists()) {
				return file.listFiles();
			}
		}else {
			throw new FileNotFoundException("无法获取日志文件");
		}
		
		return null;
	}
	
	private boolean uploadCrashLogFiles(File[] files) {		
		return commonService.uploadLog(files);
	}
}
