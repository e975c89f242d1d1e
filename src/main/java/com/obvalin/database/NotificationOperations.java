/*
 * Maps job notifications between the AppNotification model and SQLite rows. On save, numeric
 * fields are converted to integers or longs, and on read they come back as strings for the model's
 * setters. Deletes go either by job id or clear the whole table. Every call goes through the
 * single static handle described below, so insert, query and delete can be mixed in any order.
 */
package com.obvalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvalin.model.AppNotification;

import java.util.ArrayList;

/**
 * Stores job notifications in app_notifications. The static handle is shared and is opened by the
 * first constructor that finds it missing or closed, and no method here closes it.
 */
public class NotificationOperations {

    /**
     * Never written by saveNotification, and although it is projected, it is not copied into the
     * model on read.
     */
    private static final String COL_ID = "id";
    public static final String TABLE_NAME = "app_notifications";
    private static final String COL_JOB_TYPE = "job_type";
    private static final String COL_START_TIME = "col_start_time";
    private static final String COL_FLAG = "col_flag";
    private static final String COL_JOB_ID = "col_job_id";
    private static final String COL_START_ADDRESS = "col_start_address";
    private static final String COL_ACCEPT_BUTTON = "col_accept_button";
    private static final String COL_END_TIME = "col_end_time";
    private static final String COL_END_ADDRESS = "col_end_address";
    private static final String COL_MESSAGE = "col_message";
    private static final String COL_CUSTOMER_NAME = "col_cust_name";
    private static final String COL_DATE = "col_d";
    private static final String COL_ARRIVED_AT = "col_arrived_at";
    private static final String COL_IS_AVAILABLE = "col_is_available";
    private static final String COL_TIMER = "col_timer";
    private static final String COL_ADDITIONAL_FIELDS = "col_additional_fields";

    private static SQLiteDatabase database;

    /**
     * This order sets the cursor indices 0 to 15 used in getAllNotifications.
     */
    private static String[] projection = {
            COL_ID,
            COL_JOB_TYPE,
            COL_START_TIME,
            COL_FLAG,
            COL_JOB_ID,
            COL_START_ADDRESS,
            COL_ACCEPT_BUTTON,
            COL_END_TIME,
            COL_END_ADDRESS,
            COL_MESSAGE,
            COL_CUSTOMER_NAME,
            COL_DATE,
            COL_ARRIVED_AT,
            COL_IS_AVAILABLE,
            COL_TIMER,
            COL_ADDITIONAL_FIELDS
    };

    public NotificationOperations(Context context) {
        if (database == null || !database.isOpen()) {
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            database = dbHelper.getWritableDatabase();
        }
    }

    public static String createTable() {
        return "CREATE TABLE " + TABLE_NAME + " (" +
                COL_ID + " INT AUTO_INCREMENT PRIMARY KEY, " +
                COL_JOB_TYPE + " INT, " +
                COL_START_TIME + " TEXT, " +
                COL_FLAG + " INT, " +
                COL_JOB_ID + " INT, " +
                COL_START_ADDRESS + " TEXT, " +
                COL_ACCEPT_BUTTON + " INT, " +
                COL_END_TIME + " TEXT, " +
                COL_END_ADDRESS + " TEXT, " +
                COL_MESSAGE + " TEXT, " +
                COL_CUSTOMER_NAME + " TEXT, " +
                COL_DATE + " TEXT, " +
                COL_ARRIVED_AT + " TEXT, " +
                COL_IS_AVAILABLE + " TEXT, " +
                COL_TIMER + " INT, " +
                COL_ADDITIONAL_FIELDS + " TEXT " +
                ")";
    }

    public long saveNotification(AppNotification appNotification) {
        ContentValues values = new ContentValues();
        // The job type goes in as its value field and is read back at index 1 as an int, then
        // handed to setJob_type as a string.
        values.put(COL_JOB_TYPE, Integer.valueOf(appNotification.getJob_type().value));
        values.put(COL_START_TIME, appNotification.getStart_time());
        values.put(COL_FLAG, Integer.valueOf(appNotification.getFlag()));
        values.put(COL_JOB_ID, Integer.valueOf(appNotification.getJob_id()));
        values.put(COL_START_ADDRESS, appNotification.getStart_address());
        values.put(COL_ACCEPT_BUTTON, Integer.valueOf(appNotification.getAccept_button()));
        values.put(COL_END_TIME, appNotification.getEnd_time());
        values.put(COL_END_ADDRESS, appNotification.getEnd_address());
        values.put(COL_MESSAGE, appNotification.getMessage());
        values.put(COL_CUSTOMER_NAME, appNotification.getCust_name());
        values.put(COL_DATE, appNotification.getDate());
        // The column has TEXT affinity, so SQLite stores this number as text and
        // getAllNotifications reads it back with getString; for example, 1500 comes back as
        // "1500".
        values.put(COL_ARRIVED_AT, Long.valueOf(appNotification.getArrived_at()));
        try {
            // Only this conversion is caught: if it throws, the column is left out of values and
            // the row is still inserted without an availability value.
            values.put(COL_IS_AVAILABLE, Integer.valueOf(appNotification.getIs_available()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        values.put(COL_TIMER, Long.valueOf(appNotification.getTimer()));
        values.put(COL_ADDITIONAL_FIELDS, appNotification.getAdditionalFields());
        // Returns the new row id, or -1 if the insert fails.
        return database.insert(TABLE_NAME, null, values);
    }

    /**
     * An empty table yields an empty list. There is no ORDER BY, so order is not guaranteed.
     * Integer columns are read with getInt (the timer with getLong) and turned into strings for
     * the model's setters.
     */
    public ArrayList<AppNotification> getAllNotifications() {
        Cursor cursor = database.query(TABLE_NAME, projection,
                null, null, null,
                null, null);
        ArrayList<AppNotification> upcomingJobsList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AppNotification appNotification = new AppNotification();
            // Index 0, the id, is skipped; each later index follows the projection order.
            appNotification.setJob_type(String.valueOf(cursor.getInt(1)));
            appNotification.setStart_time(cursor.getString(2));
            appNotification.setFlag(String.valueOf(cursor.getInt(3)));
            appNotification.setJob_id(cursor.getInt(4));
            appNotification.setStart_address(cursor.getString(5));
            appNotification.setAccept_button(String.valueOf(cursor.getInt(6)));
            appNotification.setEnd_time(cursor.getString(7));
            appNotification.setEnd_address(cursor.getString(8));
            appNotification.setMessage(cursor.getString(9));
            appNotification.setCust_name(cursor.getString(10));
            appNotification.setD(cursor.getString(11));
            appNotification.setArrived_at(cursor.getString(12));
            // Availability sits in a TEXT column but is read with getInt, so a stored "1" comes
            // back as 1 and then as the string "1".
            appNotification.setIs_available(String.valueOf(cursor.getInt(13)));
            // The timer is read as a long so values beyond the int range keep their digits before
            // becoming a string.
            appNotification.setTimer(String.valueOf(cursor.getLong(14)));
            appNotification.setAdditionalFields(cursor.getString(15));
            upcomingJobsList.add(appNotification);
            cursor.moveToNext();
        }
        cursor.close();
        return upcomingJobsList;
    }

    /**
     * A null id deletes nothing; otherwise the id is bound as an argument, removing every row
     * whose job id matches, which may be several rows.
     */
    public void deleteNotifications(String jobId) {
        if (jobId != null) {
            database.delete(TABLE_NAME, COL_JOB_ID + "=?", new String[]{jobId});
        }
    }

    public void deleteAllNotifications() {
        // Unlike deleteNotifications, this clears every row and returns nothing.
        database.execSQL("DELETE FROM " + TABLE_NAME);
    }
}
