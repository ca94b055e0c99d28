/*
 * Gives SplashActivity its skip label, its splash image and its container; each is looked up and
 * type-checked once at bind time and cleared again by unbind, which may run only once.
 */
package com.vr9.cv62.tvl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the three views of SplashActivity. The screen has no click handlers, so only fields are
 * assigned.
 */
public class SplashActivity_ViewBinding implements Unbinder {
    public SplashActivity target;

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;

        target.skipView = Utils.findRequiredViewAsType(source, R.id.skip_view, "field 'skipView'", TextView.class);
        target.ll_splash = Utils.findRequiredViewAsType(source, R.id.ll_splash, "field 'll_splash'", ImageView.class);
        // container is taken as a ViewGroup, so any layout type under splash_container binds, and
        // a view that is not a ViewGroup fails at bind time.
        target.container = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'container'", ViewGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SplashActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a second unbind throw rather than clear the fields twice.
        this.target = null;

        target.skipView = null;
        target.ll_splash = null;
        target.container = null;
    }
}
