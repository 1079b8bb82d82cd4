// Stand-in for the ViewBadger library's BadgeView: a small red badge drawn over a target view.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Styles itself as bold white text on a red rounded background. Given a target, it swaps a
 * FrameLayout into the target's slot in its parent, keeping the same index and layout params. That
 * layout holds the target at full size and the badge, which starts hidden. Gravity and margins
 * place the badge in the chosen corner, and they are rebuilt whenever the position or margin
 * changes.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    private final View target;
    private int position = POSITION_TOP_RIGHT;
    private int marginH;
    private int marginV;

    /** Wraps target in a FrameLayout (in target's place in its parent) and adds this badge there, hidden. */
    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        float d = context.getResources().getDisplayMetrics().density;
        marginH = marginV = (int) (5 * d);
        setTextColor(Color.WHITE);
        setTextSize(12);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setPadding((int) (5 * d), 0, (int) (5 * d), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(8 * d);
        setBackground(bg);
        setVisibility(GONE);
        if (target != null) wrap(target);
    }

    private void wrap(View target) {
        FrameLayout container = new FrameLayout(getContext());
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, lp);
        }
        container.addView(target, new FrameLayout.LayoutParams(-1, -1));
        container.addView(this);
        applyPosition();
    }

    public View getTarget() {
        return target;
    }

    public void setBadgePosition(int position) {
        this.position = position;
        applyPosition();
    }

    public int getBadgePosition() {
        return position;
    }

    public void setBadgeMargin(int margin) {
        setBadgeMargin(margin, margin);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        marginH = horizontal;
        marginV = vertical;
        applyPosition();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void toggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    private void applyPosition() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        boolean top = position == POSITION_TOP_LEFT || position == POSITION_TOP_RIGHT;
        boolean left = position == POSITION_TOP_LEFT || position == POSITION_BOTTOM_LEFT;
        lp.gravity = (top ? Gravity.TOP : Gravity.BOTTOM) | (left ? Gravity.LEFT : Gravity.RIGHT);
        if (top) lp.topMargin = marginV; else lp.bottomMargin = marginV;
        if (left) lp.leftMargin = marginH; else lp.rightMargin = marginH;
        setLayoutParams(lp);
    }
}
