/*
 * Drives sign-in: credentials are handed to the native Jni client, and once it reports success the
 * HTTP CommonService authorizes the same account, stores a token and opens the main screen.
 * Third-party sign-in goes through ShareSDK. authorize requests the user profile, the
 * PlatformActionListener callbacks post messages to handler, and handleMessage maps the platform
 * to a type code. checkThirdParty then asks the server whether that account is bound, and either
 * logs in natively or opens the binding screen. Native login results arrive as TestEvent objects
 * on EventBus, registered in onCreate and unregistered in onDestroy, while the thirdParty fields,
 * SYunModel and CGlobal carry the state between these paths.
 */
package com.solrino.syun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.solrino.syun.dao.AccountDaoImpl;
import com.solrino.syun.domain.UserInfo;
import com.solrino.syun.event.TestEvent;
import com.solrino.syun.exception.SyException;
import com.solrino.syun.jni.Jni;
import com.solrino.syun.jni.PhoneAPIDef;
import com.solrino.syun.net.CommonService;
import com.solrino.syun.video.CGlobal;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements Handler.Callback,
		PlatformActionListener {
	private static String TAG = "LoginActivity";
	/**
	 * Static, so it is readable without an instance. It is set true only for the demo account;
	 * every other login path resets it to false before calling login.
	 */
	public static boolean isTrialAccount = false ;
	/**
	 * When this and thirdPartyType are both non-null, the login-ok branch treats the session as
	 * third-party and skips saving the username and password. They are filled from intent extras
	 * or by checkThirdParty.
	 */
	private String thirdPartyAccount = null;
	private String thirdPartyType = null;
	private String usernameIntent = null;
	private String passwdIntent = null;
	/**
	 * Holds user names from successful password logins; init reads them to fill the auto-complete
	 * dropdown.
	 */
	private AccountDaoImpl dao;
	private UserInfo userInfo;
	// ------------------------------------------- views
	@ViewById(R.id.act_login_layout_root)
	RelativeLayout rootLayout;
	@ViewById(R.id.act_login_et_user)
	AutoCompleteTextView userEText;
	@ViewById(R.id.act_login_et_pwd)
	EditText pwdEText;
	@ViewById(R.id.act_login_tv_forget_pwd)
	TextView forgetPwdTView;
	@ViewById(R.id.act_login_tv_register)
	TextView registerTView;
	@ViewById(R.id.act_login_btn_login)
	Button loginBtn;
	@ViewById(R.id.act_login_btn_looking)
	Button lookingBtn;
	@ViewById(R.id.act_login_ibtn_qq)
	ImageButton qqIBtn;
	@ViewById(R.id.act_login_ibtn_weixin)
	ImageButton weixinIBtn;
	@ViewById(R.id.act_login_ibtn_weibo)
	ImageButton weiboIBtn;

	/**
	 * Built once in onCreate with the user ID value CGlobal held at that moment.
	 */
	private CommonService commonService;
	private Handler handler;
	/**
	 * Message codes the ShareSDK callbacks post to handler. The handler is created in onCreate on
	 * the main thread, so handleMessage runs on the main looper.
	 */
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = new AccountDaoImpl(this);
		EventBus.getDefault().register(this);
		// 定义消息Handler
		handler = new Handler(this);
		// third_party_type must be a numeric string, because init passes it to Integer.parseInt
		// and a non-numeric value throws.
		thirdPartyAccount = getIntent().getStringExtra("third_party_account");
		thirdPartyType = getIntent().getStringExtra("third_party_type");

		usernameIntent = getIntent().getStringExtra("username");
		passwdIntent = getIntent().getStringExtra("passwd");
		commonService = new CommonService(ConstantValue.VERSION, CGlobal._UserID + "", null);
	}

	/**
	 * 初始化
	 */
	@AfterViews
	public void init() {
		// 自动补全初始化
		ArrayList<String> users = (ArrayList<String>) dao.queryAll();
		// Unchecked cast: queryAll must return an ArrayList of strings for the adapter.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				LoginActivity.this,
				android.R.layout.simple_dropdown_item_1line, users);
		userEText.setAdapter(adapter);
		ShareSDK.removeCookieOnAuthorize(true);
		// 登录
		if (thirdPartyAccount != null) {
			// Priority order: third-party extras first, then username and password extras, then
			// credentials saved in SYunModel. If none exist, no login starts.
			isTrialAccount =false ;
			login(thirdPartyAccount, Integer.parseInt(thirdPartyType));
		} else {
			if (usernameIntent != null && passwdIntent != null) {
				userEText.setText(usernameIntent);
				pwdEText.setText(passwdIntent);
				isTrialAccount= false;
				login(usernameIntent, passwdIntent);
			} else {
				String username = SYunModel.getInstance().getUsername();
				String passwd = SYunModel.getInstance().getPassword();
				if (username != null && passwd != null) {
					userEText.setText(username);
					pwdEText.setText(passwd);
					// Saved credentials count as a trial only when the saved username is exactly
					// "demo".
					isTrialAccount = "demo".equals(username);
					login(username, passwd);
				}
			}
		}
	}

	/**
	 * This only starts the login; the outcome arrives later as a TestEvent. initCallBack runs
	 * before every initialize, and this overload passes mode 1 with type 0.
	 */
	private void login(String username, String passwd) {
		showLoadingDialog();
		Jni client = Jni.getInstance();
		client.initCallBack();
		client.initialize(username, passwd,
				CGlobal._IPAdress, CGlobal._LinkSeverPort, 1, 0, 1, 1, null);
	}

	/**
	 * The third-party variant passes an empty password, mode 2 and the numeric type code; for
	 * example, QQ arrives here as 2 from handleMessage.
	 */
	private void login(String thirdPartyAccount, int thirdPartyType) {
		showLoadingDialog();
		Jni client = Jni.getInstance();
		client.initCallBack();
		client.initialize(thirdPartyAccount, "", CGlobal._IPAdress,
				CGlobal._LinkSeverPort, 2, thirdPartyType, 1, 1, null);
	}

	@Click({ R.id.act_login_btn_login, R.id.act_login_tv_register,
			R.id.act_login_tv_forget_pwd, R.id.act_login_ibtn_qq,
			R.id.act_login_ibtn_weixin, R.id.act_login_ibtn_weibo,
			R.id.act_login_btn_looking})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_login_btn_login: {
			toLogin();
			break;
		}
		case R.id.act_login_tv_register: {
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity_.class);
			startActivity(intent);
			break;
		}
		case R.id.act_login_tv_forget_pwd: {
			Intent intent = new Intent(LoginActivity.this,
					ForgetPasswdActivity_.class);
			startActivity(intent);
			break;
		}
		case R.id.act_login_ibtn_qq: {
			authorizeQQ();
			break;
		}
		case R.id.act_login_ibtn_weixin: {
			
			authorizeWechat(); 
			break;
		}
		case R.id.act_login_ibtn_weibo: {
			authorizeSinaWeibo();
			break;
		}
		case R.id.act_login_btn_looking:{
			// The demo credentials are also written into the fields, because the login-ok branch
			// reads the fields to save the username and password.
			isTrialAccount= true;
			userEText.setText("demo");
			pwdEText.setText("demo654321");
			login("demo" , "demo654321");
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Each authorize method first drops any existing authorization, so the user is asked to
	 * authorize again. Unlike the other two, the Wechat lookup passes no context.
	 */
	public void authorizeSinaWeibo() {
		Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if (sina.isValid()) { // 已经授权
			sina.removeAccount();
		}
		authorize(sina);
	}

	public void authorizeWechat() {
		Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
		if (weChat.isValid()) {
			weChat.removeAccount();
		}
		authorize(weChat);
	}

	public void authorizeQQ() {
		Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
		if (qq.isValid()) {
			qq.removeAccount();
		}
		authorize(qq);
	}

	public void toLogin() {
		// TextUtils.isEmpty rejects both empty strings and null, so blank fields show a toast and
		// take focus instead of logging in.
		String username = userEText.getText().toString();
		String passwd = pwdEText.getText().toString();
		// 检查数据
		if (TextUtils.isEmpty(username)) {
			showToast("用户名不能为空！");
			userEText.requestFocus();
		} else if (TextUtils.isEmpty(passwd)) {
			showToast("密码不能为空");
			pwdEText.requestFocus();
		} else {
			isTrialAccount = false ;
			login(username, passwd);
			Log.i("123456" ,  "点击登陆按钮登陆-----------！")  ;
		}
	}

	private void authorize(Platform plat) {
		// The listener must be set before showUser, or the callbacks would not reach this
		// activity. showUser(null) requests the current user's own profile, which arrives in
		// onComplete with ACTION_USER_INFOR.
		plat.setPlatformActionListener(this);
		// 关闭sso授权
		plat.SSOSetting(false);
		// 获取用户资料
		plat.showUser(null);
	}

	/**
	 * 登陆响应
	 * 
	 * @param event
	 */
	@Background
	public void onEventMainThread(TestEvent event) {
		// A login screen that is finishing (closed by a newer one) leaves login events to it.
		if (isFinishing()) {
			return;
		}
		switch (event.getEV_CMD()) {
		case PhoneAPIDef.EV_LOGIN_OK: { // 登录成功
			// Third-party sessions keep the account and type in SYunModel. A password login saves
			// the field text instead, but only when both fields are non-empty.
			if (thirdPartyAccount != null && thirdPartyType != null) {
				SYunModel.getInstance().setThirdPartyAccount(thirdPartyAccount);
				SYunModel.getInstance().setThirdPartyType(thirdPartyType);
			} else {
				// db
				if (!TextUtils.isEmpty(userEText.getText().toString())
						&& !TextUtils.isEmpty(pwdEText.getText().toString())
						) {
					SYunModel.getInstance().setUsername(
							userEText.getText().toString());
					SYunModel.getInstance().setPassword(
							pwdEText.getText().toString());
					CGlobal._LoginName = userEText.getText().toString() ;
					CGlobal._Pass = pwdEText.getText().toString() ;
					// Adds the name to the history that init later shows in the auto-complete
					// dropdown.
					dao.insert(userEText.getText().toString());
					
				
				}
			}
			// event.getParam() must be JSON with an int ret, which becomes the user ID; for
			// example, {"ret":42} sets _UserID to 42 and SYunModel's ID to "42". Any parse or
			// network exception lands in the catch block, which destroys the native client.
			try {
				// 同步登录
				CGlobal._UserID = new JSONObject(event.getParam()).getInt("ret");
				CGlobal._isLogin = true;
				SYunModel.getInstance().setUserID(CGlobal._UserID + "");
				JSONObject jsonObj;

				// Third-party authorization sends mode "2" with an empty password. A password
				// login sends mode "1" with the saved credentials, where thirdPartyType is null on
				// this path.
				if (thirdPartyAccount != null && thirdPartyType != null) {
					jsonObj = commonService.authorize("2", thirdPartyAccount,
							"", thirdPartyType, "");
				} else {
					String user = SYunModel.getInstance().getUsername();
					String pass = SYunModel.getInstance().getPassword();
					jsonObj = commonService.authorize("1", user, pass,
							thirdPartyType, "on");

				}
				String ret = jsonObj.getString("ret");
				// Only ret "1" counts as success; any other value tears down the native session.
				if (!"1".equals(ret)) {
					showToast("登陆失败，请重新登陆！");
					CGlobal.jniclient.destroy();
				} else {
					String token = jsonObj.getString("token");
					SYunModel.getInstance().setToken(token);

					// The dialog is also cancelled in finally, so on success it is cancelled
					// twice.
					cancelLoadingDialog();
					Intent intent = new Intent(LoginActivity.this,
							MainActivity_.class);
					startActivity(intent);
					// Finishing makes the isFinishing guard ignore any later login events on this
					// screen.
					finish();
				}

			} catch (Exception e) {
				Log.i("SYUN", "login fail:" + CGlobal._UserID);
				showToast("登录失败，请重新尝试！");
				e.printStackTrace();
				CGlobal.jniclient.destroy();
			} finally {
				cancelLoadingDialog();
			}
			break;
		}
		// Wrong credentials only show a toast; the native client is not destroyed here.
		case PhoneAPIDef.EV_LOGIN_ERROR: { // 登录失败
			showToast("登录失败，请检查帐号密码是否正确！");
			cancelLoadingDialog();
			break;
		}
		case PhoneAPIDef.EV_DISCONNECT: {
			cancelLoadingDialog();
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public void initFont() {
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Unregisters before super.onDestroy so no event is delivered to a destroyed activity.
		super.onDestroy();
	}

	// ----------------------第三方登录所用接口-------------------------
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the profile request started by showUser is forwarded. Posting to handler moves the
		// follow-up onto the main looper.
		if (action == Platform.ACTION_USER_INFOR) { // 获取用户资料
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = platform;
			handler.sendMessage(msg);
			Log.i("123456", platform.getName() + " ,userid="
					+ platform.getDb().getUserId() + " ,res=" + res.toString());
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every action, not only for profile requests.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Always returns false, including for codes it handled.
		switch (msg.what) {
		case MSG_AUTH_CANCEL: // 点击取消返回的消息
			showToast(R.string.common_authorize_cancel);
			break;
		case MSG_AUTH_ERROR: // 授权出错的时候返回的消息
			showToast(R.string.common_authorize_error);
			break;
		case MSG_AUTH_COMPLETE: // 用户数据授权获取成功之后的异步消息
			Platform platform = (Platform) msg.obj;
			Log.i("123456","第三方: " + platform.getName() + " UserName="+platform.getDb().getUserName() );
			// 根据登录来区分操作
			if (platform.getName().equals(SinaWeibo.NAME)) {
				checkThirdParty(SYunModel.getInstance().getUserID(), platform
						.getDb().getUserId(), "3");
			} else if (platform.getName().equals(QQ.NAME)) {
				checkThirdParty(SYunModel.getInstance().getUserID(), platform
						.getDb().getUserId(), "2");
			} else if (platform.getName().equals(Wechat.NAME)) {
				checkThirdParty(SYunModel.getInstance().getUserID(), platform
						.getDb().getUserId(), "1");
			}

			break;

		}
		return false;
	}

	@Background
	public void checkThirdParty(String id, String third_party_account,
			String third_party_type) {
		// Runs off the main thread because of @Background, and makes a network call to the server.
		showLoadingDialog();
		try {
			JSONObject jsonObj = commonService.checkThirdParty(
					third_party_account, third_party_type);
			String ret = jsonObj.getString("ret");
			// ret "1" means the account is bound. The returned customer_code becomes the username,
			// and the fields are set so that EV_LOGIN_OK takes the third-party branch.
			if ("1".equals(ret)) {
				String userName = jsonObj.getString("customer_code");
				SYunModel.getInstance().setUsername(userName);

				thirdPartyAccount = third_party_account;
				thirdPartyType = third_party_type;
				login(third_party_account, Integer.parseInt(third_party_type));

			} else {// 未绑定
				showToast("未绑定！");
				// For an unbound account, the account and type are passed as extras, using the
				// same keys onCreate reads.
				Intent intent = new Intent(this,
						VerifiedAccountActivity_.class);
				intent.putExtra("third_party_account", third_party_account);
				intent.putExtra("third_party_type", third_party_type);
				startActivity(intent);
			}
		} catch (SyException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cancelLoadingDialog();
		}
	}

	/**
	 * 返回键时释放JNI客户端，再交给系统处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys pass straight through. On back, the video callback and the native client are
		// released before the default handling closes the screen.
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		CGlobal.jniclient.destoryVideoEventCallBack();
		CGlobal.jniclient.destroy();
		return super.onKeyDown(keyCode, event);
	}
	

}
