// Stand-in for the phone's contacts store, which Robolectric lacks; on the test class path only.
// A content provider for ContactsContract's authority that keeps the rows a test or run inserts
// into CommonDataKinds.Phone.CONTENT_URI (display_name, data1 as the number, photo_uri) and
// answers the app's queries: the phone list, PhoneLookup by number, and one contact by its URI.
package com.quabelio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {
    private static final String[] COLUMNS = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI};
    private final List<ContentValues> rows = new ArrayList<>();

    /** Registers a new, empty stand-in under ContactsContract's authority. */
    public static ContactsStandIn install() {
        return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = rows.size() + 1;
        row.put(Phone._ID, id);
        row.put(Phone.CONTACT_ID, id);
        rows.add(row);
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        String kind = uri.getPathSegments().get(0);
        for (ContentValues row : rows) {
            boolean match = kind.equals("phone_lookup")
                    ? PhoneNumberUtils.compare(uri.getLastPathSegment(), row.getAsString(Phone.NUMBER))
                    : !kind.equals("contacts") || uri.getLastPathSegment().equals(row.getAsString(Phone._ID));
            if (match) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Delete and update change nothing and report 0 rows, where the real provider applies them.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
