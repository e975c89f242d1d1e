/*
 * Callback that receives the text of a caught SMS message.
 */
package com.obvalin.smsReciever;

public interface OnSmsCatchListener<T> {
    void onSmsCatch(String message);
}
