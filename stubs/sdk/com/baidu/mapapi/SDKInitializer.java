// Stand-in for the Baidu map SDK's SDKInitializer: initialize is a no-op (no map is used).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private SDKInitializer() {
    }

    /**
     * Empty here, whereas the Baidu map SDK's initialize sets the SDK up and must run before any
     * map view is created.
     */
    public static void initialize(Context context) {
    }
}
