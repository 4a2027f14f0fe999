/*
 * Schedules notifications through Sdk.pushNotification, which these tests rely on to reach
 * LocalNotificationManager. The alarms are then fired through ShadowAlarmManager, and the main
 * looper is idled so that Receiver posts before anything is checked. It covers the trigger delay,
 * the repeat interval, rejected times, the posted notification's fields, and the clearing that a
 * pause and resume is expected to cause.
 */
package com.zalbezo.jwwy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.belberio.plugin.Sdk;
import com.unity3d.player.LuaSide;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {
    private ActivityController<UnityPlayerNativeActivity> controller;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void startGame() {
        controller = LuaSide.start();
        UnityPlayerNativeActivity activity = controller.get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * fireAlarm only sends the broadcast; idling the main looper lets Receiver.onReceive run
     * before assertions.
     */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationShowsTitleAndContentAfterTheDelay() {
        // now is taken before scheduling, so the delay below is at least 60000 ms; the 5-second
        // upper bound allows for time passing during the call.
        long now = System.currentTimeMillis();
        Sdk.pushNotification("60", "Energy", "Your energy is full", "0", "0", "1");

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        long delay = scheduled.get(0).getTriggerAtMs() - now;
        assertTrue(String.valueOf(delay), delay >= 60000 && delay < 65000);
        // A one-shot alarm has an interval of 0.
        assertEquals(0, scheduled.get(0).getIntervalMs());

        fire(scheduled.get(0));
        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
        // The sound flag "1" should set the DEFAULT_SOUND bit.
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults & Notification.DEFAULT_SOUND);
        assertNotNull(notification.contentIntent);
    }

    @Test
    public void repeatingOnesGetTheIntervalAndBadTimesScheduleNothing() {
        // "abc" is not a number, and "x" fails because repeat is on, so neither call schedules.
        Sdk.pushNotification("abc", "t", "c", "0", "0", "0");
        Sdk.pushNotification("30", "t", "c", "1", "x", "0");
        assertEquals(0, alarms.getScheduledAlarms().size());

        // "true" also counts as repeat, and 3600 seconds becomes 3600000 ms.
        Sdk.pushNotification("30", "t", "c", "true", "3600", "0");
        assertEquals(3600000, alarms.getScheduledAlarms().get(0).getIntervalMs());
    }

    @Test
    public void resumeClearsAlarmsAndNotifications() {
        // The 1-second alarm is fired to post one notification, while the repeating one stays
        // pending.
        Sdk.pushNotification("1", "a", "b", "0", "0", "0");
        Sdk.pushNotification("600", "c", "d", "1", "600", "0");
        fire(alarms.getScheduledAlarms().get(0));
        assertEquals(1, notifications.getAllNotifications().size());

        // After pause and resume, both the pending alarm and the shown notification are expected
        // to be gone.
        controller.pause().resume();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.getAllNotifications().size());
    }
}
