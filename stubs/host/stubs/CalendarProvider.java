package stubs;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

/**
 * Stands in for the phone's calendar provider (authority com.android.calendar), which
 * Robolectric lacks. It keeps the events the run inserts on content://com.android.calendar/events
 * (columns calendar_id, title, description, dtstart, dtend, eventLocation; times in ms) in an
 * in-memory SQLite table, answers queries there with their selection and order as the app's
 * CalendarEvent asks them, and after each change notifies observers and broadcasts
 * PROVIDER_CHANGED for content://com.android.calendar, as the real provider does.
 * Use: CalendarProvider.install(), then resolver.insert(CalendarContract.Events.CONTENT_URI, values).
 */
public class CalendarProvider extends ContentProvider {

    SQLiteDatabase db;

    public static CalendarProvider install() {
        return Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER DEFAULT 1,"
                + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, eventLocation TEXT)");
        return true;
    }

    static boolean events(Uri uri) {
        return !uri.getPathSegments().isEmpty() && uri.getPathSegments().get(0).equals("events");
    }

    /** events, or one event by id (events/ID). */
    static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        String id = "_id=" + ContentUris.parseId(uri);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!events(uri)) throw new IllegalArgumentException("unknown uri " + uri);
        return db.query("events", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!events(uri)) throw new IllegalArgumentException("unknown uri " + uri);
        long id = db.insertOrThrow("events", null, values);
        System.out.println("calendar: event " + id + " " + values);
        changed();
        return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (!events(uri)) throw new IllegalArgumentException("unknown uri " + uri);
        int n = db.update("events", values, where(uri, selection), args);
        if (n > 0) changed();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (!events(uri)) throw new IllegalArgumentException("unknown uri " + uri);
        int n = db.delete("events", where(uri, selection), args);
        if (n > 0) changed();
        return n;
    }

    void changed() {
        getContext().getContentResolver().notifyChange(CalendarContract.Events.CONTENT_URI, null);
        final Intent intent = new Intent(Intent.ACTION_PROVIDER_CHANGED, CalendarContract.CONTENT_URI);
        getContext().sendBroadcast(intent);
        // Robolectric registers the manifest's receivers by their actions alone, so an intent with
        // data reaches none of them; the phone matches the whole filter (scheme, host), as the
        // package manager resolves it.
        for (final ResolveInfo r : getContext().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(getContext(), intent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/event" : "vnd.android.cursor.dir/event";
    }
}
