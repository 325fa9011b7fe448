/*
 * Drives the incoming-call path from the phone-state broadcast to the log, popup and notification.
 * ring() marks the shadow TelephonyManager as ringing, sends the broadcast and asserts that it
 * started RecentlyService. The first ring in a test builds that service and keeps the
 * PhoneStateListener it registered; later rings call that listener directly. Each test then feeds
 * OFFHOOK or IDLE into the listener and checks the overlay views in the WindowManager,
 * PhoneLogManager's entries and the notifications. The set-up adds two contacts plus one number
 * known only through a stored name and memo.
 */
package com.norbemex.callback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norbemex.callback.lib.DB.CALLSTATUS;
import com.norbemex.callback.lib.DB.PhoneLogManager;
import com.norbemex.callback.lib.EventManager.RecentlyService;
import com.norbemex.callback.lib.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class IncomingCallTest extends AppTest {
    /**
     * This number is in no contact, so its name and memo can come only from Util's stored name and
     * memo.
     */
    static final String STORED = "01055556666";
    TelephonyManager tm;
    PhoneStateListener phone;

    @Before
    public void setUpPhone() {
        addContact("김철수", "010-1111-2222");
        addContact("이영희", "01033334444");
        Util.SaveNumberInfo(app, STORED, "박사장");
        Util.SaveNumberInfoExt(app, STORED, "회의 중이면 문자");
        tm = app.getSystemService(TelephonyManager.class);
    }

    /** The phone rings: the phone-state broadcast goes out and the service it starts listens. */
    private void ring(String number) {
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", number));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services instead of running them, so the test takes the
        // intent and builds the service itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecentlyService.class.getName(), started.getComponent().getClassName());
        if (phone == null) {
            Robolectric.buildService(RecentlyService.class, started).create().startCommand(0, 1);
            // getListener returns the listener registered last, which is the one the service just
            // registered.
            phone = shadowOf(tm).getListener();
        } else {
            // Rebuilding the service would register a second listener, so a repeat ring goes
            // straight to the one that was kept.
            phone.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, number);
        }
    }

    private TextView popup(int id) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> views = wm.getViews();
        // Reads from the most recently added window; returns null when no overlay is attached or
        // that window lacks the id.
        return views.isEmpty() ? null : (TextView) views.get(views.size() - 1).findViewById(id);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * A ring that goes to IDLE without OFFHOOK is logged as REJECT. The popup closes, and the
     * notification titled name(number) offers two actions that reach MainActivity.
     */
    @Test
    public void unansweredCallPopsUpNameAndMemoThenLogsMissedAndNotificationCalls() throws Exception {
        ring(STORED);
        assertEquals("박사장", popup(R.id.txtName).getText().toString());
        assertEquals("회의 중이면 문자", popup(R.id.txtMemo).getText().toString());

        phone.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, STORED);
        assertNull(popup(R.id.txtName));
        assertEquals(STORED, PhoneLogManager.getInstance(app).getRejectList().get(0).sPhoneNumber);
        assertEquals(CALLSTATUS.REJECT, PhoneLogManager.getInstance(app).get(0).state);

        Notification n = notifications().get(0);
        assertEquals("박사장(" + STORED + ")", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("전화걸기", n.actions[0].title.toString());
        n.actions[0].actionIntent.send();
        Intent action = shadowOf(app).getNextStartedActivity();
        // setup() runs onCreate with no saved state, so DoAction handles the intent and starts the
        // call.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, action).setup();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + STORED, call.getDataString());

        // the search action reaches the running screen
        n.actions[1].actionIntent.send();
        // The activity is already running, so this intent goes through onNewIntent rather than
        // onCreate.
        main.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals("https://www.google.com/search?q=" + STORED, shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * The contact was saved with dashes but the ring has plain digits, and the notification title
     * still uses the contact's name. That contact has no memo, so no popup opens.
     */
    @Test
    public void answeredCallIsLoggedAsReceivedAndContactsWithoutMemoGetNoPopup() throws Exception {
        ring("01011112222");
        assertNull(popup(R.id.txtName));
        // OFFHOOK before IDLE marks the call as answered, so it is logged as INCOMMING and shows
        // in the recent list.
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "01011112222");
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "01011112222");
        PhoneLogManager log = PhoneLogManager.getInstance(app);
        assertEquals(CALLSTATUS.INCOMMING, log.get(0).state);
        assertEquals("01011112222", log.getRecentCallTimeList().get(0).sPhoneNumber);
        assertEquals("김철수(01011112222)", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * With the alarm state off the call is still logged, but neither the popup nor the
     * notification appears.
     */
    @Test
    public void alarmOffLogsSilentlyAndEmptyNumbersAreNotLogged() throws Exception {
        Util.SaveAlarmState(app, false);
        ring(STORED);
        assertNull(popup(R.id.txtName));
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, STORED);
        assertTrue(notifications().isEmpty());
        assertEquals(STORED, PhoneLogManager.getInstance(app).get(0).phoneNumber);

        // phone is already set, so this ring goes straight to the listener. A call from an empty
        // number adds no entry, and the size stays at 1.
        ring("");
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals(1, PhoneLogManager.getInstance(app).GetSize());
    }
}
