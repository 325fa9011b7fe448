/*
 * Base for the Robolectric tests. Before each test it takes the application, sets
 * PhoneLogManager's static field pm to null by reflection, and registers ContactsStubProvider
 * under the contacts authority, so contact lookups reach that provider. Saved call-log data is
 * left in place, so PhoneLogRulesTest can call setUpApp again partway through a test and read back
 * what was saved. Helpers insert a contact row, write one call-log entry through put and then
 * SaveData, and pump the main looper until a condition holds. JUnit runs this @Before before the
 * subclasses' own, so their set-up can already use app.
 */
package com.norbemex.callback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract;

import com.norbemex.callback.lib.DB.PhoneLogItem;
import com.norbemex.callback.lib.DB.PhoneLogManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import contacts.ContactsStubProvider;

/**
 * Shared set-up: a fresh call log and the contacts stand-in for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PhoneLogManager keeps the first Context in a static singleton.
        java.lang.reflect.Field pm = PhoneLogManager.class.getDeclaredField("pm");
        pm.setAccessible(true);
        // Field.set with a null target works only on a static field; on an instance field it would
        // throw.
        pm.set(null, null);
        Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
    }

    protected void addContact(String name, String number) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
    }

    protected void logCall(String number, int state, long minutesAgo, long totalSeconds) throws Exception {
        PhoneLogItem item = new PhoneLogItem();
        item.phoneNumber = number;
        item.state = state;
        // The call time lies minutesAgo minutes in the past. For example, 30 gives now minus
        // 1,800,000 ms.
        item.lasttime = System.currentTimeMillis() - minutesAgo * 60000L;
        item.total_duration = totalSeconds;
        PhoneLogManager m = PhoneLogManager.getInstance(app);
        m.put(item);
        // Saving after every put makes each logged call visible to a later getInstance that reads
        // from storage.
        m.SaveData();
    }

    /** Runs the main looper until background work has posted what the condition waits for. */
    protected void settle(Callable<Boolean> done) throws Exception {
        // Allows up to 500 rounds, each running the posted main-thread tasks and then sleeping 10
        // ms so background threads can post their results, which comes to about five seconds
        // before it fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
