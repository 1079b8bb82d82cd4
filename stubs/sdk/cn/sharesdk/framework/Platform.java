// Stand-in for ShareSDK's Platform: sign-in state and showUser, answered by the ShareSDKUIShell stand-in page.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Properties;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private static final String TAG = "ShareSDK";
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoEnabled = true;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isValid() {
        return db.getUserId() != null;
    }

    public void removeAccount() {
        db.clear();
    }

    public void SSOSetting(boolean disable) {
        ssoEnabled = !disable;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /** Opens the sign-in page; the listener is answered from it on the main thread. */
    public void showUser(String account) {
        Context context = ShareSDK.context();
        if (context == null) {
            throw new IllegalStateException("ShareSDK.initSDK(Context) was not called");
        }
        Intent i = new Intent(context, ShareSDKUIShell.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(ShareSDKUIShell.EXTRA_PLATFORM, name);
        context.startActivity(i);
    }

    /** The settings file that holds this platform's signed-in identity. */
    public File settingsFile() {
        return new File(System.getProperty("sharesdk.dir", "stubs/sharesdk"), name + ".properties");
    }

    /** "The user signs in": reads the settings file and answers the listener. */
    void answerShowUser() {
        PlatformActionListener l = listener;
        Properties p = new Properties();
        File f = settingsFile();
        if (f.isFile()) {
            try {
                Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8");
                try {
                    p.load(r);
                } finally {
                    r.close();
                }
            } catch (Exception e) {
                p.setProperty("error", "cannot read " + f + ": " + e);
            }
        }
        String error = p.getProperty("error");
        String userId = p.getProperty("userId");
        if (error != null) {
            Log.i(TAG, name + ": sign-in error " + error);
            if (l != null) l.onError(this, ACTION_USER_INFOR, new Exception(error));
        } else if (userId == null || userId.trim().isEmpty()) {
            Log.i(TAG, name + ": sign-in cancelled (no identity in " + f + ")");
            if (l != null) l.onCancel(this, ACTION_USER_INFOR);
        } else {
            String userName = p.getProperty("userName", userId);
            db.set(userId.trim(), userName);
            HashMap<String, Object> res = new HashMap<String, Object>();
            for (String k : p.stringPropertyNames()) res.put(k, p.getProperty(k));
            res.put("id", db.getUserId());
            res.put("nickname", userName);
            Log.i(TAG, name + ": signed in as " + db.getUserId() + " (" + userName + ")");
            if (l != null) l.onComplete(this, ACTION_USER_INFOR, res);
        }
    }

    @Override
    public String toString() {
        return "Platform[" + name + (isValid() ? ", user " + db.getUserId() : "") + "]";
    }
}
