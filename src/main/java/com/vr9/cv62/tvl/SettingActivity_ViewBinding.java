/*
 * Connects SettingActivity's annotated fields and click handler to the views in an inflated layout
 * and undoes both. The constructor looks up each required id under the source view; views that are
 * both fields and clickable are found once, cast and given a listener, while the banner, dot and
 * ad image are only assigned. Each clickable view is also kept in a field of this class so unbind
 * can detach its listener after nulling the activity's fields. unbind may run only once per
 * instance.
 */
package com.vr9.cv62.tvl;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ms.banner.Banner;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor; unbind clears it first and throws when it is already null.
     */
    public SettingActivity target;

    /**
     * One field per clickable view, each holding the view whose listener unbind must remove.
     */
    public View viewMoreApp;

    public View viewSettingPro;

    public View viewClose;

    public View viewBack;

    public View viewAbout;

    public View viewFeedback;

    public View viewScore;

    public View viewShare;

    /**
     * Any missing id or wrong widget class makes ButterKnife's Utils throw an
     * IllegalStateException naming the quoted field or method, so each id here must exist in the
     * layout.
     */
    @UiThread
    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView followed by castView lets one lookup serve both the field and the
        // listener for views bound both ways.
        view = Utils.findRequiredView(source, R.id.rly_moreapp, "field 'rly_moreapp' and method 'onViewClicked'");
        target.rly_moreapp = Utils.castView(view, R.id.rly_moreapp, "field 'rly_moreapp'", ConstraintLayout.class);
        viewMoreApp = view;
        // Each listener forwards the clicked view to the single onViewClicked, which tells the
        // cases apart by id, so a new clickable id must also be handled there.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.csl_setting_pro, "field 'csl_setting_pro' and method 'onViewClicked'");
        target.csl_setting_pro = Utils.castView(view, R.id.csl_setting_pro, "field 'csl_setting_pro'", ConstraintLayout.class);
        viewSettingPro = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.banner_more = Utils.findRequiredViewAsType(source, R.id.banner_more, "field 'banner_more'", Banner.class);
        target.iv_point = Utils.findRequiredViewAsType(source, R.id.iv_point, "field 'iv_point'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'onViewClicked'");
        target.iv_close = Utils.castView(view, R.id.iv_close, "field 'iv_close'", ImageView.class);
        viewClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.iv_ad = Utils.findRequiredViewAsType(source, R.id.iv_ad, "field 'iv_ad'", ImageView.class);
        // Back, about, feedback, score and share have no activity field; only this class keeps
        // them, for unbind.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rly_l_about, "method 'onViewClicked'");
        viewAbout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rly_feedback, "method 'onViewClicked'");
        viewFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rly_score, "method 'onViewClicked'");
        viewScore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rly_share, "method 'onViewClicked'");
        viewShare = view;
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
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rly_moreapp = null;
        target.csl_setting_pro = null;
        target.banner_more = null;
        target.iv_point = null;
        target.iv_close = null;
        target.iv_ad = null;


        // Each listener captures the activity, so detaching them stops a view that outlives this
        // screen from keeping the activity reachable.
        viewMoreApp.setOnClickListener(null);
        viewMoreApp = null;
        viewSettingPro.setOnClickListener(null);
        viewSettingPro = null;
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewAbout.setOnClickListener(null);
        viewAbout = null;
        viewFeedback.setOnClickListener(null);
        viewFeedback = null;
        viewScore.setOnClickListener(null);
        viewScore = null;
        viewShare.setOnClickListener(null);
        viewShare = null;
    }
}
