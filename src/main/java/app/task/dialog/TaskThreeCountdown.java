/*
 * Counts down task three's auto-claim. Each tick writes the whole seconds left into the label. At
 * zero it plays a reward video through TaskDialogs.startRewardVideo, and once the ad succeeds it
 * closes the layer and calls the binder's listener.
 */
package app.task.dialog;

import android.os.CountDownTimer;
import android.widget.TextView;

import per.goweii.anylayer.AnyLayer;

public class TaskThreeCountdown extends CountDownTimer {
    public final TaskThreeBinder binder;
    public final TextView textView;
    public final AnyLayer layer;

    public TaskThreeCountdown(TaskThreeBinder binder, long millisInFuture, long countDownInterval, TextView textView, AnyLayer layer) {
        super(millisInFuture, countDownInterval);
        this.binder = binder;
        this.textView = textView;
        this.layer = layer;
    }

    @Override
    public void onFinish() {
        TaskDialogs.startRewardVideo(binder.activity, () -> {
            layer.dismiss();
            binder.listener.onRewardSuccessShow();
        });
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setText(millisUntilFinished / 1000 + "s后自动领取");
    }
}
