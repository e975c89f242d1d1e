/*
 * Enumerates three chat kinds, each paired with a fixed integer code.
 */
package com.brivevik.chat;

public enum ChatType {
    P2P(1),
    GROUP_CHAT(2),
    CHAT_BY_TRANSACTION_ID(3);

    private int code;

    ChatType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
