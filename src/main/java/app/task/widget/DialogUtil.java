/*
 * Creates the loading dialog only for an activity that is still alive; callers must handle the
 * null this can return.
 */
package app.task.widget;

import android.app.Activity;

/**
 * Makes the loading dialog; a finishing or destroyed activity gets none (null).
 */
public class DialogUtil {

    public static LoadingDialog createLoadingDialog(Activity activity, String text) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return new LoadingDialog(activity, text);
    }
}
