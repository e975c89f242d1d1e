package com.obvalin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite file holding the locations and app_notifications tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "obvalin_database";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(LocationOperations.createTable());
        db.execSQL(NotificationOperations.createTable());
    }

    /**
     * The tables hold only cached records, so an upgrade starts them afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + LocationOperations.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + NotificationOperations.TABLE_NAME);
        onCreate(db);
    }
}
