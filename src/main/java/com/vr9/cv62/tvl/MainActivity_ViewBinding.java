/*
 * Fills MainActivity's four view fields from the inflated layout and points the two clickable
 * views at the single onViewClicked, which switches on the id. The clickable views are also kept
 * in viewWifi and viewSetting so that unbind can detach their listeners after it has nulled the
 * activity's fields. If an id is missing from the layout, the constructor throws with the quoted
 * field description.
 */
package com.vr9.cv62.tvl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the home screen and routes its two clickable views to target.onViewClicked.
 */
public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity target;

    public View viewWifi;

    public View viewSetting;

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // ll_wifi is required because it carries both a field and a handler; the description names
        // both, so a missing id is easy to trace.
        view = Utils.findRequiredView(source, R.id.ll_wifi, "field 'll_wifi' and method 'onViewClicked'");
        target.ll_wifi = Utils.castView(view, R.id.ll_wifi, "field 'll_wifi'", LinearLayout.class);
        viewWifi = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // These are plain fields: each is looked up with a type check and never given a listener.
        target.tv_wifi_name = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tv_wifi_name'", TextView.class);
        target.tv_wifi_title = Utils.findRequiredViewAsType(source, R.id.tv_wifi_title, "field 'tv_wifi_title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_setting, "field 'iv_setting' and method 'onViewClicked'");
        target.iv_setting = Utils.castView(view, R.id.iv_setting, "field 'iv_setting'", ImageView.class);
        viewSetting = view;
        // Each view gets its own debouncing listener, but ButterKnife's re-enable flag is shared,
        // so a tap on the settings icon right after one on the WiFi row is dropped too.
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
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_wifi = null;
        target.tv_wifi_name = null;
        target.tv_wifi_title = null;
        target.iv_setting = null;

        // Removing the listeners drops the anonymous classes' hold on the activity, which the
        // views would otherwise keep alive after unbind.
        viewWifi.setOnClickListener(null);
        viewWifi = null;
        viewSetting.setOnClickListener(null);
        viewSetting = null;
    }
}
