/*
 * Callbacks for the cancel-reason list: scrolling, errors, the chosen reason, and confirming.
 */
package com.obvalin.listener;

public interface CancelationListener {
    void onScrollDown(int pos);

    void onErrorMessage(int position);

    void onCancelReasion(String cancelReasion);

    void onReasonSelected(int position);

    void onCancelClick();
}
