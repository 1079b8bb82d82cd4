// Stand-in for ShareSDK's PlatformDb: the signed-in identity of one platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    synchronized void set(String id, String name) {
        userId = id;
        userName = name;
    }

    synchronized void clear() {
        userId = null;
        userName = null;
    }
}
