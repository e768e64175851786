/*
 * Answers MediaStore queries from an in-memory SQLite database holding fixed image and video rows.
 * onCreate builds both tables and fills them through add; query picks the table from the URI and
 * passes the caller's projection, selection and sort straight through, and the write methods
 * change nothing.
 */
package com.garbelix.photoselector;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The device's MediaStore for the tests: image and video tables in an in-memory database. */
public class FakeMediaStore extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, rebuilt each time the provider is created.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER, _data TEXT, date_added INTEGER, _size INTEGER, bucket_display_name TEXT, mime_type TEXT)");
        }
        // date_added sets the newest-first order: big.png 300, avatar.png 250, v.mp4 200, b.gif
        // 150, a.jpg 100. avatar.png is only 5,000 bytes and big.png is 209,715,200 bytes.
        add("images", 1, "/sdcard/DCIM/a.jpg", 100, 50_000, "Camera", "image/jpeg");
        add("images", 2, "/sdcard/DCIM/b.gif", 150, 50_000, "Camera", "image/gif");
        add("images", 3, "/sdcard/Pictures/avatar.png", 250, 5_000, "Pictures", "image/png");
        add("images", 4, "/sdcard/Pictures/big.png", 300, 200L * 1024 * 1024, "Pictures", "image/png");
        add("video", 10, "/sdcard/DCIM/v.mp4", 200, 1_000_000, "Camera", "video/mp4");
        return true;
    }

    void add(String table, long id, String path, long date, long size, String bucket, String mime) {
        db.execSQL("INSERT INTO " + table + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{id, path, date, size, bucket, mime});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = uri.getPathSegments().get(1);
        return db.query(table, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
