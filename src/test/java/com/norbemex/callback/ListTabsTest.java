/*
 * Covers tabs 1 to 3 of MainActivity. openTab builds the activity, switches tab and polls until
 * lstMain's adapter reports the expected row count, because the rows load in the background. row()
 * builds a row view from the adapter, and each test checks row texts, colors and clicks. Each test
 * then hides one number through the confirm dialog and waits for the list to reload. The field
 * list is shared by the helpers and reassigned on each poll, so it refers to the current tab's
 * ListView.
 */
package com.norbemex.callback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.callback.lib.DB.CALLSTATUS;
import com.norbemex.callback.lib.util.NavigationTool;
import com.norbemex.callback.lib.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ListTabsTest extends AppTest {
    ListView list;

    private void openTab(int tab, int rows) throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.displayView(tab);
        // The check stops early while lstMain is not attached yet or has no adapter, so a
        // half-built tab never throws.
        settle(() -> (list = (ListView) a.findViewById(R.id.lstMain)) != null
                && list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    private View row(int position) {
        // Passing null as convertView inflates a fresh row each time. A row a test still holds
        // keeps its old texts after a reload, which is why the tests call row() again.
        return list.getAdapter().getView(position, null, list);
    }

    /** Touch() drops the fragment's list while its rows still show; a long press must still open the hide dialog. */
    private void touchThenLongPress(View row) {
        // Only the fragments of tabs 1 to 3 have Touch(), so any other tab skips straight to the
        // long press.
        Object tab = NavigationTool.getCurrentFragment();
        if (tab instanceof Tab1Fragment) ((Tab1Fragment) tab).Touch();
        if (tab instanceof Tab2Fragment) ((Tab2Fragment) tab).Touch();
        if (tab instanceof Tab3Fragment) ((Tab3Fragment) tab).Touch();
        // Position and id are passed as 0 whichever row is given, so the dialog has to come from
        // the row view's own data.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Confirms the hide dialog and waits for the list to reload with the given number of rows. */
    private void confirmHide(int rowsAfter) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.imgSave).performClick();
        // Waits both for the reload and for the dialog to close, so the next assertions see the
        // updated list.
        settle(() -> list.getAdapter().getCount() == rowsAfter && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void missedCallsListUnansweredNumbersAndHideOne() throws Exception {
        // The second number's newer INCOMMING entry replaces its REJECT, so the log holds one
        // missed and one answered number.
        logCall("0101110000", CALLSTATUS.REJECT, 30, 0);
        logCall("0102220000", CALLSTATUS.REJECT, 20, 0);
        logCall("0102220000", CALLSTATUS.INCOMMING, 10, 60);
        Util.SaveNumberInfo(app, "0101110000", "택배");
        openTab(1, 1);

        View row = row(0);
        assertEquals("택배", text(row, R.id.txtNumber));
        // One of the two logged numbers was answered, which gives a response rate of 50%. The
        // first number's stored name is shown in place of its number.
        assertEquals("못받은 전화 - 1, 응답률 50%", text(row, R.id.txtCount));
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(CallogActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0101110000", detail.getStringExtra("number"));
        row.findViewById(R.id.imgContact).performClick();
        assertEquals("tel:0101110000", shadowOf(app).getNextStartedActivity().getDataString());

        touchThenLongPress(row);
        ShadowDialog.getLatestDialog().dismiss();
        row.findViewById(R.id.imgAction).performClick();
        assertEquals("택배", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString());
        confirmHide(0);
        TextView empty = ((View) list.getParent()).findViewById(R.id.txtLoading);
        // Hiding the only missed number empties the list, so the empty-state text in the list's
        // parent becomes visible.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("못 받은 전화에 100% 응답하셨습니다.", empty.getText().toString());
    }

    @Test
    public void recentCallsShowTimePassedAndHideFromLongPress() throws Exception {
        // Logged 22 days ago, which is 31,680 minutes.
        logCall("0109990000", CALLSTATUS.INCOMMING, 22 * 24 * 60, 30);
        logCall("0101110000", CALLSTATUS.REJECT, 15, 0);
        logCall("0102220000", CALLSTATUS.INCOMMING, 5, 60);
        // Tab 2 lists only answered numbers, newest first, so the REJECT entry is left out and two
        // rows remain.
        openTab(2, 2);

        View recent = row(0);
        assertEquals("0102220000", text(recent, R.id.txtNumber));
        assertEquals("5분", text(recent, R.id.txtDesc));
        // The entry from 5 minutes ago gets #11AA33 and the one from 22 days ago gets #999999; the
        // day text ends with a space.
        assertEquals(Color.parseColor("#11AA33"), ((TextView) recent.findViewById(R.id.txtDesc)).getCurrentTextColor());
        View old = row(1);
        assertEquals("22일 ", text(old, R.id.txtDesc));
        assertEquals(Color.parseColor("#999999"), ((TextView) old.findViewById(R.id.txtDesc)).getCurrentTextColor());
        assertEquals("통화한 전화 - 2", text(old, R.id.txtCount));

        touchThenLongPress(recent);
        confirmHide(1);
        assertEquals("0109990000", text(row(0), R.id.txtNumber));
    }

    @Test
    public void rankingOrdersByTalkTimeAndHideFromActionIcon() throws Exception {
        logCall("0101110000", CALLSTATUS.INCOMMING, 30, 100);
        logCall("0102220000", CALLSTATUS.INCOMMING, 20, 3700);
        logCall("0103330000", CALLSTATUS.REJECT, 10, 0);
        openTab(3, 3);

        View first = row(0);
        assertEquals("1위. 0102220000", text(first, R.id.txtNumber));
        // 3700 seconds splits into 3600 + 60 + 40, giving 1 hour, 1 minute and 40 seconds.
        assertEquals("1시간 1분40초", text(first, R.id.txtDesc));
        assertEquals("2위. 0101110000", text(row(1), R.id.txtNumber));
        assertEquals("0103330000", text(row(2), R.id.txtNumber));
        assertEquals("전체개수 3", text(row(2), R.id.txtCount));
        // The count line on the last row is also copied into MainApplication.sMessage.
        assertEquals("전체개수 3", MainApplication.sMessage);

        touchThenLongPress(first);
        ShadowDialog.getLatestDialog().dismiss();
        first.findViewById(R.id.imgAction).performClick();
        confirmHide(2);
        // Ranks are recomputed after a hide, so the number that was second now shows as rank 1.
        assertEquals("1위. 0101110000", text(row(0), R.id.txtNumber));
    }
}
