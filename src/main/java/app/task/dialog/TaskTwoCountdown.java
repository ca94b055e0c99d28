/*
 * Counts down task two's auto-claim. Each tick writes the whole seconds left into the label. At
 * zero it plays a reward video, and once it succeeds it closes task two and opens task three with
 * the binder's same flag, so that dialog starts its own countdown.
 */
package app.task.dialog;

import android.os.CountDownTimer;
import android.widget.TextView;

import per.goweii.anylayer.AnyLayer;

public class TaskTwoCountdown extends CountDownTimer {
    public final TaskTwoBinder binder;
    public final TextView textView;
    public final AnyLayer layer;

    public TaskTwoCountdown(TaskTwoBinder binder, long millisInFuture, long countDownInterval, TextView textView, AnyLayer layer) {
        super(millisInFuture, countDownInterval);
        this.binder = binder;
        this.textView = textView;
        this.layer = layer;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setText(millisUntilFinished / 1000 + "s后自动领取");
    }

    @Override
    public void onFinish() {
        TaskDialogs.startRewardVideo(binder.activity, () -> {
            layer.dismiss();
            TaskDialogs.showTaskThreeDialog(binder.activity, binder.adEnabled, binder.listener);
        });
    }
}
