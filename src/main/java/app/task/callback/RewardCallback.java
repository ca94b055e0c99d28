/*
 * Declares one callback method, called when the reward of a task has been earned.
 */
package app.task.callback;

/**
 * Called once the reward of a task (a watched video, or the timeout's grant) is earned.
 */
public interface RewardCallback {
    void onRewardSuccessShow();
}
