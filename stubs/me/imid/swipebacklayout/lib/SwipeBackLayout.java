// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib): outside library not served by any registry here.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content. While the gesture is enabled, a swipe to the right that starts at
 * the left edge drags the content along and, when let go past a third of the width, finishes the
 * activity; a shorter swipe springs back.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Width of the left edge where a swipe may start, in dp. */
    private static final float EDGE_SIZE_DP = 24f;
    /** Part of the width past which letting go finishes the activity. */
    private static final float FINISH_FRACTION = 1f / 3f;

    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    private final int edgeSize;
    private final int touchSlop;

    private boolean edgeDown;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = Math.round(EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
        if (!enable) {
            resetDrag();
        }
    }

    /** Moves the activity's decor content into this layout and puts this layout in its place. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (decorChild == null || decorChild == this) {
            return;
        }
        decor.removeView(decorChild);
        addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView = decorChild;
        decor.addView(this, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                edgeDown = ev.getX() <= edgeSize;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (edgeDown && isHorizontalSwipe(ev)) {
                    dragging = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                edgeDown = false;
                dragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableGesture) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch: keep the events only for an edge start.
                edgeDown = ev.getX() <= edgeSize;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                return edgeDown || super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && edgeDown && isHorizontalSwipe(ev)) {
                    dragging = true;
                }
                if (dragging) {
                    dragTo(ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float dx = ev.getX() - downX;
                    resetDrag();
                    if (dx > getWidth() * FINISH_FRACTION) {
                        // This finishes as soon as the finger lifts, while the SwipeBackLayout
                        // library first slides the content off screen and draws an edge shadow
                        // during the drag, which this class does not.
                        finishActivity();
                    } else {
                        // This jumps back in one step, while the library animates the return with
                        // ViewDragHelper.
                        dragTo(0);
                    }
                    return true;
                }
                resetDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragTo(0);
                }
                resetDrag();
                break;
        }
        return super.onTouchEvent(ev) || edgeDown;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return dx > touchSlop && dx > Math.abs(dy);
    }

    private void dragTo(float dx) {
        View target = contentView != null ? contentView : (getChildCount() > 0 ? getChildAt(0) : null);
        if (target != null) {
            target.setTranslationX(Math.max(0f, dx));
        }
    }

    private void resetDrag() {
        edgeDown = false;
        dragging = false;
    }

    private void finishActivity() {
        Activity owner = activity;
        if (owner == null) {
            Context context = getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                owner = (Activity) context;
            }
        }
        if (owner != null && !owner.isFinishing()) {
            owner.finish();
        }
    }
}
