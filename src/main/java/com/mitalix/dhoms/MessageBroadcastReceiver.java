/*
 * Turns each received broadcast into a status-bar notification that opens ViewOrderActivity for
 * the restaurant named in the intent. On every message it rereads the vibrate and bell settings
 * from the shared preferences file that SettingsActivity writes, so a toggle applies to the next
 * message without a restart. It then adds sound and vibration as enabled, posts the notification
 * and acquires a screen wake lock.
 */
package com.mitalix.dhoms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.mitalix.dhoms.activity.ViewOrderActivity;

public class MessageBroadcastReceiver extends BroadcastReceiver {

    //	******************************************************************************************
    // Variables
    //******************************************************************************************
    private int notificationId = 0;

    //	******************************************************************************************
    // Constructor
    //******************************************************************************************
    public MessageBroadcastReceiver() {

    }

    //	******************************************************************************************
    // Override methods
    //******************************************************************************************
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean vibrate;
        boolean ringNoise;
        SharedPreferences pre = context.getSharedPreferences(MyConstants.POOLSIDE_OMS_PREFS, Context.MODE_PRIVATE);

        // Both settings default to true, matching the defaults SettingsActivity shows, so a fresh
        // install rings and vibrates.
        vibrate = pre.getBoolean(MyConstants.PREF_VIBRATE_ON_NEW_ORDERS, true);
        ringNoise = pre.getBoolean(MyConstants.PREF_BELL_NOISE_FOR_UNACTIONED_ORDERS, true);

        // extract our message from intent
        String msgTopic = intent.getStringExtra("topic");
        String msgContent = intent.getStringExtra("message");
        // A missing restaurantId extra yields 0, which is passed on unchanged to
        // ViewOrderActivity.
        int restaurantId = intent.getIntExtra("restaurantId", 0);

        Intent goActivity = new Intent(context, ViewOrderActivity.class);
        goActivity.putExtra("restaurantId", restaurantId);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so tapping
        // the notification opens the restaurant from the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Intent.FLAG_ACTIVITY_NEW_TASK, goActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // setAutoCancel removes the notification once it is tapped.
        builder.setAutoCancel(true).setContentIntent(pendingIntent).setContentTitle(msgTopic).setContentText(msgContent).setSmallIcon(R.drawable.icon_poolsideoms);
        Notification n = builder.build();


        if(ringNoise) {
            n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.orangie);
        }
        if(vibrate) {
            // Android reads this pattern as a start delay followed by alternating on and off
            // times: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms, about 600 ms in all.
            n.vibrate = new long[] { 0L, 100L, 200L, 300L };
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationId is always 0, so each new message replaces the previous notification
        // instead of stacking.
        nm.notify(notificationId, n);

        // Briefly wake the screen
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, rather than only
        // keeping an already lit screen on.
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wlScreenOn");
        wakeLock.acquire();
        wakeLock.release();
    }
}
