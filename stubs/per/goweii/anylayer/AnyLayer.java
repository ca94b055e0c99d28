// Stand-in for AnyLayer (per.goweii:anylayer): outside library not served by any registry here.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer over an activity: a full-size view added on top of android.R.id.content. It is dimmed
 * with the background colour and holds the inflated content view placed by gravity (centre unless
 * set otherwise). Built with AnyLayer.with(activity), chained, then show().
 * <p>
 * Dismissal: isShow() turns false at once and onDismissing is called; the layer view is removed
 * (and onDismissed called) when the out animation ends, or at once when there is none. While it
 * is going away the layer no longer takes touches or the back key.
 */
public class AnyLayer {

    private static final int GRAVITY_UNSET = Integer.MIN_VALUE;

    private final Activity activity;
    private final LayerView layerView;
    private View contentView;
    private int gravity = GRAVITY_UNSET;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean cancelableOnTouchOutside = true;
    private boolean cancelableOnClickKeyBack = true;
    private long contentAnimDuration = -1;
    /** Kept for callers that set it; the layer draws no blur. */
    private float backgroundBlurPercent;
    private LayerManager.IAnim contentAnim;
    private final List<LayerManager.IDataBinder> dataBinders = new ArrayList<>();
    private final List<ClickBinding> clickBindings = new ArrayList<>();
    private LayerManager.OnLayerDismissListener onLayerDismissListener;

    private boolean showing;
    private Animator inAnimator;
    private Animator outAnimator;
    private OnBackPressedCallback backPressedCallback;

    private AnyLayer(Activity activity) {
        this.activity = activity;
        this.layerView = new LayerView(activity);
    }

    public static AnyLayer with(Activity activity) {
        return new AnyLayer(activity);
    }

    /** Inflates the layout as the layer's content. */
    public AnyLayer contentView(int layoutId) {
        contentView = LayoutInflater.from(activity).inflate(layoutId, layerView, false);
        return this;
    }

    /** Colour of the whole layer behind the content (the dim). */
    public AnyLayer backgroundColorInt(int colorInt) {
        backgroundColor = colorInt;
        return this;
    }

    public AnyLayer backgroundBlurPercent(float percent) {
        backgroundBlurPercent = percent;
        return this;
    }

    /** Where the content sits in the layer, a Gravity value. */
    public AnyLayer gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public AnyLayer contentAnim(LayerManager.IAnim anim) {
        contentAnim = anim;
        return this;
    }

    /** Duration in ms given to the in and out animators. */
    public AnyLayer defaultContentAnimDuration(long duration) {
        contentAnimDuration = duration;
        return this;
    }

    public AnyLayer bindData(LayerManager.IDataBinder dataBinder) {
        dataBinders.add(dataBinder);
        return this;
    }

    public AnyLayer onClick(int viewId, LayerManager.OnLayerClickListener listener) {
        clickBindings.add(new ClickBinding(viewId, listener, false));
        return this;
    }

    public AnyLayer onClick(LayerManager.OnLayerClickListener listener, int... viewIds) {
        for (int viewId : viewIds) {
            clickBindings.add(new ClickBinding(viewId, listener, false));
        }
        return this;
    }

    public AnyLayer onClickToDismiss(int viewId) {
        clickBindings.add(new ClickBinding(viewId, null, true));
        return this;
    }

    /** A click on the view dismisses the layer, then calls the listener. */
    public AnyLayer onClickToDismiss(int viewId, LayerManager.OnLayerClickListener listener) {
        clickBindings.add(new ClickBinding(viewId, listener, true));
        return this;
    }

    /** Whether a tap on the layer outside the content dismisses it. */
    public AnyLayer cancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    /** Whether the back key dismisses the layer. Either way the activity doesn't get it. */
    public AnyLayer cancelableOnClickKeyBack(boolean cancelable) {
        cancelableOnClickKeyBack = cancelable;
        return this;
    }

    public AnyLayer onLayerDismissListener(LayerManager.OnLayerDismissListener listener) {
        onLayerDismissListener = listener;
        return this;
    }

    /** A view of the content by id, or null. */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        if (contentView == null) {
            return null;
        }
        return (V) contentView.findViewById(viewId);
    }

    public boolean isShow() {
        return showing;
    }

    public AnyLayer show() {
        if (showing) {
            return this;
        }
        // A layer shown again while its out animation runs is taken off first.
        if (outAnimator != null) {
            outAnimator.cancel();
            if (outAnimator != null) {
                outAnimator = null;
                removeLayerView();
            }
        }
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        if (parent == null) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        }
        layerView.setBackgroundColor(backgroundColor);
        if (contentView != null && contentView.getParent() == null) {
            layerView.addView(contentView, contentLayoutParams());
        }
        if (layerView.getParent() != null) {
            ((ViewGroup) layerView.getParent()).removeView(layerView);
        }
        parent.addView(layerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        bindClicks();
        for (LayerManager.IDataBinder binder : dataBinders) {
            binder.bind(this);
        }
        interceptBackKey();
        startInAnim();
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        releaseBackKey();
        if (onLayerDismissListener != null) {
            onLayerDismissListener.onDismissing(this);
        }
        if (inAnimator != null) {
            inAnimator.cancel();
            inAnimator = null;
        }
        Animator out = null;
        if (contentAnim != null && contentView != null) {
            out = contentAnim.outAnim(contentView);
        }
        if (out == null) {
            finishDismiss();
            return;
        }
        if (contentAnimDuration >= 0) {
            out.setDuration(contentAnimDuration);
        }
        outAnimator = out;
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (outAnimator == animation) {
                    outAnimator = null;
                    finishDismiss();
                }
            }
        });
        out.start();
    }

    private void finishDismiss() {
        removeLayerView();
        if (onLayerDismissListener != null) {
            onLayerDismissListener.onDismissed(this);
        }
    }

    private void removeLayerView() {
        ViewGroup parent = (ViewGroup) layerView.getParent();
        if (parent != null) {
            parent.removeView(layerView);
        }
    }

    private FrameLayout.LayoutParams contentLayoutParams() {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        FrameLayout.LayoutParams lp;
        if (params instanceof FrameLayout.LayoutParams) {
            lp = (FrameLayout.LayoutParams) params;
        } else if (params != null) {
            lp = new FrameLayout.LayoutParams(params);
        } else {
            lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (gravity != GRAVITY_UNSET) {
            lp.gravity = gravity;
        } else if (lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            lp.gravity = Gravity.CENTER;
        }
        return lp;
    }

    private void bindClicks() {
        for (final ClickBinding binding : clickBindings) {
            View view = getView(binding.viewId);
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (binding.dismiss) {
                        dismiss();
                    }
                    if (binding.listener != null) {
                        binding.listener.onClick(AnyLayer.this, v);
                    }
                }
            });
        }
    }

    private void startInAnim() {
        if (contentAnim == null || contentView == null) {
            return;
        }
        Animator in = contentAnim.inAnim(contentView);
        if (in == null) {
            return;
        }
        if (contentAnimDuration >= 0) {
            in.setDuration(contentAnimDuration);
        }
        inAnimator = in;
        in.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (inAnimator == animation) {
                    inAnimator = null;
                }
            }
        });
        in.start();
    }

    /**
     * The back key goes to the layer while it shows: through the activity's back dispatcher when
     * it has one (the latest layer is asked first), else through a key listener on the focused
     * layer view.
     */
    private void interceptBackKey() {
        if (activity instanceof ComponentActivity) {
            backPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (cancelableOnClickKeyBack) {
                        dismiss();
                    }
                }
            };
            ComponentActivity componentActivity = (ComponentActivity) activity;
            componentActivity.getOnBackPressedDispatcher().addCallback(componentActivity, backPressedCallback);
        } else {
            layerView.setFocusableInTouchMode(true);
            layerView.requestFocus();
            layerView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK || !showing) {
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP && cancelableOnClickKeyBack) {
                        dismiss();
                    }
                    return true;
                }
            });
        }
    }

    private void releaseBackKey() {
        if (backPressedCallback != null) {
            backPressedCallback.remove();
            backPressedCallback = null;
        }
        layerView.setOnKeyListener(null);
    }

    private boolean isOutsideContent(float x, float y) {
        if (contentView == null || contentView.getParent() != layerView) {
            return true;
        }
        float left = contentView.getX();
        float top = contentView.getY();
        return x < left || x >= left + contentView.getWidth()
                || y < top || y >= top + contentView.getHeight();
    }

    private static final class ClickBinding {
        final int viewId;
        final LayerManager.OnLayerClickListener listener;
        final boolean dismiss;

        ClickBinding(int viewId, LayerManager.OnLayerClickListener listener, boolean dismiss) {
            this.viewId = viewId;
            this.listener = listener;
            this.dismiss = dismiss;
        }
    }

    /**
     * The full-size layer view. It takes every touch while showing, so nothing below reacts; a tap
     * that starts and ends outside the content counts as a click on the background.
     */
    private final class LayerView extends FrameLayout {
        private boolean downOutside;

        LayerView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (!showing) {
                return false;
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downOutside = isOutsideContent(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    if (downOutside && isOutsideContent(event.getX(), event.getY())) {
                        performClick();
                    }
                    downOutside = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    downOutside = false;
                    break;
            }
            return true;
        }

        /** A click on the background: dismisses when cancelableOnTouchOutside. */
        @Override
        public boolean performClick() {
            super.performClick();
            if (showing && cancelableOnTouchOutside) {
                dismiss();
            }
            return true;
        }
    }
}
