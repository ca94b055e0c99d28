/*
 * Connects a SpeedTestActivity's view fields to the views found under a source view, and sends
 * clicks on the stop and back views to the activity's onViewClicked. The constructor looks up each
 * required view by id and casts it to the field's declared type. It keeps the two clickable views
 * in its own fields so that unbind can later remove their listeners. unbind clears the target's
 * view fields and those listeners, and it can succeed only once because a second call throws.
 */
package com.vr9.cv62.tvl;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vr9.cv62.tvl.view.CircularLoadingBlue;
import com.vr9.cv62.tvl.view.CircularLoadingYellow;
import com.vr9.cv62.tvl.view.CircularZoomLoadingAnim;
import com.vr9.cv62.tvl.view.DashboardView;
import com.vr9.cv62.tvl.view.DashboardView2;
import com.vr9.cv62.tvl.view.DashboardViewBlue;

public class SpeedTestActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets this to null, which is how a repeated unbind
   * is detected.
   */
  public SpeedTestActivity target;

  /**
   * Held only so unbind can remove the click listener from the stop view.
   */
  public View viewStopSpeed;

  public View viewBack;

  /**
   * Each findRequired call throws if the id is missing under source, and the AsType and castView
   * calls also throw if the view is not of the given class, so the layout must contain every one
   * of these ids.
   */
  @UiThread
  public SpeedTestActivity_ViewBinding(final SpeedTestActivity target, View source) {
    this.target = target;

    View view;
    target.csl_network_latency = Utils.findRequiredViewAsType(source, R.id.csl_network_latency, "field 'csl_network_latency'", ConstraintLayout.class);
    target.csl_download_speed = Utils.findRequiredViewAsType(source, R.id.csl_download_speed, "field 'csl_download_speed'", ConstraintLayout.class);
    target.csl_upload_speed = Utils.findRequiredViewAsType(source, R.id.csl_upload_speed, "field 'csl_upload_speed'", ConstraintLayout.class);
    target.mDashboardView = Utils.findRequiredViewAsType(source, R.id.mDashboardView, "field 'mDashboardView'", DashboardView2.class);
    target.iv_point = Utils.findRequiredViewAsType(source, R.id.iv_point, "field 'iv_point'", ImageView.class);
    target.dashboard_download = Utils.findRequiredViewAsType(source, R.id.dashboard_download, "field 'dashboard_download'", DashboardView.class);
    target.iv_point_download = Utils.findRequiredViewAsType(source, R.id.iv_point_download, "field 'iv_point_download'", ImageView.class);
    target.dashboard_upload = Utils.findRequiredViewAsType(source, R.id.dashboard_upload, "field 'dashboard_upload'", DashboardViewBlue.class);
    target.iv_point_upload = Utils.findRequiredViewAsType(source, R.id.iv_point_upload, "field 'iv_point_upload'", ImageView.class);
    // The stop view is looked up once and used twice, cast into tv_stop_speed and given a click
    // listener, which is why the description names both the field and the method.
    view = Utils.findRequiredView(source, R.id.tv_stop_speed, "field 'tv_stop_speed' and method 'onViewClicked'");
    target.tv_stop_speed = Utils.castView(view, R.id.tv_stop_speed, "field 'tv_stop_speed'", TextView.class);
    viewStopSpeed = view;
    // DebouncingOnClickListener suppresses repeat clicks that come in quick succession, so a fast
    // double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tv_network_latency = Utils.findRequiredViewAsType(source, R.id.tv_network_latency, "field 'tv_network_latency'", TextView.class);
    target.tv_download_speed = Utils.findRequiredViewAsType(source, R.id.tv_download_speed, "field 'tv_download_speed'", TextView.class);
    target.tv_upload_speed = Utils.findRequiredViewAsType(source, R.id.tv_upload_speed, "field 'tv_upload_speed'", TextView.class);
    target.circularzoom = Utils.findRequiredViewAsType(source, R.id.circularzoom, "field 'circularzoom'", CircularZoomLoadingAnim.class);
    target.circular_yellow = Utils.findRequiredViewAsType(source, R.id.circular_yellow, "field 'circular_yellow'", CircularLoadingYellow.class);
    target.circular_blue = Utils.findRequiredViewAsType(source, R.id.circular_blue, "field 'circular_blue'", CircularLoadingBlue.class);
    target.tv_check_network = Utils.findRequiredViewAsType(source, R.id.tv_check_network, "field 'tv_check_network'", TextView.class);
    target.tv_show_speed = Utils.findRequiredViewAsType(source, R.id.tv_show_speed, "field 'tv_show_speed'", TextView.class);
    target.tv_wifi_name = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tv_wifi_name'", TextView.class);
    target.tv_wifi_speeding = Utils.findRequiredViewAsType(source, R.id.tv_wifi_speeding, "field 'tv_wifi_speeding'", TextView.class);
    // The field named container is bound to the banner_container id, so the field name and the id
    // differ here.
    target.container = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'container'", FrameLayout.class);
    target.iv_ad_close = Utils.findRequiredViewAsType(source, R.id.iv_ad_close, "field 'iv_ad_close'", ImageView.class);
    // The back view has no field on the target and only receives a listener, so viewBack is the
    // only reference unbind has to it.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the field before any clearing makes a second unbind
    // throw instead of clearing again.
    SpeedTestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field stops the activity from holding on to the view tree after unbind.
    target.csl_network_latency = null;
    target.csl_download_speed = null;
    target.csl_upload_speed = null;
    target.mDashboardView = null;
    target.iv_point = null;
    target.dashboard_download = null;
    target.iv_point_download = null;
    target.dashboard_upload = null;
    target.iv_point_upload = null;
    target.tv_stop_speed = null;
    target.tv_network_latency = null;
    target.tv_download_speed = null;
    target.tv_upload_speed = null;
    target.circularzoom = null;
    target.circular_yellow = null;
    target.circular_blue = null;
    target.tv_check_network = null;
    target.tv_show_speed = null;
    target.tv_wifi_name = null;
    target.tv_wifi_speeding = null;
    target.container = null;
    target.iv_ad_close = null;

    // Removing the listeners drops the views' references to the target, which the anonymous
    // listeners hold.
    viewStopSpeed.setOnClickListener(null);
    viewStopSpeed = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
