package com.brivevik;

// Stand-in for the bundled chat SDK's push handling: a chat push names its chat channel
// ("channel_id"); it is shown as a system notification that opens the conversation screen.

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.util.Map;

public class FuguNotificationConfig {
    private static final String KEY_CHANNEL_ID = "channel_id";

    private int smallIcon = android.R.drawable.stat_notify_chat;
    private int largeIcon;
    private int priority = NotificationCompat.PRIORITY_DEFAULT;
    private boolean soundEnabled;

    public boolean isFuguNotification(Map<String, String> data) {
        return data != null && data.containsKey(KEY_CHANNEL_ID);
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setNotificationSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    /**
     * Title and text come from the push's "title" and "message"; one notification per channel.
     */
    public void showNotification(Context context, Map<String, String> data) {
        String channelId = data.get(KEY_CHANNEL_ID);
        String title = data.get("title") != null ? data.get("title") : "New message";
        PendingIntent contentIntent = PendingIntent.getActivity(context, channelId.hashCode(),
                FuguChatActivity.intent(context, title, data.get("message")),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(data.get("message"))
                .setPriority(priority)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        if (soundEnabled) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(channelId.hashCode(), builder.build());
    }
}
