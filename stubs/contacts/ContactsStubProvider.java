/*
 * Stand-in for the phone's contacts provider (ContactsContract), which Robolectric lacks. An
 * in-memory SQLite database answers the queries the app makes: PhoneLookup by number,
 * CommonDataKinds.Phone, Contacts and Data, with the caller's projection, selection and sort order.
 * Contacts are put in by a run or test: insert(Contacts.CONTENT_URI, {display_name, data1 = number}).
 * Register it with Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY).
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;

import java.util.HashMap;

public class ContactsStubProvider extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int DATA = 2;
    private static final int PHONES = 3;
    private static final int LOOKUP = 4;
    private static final String PHONE_JOIN = "data JOIN contacts ON contacts._id = data.contact_id";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        matcher.addURI(ContactsContract.AUTHORITY, "data", DATA);
        matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        matcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                + " has_phone_number INTEGER, contact_last_updated_timestamp INTEGER)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data4 TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String number = values.getAsString(Phone.NUMBER);
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, values.getAsString(Contacts.DISPLAY_NAME));
        contact.put(Contacts.HAS_PHONE_NUMBER, number == null ? 0 : 1);
        contact.put(Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, System.currentTimeMillis());
        long id = db.insert("contacts", null, contact);

        if (number != null) {
            ContentValues phone = new ContentValues();
            phone.put(Data.CONTACT_ID, id);
            phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            phone.put(Phone.NUMBER, number);
            phone.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(number));
            db.insert("data", null, phone);
        }
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (matcher.match(uri)) {
            case CONTACTS:
                qb.setTables("contacts");
                break;
            case DATA:
                qb.setTables("data");
                break;
            case PHONES:
                qb.setTables(PHONE_JOIN);
                qb.appendWhere("mimetype = ");
                qb.appendWhereEscapeString(Phone.CONTENT_ITEM_TYPE);
                break;
            case LOOKUP:
                // A lookup row is the contact that owns the number; _id is the contact's id.
                HashMap<String, String> columns = new HashMap<String, String>();
                columns.put(ContactsContract.PhoneLookup._ID, "contacts._id AS _id");
                columns.put(ContactsContract.PhoneLookup.DISPLAY_NAME, "display_name");
                columns.put(ContactsContract.PhoneLookup.CONTACT_LAST_UPDATED_TIMESTAMP, "contact_last_updated_timestamp");
                qb.setTables(PHONE_JOIN);
                qb.setProjectionMap(columns);
                qb.appendWhere(Phone.NORMALIZED_NUMBER + " = ");
                qb.appendWhereEscapeString(PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment()));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI, unlike the real contacts provider, which returns the
        // MIME type of the rows a contacts URI names.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This stub deletes nothing and always returns 0, unlike the real contacts provider, which
        // removes the matching rows and returns their count.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This stub changes nothing and always returns 0, unlike the real contacts provider, which
        // updates the matching rows and returns their count.
        return 0;
    }
}
