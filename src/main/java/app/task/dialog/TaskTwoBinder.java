/*
 * Fills task two's dialog. When adEnabled is false, it clears tv_open's drawables, shows the 5s
 * label and starts a TaskTwoCountdown; when true, it changes nothing.
 */
package app.task.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.vr9.cv62.tvl.R;

import app.task.callback.RewardCallback;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

public final class TaskTwoBinder implements LayerManager.IDataBinder {
    public final boolean adEnabled;
    public final Activity activity;
    public final RewardCallback listener;

    public TaskTwoBinder(boolean adEnabled, Activity baseActivity, RewardCallback callBack) {
        this.adEnabled = adEnabled;
        this.activity = baseActivity;
        this.listener = callBack;
    }

    @Override
    public void bind(AnyLayer layer) {
        TextView textView = layer.getView(R.id.tv_open);
        // 是否有添加倒计时
        if (!adEnabled) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            textView.setText("5s后自动领取");
            // Stored in TaskDialogs' shared slot before starting, so the dialog's close and ad
            // buttons can cancel this countdown.
            TaskDialogs.setCountDownTimer(new TaskTwoCountdown(this, 5000, 1000, textView, layer));
            TaskDialogs.getCountDownTimer().start();
        }
    }
}
