// Stand-in for ShareSDK's TitleLayout: the title bar of the sign-in page.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds only a centred white title view on a padded coloured bar, with no other controls.
 */
public class TitleLayout extends LinearLayout {
    private final TextView tvTitle;

    public TitleLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.parseColor("#FF7550"));
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(18);
        tvTitle.setGravity(Gravity.CENTER);
        addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTvTitle() {
        return tvTitle;
    }
}
