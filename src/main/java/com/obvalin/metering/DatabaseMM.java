/*
 * Persists metering data in a local SQLite database through one shared instance: a running total
 * distance, an on/off metering state and a table of path rows with location and device readings.
 * getInstance builds the instance on first use or after the connection has been closed, and the
 * constructor makes sure all three tables exist. Path rows are inserted unacknowledged and read
 * back through getCurrentPathItemsFromCursor, which puts each row flagged google_path = 1 ahead of
 * its child rows. Rows are then marked acknowledged by id. deleteAllCurrentPathItems drops and
 * rebuilds the path table once no unacknowledged rows remain or the pending batch reaches 800
 * items.
 */
package com.obvalin.metering;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvalin.metering.datastructure.CurrentPathItem;
import com.obvalin.utility.Log;

import java.util.ArrayList;

public class DatabaseMM {
	/**
	 * Shared instance, which getInstance replaces when its connection has been closed.
	 */
	private static DatabaseMM dbInstance;
	/**
	 * Writable connection opened once in the constructor and used by every query in this class.
	 */
	private SQLiteDatabase database;
	private DbHelper dbHelper;

	private static final String DATABASE_NAME = "metermap_database";
	/**
	 * Passed to DbHelper; a value higher than the one stored in the database file makes the helper
	 * call onUpgrade.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Values kept in the metering state table; getMetringState returns OFF when no row exists yet.
	 */
	public static final String ON = "on";
	public static final String OFF = "off";

	/**
	 * Holds a single row in normal use, because updateTotalDistance deletes before it inserts.
	 */
	private static final String TABLE_TOTAL_DISTANCE = "table_total_distance";
	private static final String TOTAL_DISTANCE = "total_distance";

	private static final String TABLE_METERING_STATE = "table_metering_state";
	private static final String METERING_STATE = "metering_state";

	/**
	 * Path rows; getCurrentPathItemsFromCursor treats PARENT_ID -1 as a top-level row and any
	 * other value as the id of the google-path row it belongs to.
	 */
	private static final String TABLE_CURRENT_PATH = "table_current_path";
	private static final String ID = "id";
	private static final String PARENT_ID = "parent_id";
	private static final String SLAT = "slat";
	private static final String SLNG = "slng";
	private static final String DLAT = "dlat";
	private static final String DLNG = "dlng";
	private static final String DISP = "disp";
	private static final String SECTION_INCOMPLETE = "section_incomplete";
	private static final String GOOGLE_PATH = "google_path";
	private static final String ACKNOWLEDGED = "acknowledged";
	private static final String COL_TIMESTAMP = "timestamp";
	private static final String COL_IS_MOCK = "is_mock";
	private static final String COL_ACCURACY = "accuracy";
	private static final String COL_IS_HIGH_ACCURACY = "is_high_accuracy";
	private static final String COL_SPEED = "speed";
	private static final String COL_ALTITUDE = "altitude";
	private static final String COL_INTERNET_AVAILABLE = "is_internet_available";
	private static final String COL_BATTERY_LEVEL = "battery_level";

	private DatabaseMM(Context context) {
		dbHelper = new DbHelper(context);
		database = dbHelper.getWritableDatabase();
		// Runs on every construction; IF NOT EXISTS leaves existing tables and rows untouched, so
		// only missing tables get created.
		createAllTables(database);
	}

	/**
	 * Static so that both the constructor and the DbHelper callbacks can call it. Timestamps are
	 * INT8, flags and battery level INTEGER, and coordinates and measurements REAL.
	 */
	private static void createAllTables(SQLiteDatabase db) {
		db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_TOTAL_DISTANCE + " ("
				+ TOTAL_DISTANCE + " TEXT" + ");");

		db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_METERING_STATE + " ("
				+ METERING_STATE + " TEXT" + ");");
		db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_CURRENT_PATH + " ("
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + PARENT_ID + " INTEGER" + ", " + SLAT + " REAL" + ", " + SLNG + " REAL" + ", "
				+ DLAT + " REAL" + ", " + DLNG + " REAL" + ", " + DISP + " REAL" + ", " + SECTION_INCOMPLETE + " INTEGER" + ", " + GOOGLE_PATH
				+ " INTEGER" + ", " + ACKNOWLEDGED + " INTEGER" + ", " + COL_TIMESTAMP + " INT8" + ", " + COL_IS_MOCK + " INTEGER" + ", "
				+ COL_ACCURACY + " REAL" + "," + COL_IS_HIGH_ACCURACY + " INTEGER" + ","
				+ COL_SPEED + " REAL" + "," + COL_ALTITUDE + " REAL" + "," + COL_INTERNET_AVAILABLE + " INTEGER" + "," + COL_BATTERY_LEVEL
				+ " INTEGER" + ");");
	}

	/**
	 * Returns the shared instance and rebuilds it when its connection is closed, for example after
	 * close(), so callers can close it and later call this again.
	 */
	public static DatabaseMM getInstance(Context context) {
		if (dbInstance == null) {
			dbInstance = new DatabaseMM(context);
		} else if (!dbInstance.database.isOpen()) {
			dbInstance = null;
			dbInstance = new DatabaseMM(context);
		}
		return dbInstance;
	}

	/**
	 * Closes the connection and the helper; the next getInstance call then sees a closed database
	 * and builds a new instance.
	 */
	public void close() {
		database.close();
		dbHelper.close();
		System.gc();
	}

	/**
	 * Parses the text value of the first row, so a stored "12.5" gives 12.5. Returns 0 when the
	 * table is empty or when the read or the parse throws.
	 */
	public double getTotalDistance() {
		double totaldistance = 0;
		try {
			String[] columns = { TOTAL_DISTANCE };
			Cursor cursor = database.query(TABLE_TOTAL_DISTANCE, columns, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				totaldistance = Double.parseDouble(cursor.getString(cursor.getColumnIndex(TOTAL_DISTANCE)));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totaldistance;
	}

	/**
	 * Deletes first so that only the latest value remains; the double goes into a TEXT column, and
	 * getTotalDistance parses it back.
	 */
	public void updateTotalDistance(double totalDistance) {
		try {
			deleteTotalDistance();
			ContentValues values = new ContentValues();
			values.put(TOTAL_DISTANCE, totalDistance);
			database.insert(TABLE_TOTAL_DISTANCE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row and returns how many were removed, or 0 when the delete throws.
	 */
	public int deleteTotalDistance() {
		int rowsAffected = 0;
		try {
			rowsAffected = database.delete(TABLE_TOTAL_DISTANCE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowsAffected;
	}

	/**
	 * Unlike the other readers this has no try/catch, so query errors reach the caller.
	 */
	public String getMetringState() {
		String meteringState = OFF;
		String[] columns = { METERING_STATE };
		Cursor cursor = database.query(TABLE_METERING_STATE, columns, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			meteringState = cursor.getString(cursor.getColumnIndex(METERING_STATE));
		}
		cursor.close();
		return meteringState;
	}

	/**
	 * Updates every existing row; if there were none, it inserts one and reports 1.
	 */
	public int updateMetringState(String choice) {
		int rowsAffected = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(METERING_STATE, choice);
			rowsAffected = database.update(TABLE_METERING_STATE, values, null, null);
			if (rowsAffected == 0) {
				database.insert(TABLE_METERING_STATE, null, values);
				rowsAffected = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowsAffected;
	}

	/**
	 * Stores one row with ACKNOWLEDGED set to 0 so that getCurrentPathItemsToUpload picks it up.
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public long insertCurrentPathItem(long parentId, double slat, double slng, double dlat, double dlng, double disp, int sectionIncomplete,
			int googlePath, long timestamp, final int isMock, final double accuracy, final int isHighAccuracy, final double speed,
			final double altitude, final int isInternetAvailable, final int batteryLevel) {
		long rowInserted = -1;
		try {
			ContentValues values = new ContentValues();
			values.put(PARENT_ID, parentId);
			values.put(SLAT, slat);
			values.put(SLNG, slng);
			values.put(DLAT, dlat);
			values.put(DLNG, dlng);
			values.put(DISP, disp);
			values.put(SECTION_INCOMPLETE, sectionIncomplete);
			values.put(GOOGLE_PATH, googlePath);
			values.put(ACKNOWLEDGED, 0);
			values.put(COL_TIMESTAMP, timestamp);
			values.put(COL_IS_MOCK, isMock);
			values.put(COL_ACCURACY, accuracy);
			values.put(COL_IS_HIGH_ACCURACY, isHighAccuracy);
			values.put(COL_SPEED, speed);
			values.put(COL_ALTITUDE, altitude);
			values.put(COL_INTERNET_AVAILABLE, isInternetAvailable);
			values.put(COL_BATTERY_LEVEL, batteryLevel);
			rowInserted = database.insert(TABLE_CURRENT_PATH, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowInserted;
	}

	/**
	 * Updates the row whose primary key matches, so the result is 1 on a match and 0 when nothing
	 * matches or the update throws.
	 */
	public int updateCurrentPathItemSectionIncomplete(long id, int sectionIncomplete) {
		int rowsAffected = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(SECTION_INCOMPLETE, sectionIncomplete);
			rowsAffected = database.update(TABLE_CURRENT_PATH, values, ID + "=" + id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowsAffected;
	}

	/**
	 * Sets SECTION_INCOMPLETE and GOOGLE_PATH together in one update of the matching row.
	 */
	public int updateCurrentPathItemSectionIncompleteAndGooglePath(long id, int sectionIncomplete, int googlePath) {
		int rowsAffected = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(SECTION_INCOMPLETE, sectionIncomplete);
			values.put(GOOGLE_PATH, googlePath);
			rowsAffected = database.update(TABLE_CURRENT_PATH, values, ID + "=" + id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowsAffected;
	}

	/**
	 * Single-row form of updateCurrentPathItemAcknowledgedForArray.
	 */
	public int updateCurrentPathItemAcknowledged(long id, int acknowledged) {
		int rowsAffected = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(ACKNOWLEDGED, acknowledged);
			rowsAffected = database.update(TABLE_CURRENT_PATH, values, ID + "=" + id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowsAffected;
	}

	public int updateCurrentPathItemAcknowledgedForArray(final ArrayList<Long> rowId, final int acknowledged) {
		int rowsAffected = 0;
		try {
			ContentValues values = new ContentValues();
			values.put(ACKNOWLEDGED, acknowledged);
			// The list's toString, for example "[3, 7, 9]", has its brackets cut off to form the
			// IN list: id in(3, 7, 9).
			rowsAffected = database.update(TABLE_CURRENT_PATH, values,
					ID + " in(" + rowId.toString().substring(1, rowId.toString().length() - 1) + ")", null);
			Log.e("rowsAffected", "=" + rowsAffected);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowsAffected;
	}

	/**
	 * Reads every row, acknowledged or not, through the shared cursor parser, so that parser's
	 * stopping and ordering rules apply here too.
	 */
	public ArrayList<CurrentPathItem> getCurrentPathItemsSaved() {
		ArrayList<CurrentPathItem> currentPathItems = new ArrayList<CurrentPathItem>();
		try {
			final String[] columns = { ID, PARENT_ID, SLAT, SLNG, DLAT, DLNG, DISP, SECTION_INCOMPLETE, GOOGLE_PATH, ACKNOWLEDGED,
					COL_TIMESTAMP, COL_IS_MOCK, COL_ACCURACY, COL_IS_HIGH_ACCURACY, COL_SPEED, COL_ALTITUDE, COL_INTERNET_AVAILABLE,
					COL_BATTERY_LEVEL };
			final Cursor cursor = database.query(TABLE_CURRENT_PATH, columns, null, null, null, null, null);
			currentPathItems.addAll(getCurrentPathItemsFromCursor(cursor));
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentPathItems;
	}

	public ArrayList<CurrentPathItem> getCurrentPathItemsToUpload() {
		ArrayList<CurrentPathItem> currentPathItems = new ArrayList<CurrentPathItem>();
		try {
			final String[] columns = { ID, PARENT_ID, SLAT, SLNG, DLAT, DLNG, DISP, SECTION_INCOMPLETE, GOOGLE_PATH, ACKNOWLEDGED,
					COL_TIMESTAMP, COL_IS_MOCK, COL_ACCURACY, COL_IS_HIGH_ACCURACY, COL_SPEED, COL_ALTITUDE, COL_INTERNET_AVAILABLE,
					COL_BATTERY_LEVEL };
			// Only rows not yet acknowledged are candidates for upload.
			final Cursor cursor = database.query(TABLE_CURRENT_PATH, columns, ACKNOWLEDGED + "=0", null, null, null, null);
			currentPathItems.addAll(getCurrentPathItemsFromCursor(cursor));
			// Above 900 parsed items the cursor is parsed again, which works because the parser
			// rewinds with moveToFirst, and only the first 900 are kept; 1200 items give 900.
			if (currentPathItems.size() > 900) {
				currentPathItems.clear();
				currentPathItems.addAll(getCurrentPathItemsFromCursor(cursor).subList(0, 900));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentPathItems;
	}

	/**
	 * Turns cursor rows into items, keeping top-level rows (parentId -1) and, right after each
	 * google-path row, the rows whose parentId is its id. An empty cursor gives an empty list. A
	 * failing row is logged and skipped.
	 */
	public ArrayList<CurrentPathItem> getCurrentPathItemsFromCursor(final Cursor cursor) {
		ArrayList<CurrentPathItem> currentPathItems = new ArrayList<>();
		try {
			if (cursor.getCount() > 0) {
				final int columnId = cursor.getColumnIndex(ID);
				final int columnParentId = cursor.getColumnIndex(PARENT_ID);
				final int columnSlat = cursor.getColumnIndex(SLAT);
				final int columnSlng = cursor.getColumnIndex(SLNG);
				final int columnDlat = cursor.getColumnIndex(DLAT);
				final int columnDlng = cursor.getColumnIndex(DLNG);
				final int columnSectionIncomplete = cursor.getColumnIndex(SECTION_INCOMPLETE);
				final int columnGooglePath = cursor.getColumnIndex(GOOGLE_PATH);
				final int columnAcknowledged = cursor.getColumnIndex(ACKNOWLEDGED);
				final int columnDisp = cursor.getColumnIndex(DISP);
				final int columnTimestamp = cursor.getColumnIndex(COL_TIMESTAMP);
				final int columnIsMock = cursor.getColumnIndex(COL_IS_MOCK);
				final int columnAccuracy = cursor.getColumnIndex(COL_ACCURACY);
				final int columnIsHighAccuracy = cursor.getColumnIndex(COL_IS_HIGH_ACCURACY);
				final int columnSpeed = cursor.getColumnIndex(COL_SPEED);
				final int columnAltitude = cursor.getColumnIndex(COL_ALTITUDE);
				final int columnInternetAvailable = cursor.getColumnIndex(COL_INTERNET_AVAILABLE);
				final int columnBatteryLevel = cursor.getColumnIndex(COL_BATTERY_LEVEL);
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					try {
						// The first row with a nonzero SECTION_INCOMPLETE ends the whole scan, so
						// later rows are never read, even complete ones.
						if (cursor.getInt(columnSectionIncomplete) != 0) {
							break;
						}

						final CurrentPathItem currentPathItem = new CurrentPathItem(cursor.getLong(columnId), cursor.getLong(columnParentId),
								cursor.getDouble(columnSlat), cursor.getDouble(columnSlng), cursor.getDouble(columnDlat),
								cursor.getDouble(columnDlng), cursor.getDouble(columnDisp), cursor.getInt(columnSectionIncomplete),
								cursor.getInt(columnGooglePath), cursor.getInt(columnAcknowledged), cursor.getLong(columnTimestamp),
								cursor.getInt(columnIsMock), cursor.getDouble(columnAccuracy), cursor.getInt(columnIsHighAccuracy),
								cursor.getDouble(columnSpeed), cursor.getDouble(columnAltitude), cursor.getInt(columnInternetAvailable),
								cursor.getInt(columnBatteryLevel));
						// Child rows are skipped here; the inner scan of their google-path row
						// adds them.
						if (-1 == currentPathItem.parentId) {
							currentPathItems.add(currentPathItem);
						}

						// collect the items belonging to this google path, then return to its row
						if (1 == currentPathItem.googlePath) {
							// Example: row 1 (parent -1, google path 1), rows 2 and 3 (parent 1)
							// and row 4 (parent -1) give [1, 2, 3, 4], because the outer loop
							// skips rows 2 and 3 as children.
							long firstId = currentPathItem.id;
							final int mainPosition = cursor.getPosition();
							// Moves to the row that is already current, so the inner scan starts
							// at the google-path row itself.
							cursor.moveToPosition(mainPosition);
							for (; !cursor.isAfterLast(); cursor.moveToNext()) {
								try {
									// Children are only looked for up to the next incomplete row,
									// just as the outer loop stops there.
									if (cursor.getInt(columnSectionIncomplete) != 0) {
										break;
									}
									final CurrentPathItem currentPathItemSub = new CurrentPathItem(cursor.getLong(columnId),
											cursor.getLong(columnParentId), cursor.getDouble(columnSlat), cursor.getDouble(columnSlng),
											cursor.getDouble(columnDlat), cursor.getDouble(columnDlng), cursor.getDouble(columnDisp),
											cursor.getInt(columnSectionIncomplete), cursor.getInt(columnGooglePath),
											cursor.getInt(columnAcknowledged), cursor.getLong(columnTimestamp),
											cursor.getInt(columnIsMock), cursor.getDouble(columnAccuracy),
											cursor.getInt(columnIsHighAccuracy), cursor.getDouble(columnSpeed),
											cursor.getDouble(columnAltitude), cursor.getInt(columnInternetAvailable),
											cursor.getInt(columnBatteryLevel));
									if (firstId == currentPathItemSub.parentId) {
										currentPathItems.add(currentPathItemSub);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Restores the google-path row's position so that the outer loop's
							// moveToNext carries on with the row after it; the loop visits the
							// children again there but does not add them again.
							cursor.moveToPosition(mainPosition);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentPathItems;
	}

	/**
	 * Wipes the whole path table only when the pending batch has 800 or more items or no
	 * unacknowledged rows remain; otherwise nothing changes. The count comes from
	 * getCurrentPathItemsToUpload, so it is capped at 900 and leaves out rows from the first
	 * incomplete row on.
	 */
	public void deleteAllCurrentPathItems() {
		try {
			if (getCurrentPathItemsToUpload().size() >= 800
					|| DatabaseUtils.queryNumEntries(database, TABLE_CURRENT_PATH, ACKNOWLEDGED + "=0") == 0) {
				database.delete(TABLE_CURRENT_PATH, null, null);
				// After every row is deleted, the table is dropped and then rebuilt empty by
				// createAllTables.
				database.execSQL("DROP TABLE " + TABLE_CURRENT_PATH);
				createAllTables(database);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens or creates the database file; the constructor's getWritableDatabase call makes it run
	 * onCreate or onUpgrade as needed.
	 */
	private static class DbHelper extends SQLiteOpenHelper {
		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createAllTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Reuses onCreate, whose IF NOT EXISTS statements add only missing tables and keep
			// existing tables and their rows as they are.
			onCreate(db);
		}
	}
}
