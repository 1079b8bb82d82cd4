// Stand-in for Umeng push's PushAgent: enable state, click handler, and deliverClick for a run to simulate a click.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private volatile boolean enabled;
    private volatile UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void enable() {
        // Only sets a flag, whereas Umeng's enable registers the device for push.
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onAppStart() {
        Log.i("PushAgent", "app start, registration id " + UmengRegistrar.getRegistrationId(context));
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** Simulates the user clicking a pushed notification; dropped while push is disabled. */
    public void deliverClick(UMessage msg) {
        UmengNotificationClickHandler h = clickHandler;
        if (!enabled || h == null) {
            Log.i("PushAgent", "click dropped (enabled=" + enabled + ", handler=" + (h != null) + "): " + msg);
            return;
        }
        // Umeng instead routes clicks by the message's after_open, calling this only for custom
        // actions.
        h.dealWithCustomAction(context, msg);
    }
}
