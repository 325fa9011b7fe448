/*
 * Exercises MainActivity as a whole: switching tabs through their tagged views, back navigation
 * through NavigationTool, and the tab-0 dashboard built from the call log and stored names.
 * click() performs a click and then runs the main looper, so posted fragment changes and loads
 * finish before the assertions.
 */
package com.norbemex.callback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norbemex.callback.lib.DB.CALLSTATUS;
import com.norbemex.callback.lib.util.NavigationTool;
import com.norbemex.callback.lib.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MainActivityTest extends AppTest {
    MainActivity a;

    private void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tabRowAndBackSwitchTabsThenLeave() {
        // A fresh start with no saved state shows Tab0 and records the permission request made in
        // onCreate.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NavigationTool.getCurrentFragment() instanceof Tab0Fragment);
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CALL_PHONE));

        // The tab views are found by their string tags, the same ones OnTab parses.
        click(a.getWindow().getDecorView().findViewWithTag("3"));
        assertTrue(NavigationTool.getCurrentFragment() instanceof Tab3Fragment);
        click(a.getWindow().getDecorView().findViewWithTag("4"));
        assertTrue(NavigationTool.getCurrentFragment() instanceof Tab4Fragment);
        // Tab 4's layout also has a lstMain list.
        assertNotNull(a.findViewById(R.id.lstMain));

        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NavigationTool.getCurrentFragment() instanceof Tab3Fragment);
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NavigationTool.getCurrentFragment() instanceof Tab0Fragment);
        // At tab 0 the stack has nothing left to pop; the next back press falls through to the
        // default handling and finishes the activity.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void dashboardShowsCountsLatestAndTopCalls() throws Exception {
        // Two answered calls and one missed call make three calls in all, of which 2 answered
        // shows as 67%. The one stored name gives the count of 1.
        logCall("0101110000", CALLSTATUS.INCOMMING, 10, 300);
        logCall("0102220000", CALLSTATUS.INCOMMING, 5, 100);
        logCall("0103330000", CALLSTATUS.REJECT, 1, 0);
        Util.SaveNumberInfo(app, "0102220000", "김대리");

        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("67%", text(R.id.txtRejectPercent));
        assertEquals("응답 2", text(R.id.txtAnswer));
        assertEquals("미응답 1", text(R.id.txtNoAnswer));
        assertEquals("1개", text(R.id.txtMyNumber));
        // latest answered first, the stored name in place of the number
        assertEquals("김대리", text(R.id.txtNumber1));
        assertEquals("0101110000", text(R.id.txtNumber2));
        assertEquals(View.GONE, a.findViewById(R.id.ln3).getVisibility());
        // top numbers by talk time
        assertEquals("0101110000", text(R.id.txtNumber4));
        // 300 seconds of talk shows as 5 minutes and 0 seconds, which puts that number above the
        // one with 100 seconds.
        assertEquals("5분0초 통화", text(R.id.txtSubInfo4));

        click(a.findViewById(R.id.txtNumber1));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(CallogActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0102220000", detail.getStringExtra("number"));
        click(a.findViewById(R.id.imgNum4));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0101110000", call.getDataString());
        click(a.findViewById(R.id.txtFirstTime));
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://www.google.com/search"));
        click(a.findViewById(R.id.ln0));
        assertEquals(AliasActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Each dashboard section opens its tab, and a back press between them returns to the
        // dashboard so the next section view is on screen again.
        click(a.findViewById(R.id.lnAnswer));
        assertTrue(NavigationTool.getCurrentFragment() instanceof Tab1Fragment);
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(a.findViewById(R.id.lnRecent));
        assertTrue(NavigationTool.getCurrentFragment() instanceof Tab2Fragment);
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(a.findViewById(R.id.lnTop));
        assertTrue(NavigationTool.getCurrentFragment() instanceof Tab3Fragment);
    }
}
