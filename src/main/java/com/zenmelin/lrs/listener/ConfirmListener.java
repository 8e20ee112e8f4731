/*
 * Two-method callback interface that reports a confirm or a cancel outcome.
 */
package com.zenmelin.lrs.listener;

public interface ConfirmListener {
    void onConfirm();
    void onCancel();
}
