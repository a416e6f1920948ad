/*
 * SQLite helper for the single table cotact_video, in which each row maps a phone number to a name
 * and a video path. Lookups and deletes match phone_number exactly, so callers must pass the same
 * normalized form that was stored; ContactAdapter passes up to the last 10 characters. insertVideo
 * and deleteVideo close the database once done.
 */
package com.quabelio.smartfullscreencallerid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDbHelper extends SQLiteOpenHelper {
    public VideoDbHelper(Context context) {
        // Version 1; raising it runs onUpgrade, which drops every saved row.
        super(context, "Contact_Detail_PhotoCallerid", null, 1);
    }

    void insertVideo(ContactRecord contactRecord) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", contactRecord.getName());
        values.put("phone_number", contactRecord.getPhoneNumber());
        values.put("video_path", contactRecord.getVideoPath());
        // insert reports a failure by returning -1 rather than by throwing.
        db.insert("cotact_video", null, values);
        db.close();
    }

    public void deleteVideo(String phone) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("cotact_video", "phone_number = ?", new String[]{String.valueOf(phone)});
        db.close();
    }

    /**
     * Returns the first row whose phone_number exactly equals phone, or null when none matches. On an
     * empty cursor the read throws, and that exception is turned into null.
     */
    public ContactRecord findVideo(String phone) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("cotact_video", new String[]{"id", "name", "phone_number", "video_path"}, "phone_number=?", new String[]{String.valueOf(phone)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        try {
            // id is read back as a string and parsed into an int.
            return new ContactRecord(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3));
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cotact_video ( id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone_number TEXT, video_path TEXT )");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade keeps no data: the table is dropped and then created empty.
        db.execSQL("DROP TABLE IF EXISTS cotact_video");
        onCreate(db);
    }
}
