// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a small left menu that slides the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private Activity activity;
    private View above;
    private View behind;
    private int mode = LEFT;
    private int touchMode = TOUCHMODE_MARGIN;
    private int behindOffset;
    private boolean fadeEnabled = true;
    private float fadeDegree = 0.33f;
    private CanvasTransformer behindTransformer;
    private CanvasTransformer aboveTransformer;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;
    private final Paint fadePaint = new Paint();

    private float open;            // 0 = content shown, 1 = menu fully shown
    private boolean menuShowing;   // the state being shown or moved to
    private ValueAnimator animator;

    private final int touchSlop;
    private final int marginPx;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downOpen;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginPx = (int) (32 * context.getResources().getDisplayMetrics().density);
        if (context instanceof Activity) activity = (Activity) context;
    }

    public void setMode(int mode) {
        // Any value is stored without a check, whereas the library throws IllegalStateException
        // for modes other than LEFT, RIGHT and LEFT_RIGHT; no layout or touch code here reads
        // mode, so the menu always slides in from the left.
        this.mode = mode; // only LEFT is supported
    }

    public int getMode() {
        return mode;
    }

    public void setTouchModeAbove(int touchMode) {
        // Unknown values are stored without a check, unlike the library, which throws
        // IllegalStateException; here any value other than TOUCHMODE_NONE or TOUCHMODE_FULLSCREEN
        // acts as margin mode.
        this.touchMode = touchMode;
    }

    /** Moves the activity's content (or whole window content) into this menu as the sliding view. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // Nothing is checked here, whereas the library throws IllegalStateException for an unknown
        // slideStyle or when this menu already has a parent; here any style other than
        // SLIDING_WINDOW is handled as SLIDING_CONTENT.
        this.activity = activity;
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = parent.getChildCount() > 0 ? parent.getChildAt(0) : null;
        if (content != null) {
            parent.removeView(content);
            setContent(content);
        }
        parent.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        if (above != null) removeView(above);
        above = view;
        addView(view);
        applyOpen();
    }

    public View getContent() {
        return above;
    }

    public void setMenu(int layoutRes) {
        Context c = activity != null ? activity : getContext();
        setMenu(LayoutInflater.from(c).inflate(layoutRes, this, false));
    }

    public void setMenu(View view) {
        if (behind != null) removeView(behind);
        behind = view;
        addView(view, 0);
        applyOpen();
    }

    public View getMenu() {
        return behind;
    }

    public void setBehindOffset(int px) {
        behindOffset = px;
        requestLayout();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        behindTransformer = t;
    }

    public void setAboveCanvasTransformer(CanvasTransformer t) {
        aboveTransformer = t;
    }

    public void setOnOpenedListener(OnOpenedListener l) {
        openedListener = l;
    }

    public void setOnClosedListener(OnClosedListener l) {
        closedListener = l;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** How far the menu is open, 0..1. */
    public float getPercentOpen() {
        return open;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        moveTo(true, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        moveTo(false, animate);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        moveTo(!menuShowing, animate);
    }

    private void moveTo(final boolean show, boolean animate) {
        menuShowing = show;
        if (animator != null) animator.cancel();
        animator = null;
        final float target = show ? 1f : 0f;
        if (!animate || open == target) {
            setOpen(target);
            settled(show);
            return;
        }
        if (behind != null) behind.setVisibility(VISIBLE);
        ValueAnimator a = ValueAnimator.ofFloat(open, target);
        a.setDuration((long) (250 * Math.abs(target - open)) + 1);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                setOpen((Float) va.getAnimatedValue());
            }
        });
        a.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                animator = null;
                setOpen(target);
                settled(show);
            }
        });
        animator = a;
        a.start();
    }

    private void settled(boolean shown) {
        if (shown) {
            if (openedListener != null) openedListener.onOpened();
        } else if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    private void setOpen(float f) {
        open = Math.max(0f, Math.min(1f, f));
        applyOpen();
    }

    private int range() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void applyOpen() {
        if (above != null) above.setTranslationX(open * range());
        if (behind != null) behind.setVisibility(open > 0f ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(w, h);
        int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        if (above != null) above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
        if (behind != null) {
            behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - behindOffset), MeasureSpec.EXACTLY), hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        if (behind != null) behind.layout(0, 0, Math.max(0, w - behindOffset), h);
        if (above != null) above.layout(0, 0, w, h);
        applyOpen();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CanvasTransformer t = child == behind ? behindTransformer : child == above ? aboveTransformer : null;
        int save = canvas.save();
        if (t != null) {
            float x = child.getX();
            float y = child.getY();
            canvas.translate(x, y);
            t.transformCanvas(canvas, open);
            canvas.translate(-x, -y);
        }
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        if (child == behind && fadeEnabled && open < 1f && behind.getVisibility() == VISIBLE) {
            fadePaint.setColor(Color.argb((int) (255 * fadeDegree * (1f - open)), 0, 0, 0));
            canvas.drawRect(0, 0, behind.getWidth(), behind.getHeight(), fadePaint);
        }
        return more;
    }

    // Touch: a horizontal drag from the left margin (or anywhere, FULLSCREEN) opens the menu;
    // while open, a tap on the content closes it and a drag moves it.
    private boolean startTracking(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOpen = open;
        dragging = false;
        if (above == null || touchMode == TOUCHMODE_NONE) {
            tracking = false;
        } else if (menuShowing) {
            tracking = downX >= above.getX();
        } else {
            tracking = touchMode == TOUCHMODE_FULLSCREEN || downX <= marginPx;
        }
        return tracking;
    }

    private boolean checkDrag(MotionEvent ev) {
        if (!dragging && tracking) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                dragging = true;
                if (animator != null) animator.cancel();
                animator = null;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return startTracking(ev) && menuShowing;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return startTracking(ev);
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(ev) && range() > 0) {
                    setOpen(downOpen + (ev.getX() - downX) / range());
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = tracking;
                if (dragging) {
                    moveTo(open > 0.5f, true);
                } else if (tracking && menuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    showContent(true);
                }
                tracking = false;
                dragging = false;
                return handled;
            default:
                return tracking;
        }
    }
}
