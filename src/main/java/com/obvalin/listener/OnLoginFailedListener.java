package com.obvalin.listener;

/**
 * Told by LoginDataParser when a login response cannot be used (codes 801, 802, 803).
 */
public interface OnLoginFailedListener {
    void onLoginFailed(int code, String message);
}
