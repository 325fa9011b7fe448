/*
 * Checks PhoneLogManager's rules directly. It covers search across logged numbers, contact names
 * and stored names; put's one-entry-per-number rule with the newest first; hidden numbers; and
 * reading the saved list after the singleton is reset. It also checks how stored names give way to
 * contacts and are deleted when blank.
 */
package com.norbemex.callback;

import static org.junit.Assert.*;

import com.norbemex.callback.lib.DB.CALLSTATUS;
import com.norbemex.callback.lib.DB.DisplayItem;
import com.norbemex.callback.lib.DB.PhoneLogManager;
import com.norbemex.callback.lib.util.Util;

import org.junit.Test;

import java.util.ArrayList;

public class PhoneLogRulesTest extends AppTest {
    /**
     * Joins the numbers with spaces; an empty list gives an empty string.
     */
    private static String numbers(ArrayList<DisplayItem> items) {
        StringBuilder s = new StringBuilder();
        for (DisplayItem i : items) s.append(i.sPhoneNumber).append(' ');
        return s.toString().trim();
    }

    @Test
    public void searchFindsLogByNumberOrContactNameAndStoredNames() throws Exception {
        addContact("김철수", "010-1111-2222");
        addContact("이영희", "01033334444");
        logCall("01011112222", CALLSTATUS.INCOMMING, 5, 60);
        logCall("01099998888", CALLSTATUS.REJECT, 3, 0);
        Util.SaveNumberInfo(app, "01055556666", "박사장");
        PhoneLogManager log = PhoneLogManager.getInstance(app);

        // A part of the contact's name finds the logged number, even though the contact keeps it
        // with dashes.
        assertEquals("01011112222", numbers(log.getSearchList("철수")));
        assertEquals("01099998888", numbers(log.getSearchList("9999")));
        ArrayList<DisplayItem> stored = log.getSearchList("사장");
        assertEquals("01055556666", numbers(stored));
        assertEquals("박사장", stored.get(0).sName);
        // Numbers that exist only as stored names are searched too, by part of the name or of the
        // number, and come back with sName filled.
        assertEquals("01055556666", numbers(log.getSearchList("5555")));
        // A contact that was never logged produces no result.
        assertEquals("", numbers(log.getSearchList("영희")));
    }

    @Test
    public void putKeepsOneEntryPerNumberNewestFirstAndSurvivesRestart() throws Exception {
        logCall("0101110000", CALLSTATUS.INCOMMING, 30, 100);
        logCall("0102220000", CALLSTATUS.INCOMMING, 20, 0);
        logCall("0101110000", CALLSTATUS.REJECT, 40, 0);      // older than the logged call: dropped
        logCall("0102220000", CALLSTATUS.REJECT, 10, 0);      // newer: replaces, moves to the top
        logCall("0", CALLSTATUS.REJECT, 1, 0);                // too short to keep
        PhoneLogManager log = PhoneLogManager.getInstance(app);
        // Of the five puts, the older REJECT was dropped, the newer one replaced its entry and the
        // "0" number was ignored, which leaves two entries with the replaced one on top.
        assertEquals(2, log.GetSize());
        assertEquals("0102220000", log.get(0).phoneNumber);
        assertEquals(CALLSTATUS.REJECT, log.get(0).state);
        assertEquals(CALLSTATUS.INCOMMING, log.get(1).state);

        log.setHidden("0101110000");
        logCall("0101110000", CALLSTATUS.INCOMMING, 0, 50);   // a hidden number stays hidden
        // A new call from a hidden number updates its entry but does not bring it back into the
        // lists.
        assertEquals("0102220000", numbers(log.getBestList()));

        setUpApp();                                           // a new process reads the saved list
        log = PhoneLogManager.getInstance(app);
        assertEquals(2, log.GetSize());
        assertEquals("0102220000", numbers(log.getRejectList()));
        // While 0101110000 is hidden, only the REJECT entry counts, giving 0 answered out of 1.
        // Once it is unhidden, its INCOMMING entry counts as well, giving 1 out of 2, which is
        // 50%.
        assertEquals(0, log.GetPercentByAttitude().percent);
        log.UnlockAllHidden();
        assertEquals(50, log.GetPercentByAttitude().percent);
    }

    @Test
    public void storedNamesGiveWayToContactsAndBlankNamesAreDeleted() {
        Util.SaveNumberInfo(app, "0101110000", "세탁소");
        Util.SaveNumberInfo(app, "0102220000", "꽃집");
        // A name of only a space deletes the stored name instead of saving it.
        Util.SaveNumberInfo(app, "0102220000", " ");
        assertNull(Util.GetNumberInfo(app, "0102220000"));

        addContact("세탁소 사장님", "0101110000");
        // Once a contact has the number, GetNumberInfo no longer returns the stored name. Saving a
        // name for that number leaves no stored file, so the list of files ends up empty.
        assertNull(Util.GetNumberInfo(app, "0101110000"));
        Util.SaveNumberInfo(app, "0101110000", "세탁소");
        assertEquals(0, Util.getNumberFileList(app).length);
    }
}
