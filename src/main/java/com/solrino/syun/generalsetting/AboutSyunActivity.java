/*
 * About screen built with AndroidAnnotations, shown with no title bar. Once its views are bound,
 * init fills in the title and version text, and tapping the back icon calls finish to close the
 * screen.
 */
package com.solrino.syun.generalsetting;

import android.view.Window;
import android.widget.TextView;

import com.solrino.syun.R;
import com.solrino.syun.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_about)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class AboutSyunActivity extends BaseActivity {
    @ViewById(R.id.tv_general_app_title)
    public TextView title;
    @ViewById(R.id.tv_about_app_ver)
    public TextView ver;

    // Runs only after the @ViewById fields are bound; reading title or ver any earlier would find
    // them null.
    @AfterViews
    public void init(){
        title.setText("关于尚云在线");
        // The version text is a fixed literal, so it does not follow the build's own version
        // number.
        ver.setText("版本号 ： V2.1.0.300454");
    }

    @Override
    public void initFont() {

    }

    @Click(R.id.iv_general_backup)
    public void onBackClicked() {
        finish();
    }
}
