/*
 * Checks Util's notification and alarm helpers against Robolectric's shadow managers. The first
 * test reads each notification by its id, 80911, 80913 or 80912 as the asserts use them. It
 * follows the custom notification's call button through HelperService to the started call, then
 * removes all notifications. The second test schedules two daily alarms, fires the first to reach
 * AlarmReceiver, and cancels them one at a time.
 */
package com.norbemex.callback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.norbemex.callback.lib.EventManager.AlarmReceiver;
import com.norbemex.callback.lib.util.HelperService;
import com.norbemex.callback.lib.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

public class NotificationsTest extends AppTest {
    @Test
    public void notificationsOpenTheirScreensAndTheCallButtonCalls() throws Exception {
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        Util.ReceivedCallNoti(app, "부재중", "0101110000");
        assertEquals(MainActivity.class.getName(), shadowOf(nm.getNotification(80911).contentIntent).getSavedIntent().getComponent().getClassName());

        Util.ReceivedCallNoti3(app, "모르는 번호", "0102220000");
        // Posting ReceivedCallNoti3 takes away the notification that ReceivedCallNoti posted.
        assertNull(nm.getNotification(80911));
        Intent detail = shadowOf(nm.getNotification(80913).contentIntent).getSavedIntent();
        assertEquals(CallogActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0102220000", detail.getStringExtra("number"));

        Util.AddNotification(app, "0103330000");
        assertEquals(R.layout.custom_notification, nm.getNotification(80912).contentView.getLayoutId());
        // the call button's intent, armed with request code 2
        PendingIntent button = PendingIntent.getService(app, 2, new Intent(app, HelperService.class), PendingIntent.FLAG_NO_CREATE);
        button.send();
        Intent helper = shadowOf(app).getNextStartedService();
        // The recorded service start is run by hand; HelperService then starts the call activity.
        Robolectric.buildService(HelperService.class, helper).create().startCommand(0, 1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0103330000", call.getDataString());

        Util.removeNoti(app);
        assertEquals(0, nm.size());
    }

    @Test
    public void alarmsRepeatDailyReachTheReceiverAndCancel() throws Exception {
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        Util.alarm_on(app, 7, 30);
        ShadowAlarmManager.ScheduledAlarm first = am.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, first.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(first.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // A trigger time in the future means that if 7:30 has already passed today, the first
        // alarm falls on tomorrow.
        assertTrue(first.triggerAtTime > System.currentTimeMillis());

        Intent fired = shadowOf(first.operation).getSavedIntent();
        // The alarm's saved intent has to resolve to a registered AlarmReceiver, and sending it
        // then runs the receiver once idle.
        assertTrue(shadowOf(app).getReceiversForIntent(fired).get(0) instanceof AlarmReceiver);
        first.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Util.alarm2_on(app, 21, 0);
        assertEquals(2, am.getScheduledAlarms().size());
        Util.alarm_off(app);
        // After alarm_off the remaining alarm carries TIMEALARM2, so the two alarms differ by
        // action and cancel independently.
        assertEquals(AlarmReceiver.TIMEALARM2, shadowOf(am.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
        Util.alarm2_off(app);
        assertEquals(0, am.getScheduledAlarms().size());
    }
}
