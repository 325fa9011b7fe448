/*
 * Tests the secondary screens. CallogActivity shows one number with its name, memo and a calendar
 * entry; AliasActivity lists stored names and adds new ones from recent unknown numbers;
 * ImExportActivity saves and loads stored names as number:name lines; HelpActivity shows its help
 * page. type() fills an EditText inside a dialog.
 */
package com.norbemex.callback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.callback.lib.DB.CALLSTATUS;
import com.norbemex.callback.lib.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {
    private static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    @Test
    public void callDetailRenamesSavesMemoAndAddsToCalendar() {
        // The name extra equals the number, and the title then shows BLANK_MESSAGE because no name
        // is known.
        Intent i = new Intent(app, CallogActivity.class).putExtra("number", "0105550000").putExtra("name", "0105550000");
        CallogActivity a = Robolectric.buildActivity(CallogActivity.class, i).setup().get();
        TextView title = a.findViewById(R.id.txtTitle);
        assertEquals(CallogActivity.BLANK_MESSAGE, title.getText().toString());

        title.performClick();
        type(ShadowDialog.getLatestDialog(), R.id.edtName, "민수");
        ShadowDialog.getLatestDialog().findViewById(R.id.imgSave).performClick();
        // Saving in the rename dialog stores the name under the number and updates the title at
        // once.
        assertEquals("민수", Util.GetNumberInfo(app, "0105550000"));
        assertEquals("민수", title.getText().toString());

        ((EditText) a.findViewById(R.id.edtMemo)).setText("오후에 다시");
        // Only the memo text is set, with no save click, and Util already returns it.
        assertEquals("오후에 다시", Util.GetNumberInfoExt(app, "0105550000"));

        a.OnAddCalendar(null);
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        // The event title is the name with the number in parentheses, followed by a fixed suffix.
        assertEquals("민수(0105550000) 전화걸기.", event.getStringExtra(CalendarContract.Events.TITLE));
        a.OnBack(null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void myContactsListsEditsAndAddsFromRecentUnknownNumbers() throws Exception {
        Util.SaveNumberInfo(app, "0101112222", "영희");
        logCall("0103334444", CALLSTATUS.INCOMMING, 5, 60);
        AliasActivity a = Robolectric.buildActivity(AliasActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lstMain);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("영희", ((TextView) row.findViewById(R.id.txtAlias)).getText().toString());
        // The count line sits on the row, and the one stored name gives a count of 1.
        assertEquals("나만의 연락처 - 1", ((TextView) row.findViewById(R.id.txtCount)).getText().toString());

        row.findViewById(R.id.imgAction).performClick();
        type(ShadowDialog.getLatestDialog(), R.id.edtName, "영희씨");
        ShadowDialog.getLatestDialog().findViewById(R.id.imgSave).performClick();
        assertEquals("영희씨", Util.GetNumberInfo(app, "0101112222"));

        a.OnAddUser(null);
        Dialog add = ShadowDialog.getLatestDialog();
        ListView recent = add.findViewById(R.id.lstMain);
        // The add dialog loads recent numbers that have no stored name in the background, so the
        // test waits until the one logged number is listed.
        settle(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 1);
        // A null view is passed; the click fills the number field from the clicked position alone.
        recent.performItemClick(null, 0, 0);
        assertEquals("0103334444", ((EditText) add.findViewById(R.id.edtNumber)).getText().toString());
        type(add, R.id.edtName, "동수");
        add.findViewById(R.id.imgSave).performClick();
        assertEquals("동수", Util.GetNumberInfo(app, "0103334444"));
        // The main list refreshes as soon as the dialog saves, growing from one row to two.
        assertEquals(2, ((ListView) a.findViewById(R.id.lstMain)).getAdapter().getCount());

        a.OnImExport(null);
        assertEquals(ImExportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importExportSavesLinesAndRefusesBadOnes() {
        ImExportActivity a = Robolectric.buildActivity(ImExportActivity.class).setup().get();
        EditText data = a.findViewById(R.id.edtData);
        // Each line holds a number, a colon and a name; lines are separated by \n.
        data.setText("0101234567:홍길동\n0107654321:임꺽정");
        a.OnSave(null);
        assertEquals("나만의 연락처에 저장되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("홍길동", Util.GetNumberInfo(app, "0101234567"));
        assertEquals("임꺽정", Util.GetNumberInfo(app, "0107654321"));

        data.setText("");
        a.OnLoad(null);
        // OnLoad writes every stored name back as a number:name line ending in \n.
        assertTrue(data.getText().toString().contains("0107654321:임꺽정\n"));

        data.setText("0109999999 장길산");
        // A line without a colon is refused with the format message.
        a.OnSave(null);
        assertEquals("잘못된 형식의 데이터입니다.", ShadowToast.getTextOfLatestToast());
        data.setText("국번:장길산");
        a.OnSave(null);
        // With a colon present but a number part that is not digits, the number error is shown.
        // Neither line stores anything.
        assertEquals("번호 데이터 오류입니다.", ShadowToast.getTextOfLatestToast());
        assertNull(Util.GetNumberInfo(app, "0109999999"));

        // an empty name clears that number's name, and the lines after it are saved too
        data.setText("0101234567:\n0105550000:전우치");
        a.OnSave(null);
        assertNull(Util.GetNumberInfo(app, "0101234567"));
        assertEquals("전우치", Util.GetNumberInfo(app, "0105550000"));
    }

    @Test
    public void helpShowsPrivacyNotice() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help page is loaded as data into the WebView, and the check reads the last data
        // passed to it.
        String page = shadowOf((WebView) a.findViewById(R.id.wbHelp)).getLastLoadData().data;
        assertTrue(page.contains("READ_CONTACTS"));
    }
}
