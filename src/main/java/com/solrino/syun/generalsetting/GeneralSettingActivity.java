/*
 * Runs the account's general settings screen, with binding of third-party platforms as its main
 * job. After the views are bound, init builds the two services from the shared model's user id and
 * token, fetches the binding status in the background, and paints the labels on the UI thread.
 * Tapping a WeChat, QQ or Sina Weibo row asks ShareSDK for the user's info. The listener callbacks
 * are passed through the Handler to handleMessage, which records the platform's user id and type
 * and opens the password popup. Confirming the popup calls setThirdParty with "1" to bind or "0"
 * to unbind, chosen by isBanding, which a long press toggles.
 */
package com.solrino.syun.generalsetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.solrino.syun.ConstantValue;
import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.custom.CustomLoadingDialog;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.net.OtherService;
import com.solrino.syun.net.ResponseMsg;
import com.solrino.syun.net.UserService;
import com.solrino.syun.ui.BandingPhoneActivity_;
import com.solrino.syun.ui.BaseActivity;
import com.solrino.syun.utils.DownLoadFile;
import com.solrino.syun.utils.UpdateVerTask;

import java.io.File;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用设置界面
 */
@EActivity(R.layout.activity_general_setting)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class GeneralSettingActivity extends BaseActivity implements 
	Handler.Callback, PlatformActionListener, View.OnClickListener{
	
	
	/**
	 * Message codes that the ShareSDK listener callbacks send and handleMessage switches on.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR= 3;
	private static final int MSG_AUTH_COMPLETE = 4;
   
    private static final int MSG_SMSSDK_CALLBACK = 1;
    
    
    /**
     * These test icons are visible only while isBanding is false, which marks unbind mode.
     */
    @ViewById(R.id.iv_general_setting_qq_test)
    ImageView qqTestIView;
    
    @ViewById(R.id.iv_general_setting_wechat_test)
    ImageView wechatTestIView;
    
    @ViewById(R.id.iv_general_setting_sinaweibo_test)
    ImageView sinaweiboTestIView;
    
    @ViewById(R.id.act_general_setting_ll_root)
    LinearLayout rootLLay;
    
    /**
     * The click handlers read this label's text to decide whether the platform is already bound,
     * so the label doubles as binding state.
     */
    @ViewById(R.id.tv_general_setting_qq_bind)
    TextView qqTView;
    
    @ViewById(R.id.tv_general_setting_sinaweibo_bind)
    TextView sinaweiboTView;
    
    @ViewById(R.id.tv_general_setting_wechat_bind)
    TextView wechatTView;
    
    @ViewById(R.id.tv_general_setting_mobile_bind)
    TextView mobileTView;
    
    @ViewById(R.id.tv_general_setting_phone_number)
    TextView phoneNumberTView;
    
	@ViewById(R.id.tv_general_app_title)
	public TextView title;
	
    /**
     * Built in init from the model's user id and token; every background call below needs it, so
     * nothing may call them before init.
     */
    private UserService userService;
    
    private CustomLoadingDialog mCustomLoadingDialog;//对话框
    
    /**
     * Created in init on the UI thread with this activity as its callback, so handleMessage runs
     * there and can show the popup.
     */
    private Handler handler;
    
    /**
     * The popup and its widgets are inflated once in initPopupWindow and reused for every bind and
     * unbind prompt; handleMessage rewrites their texts each time.
     */
    private  PopupWindow bandingPopupWindow;
    private TextView usernameTView;
    private EditText passwdEText;
    private Button bandingBtn;
    private Button cancelBtn;
    
    private OtherService otherService;
    
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    private final int LOG_OFF_CODE = 1;
    private final int BANDING_SUCCESS_CODE = 2;
    
    /**
     * Third-party user id taken from the platform's db in handleMessage and sent by onClick; it
     * stays null until the first authorization completes.
     */
    private String currentBandingId;
    
    //绑定类型(1微信、2QQ、3新浪微博)
    private int currentBandingType;
	/**
	 * True means bind mode and false means unbind mode; the long-press test handler toggles it,
	 * and the click handlers, handleMessage and onClick all branch on it.
	 */
	private boolean isBanding = true;
    
    @AfterViews
    public void init(){
		// The services must exist before getBindings runs, because that background call uses
		// userService.
		String userId = SYunModel.getInstance().getUserID();
		String token = SYunModel.getInstance().getToken();
        userService = new UserService(ConstantValue.VERSION, userId, token);
        otherService = new OtherService(ConstantValue.VERSION, userId, token);
        title.setText("通用设置");
        handler = new Handler(this);
        
        // One loading dialog shared by the update check and the background tasks; touches outside
        // it are ignored.
        mCustomLoadingDialog = CustomLoadingDialog.createDialog(this);
        mCustomLoadingDialog.setCanceledOnTouchOutside(false);
        mCustomLoadingDialog.onWindowFocusChanged(true);
        
        // Runs on a background thread; handleBindings later updates the labels on the UI thread.
        getBindings(SYunModel.getInstance().getUserID());
        
        initPopupWindow();
    }
    
    public void initPopupWindow(){
		// Inflated with no parent because the layout becomes the popup's full-screen content view.
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.popup_window_input_passwd, null);
		
		usernameTView = (TextView)layout.findViewById(R.id.popup_window_tv_username);
		passwdEText = (EditText)layout.findViewById(R.id.popup_window_et_passwd);
		bandingBtn = (Button)layout.findViewById(R.id.popup_window_btn_banding);
		cancelBtn= (Button)layout.findViewById(R.id.popup_window_btn_cancel);
		bandingBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		bandingPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable so the password EditText can receive keyboard input inside the popup.
		bandingPopupWindow.setFocusable(true);//让我popupwindow能够获得焦点
		bandingPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
		// A non-null background lets the back key and outside touches dismiss the popup.
		bandingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
    
    /**
     * 返回
     */
	@Click(R.id.iv_general_text_back)
    public void onBackClicked(){
		finish();
    }
	
	/**
	 * <p>长按切换测试模式：显示测试图标并改为解绑，再次长按恢复为绑定</p>
	 */
	@LongClick(2131034674)
	public void test(View v){
		// The first long press switches to unbind mode and shows the test icons; the next press
		// restores bind mode.
		if(isBanding){
			showToast("此为内部测试功能，后续版本可能不会提供此功能！");
			isBanding = false;
			wechatTestIView.setVisibility(View.VISIBLE);
			sinaweiboTestIView.setVisibility(View.VISIBLE);
			qqTestIView.setVisibility(View.VISIBLE);
		} else {
			isBanding = true;
			wechatTestIView.setVisibility(View.GONE);
			sinaweiboTestIView.setVisibility(View.GONE);
			qqTestIView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 推荐给好友
	 */
	@Click(R.id.rl_general_setting_recommendfriend)
    public void onRecommendClicked(){
		Intent intent = new Intent(this, RecommendActivity_.class);
		startActivity(intent);
	
    }
	
	/**
	 * 意见建议
	 */
	@Click(R.id.rl_general_setting_suggestions)
    public void onSuggestionClicked(){
		Intent intent = new Intent(this, SuggestionActivity_.class);
		startActivity(intent);
    }
	
	/**
	 * 检查更新
	 */
	@Click(R.id.rl_general_setting_checkupdate)
    public void onCheckUpdateClicked(){
		// Shows the dialog only if it is not already up, then hands it to UpdateVerTask along with
		// the value 1.
		if (!mCustomLoadingDialog.isShowing()) {
			mCustomLoadingDialog.show();
        }
		UpdateVerTask verTask = new UpdateVerTask(this, 1, mCustomLoadingDialog);
		verTask.execute();        
    }
	
	/**
	 * The annotation makes this body run on a background thread.
	 */
	@Background
    public void updateVerTask()
    {
    	JSONObject jsonObj;
		try {
			// Sends a fixed version string; a null reply returns early.
			jsonObj = otherService.checkUpdate("2.1.0.300454");
    	
	    	if(null == jsonObj)
	    	{
	    		return;
	    	}
	    	else
	    	{
	    		// The value is discarded, but a missing "update" key still throws JSONException
	    		// and skips the dialog.
	    		jsonObj.getString("update");
	    		String mustupdate = jsonObj.getString("mustupdate");
	    		String ver = jsonObj.getString("ver");
	    		String url = jsonObj.getString("url");
	    		String content = jsonObj.getString("content");

	    		final String downlurl = url;
	    		
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setMessage("版本：V"+ver+"\n更新说明:\n" + content);
	    		// A mustupdate of "1" picks the forced-update title here and the exit button
	    		// below; any other value gives the optional-update texts.
	    		if("1".equals(mustupdate))
	    		{
	    			builder.setTitle("提示！应用版本过低，请立即更新");
	    		}
	    		else
	    		{
	    			builder.setTitle("发现新版本！请点击确认下载");
	    		}
	    		builder.setPositiveButton("确认", 
	    				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
				    	// The download starts only if createFile returns a file.
				    	final DownLoadFile down = new DownLoadFile(GeneralSettingActivity.this,"尚云在线");
				    	File file = down.createFile("/SYUN/DownLoad", "syun.apk");
				    	if(file != null)
				    	{
		    				// Off WiFi, the user must confirm a second time. Either way the
		    				// download runs on a new thread, so the dialog's click callback is not
		    				// blocked.
		    				if(!down.checkWifiState())
		    				{
			    				AlertDialog.Builder wifibuilder = new AlertDialog.Builder(GeneralSettingActivity.this);
			    				wifibuilder.setMessage("当前网络非WIFI环境，是否确认下载?");
		    					wifibuilder.setTitle("提示！");
		    					wifibuilder.setPositiveButton("确认", new DialogInterface.OnClickListener(){

		    						@Override
		    						public void onClick(DialogInterface dialog, int which)
		    						{	
		    			    		      new Thread(new Runnable()
		    					    	  {
		    					    		  public void run() 
		    					    		  {
		    					    			  down.downLoadAPP(downlurl);
		    					    		  }
		    					    	   }).start();
		    						}	    					
		    					});
		    					wifibuilder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		    					{
		    						@Override
		    						public void onClick(DialogInterface dialog, int which) {
		    						}	    					
		    					});
		    					wifibuilder.show();
		    				}
		    				else 
		    				{
		    					new Thread(new Runnable()
		    					{
		    						public void run() 
		    						{
		    							down.downLoadAPP(downlurl);
		    						}
		    					}).start();
		    				}
				    		
				    	}
					}
				}); 								
				if(mustupdate.equals("1"))
				{
		    		builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}	    					
					});
				}
				else
				{
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}	    					
					});
				}
				builder.show();
	    	}
		} catch (SyException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after the dialog is shown or after a caught exception, so the loading dialog is
		// cancelled in both cases.
		if(mCustomLoadingDialog != null && mCustomLoadingDialog.isShowing())
		{
			mCustomLoadingDialog.cancel();
		}	
    }
    /**
	 * 关于尚云
	 */
	@Click(R.id.rl_general_setting_aboutsyun)
    public void onAboutClicked(){
		Intent intent = new Intent(this, AboutSyunActivity_.class);
		startActivity(intent);
    }
	
	/**
	 * 绑定微信
	 */
	@Click(R.id.rl_general_setting_wechat)
    public void onWecharClicked(){
		// Four cases. Bound in unbind mode authorizes so the account can be unbound. Bound in bind
		// mode shows a toast. Unbound in bind mode authorizes. Unbound in unbind mode shows a
		// toast. Removing a valid saved account first makes the user log in again, so the id comes
		// from the account chosen now.
		if("已绑定".equals(wechatTView.getText())){
			//已经绑定过
			if(!isBanding){
				Platform weChat = ShareSDK.getPlatform(GeneralSettingActivity.this, Wechat.NAME);
	        	
	        	//退出已登录的微信账号
	        	if (weChat.isValid()) {  
	        		weChat.removeAccount();  
	          	  	}  
	        	
	        	authorize(weChat);
			} else {
				showToast("已经绑定过微信了！");
				return;
			}
			
		} else {
			if(isBanding){
				//如果没绑定则直接请求绑定第三方账号        	
	        	Platform weChat = ShareSDK.getPlatform(GeneralSettingActivity.this, Wechat.NAME);
	        	
	        	//退出已登录的微信账号
	        	if (weChat.isValid()) {  
	        		weChat.removeAccount();  
	          	  	}  
	        	
	        	authorize(weChat);
			} else {
				showToast("未绑定！");
			}
			
		}
		
		
    }
	
	
	
	/**
	 * 绑定QQ
	 */
	@Click(R.id.rl_general_setting_qq)
    public void onQQClicked(){
		
		// Same four-way logic as the WeChat row, applied to QQ.
		if("已绑定".equals(qqTView.getText())){
			//已经绑定过
			if(!isBanding){
				Platform qq = ShareSDK.getPlatform(GeneralSettingActivity.this, QQ.NAME);
				
				if (qq.isValid()) {  
		      	  	qq.removeAccount();  
		        	}  
				authorize(qq);
			} else {
				showToast("已经绑定过QQ了！");
				return;
			}
			
		} else {
			if(isBanding){
				//如果没绑定则直接请求绑定第三方账号
				Platform qq = ShareSDK.getPlatform(GeneralSettingActivity.this, QQ.NAME);
				
				if (qq.isValid()) {  
		      	  	qq.removeAccount();  
		        	}  
				authorize(qq);
			} else {
				showToast("未绑定！");
			}
			
		}
		
		
    }
	
	
	
	/**
	 * 绑定新浪微博
	 */
	@Click(R.id.rl_general_setting_sinaweibo)
    public void onSinaweiboClicked(){
		
		// Same four-way logic as the WeChat row, applied to Sina Weibo.
		if("已绑定".equals(sinaweiboTView.getText())){
			//已经绑定过
			if(!isBanding){
				Platform sinaWeibo = ShareSDK.getPlatform(GeneralSettingActivity.this, SinaWeibo.NAME);
				
				if (sinaWeibo.isValid()) {  
		      	  	sinaWeibo.removeAccount();  
		        	}  
				authorize(sinaWeibo);
			} else {
				showToast("已经绑定过新浪微博了！");
				return;
			}
			
		} else {
			if(isBanding){
				//如果没绑定则直接请求绑定第三方账号
				Platform sinaWeibo = ShareSDK.getPlatform(GeneralSettingActivity.this, SinaWeibo.NAME);
				
				if (sinaWeibo.isValid()) {  
		      	  	sinaWeibo.removeAccount();  
		        	}  
				authorize(sinaWeibo);
			} else {
				showToast("未绑定！");
			}
			
		}
		
		
    }
	
	
	
    /**
     * 绑定手机号，如果已经绑定了此手机号，则不能再绑定
     */
	@Click(R.id.rl_general_setting_phone)
    public void onPhoneClicked(){
		
		if("已绑定".equals(mobileTView.getText())){
			//已经绑定过
			showToast("已经绑定过手机了！");
		} else {
			//如果没绑定则跳转到绑定手机号界面
			Intent intent = new Intent(this, BandingPhoneActivity_.class);
			// A RESULT_OK from the phone binding screen makes onActivityResult reload the binding
			// status.
			startActivityForResult(intent, BANDING_SUCCESS_CODE);
		}
		
    }

	
	/**
	 *
	 * 调用ShareSDK执行授权操作
	 *
	 * @param plat 要授权的平台
	 */
	private void authorize(Platform plat) {
		// The listener must be set before showUser, because the result reaches this activity only
		// through onComplete, onError or onCancel.
		plat.setPlatformActionListener(GeneralSettingActivity.this);
		//关闭SSO授权
		plat.SSOSetting(false);
		// Requests user info, which reports back with ACTION_USER_INFOR, the only action the
		// callbacks act on.
		plat.showUser(null);
	}

	
	/**
     * 注销
     */
	@Click(R.id.btn_general_setting_log_off)
    public void onLogOffClicked(){
		startActivityForResult(new Intent(this, LogOffActivity_.class), LOG_OFF_CODE);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A successful log-off passes RESULT_OK on to this screen's caller and closes it.
		if(resultCode == RESULT_OK && requestCode == LOG_OFF_CODE){
			setResult(RESULT_OK);
			finish();
		}
		
		if(resultCode == RESULT_OK && requestCode == BANDING_SUCCESS_CODE){
			getBindings(SYunModel.getInstance().getUserID());
		}
		
	}
	
	
	//第三方登录回调
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only user-info results are handled; the Platform is carried in msg.obj so handleMessage
		// can read its db.
		if (action == Platform.ACTION_USER_INFOR) {
			
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = platform;
			handler.sendMessage(msg);
			
			Log.i("123456", platform.getName()+" ,userid="+platform.getDb().getUserId()+" ,res="+res.toString());
		}
	}

	/**
	 * Every error's stack trace is printed, but only user-info errors reach the UI as a toast.
	 */
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}


	public boolean handleMessage(Message msg) {
		switch (msg.what) 
		{
			case MSG_AUTH_CANCEL:
				showToast(R.string.common_authorize_cancel);
				break;
			case MSG_AUTH_ERROR:
				showToast(R.string.common_authorize_error);
				break;
			// The popup texts depend on isBanding, so the prompt matches the flag that onClick
			// will send.
			case MSG_AUTH_COMPLETE:
				
				if(isBanding){
					usernameTView.setText("请输入账号“"+SYunModel.getInstance().getUsername()+"”的密码，以便进行绑定！");
					bandingBtn.setText("马上绑定");
					cancelBtn.setText("不想绑定");
				} else {
					usernameTView.setText("请输入账号“"+SYunModel.getInstance().getUsername()+"”的密码，以便进行解绑！");
					bandingBtn.setText("马上解绑");
					cancelBtn.setText("不想解绑");
				}
				// Anchored at the root layout's centre; a full-screen popup covers the whole
				// screen.
				bandingPopupWindow.showAtLocation(rootLLay, Gravity.CENTER, 0, 0);
				
				Platform plat = (Platform)msg.obj;
				currentBandingId = plat.getDb().getUserId();
				Log.i("123456", "第三方: "+plat.getName()+" UserName="+plat.getDb().getUserName());
				
				// The type codes 3, 2 and 1 match the type strings that onClick passes to
				// setThirdParty.
				if(plat.getName().equals(SinaWeibo.NAME)){
					//SinaWeibo
					currentBandingType = 3;
				} else if (plat.getName().equals(QQ.NAME)) {
					//QQ
					currentBandingType = 2;
				} else if (plat.getName().equals(Wechat.NAME)) {
					//Wechat
					currentBandingType = 1;
				}
				
				
			default:
				break;
		}
		// Returning false tells the Handler the message was not consumed.
		return false;
	}
	
	
	
	
	//绑定第三方账号
	@Background
	public void setThirdParty(String third_party_account, String third_party_type, String local_account,
			String local_pass, String banding) {
		
		showLoadingDialog();
		try {
			String ret = userService.setThirdParty(third_party_account, third_party_type, local_account,
					local_pass, banding).getString("ret");
			String textMsg;
			// A ret of "1" means success; banding "0" means unbind, so the label goes back to its
			// unbound text, and any other value means bind.
			if("1".equals(ret)){
				if("0".equals(banding)){
					showToast("解绑成功！");
					textMsg = "绑定账号";
				} else {
					showToast("绑定成功！");
					textMsg = "已绑定";
				}
				
				// The type string picks which label to update; showTextView moves that update onto
				// the UI thread.
				if("1".equals(third_party_type)){
					//微信
					showTextView(wechatTView, textMsg);
				} else if ("2".equals(third_party_type)) {
					//QQ
					showTextView(qqTView, textMsg);
				} else if ("3".equals(third_party_type)) {
					//新浪微博
					showTextView(sinaweiboTView, textMsg);
				}
				
			} else {
				// Any other ret code is turned into a user-facing message by ResponseMsg.
				String error = ResponseMsg.getSetThirdPartyErrorMsg(ret);
				showToast(error);
			}
		} catch (SyException e) {
			e.printStackTrace();
			showToast(e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("解析异常，绑定第三方账号失败！");
		}
		// Reached after success and after either caught exception, so the loading dialog is always
		// closed.
		cancelLoadingDialog();
	}
	
	
	//查询当前帐号的第三方账号和手机绑定状态
	@Background
	public void getBindings(String localAcconut){
		try {
			
			JSONObject jsonObj = userService.getBindings();
			// optString returns an empty string for a missing key, so these reads never throw; the
			// JSONException can only come from getBindings itself.
			String winxin = jsonObj.optString("winxin");
			String qq = jsonObj.optString("qq");
			String weibo = jsonObj.optString("weibo");
			String mobile = jsonObj.optString("mobile");
			handleBindings(winxin, qq, weibo, mobile);
	        
		} catch (SyException e) {
			e.printStackTrace();
			showToast("抱歉，网络异常，无法查询当前帐号绑定的第三方账号和手机！");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据查询结果刷新微信、QQ、新浪微博和手机的绑定状态显示
	 */
	@UiThread
	public void handleBindings(String weixinId, String qqId, String sinaweiboId, String phone){
		// Only the string "1" counts as bound; an empty or other value shows the unbound text.
		if("1".equals(weixinId)){
			//微信已绑定
			wechatTView.setText(R.string.general_binded);
		} else {
			wechatTView.setText(R.string.general_unbind);
		}
		if("1".equals(qqId)){
			//QQ已绑定
			qqTView.setText(R.string.general_binded);
		} else {
			qqTView.setText(R.string.general_unbind);
		}
		if("1".equals(sinaweiboId)){
			//新浪微博已绑定
			sinaweiboTView.setText(R.string.general_binded);
		} else {
			sinaweiboTView.setText(R.string.general_unbind);
		}
		// A phone of "0" or empty means no phone is bound. Otherwise the number is shown, so "123"
		// becomes "手机(123)" and the label reads bound.
		if("0".equals(phone) || TextUtils.isEmpty(phone)){
			mobileTView.setText("绑定手机");
			phoneNumberTView.setText("手机");
		} else {
			phoneNumberTView.setText("手机("+phone+")");
			mobileTView.setText(R.string.general_binded);
		}
	}

	/**
	 * Lets background methods such as setThirdParty change a label safely on the UI thread.
	 */
	@UiThread
	public void showTextView(TextView textView, String msg){
		textView.setText(msg);
	}


	@Override
	public void initFont() {
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_window_btn_banding:
			//输入密码后进行绑定或解绑
			String passwd = passwdEText.getText().toString();;
			// An empty password shows a toast and leaves the popup open.
			if(TextUtils.isEmpty(passwd)){
				showToast("密码不能为空！");
				break;
			}
			
			// The popup is dismissed before the background request starts, so it cannot be
			// submitted twice.
			if(bandingPopupWindow.isShowing()){
				bandingPopupWindow.dismiss();
			}
			
			//绑定类型(1微信、2QQ、3新浪微博)
			switch (currentBandingType) {
			// Each case sends its type string and "1" in bind mode or "0" in unbind mode. For
			// example, QQ in unbind mode sends setThirdParty(id, "2", username, passwd, "0").
			case 1:
				if(isBanding){
					//weixin
					setThirdParty(currentBandingId, "1", SYunModel.getInstance().getUsername(),
							passwd, "1");
				} else {
					setThirdParty(currentBandingId, "1", SYunModel.getInstance().getUsername(),
							passwd, "0");
				}
				break;
				
			case 2:
				if(isBanding){
					//QQ
					setThirdParty(currentBandingId, "2", SYunModel.getInstance().getUsername(),
							passwd, "1");
				} else {
					setThirdParty(currentBandingId, "2", SYunModel.getInstance().getUsername(),
							passwd, "0");
				}
				break;
			case 3:
				if(isBanding){
					//sina weibo
					setThirdParty(currentBandingId, "3", SYunModel.getInstance().getUsername(),
							passwd, "1");
				} else {
					setThirdParty(currentBandingId, "3", SYunModel.getInstance().getUsername(),
							passwd, "0");
				}
				break;
			// A type of 0, which is the value before any authorization has completed, sends
			// nothing.
			default:
				break;
			}
			break;
			
		// Closes the popup without any request; the typed password stays in the field for the next
		// time it opens.
		case R.id.popup_window_btn_cancel:
			//不进行绑定，关闭弹窗
			if(bandingPopupWindow.isShowing()){
				bandingPopupWindow.dismiss();
			}
			break;

		default:
			break;
		}
	}
}
