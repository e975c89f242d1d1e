package com.brivevik;

// Stand-in for the bundled chat SDK's colour set: "#RRGGBB" colours by role, used by the plain
// conversation screen.

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class FuguColorConfig {
    static final String ACTION_BAR_BG = "actionBarBg";
    static final String ACTION_BAR_TEXT = "actionBarText";
    static final String CHAT_BG = "chatBg";
    static final String TEXT_COLOR_PRIMARY = "textColorPrimary";

    private final Map<String, String> colors;

    private FuguColorConfig(Map<String, String> colors) {
        this.colors = colors;
    }

    int color(String role, int fallback) {
        String color = colors.get(role);
        try {
            return color != null ? Color.parseColor(color) : fallback;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public static class Builder {
        private final Map<String, String> colors = new HashMap<>();

        private Builder set(String role, String color) {
            colors.put(role, color);
            return this;
        }

        public Builder fuguActionBarBg(String color) {
            return set(ACTION_BAR_BG, color);
        }

        public Builder fuguActionBarText(String color) {
            return set(ACTION_BAR_TEXT, color);
        }

        public Builder fuguBgMessageYou(String color) {
            return set("bgMessageYou", color);
        }

        public Builder fuguBgMessageFrom(String color) {
            return set("bgMessageFrom", color);
        }

        public Builder fuguPrimaryTextMsgYou(String color) {
            return set("primaryTextMsgYou", color);
        }

        public Builder fuguMessageRead(String color) {
            return set("messageRead", color);
        }

        public Builder fuguPrimaryTextMsgFrom(String color) {
            return set("primaryTextMsgFrom", color);
        }

        public Builder fuguSecondaryTextMsgYou(String color) {
            return set("secondaryTextMsgYou", color);
        }

        public Builder fuguSecondaryTextMsgFrom(String color) {
            return set("secondaryTextMsgFrom", color);
        }

        public Builder fuguTextColorPrimary(String color) {
            return set(TEXT_COLOR_PRIMARY, color);
        }

        public Builder fuguChannelDateText(String color) {
            return set("channelDateText", color);
        }

        public Builder fuguChatBg(String color) {
            return set(CHAT_BG, color);
        }

        public Builder fuguBorderColor(String color) {
            return set("borderColor", color);
        }

        public Builder fuguChatDateText(String color) {
            return set("chatDateText", color);
        }

        public Builder fuguThemeColorPrimary(String color) {
            return set("themeColorPrimary", color);
        }

        public Builder fuguThemeColorSecondary(String color) {
            return set("themeColorSecondary", color);
        }

        public Builder fuguTypeMessageBg(String color) {
            return set("typeMessageBg", color);
        }

        public Builder fuguTypeMessageHint(String color) {
            return set("typeMessageHint", color);
        }

        public Builder fuguTypeMessageText(String color) {
            return set("typeMessageText", color);
        }

        public Builder fuguChannelBg(String color) {
            return set("channelBg", color);
        }

        public FuguColorConfig build() {
            return new FuguColorConfig(new HashMap<>(colors));
        }
    }
}
