/*
 * Schedules one-shot or repeating RTC_WAKEUP alarms whose broadcasts go to the nested Receiver,
 * which builds and posts the notification. Each alarm's request code comes from a counter in the
 * "local_notifications" preferences. That counter only grows until removeAllNotifications looks up
 * every code below it, cancels what it finds and resets the counter to zero. Both static methods
 * take their Context from UnityPlayer.currentActivity, so they need the activity to have been
 * created.
 */
package com.zalbezo.jwwy;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Local notifications that the game schedules from Lua. Each one is an alarm whose broadcast the
 * Receiver turns into a notification; the number of alarms scheduled is kept in preferences so
 * that removeAllNotifications can cancel them all.
 */
public class LocalNotificationManager {
    private static final String TAG = "LocalNotification";
    private static final String PREFS = "local_notifications";
    private static final String KEY_COUNT = "count";
    /**
     * These extra names are written by addNotification and read back by Receiver, so both sides
     * must keep them the same.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_SOUND = "sound";
    private static final String EXTRA_ID = "id";

    /**
     * Times are whole seconds as text; isRepeat and sound are on when "1" or "true". A time that
     * is not a whole number schedules nothing.
     */
    public static void addNotification(String triggerAfterSecond, String title, String content,
                                       String isRepeat, String intervalSecond, String sound) {
        Context context = UnityPlayer.currentActivity;
        // When repeat is off, interval stays 0 and intervalSecond is never parsed, so ("30", "0",
        // "x") still schedules while ("30", "1", "x") does not.
        boolean repeat = isOn(isRepeat);
        long triggerAfter;
        long interval = 0;
        try {
            // trim() accepts surrounding spaces, so " 60 " gives 60.
            triggerAfter = Long.parseLong(triggerAfterSecond.trim());
            if (repeat) {
                interval = Long.parseLong(intervalSecond.trim());
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "not scheduled, bad time: " + triggerAfterSecond + " / " + intervalSecond);
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The codes run 0, 1, 2 and so on. apply() updates the in-memory value at once, so a call
        // made straight after this one reads the next number.
        int id = prefs.getInt(KEY_COUNT, 0);
        prefs.edit().putInt(KEY_COUNT, id + 1).apply();

        Intent intent = new Intent(context, Receiver.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_SOUND, isOn(sound))
                .putExtra(EXTRA_ID, id);
        // A distinct request code per alarm keeps the PendingIntents apart, since their Intents
        // differ only in extras. With one shared code, FLAG_UPDATE_CURRENT would let each new
        // alarm overwrite the last one's content.
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // For example, "60" gives now + 60 * 1000, which is 60000 ms ahead.
        long triggerAt = System.currentTimeMillis() + triggerAfter * 1000;
        if (repeat) {
            // The interval goes from seconds to milliseconds, so "3600" repeats every 3600000 ms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval * 1000, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, operation);
        }
    }

    /**
     * Cancels every alarm scheduled here and clears the notifications already shown.
     */
    public static void removeAllNotifications() {
        Context context = UnityPlayer.currentActivity;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The Intent has no extras but still matches the scheduled ones, because PendingIntent
        // matching ignores extras.
        Intent intent = new Intent(context, Receiver.class);
        // Walks codes count-1 down to 0; when the count is 0 the loop does not run.
        for (int id = prefs.getInt(KEY_COUNT, 0) - 1; id >= 0; id--) {
            PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (operation != null) {
                alarmManager.cancel(operation);
                // Cancelling the PendingIntent as well as the alarm means a later FLAG_NO_CREATE
                // lookup no longer finds it.
                operation.cancel();
            }
        }
        // Resetting to 0 makes the next addNotification reuse code 0.
        prefs.edit().putInt(KEY_COUNT, 0).apply();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static boolean isOn(String flag) {
        // The match is exact and case-sensitive, so "TRUE", " 1" and null all count as off.
        return "1".equals(flag) || "true".equals(flag);
    }

    /**
     * Posts the notification when its alarm goes off; tapping it opens the game.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean sound = intent.getBooleanExtra(EXTRA_SOUND, false);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                // There is one channel per sound choice; creating a channel that already exists
                // does not reset its settings.
                String channel = sound ? "sound" : "silent";
                manager.createNotificationChannel(new NotificationChannel(channel, channel,
                        sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(context, channel);
            } else {
                builder = new Notification.Builder(context);
            }
            if (sound) {
                // On API 26 and later, sound is decided by the channel's importance, so this line
                // matters only on older versions.
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            builder.setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                    .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                    .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true);
            // The alarm's code is used as the notification id, so each alarm shows its own
            // notification, and a repeating alarm replaces its previous one.
            manager.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
        }
    }
}
