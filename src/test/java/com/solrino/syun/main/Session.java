/*
 * Shared steps for the main-shell tests: launching through the start page, and logging in either
 * through the main screen or through the login screen. Every login path waits for the head photo
 * cache, so background writes do not outlast a test.
 */
package com.solrino.syun.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.solrino.syun.TestSupport;
import com.solrino.syun.ui.LoginActivity_;
import com.solrino.syun.ui.MainActivity_;
import com.solrino.syun.ui.StartPage_;
import com.solrino.syun.utils.PreferenceUtils;
import com.solrino.syun.video.CGlobal;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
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
		// Advances the clock two seconds for the splash delay, then waits for the help URL
		// preference that the splash stores.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor(() -> PreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).getHelpUrl() != null);
	}

	/** Launches the app, logs in on the login screen (as after registering) and returns the main screen. */
	static MainActivity_ login(String user, String pass) {
		return headPhotoSaved(TestSupport.start(MainActivity_.class, TestSupport.login(user, pass)));
	}

	/**
	 * Starts the login screen with the credentials as extras and returns the main screen it opens.
	 */
	static MainActivity_ loginOnly(String user, String pass) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class);
		intent.putExtra("username", user).putExtra("passwd", pass);
		TestSupport.start(LoginActivity_.class, intent);
		return headPhotoSaved(TestSupport.next(MainActivity_.class));
	}

	static MainActivity_ headPhotoSaved(MainActivity_ main) {
		// the menu caches the head photo in the background: let it finish writing
		final File photo = new File(Environment.getExternalStorageDirectory(), "SYUN/HeadPhoto/" + CGlobal._UserID + "/head_photo_.jpg");
		TestSupport.waitFor(() -> {
			try {
				// decodeFile gives null while the file is absent or only partly written, and
				// runtime errors during that race also count as not ready.
				return BitmapFactory.decodeFile(photo.getPath()) != null;
			} catch (RuntimeException e) {
				return false;
			}
		});
		return main;
	}

}
