/*
 * Opens the SQLite file at the given path as database version 1, adding an empty table db only
 * when SQLiteOpenHelper finds the file holds no database yet.
 */
package com.quadavan.android.runacrsdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the track database unpacked from the data file, at the path it is given.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String path) {
        // With the version fixed at 1, onUpgrade is never called; the null factory gives the
        // default cursors.
        super(context, path, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // findMatch reads track_id, num1 (the anchor frame) and num2 (the hash) from table db.
        db.execSQL("CREATE TABLE IF NOT EXISTS db (track_id INTEGER, num1 INTEGER, num2 INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
