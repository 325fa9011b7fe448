/*
 * Robolectric test of the settings screen that MainActivity shows for displayView(4). It expects
 * seven rows, then uses them in turn: the first row's dialog brings back a hidden rejected number,
 * the second row's action icon turns the alarm on, and rows five and six start AliasActivity and
 * HelpActivity. Each step relies on the log and alarm state the step before it left.
 */
package com.norbemex.callback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.norbemex.callback.lib.DB.CALLSTATUS;
import com.norbemex.callback.lib.DB.PhoneLogManager;
import com.norbemex.callback.lib.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTabTest extends AppTest {
    @Test
    public void settingsUnhideAllToggleAlarmAndOpenScreens() throws Exception {
        logCall("0101110000", CALLSTATUS.REJECT, 10, 0);
        PhoneLogManager log = PhoneLogManager.getInstance(app);
        log.setHidden("0101110000");
        // Hiding the number takes it off the reject list, so the later count of 1 shows that the
        // dialog's save unhid it.
        assertEquals(0, log.getRejectList().size());

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.displayView(4);
        settle(() -> a.findViewById(R.id.lstMain) != null);
        ListView list = a.findViewById(R.id.lstMain);
        assertEquals(7, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgSave).performClick();
        // The reject list is read only after the dialog has closed, so the save has taken effect.
        settle(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, log.getRejectList().size());

        View alarmRow = list.getAdapter().getView(1, null, list);
        list.performItemClick(alarmRow, 1, 1);
        // Clicking the alarm row itself leaves the alarm off; only its imgAction icon turns it on.
        assertFalse(Util.GetAlarmState(app));
        alarmRow.findViewById(R.id.imgAction).performClick();
        assertTrue(Util.GetAlarmState(app));

        // A null view is passed because these rows are judged only by the Activity they start.
        list.performItemClick(null, 5, 5);
        assertEquals(AliasActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 6, 6);
        assertEquals(HelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
