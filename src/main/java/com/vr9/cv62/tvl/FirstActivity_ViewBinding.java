/*
 * Looks up the two views of FirstActivity's layout by id, stores them in the activity's public
 * fields and wires the button's clicks to the activity's handler; unbind undoes all of it, once.
 */
package com.vr9.cv62.tvl;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds FirstActivity and routes the "open WiFi" button to target.onViewClicked.
 */
public class FirstActivity_ViewBinding implements Unbinder {
    public FirstActivity target;

    public View viewOpenWifi;

    @UiThread
    public FirstActivity_ViewBinding(final FirstActivity target, View source) {
        this.target = target;

        View view;
        target.tv_wifi_state = Utils.findRequiredViewAsType(source, R.id.tv_wifi_state, "field 'tv_wifi_state'", TextView.class);
        // The view is found once and reused: the same View becomes the typed field and the click
        // target, and the binding keeps it so the listener can be removed later.
        view = Utils.findRequiredView(source, R.id.tv_open_wifi, "field 'tv_open_wifi' and method 'onViewClicked'");
        target.tv_open_wifi = Utils.castView(view, R.id.tv_open_wifi, "field 'tv_open_wifi'", TextView.class);
        viewOpenWifi = view;
        // ButterKnife's debouncing listener drops a second tap that arrives before the main thread
        // has re-enabled clicks, so a quick double tap starts only one permission flow.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FirstActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of silently running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_wifi_state = null;
        target.tv_open_wifi = null;

        viewOpenWifi.setOnClickListener(null);
        viewOpenWifi = null;
    }
}
