// Stand-in for ShareSDK's AuthorizeAdapter: the hook an app subclasses to customise the sign-in page.
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {
    private Activity activity;
    private TitleLayout titleLayout;
    private View logo;
    private String platformName;

    /** Called by the sign-in page before onCreate(). */
    public final void setUp(Activity activity, TitleLayout titleLayout, View logo, String platformName) {
        this.activity = activity;
        this.titleLayout = titleLayout;
        this.logo = logo;
        this.platformName = platformName;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public Activity getActivity() {
        return activity;
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void hideShareSDKLogo() {
        if (logo != null) logo.setVisibility(View.GONE);
    }
}
