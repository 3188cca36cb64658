/*
 * Builds the app's notification channels and registers each with the system as it is built. Each
 * of the three channel methods fixes an id, reads a localized name from resources, adds an English
 * description and an importance, then delegates to createChannel. createChannel applies the shared
 * settings and registers the channel before returning it. NotificationUtil calls these right
 * before posting, so the channel is registered before a notification names its id.
 */
package com.oplus.feed.feature.opush.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.oplus.feed.feature.opush.R;

class NotificationChannelUtil {

    public static NotificationChannel latestPostChannel(Context context) {
        String channelId = "latest_post_channel";
        String channelName = context.getResources().getString(R.string.latest_post_channel);
        String description = "Latest Post Channel";
        int importance = NotificationManager.IMPORTANCE_MAX;
        return createChannel(context, channelId, channelName, description, importance);
    }

    public static NotificationChannel messageChannel(Context context) {
        String channelId = "message_channel";
        String channelName = context.getResources().getString(R.string.message_channel);
        String description = "Message Channel";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        return createChannel(context, channelId, channelName, description, importance);
    }

    public static NotificationChannel mysteryBoxChannel(Context context) {
        String channelId = "mystery_box_channel";
        String channelName = context.getResources().getString(R.string.mystery_box_channel);
        String description = "Mystery Box Channel";
        int importance = NotificationManager.IMPORTANCE_MAX;
        return createChannel(context, channelId, channelName, description, importance);
    }

    /**
     * Registering again with an existing id does no harm, but the system keeps most settings of a
     * channel it already created. Edits here to importance, sound or vibration generally reach
     * only devices where the channel does not exist yet.
     */
    public static NotificationChannel createChannel(Context context,
                                                    String channelId,
                                                    CharSequence channelName,
                                                    String description,
                                                    int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(description);  //设置描述
        channel.setShowBadge(true);  //是否显示角标
        // Only IMPORTANCE_MAX channels (latest post, mystery box) keep the default sound and
        // vibration; the message channel is silenced.
        if (importance != NotificationManager.IMPORTANCE_MAX) {
            channel.enableVibration(false);  // 不振动
            channel.setSound(null, null); // 铃声为空
        }
        //创建渠道
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.createNotificationChannel(channel);

        return channel;
    }
}
