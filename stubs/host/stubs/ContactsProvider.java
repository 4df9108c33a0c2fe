package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stands in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks, for the phone-number lookup that SmsReceiver and CallInfoReceiver make
 * (PhoneLookup.CONTENT_FILTER_URI + number). It keeps the contacts the run inserts (any
 * contacts uri, values display_name and number) in an in-memory SQLite table; a lookup matches
 * numbers as the phone does (PhoneNumberUtils.compare), then applies the caller's selection
 * (e.g. "number=?") and projection to the matching rows.
 * Use: ContactsProvider.install(), then resolver.insert(ContactsContract.Contacts.CONTENT_URI,
 * values with PhoneLookup.DISPLAY_NAME and PhoneLookup.NUMBER).
 */
public class ContactsProvider extends ContentProvider {

    SQLiteDatabase db;

    public static ContactsProvider install() {
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, number TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || !segments.get(0).equals("phone_lookup")) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        String number = segments.get(1);
        List<String> ids = new ArrayList<>();
        try (Cursor all = db.rawQuery("SELECT _id, number FROM contacts", null)) {
            while (all.moveToNext()) {
                if (PhoneNumberUtils.compare(number, all.getString(1))) ids.add(all.getString(0));
            }
        }
        String where = "_id IN (" + String.join(",", ids) + ")" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("contacts", projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        row.put("display_name", values.getAsString(PhoneLookup.DISPLAY_NAME));
        row.put("number", values.getAsString(PhoneLookup.NUMBER));
        long id = db.insertOrThrow("contacts", null, row);
        System.out.println("contacts: " + id + " " + row);
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException("contacts are only added");
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException("contacts are only added");
    }

    @Override
    public String getType(Uri uri) {
        return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
    }
}
