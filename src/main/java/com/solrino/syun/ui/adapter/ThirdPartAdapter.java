/*
 * Customises the third-party authorize screen: it hides the SDK logo and sets the title bar text.
 */
package com.solrino.syun.ui.adapter;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ThirdPartAdapter extends AuthorizeAdapter {
    public ThirdPartAdapter() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // super.onCreate runs first so the title layout exists before it is fetched and changed.
        hideShareSDKLogo();
        TitleLayout llTitle = getTitleLayout();
        llTitle.getTvTitle().setText("尚云在线");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
