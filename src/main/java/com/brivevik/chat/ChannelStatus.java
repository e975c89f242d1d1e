/*
 * Enumerates two channel states, each carrying a fixed integer code.
 */
package com.brivevik.chat;

public enum ChannelStatus {

    OPEN(1),
    CLOSED(2);

    private int code;

    ChannelStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
