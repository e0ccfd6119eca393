/*
 * Posts a new-message notification whose tap opens NotificationRouteActivity with the
 * NotificationInfo attached. Title, ticker and text come from info.body, so both info and its body
 * must be non-null. On Android O and later the notification goes through a high-importance channel
 * with vibration. On older versions the vibration is set on the notification itself. A static
 * counter gives each notification its own ID, so new messages add entries rather than replacing
 * the previous one.
 */
package com.calrevan.app.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calrevan.app.R;
import com.calrevan.app.bean.NotificationInfo;
import com.calrevan.app.ui.activity.NotificationRouteActivity;

public class NotificationUtils {

    private static final String ChannelID_NewMsg = "2000";
    /**
     * Lives for the process and grows by one per notification; it is used as the PendingIntent
     * request code before the increment.
     */
    private static int NotificationID = 10000;


    //展示新消息推送
    public static void notifyNewMsg(Context context, NotificationInfo info){
        initSoundPoolUtils(context);

        PendingIntent intent = null;

        Intent clickIntent = new Intent(context, NotificationRouteActivity.class);
        clickIntent.putExtra("NotificationInfo",info);
        // The notification ID as request code gives each notification its own PendingIntent,
        // so tapping one delivers the info it was posted with.
        intent = PendingIntent.getActivity(context, NotificationID, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Values alternate off and on times in milliseconds: wait 100, vibrate 300, three times
        // over.
        long[] pattern = new long[]{100, 300, 100, 300, 100, 300};
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not change its importance or
            // vibration, so edits here only take effect where the channel is created new.
            NotificationChannel channel = new NotificationChannel(ChannelID_NewMsg,"新消息",NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setVibrationPattern(pattern);
            mNotificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(context, ChannelID_NewMsg)
                    .setSmallIcon(R.mipmap.app_logo)
                    .setContentTitle(info.body.title)
                    .setTicker(info.body.ticker)
                    .setContentText(info.body.text)
                    .setContentIntent(intent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true);
            notification = builder.build();
        } else {
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.app_logo)
                    .setContentTitle(info.body.title)
                    .setTicker(info.body.ticker)
                    .setContentText(info.body.text)
                    .setContentIntent(intent)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setVibrate(pattern)//振动模式
                    .build();
        }

        mNotificationManager.notify(NotificationID, notification);
        NotificationID++;
    }

    private static void initSoundPoolUtils(Context context){

    }


}
