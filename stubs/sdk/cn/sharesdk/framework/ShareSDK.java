// Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK): init and per-name Platform singletons.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
    private static Context appContext;
    private static boolean removeCookieOnAuthorize;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        remember(context);
    }

    public static void removeCookieOnAuthorize(boolean remove) {
        removeCookieOnAuthorize = remove;
    }

    public static Platform getPlatform(Context context, String name) {
        remember(context);
        return getPlatform(name);
    }

    /** One Platform object per name for the life of the process. */
    public static synchronized Platform getPlatform(String name) {
        Platform p = PLATFORMS.get(name);
        if (p == null) {
            if (SinaWeibo.NAME.equals(name)) {
                p = new SinaWeibo();
            } else if (QQ.NAME.equals(name)) {
                p = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                p = new Wechat();
            } else {
                p = new Platform(name);
            }
            PLATFORMS.put(name, p);
        }
        return p;
    }

    /** The latest context handed to initSDK/getPlatform (the application context). */
    static synchronized Context context() {
        return appContext;
    }

    private static synchronized void remember(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }
}
