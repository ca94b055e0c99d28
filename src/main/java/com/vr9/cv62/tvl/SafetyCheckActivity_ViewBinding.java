/*
 * Connects SafetyCheckActivity's view fields to the views in an inflated layout and later removes
 * those links. The constructor looks up each field's view by resource id under the source view,
 * assigns it to the activity, and attaches a click listener to the back button that forwards to
 * target.onViewClicked. unbind reverses this: it clears the stored activity, nulls each field and
 * detaches the back listener. The constructor must run before unbind, and unbind may run only once
 * per instance.
 */
package com.vr9.cv62.tvl;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SafetyCheckActivity_ViewBinding implements Unbinder {
    /**
     * Activity being filled in; set in the constructor and cleared by unbind, whose null check
     * uses it to detect a second call.
     */
    public SafetyCheckActivity target;

    /**
     * Back button view, kept so unbind can remove the listener attached to it; the activity itself
     * has no field for this view.
     */
    public View viewBack;

    /**
     * Every lookup here is required: a missing id or a view of the wrong class makes ButterKnife's
     * Utils throw an IllegalStateException whose message includes the quoted field description, so
     * the layout must contain all these ids with matching widget types.
     */
    @UiThread
    public SafetyCheckActivity_ViewBinding(final SafetyCheckActivity target, View source) {
        this.target = target;

        View view;
        // Each line looks up one id in source, checks it against the given class and stores it
        // straight into the activity's same-named field.
        target.tv_safe_connect_state = Utils.findRequiredViewAsType(source, R.id.tv_safe_connect_state, "field 'tv_safe_connect_state'", TextView.class);
        target.iv_number_refresh = Utils.findRequiredViewAsType(source, R.id.iv_number_refresh, "field 'iv_number_refresh'", ImageView.class);
        target.tv_connect_number = Utils.findRequiredViewAsType(source, R.id.tv_connect_number, "field 'tv_connect_number'", TextView.class);
        target.iv_safe_scan = Utils.findRequiredViewAsType(source, R.id.iv_safe_scan, "field 'iv_safe_scan'", ImageView.class);
        target.iv_secret_refresh = Utils.findRequiredViewAsType(source, R.id.iv_secret_refresh, "field 'iv_secret_refresh'", ImageView.class);
        target.iv_monitor_refresh = Utils.findRequiredViewAsType(source, R.id.iv_monitor_refresh, "field 'iv_monitor_refresh'", ImageView.class);
        target.iv_fishing_refresh = Utils.findRequiredViewAsType(source, R.id.iv_fishing_refresh, "field 'iv_fishing_refresh'", ImageView.class);
        target.ll_safe_fishing = Utils.findRequiredViewAsType(source, R.id.ll_safe_fishing, "field 'll_safe_fishing'", LinearLayout.class);
        target.ll_safe_monitor = Utils.findRequiredViewAsType(source, R.id.ll_safe_monitor, "field 'll_safe_monitor'", LinearLayout.class);
        target.ll_secret_item = Utils.findRequiredViewAsType(source, R.id.ll_secret_item, "field 'll_secret_item'", LinearLayout.class);
        target.iv_safe_secret = Utils.findRequiredViewAsType(source, R.id.iv_safe_secret, "field 'iv_safe_secret'", ImageView.class);
        target.iv_safe_monitor = Utils.findRequiredViewAsType(source, R.id.iv_safe_monitor, "field 'iv_safe_monitor'", ImageView.class);
        target.iv_safe_fishing = Utils.findRequiredViewAsType(source, R.id.iv_safe_fishing, "field 'iv_safe_fishing'", ImageView.class);
        target.tv_safe_secret = Utils.findRequiredViewAsType(source, R.id.tv_safe_secret, "field 'tv_safe_secret'", TextView.class);
        target.tv_safe_monitor = Utils.findRequiredViewAsType(source, R.id.tv_safe_monitor, "field 'tv_safe_monitor'", TextView.class);
        target.tv_safe_fishing = Utils.findRequiredViewAsType(source, R.id.tv_safe_fishing, "field 'tv_safe_fishing'", TextView.class);
        target.iv_dns_refresh = Utils.findRequiredViewAsType(source, R.id.iv_dns_refresh, "field 'iv_dns_refresh'", ImageView.class);
        target.iv_arp_refresh = Utils.findRequiredViewAsType(source, R.id.iv_arp_refresh, "field 'iv_arp_refresh'", ImageView.class);
        target.iv_ssl_refresh = Utils.findRequiredViewAsType(source, R.id.iv_ssl_refresh, "field 'iv_ssl_refresh'", ImageView.class);
        target.iv_pay_refresh = Utils.findRequiredViewAsType(source, R.id.iv_pay_refresh, "field 'iv_pay_refresh'", ImageView.class);
        target.iv_fish_top_refresh = Utils.findRequiredViewAsType(source, R.id.iv_fish_top_refresh, "field 'iv_fish_top_refresh'", ImageView.class);
        target.iv_person_refresh = Utils.findRequiredViewAsType(source, R.id.iv_person_refresh, "field 'iv_person_refresh'", ImageView.class);
        target.ll_safe_ssl = Utils.findRequiredViewAsType(source, R.id.ll_safe_ssl, "field 'll_safe_ssl'", LinearLayout.class);
        target.ll_safe_arp = Utils.findRequiredViewAsType(source, R.id.ll_safe_arp, "field 'll_safe_arp'", LinearLayout.class);
        target.ll_dns_item = Utils.findRequiredViewAsType(source, R.id.ll_dns_item, "field 'll_dns_item'", LinearLayout.class);
        target.iv_safe_dns = Utils.findRequiredViewAsType(source, R.id.iv_safe_dns, "field 'iv_safe_dns'", ImageView.class);
        target.iv_safe_arp = Utils.findRequiredViewAsType(source, R.id.iv_safe_arp, "field 'iv_safe_arp'", ImageView.class);
        target.iv_safe_ssl = Utils.findRequiredViewAsType(source, R.id.iv_safe_ssl, "field 'iv_safe_ssl'", ImageView.class);
        target.tv_safe_ssl = Utils.findRequiredViewAsType(source, R.id.tv_safe_ssl, "field 'tv_safe_ssl'", TextView.class);
        target.tv_safe_arp = Utils.findRequiredViewAsType(source, R.id.tv_safe_arp, "field 'tv_safe_arp'", TextView.class);
        target.tv_safe_dns = Utils.findRequiredViewAsType(source, R.id.tv_safe_dns, "field 'tv_safe_dns'", TextView.class);
        target.iv_top_result = Utils.findRequiredViewAsType(source, R.id.iv_top_result, "field 'iv_top_result'", ImageView.class);
        target.tv_top_result = Utils.findRequiredViewAsType(source, R.id.tv_top_result, "field 'tv_top_result'", TextView.class);
        target.iv_pay_oval = Utils.findRequiredViewAsType(source, R.id.iv_pay_oval, "field 'iv_pay_oval'", ImageView.class);
        target.iv_fish_oval = Utils.findRequiredViewAsType(source, R.id.iv_fish_oval, "field 'iv_fish_oval'", ImageView.class);
        target.iv_person_oval = Utils.findRequiredViewAsType(source, R.id.iv_person_oval, "field 'iv_person_oval'", ImageView.class);
        // The field name differs from the id here: container is filled from R.id.banner_container,
        // so renaming either side must keep this pairing.
        target.container = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'container'", FrameLayout.class);
        target.iv_ad_close = Utils.findRequiredViewAsType(source, R.id.iv_ad_close, "field 'iv_ad_close'", ImageView.class);
        // The back button is only found, not cast, since no field receives it; the description
        // names the method so a lookup failure points at the click handler.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        viewBack = view;
        // The listener receives the click and calls doClick, which passes the clicked view to the
        // activity's handler; it captures target, so it keeps the activity reachable until
        // removed.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * CallSuper: a subclass override must call this method so the fields and the listener are
     * still cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Copying to a local and nulling the field first makes a second unbind fail fast: the
        // second call reads null and throws "Bindings already cleared." instead of touching the
        // views again.
        SafetyCheckActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to the view tree; code in the
        // activity that reads these fields after unbind gets null.
        target.tv_safe_connect_state = null;
        target.iv_number_refresh = null;
        target.tv_connect_number = null;
        target.iv_safe_scan = null;
        target.iv_secret_refresh = null;
        target.iv_monitor_refresh = null;
        target.iv_fishing_refresh = null;
        target.ll_safe_fishing = null;
        target.ll_safe_monitor = null;
        target.ll_secret_item = null;
        target.iv_safe_secret = null;
        target.iv_safe_monitor = null;
        target.iv_safe_fishing = null;
        target.tv_safe_secret = null;
        target.tv_safe_monitor = null;
        target.tv_safe_fishing = null;
        target.iv_dns_refresh = null;
        target.iv_arp_refresh = null;
        target.iv_ssl_refresh = null;
        target.iv_pay_refresh = null;
        target.iv_fish_top_refresh = null;
        target.iv_person_refresh = null;
        target.ll_safe_ssl = null;
        target.ll_safe_arp = null;
        target.ll_dns_item = null;
        target.iv_safe_dns = null;
        target.iv_safe_arp = null;
        target.iv_safe_ssl = null;
        target.tv_safe_ssl = null;
        target.tv_safe_arp = null;
        target.tv_safe_dns = null;
        target.iv_top_result = null;
        target.tv_top_result = null;
        target.iv_pay_oval = null;
        target.iv_fish_oval = null;
        target.iv_person_oval = null;
        target.container = null;
        target.iv_ad_close = null;


        // The listener is removed before the reference is dropped; since it holds the activity,
        // leaving it on a view that outlives the screen would keep the activity reachable.
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
