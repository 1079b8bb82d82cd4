// Stand-in for ShareSDK's OnekeyShare: "shares" by keeping what was shared where a run can read it.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares nothing, unlike ShareSDK's OnekeyShare, whose show() sends the content to a platform: the
 * setters fill an ordered map, and show() copies it with the hidden platforms into a read-only
 * static record, read through lastShared(), then posts a success toast on the main thread.
 */
public class OnekeyShare {
    private static Map<String, Object> lastShared;

    private final Map<String, Object> params = new LinkedHashMap<String, Object>();
    private final List<String> hidden = new ArrayList<String>();

    /** What the last show() shared (keys title, titleUrl, text, url, imageUrl, imagePath, comment, ...), or null. */
    public static synchronized Map<String, Object> lastShared() {
        return lastShared;
    }

    public static synchronized void clearLastShared() {
        lastShared = null;
    }

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", Boolean.TRUE);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setNotification(int icon, String title) {
        params.put("notificationIcon", icon);
        params.put("notificationTitle", title);
    }

    public void addHiddenPlatform(String platform) {
        hidden.add(platform);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String url) {
        params.put("titleUrl", url);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String url) {
        params.put("imageUrl", url);
    }

    public void setImagePath(String path) {
        params.put("imagePath", path);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String url) {
        params.put("siteUrl", url);
    }

    public void show(final Context context) {
        Map<String, Object> shared = new LinkedHashMap<String, Object>(params);
        shared.put("hiddenPlatforms", new ArrayList<String>(hidden));
        synchronized (OnekeyShare.class) {
            lastShared = Collections.unmodifiableMap(shared);
        }
        Log.i("OnekeyShare", "Shared: title=" + params.get("title") + " text=" + params.get("text")
                + " url=" + params.get("url") + " image=" + (params.containsKey("imagePath")
                ? params.get("imagePath") : params.get("imageUrl")));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
