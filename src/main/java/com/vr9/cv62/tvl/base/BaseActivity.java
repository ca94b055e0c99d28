/*
 * Gives every screen one creation order: inflate the layout from getLayout, bind the views into
 * fields, wrap the content in a SwipeBackLayout, then run initView. Subclasses also share one
 * permission-result hook, a process-wide fast-click gate and the pro dialog. Screens at the bottom
 * of the stack turn the swipe gesture off in initView, which is why the layer must exist before
 * initView runs.
 */
package com.vr9.cv62.tvl.base;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.vr9.cv62.tvl.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import per.goweii.anylayer.AnyLayer;

/**
 * Base of every screen: inflates getLayout(), binds the views through the hand-written
 * *_ViewBinding classes, puts the swipe-back layer around the content, then calls initView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Receives the result of a runtime permission request made by this activity.
     */
    public interface PermissionsListener {
        /**
         * The arrays arrive exactly as the activity received them; the request code lets one
         * listener serve several requests.
         */
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Set just before a permission request; onRequestPermissionsResult hands every result to it.
     */
    public PermissionsListener permissionsLinsten;

    /**
     * Null until onCreate has attached it; getSwipeBackLayout returns the field as it is.
     */
    public SwipeBackLayout swipeBackLayout;

    /**
     * Time of the last click that isFastClick let through; -1 until the first one.
     */
    public static long lastClickTime = -1;

    public abstract int getLayout();

    public abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because the views are looked up in the content
        // that this call sets.
        setContentView(getLayout());
        ButterKnife.bind(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.attachToActivity(this);
        // initView runs last so that it can use the bound fields and getSwipeBackLayout.
        initView(savedInstanceState);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    /**
     * True when called again within 500 ms of the last call that returned false. One clock for the
     * whole app, so a tap on one screen also guards the next dialog's buttons for that time.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example: calls at 1000, 1300 and 1600 ms return false, true and false; the call at 1300
        // is blocked and does not move the clock, so the call at 1600 is measured from 1000. The
        // -1 check lets the first call through whatever the clock reads.
        if (lastClickTime >= 0 && now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The listener is not cleared after use, so a later result also reaches it unless a new
        // request has replaced it.
        if (permissionsLinsten != null) {
            permissionsLinsten.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The pro offer. "Open now" and "restore" close it and hand the tapped view to listener, which
     * tells them apart by id; the close icon only closes it.
     */
    public void showProDialog(View.OnClickListener listener) {
        // An outside touch or the back key also closes the dialog, like the close icon, without
        // calling listener.
        AnyLayer.with(this)
                .contentView(R.layout.dialog_pro)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .backgroundColorInt(ContextCompat.getColor(this, R.color.dialog_bg))
                .gravity(Gravity.CENTER)
                .onClickToDismiss(R.id.tv_open_now, (layer, v) -> listener.onClick(v))
                .onClickToDismiss(R.id.tv_pro_restore, (layer, v) -> listener.onClick(v))
                .onClickToDismiss(R.id.iv_close)
                .show();
    }
}
