/*
 * Helpers for Robolectric tests that drive the real app against StandInServer. Tests start the
 * server, log in through the splash and login screens, then follow the app from screen to screen:
 * the app's background threads run for real, and waitFor keeps running the main looper until a
 * condition holds. Started activities are read from the application's queue of started intents,
 * which the helpers consume, and resetProcess clears the statics a fresh process would not have.
 */
package com.solrino.syun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrino.syun.host.StandInServer;
import com.solrino.syun.ui.PrivateMsgActivity;
import com.solrino.syun.ui.PrivateVideoActivity;
import com.solrino.syun.ui.LoginActivity_;
import com.solrino.syun.ui.MainActivity_;
import com.solrino.syun.ui.StartPage_;
import com.solrino.syun.utils.PreferenceUtils;
import com.solrino.syun.video.CGlobal;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** What the tests share: the server stand-in, waiting for the app's threads, the next screen. */
public final class TestSupport {
	private TestSupport() {
	}

	/** The server stand-in, running, with its seed state. */
	public static StandInServer server() {
		StandInServer server = StandInServer.start();
		// Reset after start so each test begins from the same seed state even if the server was
		// already running.
		server.reset();
		return server;
	}

	/** Launches the app (the splash stores the server's URLs) and logs in as Register's auto-login does; the main screen's intent. */
	public static Intent login(String user, String pass) {
		start(StartPage_.class, new Intent(Intent.ACTION_MAIN));
		// Advances the main looper's clock by two seconds so the splash's delayed work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final Application app = RuntimeEnvironment.getApplication();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A stored help URL marks that the splash has finished saving the server's URLs.
				return PreferenceUtils.getInstance(app).getHelpUrl() != null;
			}
		});
		// The credentials are passed as the username and passwd extras.
		start(LoginActivity_.class, new Intent(app, LoginActivity_.class).putExtra("username", user).putExtra("passwd", pass));
		// Only the main screen's intent is returned; the caller decides whether to bring it up.
		return started(MainActivity_.class);
	}

	/** Runs the main looper until the condition holds (the app's own threads go on meanwhile). */
	public static void waitFor(Callable<Boolean> condition) {
		// Fifteen seconds of wall time before giving up.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Runs posted main-thread work, such as @UiThread calls from background threads,
				// before each check.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// The short sleep lets background threads make progress between checks.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Assertion errors, the timeout and those thrown by the condition, pass through
			// unwrapped; other exceptions are wrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the app to start an activity of the class and brings it up. */
	public static <T extends Activity> T next(Class<T> cls) {
		// Launches with the exact intent the app sent, so its extras reach the activity.
		return start(cls, started(cls));
	}

	/** Waits for the app to start an activity of the class; its intent (the activity is not brought up). */
	public static Intent started(final Class<?> cls) {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent intent;
				// Each call consumes intents from the queue; ones for other classes are dropped
				// and cannot be found later.
				while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
					if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
						found[0] = intent;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Forgets the activities started so far. */
	public static void drain() {
		// Pops until the queue is empty, so a later started sees only activities started after
		// this.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs the activity through create, start and resume and makes it visible.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Waits until the latest toast says the text. */
	public static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast counts; an earlier toast with the text is missed if
				// another followed it.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** All visible texts of a screen, for asserting what a user sees. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Each non-empty text ends with '|', e.g. a screen showing Login and Cancel gives
			// "Login|Cancel|".
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** Forgets the process-wide state the app keeps in statics, as a new process would. */
	public static void resetProcess() {
		try {
			// A null default instance lets EventBus.getDefault build a new bus without the old
			// subscribers.
			setStatic(EventBus.class, "defaultInstance", null);
			setStatic(PreferenceUtils.class, "mPreferenceUtils", null);
			setStatic(PrivateMsgActivity.class, "isExit", false);
			setStatic(PrivateVideoActivity.class, "isExit", false);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// logout clears only the login fields, so the push and share flags are reset here too.
		CGlobal.logout();
		CGlobal._isPushIntent = false;
		CGlobal._isOpenShareVideo = false;
		CGlobal._shareVideoUriData = null;
	}

	public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		// getDeclaredField sees only fields declared by cls itself, and setting with a null target
		// works only for static fields.
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
