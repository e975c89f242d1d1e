package com.brivevik;

// Stand-in for the bundled chat SDK's entry point: it keeps the chat set-up and opens the plain
// conversation screen FuguChatActivity (the chat service itself is not rebuilt).

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class FuguConfig {
    private static FuguConfig instance;

    private final Context context;
    private int homeUpIndicatorDrawableId;
    private FuguColorConfig colorConfig = new FuguColorConfig.Builder().build();

    private FuguConfig(Context context) {
        this.context = context;
    }

    // The chat service is not rebuilt, so its app type, key, environment, user and provider go unused.
    public static void init(int appType, String appSecretKey, Activity activity, String environment,
                            CaptureUserData userData, String providerAuthority) {
        instance = new FuguConfig(activity.getApplicationContext());
    }

    /**
     * Null until init has run.
     */
    public static FuguConfig getInstance() {
        return instance;
    }

    public void setHomeUpIndicatorDrawableId(int drawableId) {
        homeUpIndicatorDrawableId = drawableId;
    }

    public void setColorConfig(FuguColorConfig colorConfig) {
        this.colorConfig = colorConfig;
    }

    int getHomeUpIndicatorDrawableId() {
        return homeUpIndicatorDrawableId;
    }

    FuguColorConfig getColorConfig() {
        return colorConfig;
    }

    public void showConversations(Activity activity, String label) {
        activity.startActivity(FuguChatActivity.intent(activity, label, null));
    }

    public void openChatByTransactionId(String transactionId, String userUniqueKey, String channelName,
                                        ArrayList<String> tags) {
        Intent intent = FuguChatActivity.intent(context, transactionId, channelName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
