/*
 * Drives the account screens through Robolectric against a fresh StandInServer and checks the
 * toasts, the screens started, and the login state held in CGlobal and SYunModel. Each test builds
 * an entry screen with ActivityController and acts only through type and click. click idles the
 * main looper, so posted work has run before the next assertion. Third-party sign-ins are scripted
 * by signIn files written into the temporary directory that setUp publishes as the sharesdk.dir
 * property. Kick-out and disconnect are triggered through ShadowJni and observed as TestEvent
 * codes collected by Events. tearDown clears the property, the static trial flag and the process
 * state, so no test leaks into the next.
 */
package com.solrino.syun.account;

import static com.solrino.syun.TestSupport.started;
import static com.solrino.syun.TestSupport.next;
import static com.solrino.syun.TestSupport.waitFor;
import static com.solrino.syun.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import cn.sharesdk.framework.ShareSDKUIShell;

import com.solrino.syun.R;
import com.solrino.syun.SYunModel;
import com.solrino.syun.TestSupport;
import com.solrino.syun.event.TestEvent;
import com.solrino.syun.host.ShadowJni;
import com.solrino.syun.host.StandInServer;
import com.solrino.syun.ui.CommNotifyActivity_;
import com.solrino.syun.ui.DeclareActivity_;
import com.solrino.syun.ui.ForgetPasswdActivity_;
import com.solrino.syun.ui.LoginActivity;
import com.solrino.syun.ui.LoginActivity_;
import com.solrino.syun.ui.MainActivity_;
import com.solrino.syun.ui.RegisterActivity_;
import com.solrino.syun.ui.VerifiedAccountActivity_;
import com.solrino.syun.video.CGlobal;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs L1-L8: login, trial, third-party login and binding, register, forgot password, kick-out, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Replaced in every setUp, so the accounts and codes each test reads start from the same
	 * state.
	 */
	private StandInServer server;
	/**
	 * Holds one platform.properties file per scripted third-party sign-in. It is a new directory
	 * per test, so a file written by one test cannot answer another test's sign-in.
	 */
	private File signIns;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		signIns = Files.createTempDirectory("sharesdk").toFile();
		System.setProperty("sharesdk.dir", signIns.getPath());
	}

	/**
	 * LoginActivity.isTrialAccount is static and lives as long as the JVM, so it must be reset
	 * here; otherwise a trial login from L2 would carry into later tests.
	 */
	@After
	public void tearDown() {
		System.clearProperty("sharesdk.dir");
		LoginActivity.isTrialAccount = false;
		TestSupport.resetProcess();
	}

	/** L1: empty fields and a wrong password are refused; the right one logs in and is offered next time. */
	@Test
	public void loginChecksFieldsAndOffersAccount() {
		ActivityController<LoginActivity_> c = Robolectric.buildActivity(LoginActivity_.class).setup();
		Activity login = c.get();
		// Both fields are empty, so the user-name check is the first to refuse; the password check
		// is reached only once a user is typed.
		click(login, R.id.act_login_btn_login);
		waitForToast("用户名不能为空！");
		type(login, R.id.act_login_et_user, "13800000001");
		click(login, R.id.act_login_btn_login);
		waitForToast("密码不能为空");
		type(login, R.id.act_login_et_pwd, "wrong");
		click(login, R.id.act_login_btn_login);
		waitForToast("登录失败，请检查帐号密码是否正确！");

		type(login, R.id.act_login_et_pwd, "pass123456");
		// Cleared just before the good login, so the check below sees only the core calls made
		// from here on.
		ShadowJni.calls.clear();
		click(login, R.id.act_login_btn_login);
		// The volume key is sent while the login is still in flight. The assertion after
		// MainActivity_ starts checks that it did not reach the core as a destroy.
		login.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		started(MainActivity_.class);
		assertFalse("a volume key mid-login leaves the core alone", ShadowJni.calls.contains("destroy"));
		assertEquals(10002, CGlobal._UserID);
		assertTrue(CGlobal._isLogin);
		// The server maps the token SYunModel holds back to its user, which proves that the stored
		// token is the one issued for this login.
		assertEquals("10002", server.tokenUser(SYunModel.getInstance().getToken()));
		closed(c);

		// After logout, a new login screen must offer the last account as the first autocomplete
		// suggestion.
		SYunModel.getInstance().logout();
		AutoCompleteTextView user = (AutoCompleteTextView) Robolectric.buildActivity(LoginActivity_.class).setup().get()
				.findViewById(R.id.act_login_et_user);
		assertEquals("13800000001", user.getAdapter().getItem(0));
	}

	/** L2: 随便看看 logs in as the trial account, and the auto-login after a restart stays a trial. */
	@Test
	public void trialStaysTrialAfterRestart() {
		ActivityController<LoginActivity_> c = Robolectric.buildActivity(LoginActivity_.class).setup();
		// The trial button needs no typed fields; the static flag it sets is what the second half
		// of the test relies on.
		click(c.get(), R.id.act_login_btn_looking);
		started(MainActivity_.class);
		assertTrue(LoginActivity.isTrialAccount);
		closed(c);

		// Clearing the static flag and the process state makes the next screen behave like a cold
		// start. The auto-login must then set the flag again from stored state alone.
		LoginActivity.isTrialAccount = false; // a new process
		TestSupport.resetProcess();
		// setup() triggers the auto-login, and closed waits for the screen to finish, so the
		// assertions below run after that login completes.
		closed(Robolectric.buildActivity(LoginActivity_.class).setup());
		assertEquals(10001, CGlobal._UserID);
		assertTrue(LoginActivity.isTrialAccount);
	}

	/** L3: a bound QQ account logs in; cancelled and failed sign-ins toast. */
	@Test
	public void boundQqLogsInAndSignInFailuresToast() throws Exception {
		ActivityController<LoginActivity_> c = Robolectric.buildActivity(LoginActivity_.class).setup();
		// No Weibo file has been written yet, so this sign-in is cancelled.
		click(c.get(), R.id.act_login_ibtn_weibo);
		next(ShareSDKUIShell.class);
		waitForToast("授权已取消");
		// The error=network setting makes the next Weibo sign-in fail rather than cancel, which
		// gives the second toast.
		signIn("SinaWeibo", "error=network");
		click(c.get(), R.id.act_login_ibtn_weibo);
		next(ShareSDKUIShell.class);
		waitForToast("授权失败");

		signIn("QQ", "userId=qq-openid-1");
		click(c.get(), R.id.act_login_ibtn_qq);
		next(ShareSDKUIShell.class);
		started(MainActivity_.class);
		assertEquals(10002, CGlobal._UserID);
		assertEquals("qq-openid-1", SYunModel.getInstance().getThirdPartyAccount());
		// The third-party type is kept as a string; a QQ login stores "2", while the registration
		// test below passes "3".
		assertEquals("2", SYunModel.getInstance().getThirdPartyType());
	}

	/** L3 unbound → L4: a new WeChat account is bound to an existing account (a wrong password refused), then logs in. */
	@Test
	public void unboundWechatBindsExistingAccountAndLogsIn() throws Exception {
		signIn("Wechat", "userId=wx-new-1");
		ActivityController<LoginActivity_> c = Robolectric.buildActivity(LoginActivity_.class).setup();
		click(c.get(), R.id.act_login_ibtn_weixin);
		next(ShareSDKUIShell.class);
		// An unknown WeChat id is refused with a toast and hands over to the verification screen,
		// which must name the platform.
		waitForToast("未绑定！");
		Activity verify = next(VerifiedAccountActivity_.class);
		assertTrue(TestSupport.texts(verify.getWindow().getDecorView()).contains("微信"));

		// A wrong password keeps the user on the verification screen; the same screen is reused
		// for the correct attempt.
		bind(verify, "13800000003", "wrong");
		waitForToast("绑定帐号不存在或密码错误");
		bind(verify, "13800000003", "pass123456");
		// A successful bind opens a new login screen, and that screen performs the login.
		next(LoginActivity_.class);
		started(MainActivity_.class);
		// The first login screen, c, is still alive at this point. loggedInOnce checks that it
		// does not also try to log in, and then closes it.
		loggedInOnce(c);
		assertEquals(10004, CGlobal._UserID);
		assertEquals("wx-new-1", SYunModel.getInstance().getThirdPartyAccount());
	}

	/** L5: code with countdown, field checks, a wrong code refused, register → auto-login; the declaration opens. */
	@Test
	public void registerWithCodeLogsIn() throws Exception {
		ActivityController<LoginActivity_> c = Robolectric.buildActivity(LoginActivity_.class).setup();
		click(c.get(), R.id.act_login_tv_register);
		Activity reg = next(RegisterActivity_.class);
		click(reg, R.id.act_register_tv_declare);
		WebView page = (WebView) next(DeclareActivity_.class).findViewById(R.id.frag_declare_wv_declare);
		// The declaration link must load the protocol page; only the path suffix is checked, so
		// the host is free.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/interface/doc/protocol.html"));

		type(reg, R.id.act_register_et_phone_number, "13900000001");
		click(reg, R.id.act_register_btn_get_identifying_code);
		waitForToast("已经发送验证码到指定手机，请接收！");
		Button codeBtn = (Button) reg.findViewById(R.id.act_register_btn_get_identifying_code);
		assertFalse(codeBtn.isEnabled());
		// The main looper's clock is advanced 61 seconds so the whole resend countdown runs out.
		// After that the button must be enabled again with its original label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(codeBtn.isEnabled());
		assertEquals("获取验证码", codeBtn.getText().toString());

		type(reg, R.id.act_register_et_input_passwd, "newpass1");
		type(reg, R.id.act_register_et_confirm_passwd, "newpass2");
		// Prefixing "1" makes the code wrong while the passwords also differ. The mismatch toast
		// coming first shows the password check runs before the code is sent.
		type(reg, R.id.act_register_et_identifying_code, "1" + server.lastCode("13900000001"));
		click(reg, R.id.act_register_btn_register);
		waitForToast("两次密码输入不一致！");
		type(reg, R.id.act_register_et_confirm_passwd, "newpass1");
		click(reg, R.id.act_register_btn_register);
		waitForToast("验证码错误");
		type(reg, R.id.act_register_et_identifying_code, server.lastCode("13900000001"));
		click(reg, R.id.act_register_btn_register);
		next(LoginActivity_.class);
		started(MainActivity_.class);
		loggedInOnce(c);
		assertEquals("13900000001", SYunModel.getInstance().getUsername());
	}

	/** L4 → L5: a new registration from the unbound-account screen is bound to the third-party account. */
	@Test
	public void registerFromUnboundAccountBindsIt() {
		Intent intent = new Intent().putExtra("third_party_account", "wb-new-1").putExtra("third_party_type", "3");
		// Started directly with the extras the binding flow passes, so this test skips the sign-in
		// step.
		Activity verify = TestSupport.start(VerifiedAccountActivity_.class, intent);
		click(verify, R.id.act_verificed_account_tv_toregister);
		Activity reg = next(RegisterActivity_.class);
		type(reg, R.id.act_register_et_phone_number, "13900000002");
		click(reg, R.id.act_register_btn_get_identifying_code);
		waitForToast("已经发送验证码到指定手机，请接收！");
		type(reg, R.id.act_register_et_input_passwd, "newpass1");
		type(reg, R.id.act_register_et_confirm_passwd, "newpass1");
		type(reg, R.id.act_register_et_identifying_code, server.lastCode("13900000002"));
		click(reg, R.id.act_register_btn_register);
		waitForToast("绑定成功！");
		next(LoginActivity_.class);
		assertTrue(verify.isFinishing());
		started(MainActivity_.class);
		assertEquals("wb-new-1", SYunModel.getInstance().getThirdPartyAccount());
		// The logged-in id must be the one the server gave the newly registered phone number,
		// compared as a string.
		assertEquals(server.user("13900000002").optString("id"), CGlobal._UserID + "");
	}

	/** L6: a wrong code shows the reset error's own text; the right one resets, and the new password logs in. */
	@Test
	public void forgotPasswordResets() {
		ActivityController<LoginActivity_> c = Robolectric.buildActivity(LoginActivity_.class).setup();
		click(c.get(), R.id.act_login_tv_forget_pwd);
		Activity forget = next(ForgetPasswdActivity_.class);
		type(forget, R.id.act_forget_et_phone_number, "13800000002");
		click(forget, R.id.act_forget_btn_get_identifying_code);
		waitForToast("已经发送验证码到指定手机，请接收！");
		type(forget, R.id.act_forget_et_reset_passwd, "changed1");
		type(forget, R.id.act_forget_et_confirm_passwd, "changed1");
		// The same prefix trick as in registration. Here the passwords match, so the code is the
		// only fault.
		type(forget, R.id.act_forget_et_identifying_code, "1" + server.lastCode("13800000002"));
		click(forget, R.id.act_forget_btn_reset);
		waitForToast("验证码错误");
		type(forget, R.id.act_forget_et_identifying_code, server.lastCode("13800000002"));
		click(forget, R.id.act_forget_btn_reset);
		waitForToast("恭喜，重置密码成功！");
		assertTrue(forget.isFinishing());

		// The original login screen, c, is still open behind the reset screen; it is reused to
		// prove the new password works.
		type(c.get(), R.id.act_login_et_user, "13800000002");
		type(c.get(), R.id.act_login_et_pwd, "changed1");
		click(c.get(), R.id.act_login_btn_login);
		started(MainActivity_.class);
		assertEquals(10003, CGlobal._UserID);
	}

	/** L7: a kick-out opens the notice; 重新登录 logs the core in again, 退出 ends the process. */
	@Test
	public void kickOutOffersLoginAgainOrExit() {
		logIn("13800000001", "pass123456");
		// Registered only after the notice has appeared, so the recorded codes are just those
		// caused by the button press below.
		Events events = new Events();
		ShadowJni.kickOut();
		Activity notify = next(CommNotifyActivity_.class);
		// A kick-out alone must clear the login flag before the user chooses anything.
		assertFalse(CGlobal._isLogin);
		EventBus.getDefault().register(events);
		click(notify, R.id.tv_logoff_ok);
		// Expects exactly one event, code 4, before CGlobal._isLogin is checked again.
		events.await(4);
		assertTrue(CGlobal._isLogin);
		assertTrue(notify.isFinishing());
		assertEquals(View.GONE, notify.findViewById(R.id.rl_commnotify_bg).getVisibility());

		ShadowJni.kickOut();
		notify = next(CommNotifyActivity_.class);
		// Every permission check is allowed except exit, which throws instead. A System.exit from
		// the app therefore surfaces here as a SecurityException carrying the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(notify, R.id.tv_logoff_cancel);
			// Idles one second so that an exit posted to the main looper still runs inside the
			// try. Reaching fail means the app never exited.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so later tests in this JVM can run without the exit trap.
			System.setSecurityManager(null);
		}
		assertTrue(notify.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** L8: on a disconnect the core logs in again with the stored credentials. */
	@Test
	public void disconnectLogsInAgain() {
		logIn("13800000001", "pass123456");
		Events events = new Events();
		EventBus.getDefault().register(events);
		ShadowJni.disconnect();
		// The codes must arrive as 2 then 4, in that order, with nothing else before them.
		events.await(2, 4);
	}

	/** L8: a third-party account logs in again once, not twice. */
	@Test
	public void disconnectLogsInThirdPartyOnce() throws Exception {
		signIn("QQ", "userId=qq-openid-1");
		ActivityController<LoginActivity_> c = Robolectric.buildActivity(LoginActivity_.class).setup();
		click(c.get(), R.id.act_login_ibtn_qq);
		next(ShareSDKUIShell.class);
		started(MainActivity_.class);
		closed(c);
		Events events = new Events();
		EventBus.getDefault().register(events);
		ShadowJni.disconnect();
		events.await(2, 4);
		// Waits one more second after the expected codes, so that a second re-login would have
		// time to post extra codes; the list must then still be exactly 2, 4.
		Thread.sleep(1000);
		assertEquals(java.util.Arrays.asList(2, 4), events.codes);
	}

	/** EV codes as the app's subscribers see them. */
	public static class Events {
		/**
		 * Synchronized because onEvent can run on a posting thread while the test thread reads the
		 * list.
		 */
		final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

		/**
		 * de.greenrobot EventBus finds subscribers by this method name, so renaming it would
		 * silently stop the recording.
		 */
		public void onEvent(TestEvent event) {
			codes.add(event.getEV_CMD());
		}

		/**
		 * Waits until at least as many codes as expected have arrived, then compares a copy of the
		 * list. Any extra code present at that moment fails the check.
		 */
		void await(final Integer... expected) {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return codes.size() >= expected.length;
				}
			});
			assertEquals(java.util.Arrays.asList(expected), new ArrayList<Integer>(codes));
		}
	}

	/**
	 * A password login from a fresh screen; it returns only after MainActivity_ has started and
	 * the login screen has been closed.
	 */
	private void logIn(String user, String pwd) {
		ActivityController<LoginActivity_> c = Robolectric.buildActivity(LoginActivity_.class).setup();
		type(c.get(), R.id.act_login_et_user, user);
		type(c.get(), R.id.act_login_et_pwd, pwd);
		click(c.get(), R.id.act_login_btn_login);
		started(MainActivity_.class);
		closed(c);
	}

	/** Waits until the login screen has finished, then destroys it as the system would. */
	private static void closed(final ActivityController<LoginActivity_> c) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return c.get().isFinishing();
			}
		});
		// The controller lifecycle is driven to destroy so the finished screen no longer holds on
		// to login callbacks.
		c.pause().stop().destroy();
	}


	/** The closed first login screen, still alive, stays out of the new screen's login: no failure toast. */
	private static void loggedInOnce(ActivityController<LoginActivity_> first) throws InterruptedException {
		// Fifty rounds of idling plus a 20 ms sleep give about one second. The failure toast is
		// checked after every round, so even a short-lived toast is seen.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse("登陆失败，请重新登陆！".equals(ShadowToast.getTextOfLatestToast()));
			Thread.sleep(20);
		}
		closed(first);
	}

	/**
	 * The bind button opens a PopupWindow, which is found as the application's latest popup. The
	 * credentials are typed into it and its own bind button is clicked.
	 */
	private void bind(Activity verify, String user, String pwd) {
		click(verify, R.id.act_verificed_account_tv_banding);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View panel = popup.getContentView();
		((TextView) panel.findViewById(R.id.popup_window_et_user)).setText(user);
		((TextView) panel.findViewById(R.id.popup_window_et_passwd)).setText(pwd);
		panel.findViewById(R.id.popup_window_btn_banding).performClick();
	}

	private void signIn(String platform, String settings) throws Exception {
		// The file name is the platform name plus .properties, and the content is the single
		// key=value line passed in, encoded as UTF-8.
		FileOutputStream out = new FileOutputStream(new File(signIns, platform + ".properties"));
		out.write(settings.getBytes("UTF-8"));
		out.close();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs only the listener; the idle that follows runs what the listener posted, so
	 * toasts and started screens are visible on return.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
