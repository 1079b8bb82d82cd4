/*
 * Hosts the app's public camera web page in a WebView and links it to native screens: page
 * JavaScript calls playVideo or playPublic through the "intentObj" interface to open the player or
 * a public-account screen. URLs on the two server roots load in place, and any other URL goes to
 * the system as an ACTION_VIEW intent. The EventBus registration in onCreate, undone in onDestroy,
 * lets two events switch the view to the search page. At the start of the WebView history, back
 * must be pressed twice within two seconds to clear image caches, release the native video client
 * and end the process.
 */
package com.solrino.syun.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.domain.PublicNumberInfo;
import com.solrino.syun.event.CommonEvent;
import com.solrino.syun.event.IEvent;
import com.solrino.syun.event.LoadPubVideoIndexPageEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.PublicNumberService;
import com.solrino.syun.net.ServerClient;
import com.solrino.syun.pubvideoplay.PublicVideoPlayActivity;
import com.solrino.syun.video.CGlobal;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EActivity(R.layout.activity_public_video)
@SuppressLint("JavascriptInterface")
public class PublicVideoActivity extends BaseActivity {
	@ViewById(R.id.act_pub_video_layout_root) RelativeLayout rootRLay;
	@ViewById(R.id.act_pub_video_wv_show)	WebView showWView;
	private PublicNumberService publicNumberService;
	/**
	 * Static, so the pending-exit flag is shared by every instance; a timer thread clears it two
	 * seconds after the first press.
	 */
	private static Boolean isExit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		publicNumberService=new PublicNumberService(ConstantValue.VERSION, SYunModel.getInstance().getUserID(), SYunModel.getInstance().getToken());
		EventBus.getDefault().register(this);
	}
	@AfterViews
	public void init(){
		initFont();
		initWebView();	
	}
	/**初始化WebView*/
	private void initWebView() {
		WebSettings webSettings = showWView.getSettings();
		   /**
		    * 保存账号密码
		    */
		webSettings.setSavePassword(false);
		/**
		 * 保存表单数据
		 */
		webSettings.setSaveFormData(false);
		/**
		 * 支持javascript
		 */
		webSettings.setJavaScriptEnabled(true);
		/**设置是否支持缩放*/
		webSettings.setSupportZoom(false);
		showWView.setWebChromeClient(new MyWebChromeClient());
		//添加WebView与JS的连接
		showWView.addJavascriptInterface(this,"intentObj");
		showWView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(isServerUrl(url)){
					view.loadUrl(url);
				}else{
					try {
						// If no app can handle the URL, the exception is only logged and nothing
						// opens; returning true still keeps the WebView from loading it.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
			
		});
		// A blank document is loaded first, replacing any earlier content before the camera page
		// request.
		showWView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		// The page is keyed by CGlobal._UserID, not by the SYunModel user id that the service
		// uses.
		showWView.loadUrl(ServerClient.PUBLIC_CAMERA_ROOT+CGlobal._UserID);
	}
	/**判断url是否属于本应用服务器*/
	private static boolean isServerUrl(String url) {
		Uri target = Uri.parse(url);
		// Strings without a scheme or host never count as server URLs, so they take the
		// external-intent path.
		if (target.getHost() == null || target.getScheme() == null) {
			return false;
		}
		for (String root : new String[]{String.valueOf(ServerClient.PUBLIC_CAMERA_ROOT), String.valueOf(ServerClient.URL_SEARCH_ROOT)}) {
			Uri base = Uri.parse(root);
			if (target.getScheme().equalsIgnoreCase(base.getScheme())
					&& target.getHost().equalsIgnoreCase(base.getHost())
					&& target.getPort() == base.getPort()) {
				return true;
			}
		}
		return false;
	}
	/**默认事件*/
	@Override
	public void initFont() {
	}
	  /**处理JS的对话框webChromeClient类 */
	final class MyWebChromeClient extends WebChromeClient {
		private static final String TAG = "MyWebChromeClient";

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final android.webkit.JsResult result) {
			Log.e(TAG, message);
			// Confirming lets the page's alert call return, and returning true suppresses the
			// default dialog, so the message is only logged.
			result.confirm();
			return true;
		}
	}
 /**
  * Called by page scripts on a WebView thread, not the UI thread; it only builds and starts an
  * intent.
  */
 @JavascriptInterface
   public void playVideo(String deviceID){
	   Log.i("ID", deviceID);
	   Intent intent=new Intent(this, PublicVideoPlayActivity.class);
	   intent.putExtra("deviceID", deviceID);
	   startActivity(intent);
   }
   @JavascriptInterface
   public void playPublic(String publicId,String deviceId) {
	  Log.i("123456","公众号id="+publicId);
	  Intent intent=new Intent(this, PublicNumberActivity_.class);
	  intent.putExtra("publicId", publicId);
	  intent.putExtra("deviceId", deviceId);
	  startActivity(intent);
   }
   /**通过ID查找公众号信息*/
   @Background  
   public void findPublicById(String publicId){
	   try {
		showLoadingDialog();
		PublicNumberInfo publicNumberInfo=publicNumberService.findPublicById(publicId);
		turnToPubNum(publicNumberInfo);
	} catch (SyException e) {
		showToast(e.getMessage());
		e.printStackTrace();
	} catch (JSONException e) {
		showToast("解析异常");
		e.printStackTrace();
	} finally{
		cancelLoadingDialog();
	}
   }
   /**跳转到公众号*/
   @UiThread
   public void turnToPubNum(PublicNumberInfo publicNumberInfo){
	   if(publicNumberInfo!=null){
	        Intent intent=new Intent(this, PublicNumberActivity_.class);
	        intent.putExtra("publicNumberInfo", publicNumberInfo);
	        startActivity(intent);
	    }
   }
   /**加载公众号摄像头页时间*/
   public void onEventMainThread(IEvent event){
	   // Called on the main thread by EventBus; only LoadPubVideoIndexPageEvent among IEvent types
	   // switches the view to the search page.
	   if(event instanceof LoadPubVideoIndexPageEvent){
		   showWView.loadUrl(ServerClient.URL_SEARCH_ROOT+CGlobal._UserID);
	   }
   }
   /**添加公共设备成功后的事件响应*/
   public void onEventMainThread(CommonEvent event){
	   // Only a CommonEvent whose code is CLICK_SEARCH_BTN reloads the search page; other codes
	   // are ignored.
	   if(event.code==IEvent.CLICK_SEARCH_BTN){
		   showWView.loadUrl(ServerClient.URL_SEARCH_ROOT+CGlobal._UserID);
	   }
   }
	  /**返回键监听*/
	  @Override  
	  public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        if((keyCode == KeyEvent.KEYCODE_BACK)) {  
	            if(showWView.canGoBack()){  
	            	showWView.goBack();   //后退  
	            }else {  
	               exitBy2Click();// 退出应用程序  
	            }  
	        }  
	        // Returns false without calling super for every key, including back after it was
	        // handled here.
	        return false;  
	    }  
	  @Override
	  protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	  }
	  @Override
	  protected void onStop() {
		super.onStop();
	  }
	    /**
	     * 双击退出程序
	     */  
	    private void exitBy2Click() {  
	        Timer tExit = null;  
	        // The first press only arms the flag and shows a hint; a second press within the
	        // two-second window takes the else branch.
	        if (isExit == false) {  
	            isExit = true; // 准备退出  
	            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
	            tExit = new Timer();  
	            tExit.schedule(new TimerTask() {  
	                @Override  
	                public void run() {  
	                	isExit = false; // 取消退出  
	                }  
	            }, 2000); // 2秒后取消退出状态  
	  
	        } else {  
	            // Caches and the native video client are released before the process is killed,
	            // because nothing after killProcess runs.
	            ImageLoader.getInstance().clearDiskCache();
	    	    ImageLoader.getInstance().clearMemoryCache();
	    	    CGlobal.jniclient.destoryVideoEventCallBack();
	    	    CGlobal.jniclient.destroy();
	    	              
	    		finish();  
	    		android.os.Process.killProcess(android.os.Process.myPid());   //结束当前进程
	            System.exit(0);   //返回值为0代表正常退出
	            
	        }  
	    }  
}
