// Activity tabs (MainActivity's TabHost with a LocalActivityManager) under Robolectric.
// Robolectric's built-in ShadowTabHost fakes TabHost (it only records tab specs: no indicator views, no
// content), so the empty Host and Spec shadows take its place and the framework's own TabHost runs.
// Activities stands in for LocalActivityManager's launch of an embedded activity, which Robolectric's
// ActivityThread cannot do: the tab's activity is built with Robolectric and brought to the state a
// LocalActivityManager gives it after dispatchCreate (created and started, not resumed), with the
// activity that owns the LocalActivityManager as its parent; its window's decor view is the tab content.
// dispatchResume, dispatchPause and dispatchDestroy move every tab's activity as the phone's
// LocalActivityManager does (a tab started while resumed is resumed too).
package com.solrino.syun.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShadowTabs {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Activities {
		@RealObject
		private LocalActivityManager real;
		private final Map<String, Activity> activities = new HashMap<String, Activity>();
		private Activity current;
		private final List<ActivityController<? extends Activity>> tabs = new ArrayList<ActivityController<? extends Activity>>();
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// An id that is already in the map gives back its existing activity whatever the new
			// intent says, unlike LocalActivityManager, which destroys and relaunches the activity
			// when the intent differs.
			Activity activity = activities.get(id);
			if (activity == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				ActivityController<? extends Activity> tab = Robolectric.buildActivity(cls, intent);
				Shadows.shadowOf(tab.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				activity = tab.create().start().postCreate(null).get();
				activities.put(id, activity);
				tabs.add(tab);
				if (resumed) {
					tab.resume();
				}
			}
			current = activity;
			return activity.getWindow();
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			for (ActivityController<? extends Activity> tab : tabs) {
				tab.resume();
			}
		}

		/**
		 * finishing is ignored here, while LocalActivityManager passes it on to each activity's
		 * pause.
		 */
		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			for (ActivityController<? extends Activity> tab : tabs) {
				tab.pause();
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> tab : tabs) {
				if (resumed) {
					tab.pause();
				}
				tab.stop().destroy();
			}
			resumed = false;
			tabs.clear();
			activities.clear();
			current = null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}
	}
}
