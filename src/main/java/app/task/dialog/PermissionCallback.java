/*
 * Two outcomes of a permission request: granted or denied.
 */
package app.task.dialog;

/**
 * Outcome of TaskDialogs.requestPermission.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
