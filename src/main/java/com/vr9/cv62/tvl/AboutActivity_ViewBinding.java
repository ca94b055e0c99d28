/*
 * Binds AboutActivity in ButterKnife's pattern. The constructor fills the activity's three view
 * fields and attaches debouncing click listeners to back, agreement and privacy, keeping each
 * clicked view so unbind can detach its listener. unbind clears the target's fields and the
 * listeners, and it may run only once.
 */
package com.vr9.cv62.tvl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds AboutActivity and routes back, user agreement and privacy policy to
 * target.onViewClicked.
 */
public class AboutActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    public AboutActivity target;

    public View viewBack;

    public View viewUserAgreement;

    public View viewPrivacy;

    @UiThread
    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing or the view has another type, so a
        // layout without these views fails at binding time.
        target.tv_app_name = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tv_app_name'", TextView.class);
        target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
        target.iv_privacy_point = Utils.findRequiredViewAsType(source, R.id.iv_privacy_point, "field 'iv_privacy_point'", ImageView.class);
        // The description string only names the target method in the error that is thrown when the
        // view is missing.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        viewBack = view;
        // The debouncing listener drops further clicks until the main thread has run once more, so
        // a quick double tap does not open a link twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_user_agreement, "method 'onViewClicked'");
        viewUserAgreement = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_privacy, "method 'onViewClicked'");
        viewPrivacy = view;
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
        AboutActivity target = this.target;
        // A second unbind throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_app_name = null;
        target.tv_version = null;
        target.iv_privacy_point = null;

        // The listeners are removed so the views no longer hold the activity through them.
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewUserAgreement.setOnClickListener(null);
        viewUserAgreement = null;
        viewPrivacy.setOnClickListener(null);
        viewPrivacy = null;
    }
}
