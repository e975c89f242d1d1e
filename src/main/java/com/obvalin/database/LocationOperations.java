/*
 * Stores device location fixes in a SQLite table keyed by timestamp, reading and writing through
 * one static database handle. Each constructor call replaces that handle with a freshly opened
 * writable one. Saving, reading all rows and the timestamp-bounded delete each close the handle
 * when done, so a new instance must be built before the next call. The unconditional delete leaves
 * the handle open. Booleans are stored as 1 or 0 and turned back into booleans on read.
 */
package com.obvalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.obvalin.model.AppLocation;
import com.obvalin.utility.Log;

import java.util.ArrayList;

public class LocationOperations {

    public static final String TABLE_NAME = "locations";

    private static final String COL_TIMESTAMP = "timestamp";
    private static final String COL_LATITUDE = "latitude";
    private static final String COL_LONGITUDE = "longitude";
    private static final String COL_IS_MOCK = "is_mock";
    private static final String COL_ACCURACY = "accuracy";
    private static final String COL_IS_HIGH_ACCURACY = "is_high_accuracy";
    private static final String COL_SPEED = "speed";
    private static final String COL_ALTITUDE = "altitude";
    private static final String COL_INTERNET_AVAILABLE = "is_internet_available";
    private static final String COL_BATTERY_LEVEL = "battery_level";

    /**
     * Shared by all instances; whichever constructor ran last supplies the handle every method
     * here uses.
     */
    private static SQLiteDatabase database;
    public final String TAG = "LocationOperations";

    /**
     * This order fixes the cursor indices 0 to 9 read in getAllLocations, so a column added or
     * moved here needs the same change there.
     */
    private static String[] projection = {
            COL_TIMESTAMP,
            COL_LATITUDE,
            COL_LONGITUDE,
            COL_IS_MOCK,
            COL_ACCURACY,
            COL_IS_HIGH_ACCURACY,
            COL_SPEED,
            COL_ALTITUDE,
            COL_INTERNET_AVAILABLE,
            COL_BATTERY_LEVEL
    };

    public LocationOperations(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    public static String createTable() {
        // The timestamp is the primary key, so two fixes with the same timestamp cannot both be
        // stored.
        return "CREATE TABLE " + TABLE_NAME + " (" +
                COL_TIMESTAMP + " INT8 PRIMARY KEY, " +
                COL_LATITUDE + " REAL, " +
                COL_LONGITUDE + " REAL, " +
                COL_IS_MOCK + " INT," +
                COL_ACCURACY + " REAL," +
                COL_IS_HIGH_ACCURACY + " INT," +
                COL_SPEED + " REAL," +
                COL_ALTITUDE + " REAL," +
                COL_INTERNET_AVAILABLE + " INT," +
                COL_BATTERY_LEVEL + " INT" +
                ")";
    }

    public long saveLocation(AppLocation appLocation) {
        Log.e(TAG, "Saving Location: " + new Gson().toJson(appLocation));
        ContentValues values = new ContentValues();
        values.put(COL_TIMESTAMP, appLocation.getTimestamp());
        values.put(COL_LATITUDE, appLocation.getLatitude());
        values.put(COL_LONGITUDE, appLocation.getLongitude());
        values.put(COL_IS_MOCK, appLocation.isMock() ? 1 : 0);
        values.put(COL_ACCURACY, appLocation.getAccuracy());
        values.put(COL_IS_HIGH_ACCURACY, appLocation.isHighAccuracy() ? 1 : 0);
        values.put(COL_SPEED, appLocation.getSpeed());
        values.put(COL_ALTITUDE, appLocation.getAltitude());
        values.put(COL_INTERNET_AVAILABLE, appLocation.isInternetAvailable() ? 1 : 0);
        values.put(COL_BATTERY_LEVEL, appLocation.getBatteryLevel());
        // Returns the new row id, or -1 if SQLite rejects the row, for example when that timestamp
        // is already stored.
        long rowId = database.insert(TABLE_NAME, null, values);
        Log.e(TAG, "Location Inserted: " + rowId);
        // Once the handle is closed here, this instance cannot be used again until a constructor
        // reopens it.
        database.close();
        return rowId;
    }

    public ArrayList<AppLocation> getAllLocations() {
        Cursor cursor = database.query(TABLE_NAME, projection,
                null, null, null,
                null, null);
        ArrayList<AppLocation> locationsList = new ArrayList<>();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AppLocation appLocation = new AppLocation();
            appLocation.setTimestamp(cursor.getLong(0));
            appLocation.setLatitude(cursor.getDouble(1));
            appLocation.setLongitude(cursor.getDouble(2));
            // Any stored value other than 1 reads as false; the same rule applies to the other
            // flag columns below.
            appLocation.setIsMock(cursor.getInt(3) == 1);
            appLocation.setAccuracy(cursor.getFloat(4));
            appLocation.setIsHighAccuracy(cursor.getInt(5) == 1);
            appLocation.setSpeed(cursor.getFloat(6));
            appLocation.setAltitude(cursor.getDouble(7));
            appLocation.setIsInternetAvailable(cursor.getInt(8) == 1);
            appLocation.setBatteryLevel(cursor.getInt(9));
            locationsList.add(appLocation);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return locationsList;
    }

    public void deleteAllLocations() {
        // Removes every row without closing the handle and without reporting how many rows went.
        database.execSQL("DELETE FROM " + TABLE_NAME);
    }

    public int deleteAllLocations(long lastTimestamp) {
        // The bound is inclusive: with lastTimestamp 1000, rows at 999 and 1000 are removed and a
        // row at 1001 stays.
        int deleted = database.delete(TABLE_NAME, COL_TIMESTAMP + "<=" + lastTimestamp, null);
        Log.e(TAG, "Locations Deleted: " + deleted);
        database.close();
        return deleted;
    }
}
