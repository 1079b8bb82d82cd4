// The launcher behind the README's start command: Robolectric stands for the phone. It runs the
// Application from the manifest and the launcher activity as Android does, with the server
// stand-in running, follows the screens the app opens and prints each one it reaches (activity
// and visible texts, and toasts). -Dsteps="..." plays a user: comma-separated
// page:<n> (the screen's ViewPager), type:<id name>=<text>, click:<visible text or content
// description>, wait:<seconds>.
package com.solrino.syun.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private String shown = "";
	private String toast;

	@Test
	public void run() throws Exception {
		StandInServer.start();
		// the phone has its SD card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launch);
		settle(4);
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(",")) {
			if (step.trim().length() > 0) {
				System.out.println("-- " + step.trim());
				act(step.trim());
				settle(3);
			}
		}
	}

	private void act(String step) throws Exception {
		View root = top().getWindow().getDecorView();
		String arg = step.substring(step.indexOf(':') + 1);
		if (step.startsWith("page:")) {
			find(root, ViewPager.class).setCurrentItem(Integer.parseInt(arg));
		} else if (step.startsWith("type:")) {
			String[] kv = arg.split("=", 2);
			int id = top().getResources().getIdentifier(kv[0], "id", top().getPackageName());
			((TextView) root.findViewById(id)).setText(kv[1]);
		} else if (step.startsWith("click:")) {
			View view = withText(root, arg);
			if (view == null) {
				throw new IllegalStateException("nothing shows " + arg);
			}
			view.performClick();
		} else if (step.startsWith("wait:")) {
			settle(Integer.parseInt(arg));
		}
	}

	/** Lets the app run for a while, bringing up what it starts and printing what changes. */
	private void settle(int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null) {
					open(next);
				}
			}
			for (int j = screens.size() - 1; j >= 0; j--) {
				if (screens.get(j).get().isFinishing()) {
					screens.remove(j).pause().stop().destroy();
				}
			}
			print();
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!screens.isEmpty()) {
			screens.get(screens.size() - 1).pause().stop();
		}
		screens.add(Robolectric.buildActivity(cls, intent).setup());
	}

	private Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	private void print() {
		if (screens.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		texts(top().getWindow().getDecorView(), sb);
		String screen = "== " + top().getClass().getSimpleName() + " ==\n" + sb;
		if (!screen.equals(shown)) {
			shown = screen;
			System.out.println(screen);
		}
		String latest = ShadowToast.getTextOfLatestToast();
		if (latest != null && !latest.equals(toast)) {
			toast = latest;
			System.out.println("[toast] " + latest);
		}
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
				|| text.equals(String.valueOf(view.getContentDescription()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <V> V find(View view, Class<V> cls) {
		if (cls.isInstance(view)) {
			return (V) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
