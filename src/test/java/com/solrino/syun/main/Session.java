package com.solrino.syun.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solrino.syun.TestSupport;
import com.solrino.syun.ui.LoginActivity_;
import com.solrino.syun.ui.MainActivity_;
import com.solrino.syun.ui.StartPage_;
import com.solrino.syun.utils.PreferenceUtils;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Steps the main-shell tests share: launching the app and logging in the way a user does. */
final class Session {
	static final String USER = "13800000001";
	static final String PASS = "pass123456";

	private Session() {
	}

	/** The launcher with an intent; the splash stores the server's URLs and moves on after 2 s. */
	static void launch(Intent intent) {
		TestSupport.start(StartPage_.class, intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor(() -> PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getHelpUrl() != null);
	}

	/** Launches the app, logs in on the login screen (as after registering) and returns the main screen. */
	static MainActivity_ login(String user, String pass) {
		launch(new Intent(Intent.ACTION_MAIN));
		return loginOnly(user, pass);
	}

	static MainActivity_ loginOnly(String user, String pass) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class);
		intent.putExtra("username", user).putExtra("passwd", pass);
		TestSupport.start(LoginActivity_.class, intent);
		return TestSupport.next(MainActivity_.class);
	}

	/** Waits for the app to start an activity of the class and returns its intent, without bringing it up. */
	static Intent started(final Class<?> cls) {
		final Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}
}
