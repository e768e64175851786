/*
 * Stores DBResource records in one SQLite table whose six columns are all TEXT, keyed by
 * resource_id. The helper opens the database lazily on the first read or write, creating the table
 * then. save is an insert-or-replace on that key, query maps the single matching row back into a
 * DBResource, and delete removes it. Ids and values are bound as arguments rather than spliced
 * into SQL.
 */
package com.garbelix.operations.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garbelix.operations.database.IDataBase;
import com.garbelix.operations.database.dao.bean.DBResource;

/**
 * The OPS_RESOURCE table of the database "ops_resource.db": the resources the resource storage
 * uploaded or downloaded. Values go to SQLite as parameters.
 */
public class OPSResourceDao implements IDataBase<DBResource> {

    public static final String TABLE_NAME = "OPS_RESOURCE";
    public static final String DB_NAME = "ops_resource.db";
    public static final int DB_VERSION = 1;

    public SQLiteOpenHelper helper;

    public OPSResourceDao(Context context) {
        // onCreate runs only when the database file does not exist yet, on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + "resource_id TEXT PRIMARY KEY, file_key TEXT, local_path TEXT, type TEXT, "
                        + "status TEXT, validity_period TEXT)");
            }

            // Runs only when DB_VERSION is raised above the stored version. Left empty, the
            // existing table keeps its old schema.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void save(DBResource record) {
        ContentValues values = new ContentValues();
        values.put("resource_id", record.getResourceId());
        values.put("file_key", record.getFileKey());
        values.put("local_path", record.getLocalPath());
        values.put("type", record.getType());
        values.put("status", record.getStatus());
        values.put("validity_period", record.getValidityPeriod());
        // CONFLICT_REPLACE deletes the row with the same resource_id and inserts the new one, so
        // saving twice leaves one row holding the latest values.
        helper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public DBResource query(String id) {
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE_NAME, null, "resource_id = ?",
                new String[]{id}, null, null, null)) {
            // No row yields null. resource_id is the primary key, so there is at most one row.
            if (!cursor.moveToFirst()) {
                return null;
            }
            DBResource resource = new DBResource();
            // getColumnIndexOrThrow throws if a column is missing from the table instead of
            // returning -1.
            resource.setResourceId(cursor.getString(cursor.getColumnIndexOrThrow("resource_id")));
            resource.setFileKey(cursor.getString(cursor.getColumnIndexOrThrow("file_key")));
            resource.setLocalPath(cursor.getString(cursor.getColumnIndexOrThrow("local_path")));
            resource.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
            resource.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
            resource.setValidityPeriod(cursor.getString(cursor.getColumnIndexOrThrow("validity_period")));
            return resource;
        }
    }

    @Override
    public void delete(String id) {
        // Deleting an id that is not stored changes nothing.
        helper.getWritableDatabase().delete(TABLE_NAME, "resource_id = ?", new String[]{id});
    }
}
