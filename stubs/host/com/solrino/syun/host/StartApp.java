// The launcher behind the README's start command: Robolectric stands for the phone, and this class
// does the phone's part. It runs the Application from the manifest and the launcher activity as
// Android does, with the server stand-in running, on a phone on Wi-Fi with its SD card in; follows
// the screens the app opens (a finished screen's result goes to the screen that asked for it, and
// the screen below comes back) and prints each one it reaches (activity and visible texts, the
// dialogs and popups over it, toasts, and the intents that leave the app), and turns the phone
// when the top screen asks for another orientation. -Dsteps="..." plays a user: comma-separated
// page:<n> (the screen's ViewPager), type:<id name>=<text>, click:<visible text or content
// description> (a tap: it reaches the row's item click when the text sits in a list row), back
// (the back key), image (an outside app, such as the camera, the gallery or the crop, answers the
// screen's pending request with a picture), sms:<id name> (types the latest texted code),
// link:<uri>, push:<title>|<text>, kick, disconnect (what reaches the phone from outside),
// wait:<seconds>.
// A WebView's page prints under its screen (WebPages); click: tries a window's page links and
// buttons before its views, and type: fills a page input by name when no view has that id.
package com.solrino.syun.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	/** A started screen → who asked for its result. */
	private final Map<Activity, Request> requests = new HashMap<Activity, Request>();
	/** Requests to outside apps that wait for an answer. */
	private final List<Request> outside = new ArrayList<Request>();
	private Activity first;
	private Activity resumed;
	private String shown = "";
	private String toast;

	/** A screen that started an activity, with the intent and request code (-1 when it wants no result). */
	private static final class Request {
		final Activity caller;
		final IntentForResult started;

		Request(Activity caller, IntentForResult started) {
			this.caller = caller;
			this.started = started;
		}
	}

	/** What the app's own exit (System.exit) ends: the run, as the process would. */
	private static final class ProcessEnded extends SecurityException {
	}

	@Test
	public void run() throws Exception {
		StandInServer.start();
		// the phone has its SD card in and is on Wi-Fi
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.CONNECTED);
		shadowOf(wifi).setDetailedState(NetworkInfo.DetailedState.CONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ProcessEnded();
			}
		});
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			open(launch, null);
			settle(4);
			String steps = System.getProperty("steps", "");
			for (String step : steps.split(",")) {
				if (step.trim().length() > 0) {
					System.out.println("-- " + step.trim());
					act(step.trim());
					settle(3);
				}
			}
		} catch (RuntimeException e) {
			Throwable cause = e;
			while (cause != null && !(cause instanceof ProcessEnded)) {
				cause = cause.getCause();
			}
			if (cause == null) {
				throw e;
			}
			System.out.println("== the app ended its process ==");
		} finally {
			System.setSecurityManager(null);
		}
	}

	private void act(String step) throws Exception {
		String arg = step.substring(step.indexOf(':') + 1);
		if (step.startsWith("page:")) {
			find(top().getWindow().getDecorView(), ViewPager.class).setCurrentItem(Integer.parseInt(arg));
		} else if (step.startsWith("type:")) {
			String[] kv = arg.split("=", 2);
			int id = top().getResources().getIdentifier(kv[0], "id", top().getPackageName());
			View field = null;
			for (View root : roots()) {
				if (field == null) {
					field = root.findViewById(id);
				}
			}
			if (field == null) {
				WebPages.type(roots(), kv[0], kv[1]);
			} else {
				((TextView) field).setText(kv[1]);
			}
		} else if (step.startsWith("click:")) {
			View view = null;
			for (View root : roots()) {
				if (view == null && WebPages.click(root, arg)) {
					return;
				}
				// a view that takes the tap (a button rather than a title with the same text) first
				if (view == null) {
					view = withText(root, arg, true);
				}
				if (view == null) {
					view = withText(root, arg, false);
				}
			}
			if (view == null) {
				throw new IllegalStateException("nothing shows " + arg);
			}
			tap(view);
		} else if (step.equals("back")) {
			// keys go to the topmost window that takes focus (a popup only when it is focusable)
			View root = null;
			for (View window : roots()) {
				if (root == null && (((WindowManager.LayoutParams) window.getLayoutParams()).flags
						& WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
					root = window;
				}
			}
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (step.equals("image")) {
			answerWithImage();
		} else if (step.startsWith("sms:")) {
			// the user reads the code in the latest text message and types it
			act("type:" + arg + "=" + StandInServer.get().lastSms());
		} else if (step.startsWith("link:")) {
			// a link tapped in another app opens the activity whose filter takes it
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
			ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
			open(link.setClassName(target.packageName, target.name), null);
		} else if (step.startsWith("push:")) {
			String[] message = arg.split("\\|", 2);
			PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliverClick(new UMessage(message[0], message.length > 1 ? message[1] : ""));
		} else if (step.equals("kick")) {
			ShadowJni.kickOut();
		} else if (step.equals("disconnect")) {
			ShadowJni.disconnect();
		} else if (step.startsWith("wait:")) {
			settle(Integer.parseInt(arg));
		}
	}

	/** A finger's tap: the first view from the pressed one up that takes clicks, or the list row's item click. */
	private static void tap(View view) {
		View v = taker(view);
		if (v == null || v.isClickable()) {
			(v == null ? view : v).performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
	}

	/** What a tap on the view reaches: the first view from it up that takes clicks or is a list row; null when none. */
	private static View taker(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.isClickable() || v.getParent() instanceof AdapterView) {
				return v;
			}
		}
		return null;
	}

	/** The outside app (camera, gallery, crop) answers the top screen's latest request with a picture. */
	private void answerWithImage() throws Exception {
		Request request = null;
		for (Request r : outside) {
			if (r.caller == top()) {
				request = r;
			}
		}
		if (request == null) {
			throw new IllegalStateException("no request to an outside app is waiting");
		}
		outside.remove(request);
		Intent asked = request.started.intent;
		Bitmap picture = Bitmap.createBitmap(asked.getIntExtra("outputX", 320), asked.getIntExtra("outputY", 240),
				Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(0x3f, 0x7f, 0xbf));
		Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = output != null && "file".equals(output.getScheme()) ? new File(output.getPath())
				: File.createTempFile("picture", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent result = new Intent().setData(Uri.fromFile(file));
		if (asked.getBooleanExtra("return-data", false)) {
			result.putExtra("data", picture);
		}
		System.out.println("[answered] " + file);
		shadowOf(request.caller).callOnActivityResult(request.started.requestCode, Activity.RESULT_OK, result);
	}

	/** Lets the app run for a while, bringing up what it starts and printing what changes. */
	private void settle(int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
			IntentForResult next;
			while ((next = shadowOf(first).getNextStartedActivityForResult()) != null) {
				Activity caller = screens.isEmpty() ? null : top();
				if (next.intent.getComponent() != null
						&& next.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					open(next.intent, new Request(caller, next));
				} else {
					System.out.println("[leaves the app] " + next.intent + (next.intent.getExtras() == null ? "" : " " + next.intent.getExtras()));
					if (next.requestCode >= 0 && caller != null) {
						outside.add(new Request(caller, next));
					}
				}
			}
			for (int j = screens.size() - 1; j >= 0; j--) {
				if (screens.get(j).get().isFinishing()) {
					close(j);
				}
			}
			if (resumed == null && !screens.isEmpty() && !top().isFinishing()) {
				screens.get(screens.size() - 1).restart().resume();
				resumed = top();
			}
			if (!screens.isEmpty()) {
				turn();
			}
			print();
		}
	}

	/** The phone turns to the orientation the top screen asks for and hands it the new configuration as Android does. */
	private void turn() {
		int asked = top().getRequestedOrientation();
		int now = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation;
		// Only the exact LANDSCAPE and PORTRAIT requests turn the phone; Android also turns it for
		// the sensor and reverse variants such as SENSOR_LANDSCAPE or REVERSE_PORTRAIT, which here
		// leave the orientation unchanged.
		boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		if (!land && asked != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| now == (land ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT)) {
			return;
		}
		RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
		// onConfigurationChanged where the manifest declares the change, else the screen is recreated
		Activity before = top();
		screens.get(screens.size() - 1).configurationChange();
		if (top() != before) {
			requests.put(top(), requests.remove(before));
			resumed = resumed == before ? top() : resumed;
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, Request request) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (resumed != null) {
			// The screen below is paused and also stopped before the new one is even created;
			// Android pauses it, then creates, starts and resumes the new screen, and only then
			// stops the old one.
			controller(resumed).pause().stop();
		}
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		resumed = screen.get();
		if (first == null) {
			first = resumed;
		}
		if (request != null) {
			requests.put(resumed, request);
		}
	}

	/** A finished screen goes away; its result goes to the screen that asked for it. */
	private void close(int index) {
		ActivityController<? extends Activity> screen = screens.remove(index);
		Activity activity = screen.get();
		if (activity == resumed) {
			screen.pause().stop();
			resumed = null;
		}
		// The finished screen is stopped and destroyed before the screen below comes back, which
		// happens on a later settle tick through restart().resume(); Android resumes the screen
		// below first and stops and destroys the finished one after that.
		screen.destroy();
		Request request = requests.remove(activity);
		if (request != null && request.caller != null && request.started.requestCode >= 0 && !request.caller.isDestroyed()) {
			// The result reaches the caller while it is still stopped, before its restart; Android
			// calls onActivityResult after onRestart and onStart, just before onResume.
			shadowOf(request.caller).callOnActivityResult(request.started.requestCode,
					shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		}
	}

	private ActivityController<? extends Activity> controller(Activity activity) {
		for (ActivityController<? extends Activity> screen : screens) {
			if (screen.get() == activity) {
				return screen;
			}
		}
		return null;
	}

	private Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	/** The top screen's dialogs and popups (its tabs' too), topmost first, then the screen itself. */
	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			Context context = window.getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (window.getVisibility() == View.VISIBLE && context instanceof Activity
					&& (context == top() || ((Activity) context).getParent() == top())) {
				roots.add(0, window);
			}
		}
		roots.add(top().getWindow().getDecorView());
		return roots;
	}

	private void print() {
		String screen = "== (no screen) ==\n";
		if (!screens.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			List<View> roots = roots();
			for (int i = roots.size() - 1; i >= 0; i--) {
				if (i < roots.size() - 1) {
					sb.append("  ++ over it ++\n");
				}
				texts(roots.get(i), sb);
			}
			screen = "== " + top().getClass().getSimpleName() + " ==\n" + sb;
		}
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
		if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
			sb.append("  [").append(view.getContentDescription()).append("]\n");
		}
		WebPages.print(view, sb);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private static View withText(View view, String text, boolean tappable) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if ((view instanceof TextView && text.equals(((TextView) view).getText().toString())
				|| text.equals(String.valueOf(view.getContentDescription()))) && (!tappable || taker(view) != null)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text, tappable);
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
