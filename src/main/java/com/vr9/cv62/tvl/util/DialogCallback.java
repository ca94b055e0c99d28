/*
 * Lets a dialog report which of its two buttons closed it.
 */
package com.vr9.cv62.tvl.util;

/**
 * The two answers of a confirm dialog.
 */
public interface DialogCallback {
    void onConfirm();

    void onCancel();
}
