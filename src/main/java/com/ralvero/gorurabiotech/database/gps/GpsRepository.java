/*
 * Keeps GPS and network state-change records in a local SQLite table until they are uploaded, then
 * deletes them. Inserts, reads and deletes are queued on one static single-thread executor shared
 * by every instance, so they run in the order they were called: a record inserted before
 * getGpsInfo is called is in that read, and a removeGpsInfo called after a read runs after it.
 * Reads hand their finished list to a SetGpsInfo callback posted to the main looper. Booleans are
 * stored as 0/1 integers and turned back on read.
 */
package com.ralvero.gorurabiotech.database.gps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GPS/network state changes stored on the device until they are uploaded (SQLite, table
 * "gps_info"). Every database call runs in turn on one worker thread; callbacks come back on the
 * main thread.
 */
public class GpsRepository {

    /**
     * Receives the read records on the main thread; with no stored rows the list is empty, not
     * null.
     */
    public interface SetGpsInfo {
        void setGpsInfo(List<GpsInfo> gpsInfoList);
    }

    private static final String TABLE = "gps_info";
    /**
     * Static, so one queue and one thread serve all GpsRepository objects, whichever helper they
     * hold; nothing in this class shuts it down.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final GpsDbHelper dbHelper;

    public GpsRepository(Context context) {
        // The application context lets the helper outlive the screen that created the repository.
        dbHelper = new GpsDbHelper(context.getApplicationContext());
    }

    public void insertGpsInfo(GpsInfo gpsInfo) {
        executor.execute(() -> {
            ContentValues values = new ContentValues();
            values.put("event", gpsInfo.getEvent());
            // true is stored as 1 and false as 0; reading compares with 1, so any other stored
            // value comes back as false.
            values.put("gps_enabled", gpsInfo.isGpsEnabled() ? 1 : 0);
            values.put("network_connected", gpsInfo.isNetworkConnected() ? 1 : 0);
            values.put("time", gpsInfo.getTime());
            // The returned row id is not used; the generated id column is not read anywhere in
            // this class.
            dbHelper.getWritableDatabase().insert(TABLE, null, values);
        });
    }

    /** All stored records, oldest first. */
    public void getGpsInfo(SetGpsInfo setGpsInfo) {
        executor.execute(() -> {
            List<GpsInfo> list = new ArrayList<>();
            // Try-with-resources closes the cursor even if a column lookup throws; rows with equal
            // times have no set order between them.
            try (Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "time ASC")) {
                while (cursor.moveToNext()) {
                    GpsInfo gpsInfo = new GpsInfo();
                    gpsInfo.setEvent(cursor.getString(cursor.getColumnIndexOrThrow("event")));
                    gpsInfo.setGpsEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("gps_enabled")) == 1);
                    gpsInfo.setNetworkConnected(cursor.getInt(cursor.getColumnIndexOrThrow("network_connected")) == 1);
                    gpsInfo.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                    list.add(gpsInfo);
                }
            }
            // The list is complete before it is posted, so the callback never sees it half filled.
            new Handler(Looper.getMainLooper()).post(() -> setGpsInfo.setGpsInfo(list));
        });
    }

    /** Deletes the given records (matched by time), leaving those stored since they were read. */
    public void removeGpsInfo(List<GpsInfo> gpsInfoList) {
        executor.execute(() -> {
            for (GpsInfo gpsInfo : gpsInfoList) {
                // Each record is its own delete statement, and the match is on time alone: every
                // row whose time equals a given record's time is removed, so a row is kept only
                // when its time differs from all of them.
                dbHelper.getWritableDatabase().delete(TABLE, "time = ?", new String[]{String.valueOf(gpsInfo.getTime())});
            }
        });
    }

    private static class GpsDbHelper extends SQLiteOpenHelper {
        GpsDbHelper(Context context) {
            // onCreate runs only when this database file does not exist yet; the version stays 1.
            super(context, "gps_info.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Rows are identified by time, not by this autoincrement id, when they are deleted.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT, "
                    + "gps_enabled INTEGER, network_connected INTEGER, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
