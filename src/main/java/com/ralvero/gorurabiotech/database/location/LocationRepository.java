/*
 * Stores background location fixes in SQLite until they are uploaded, then deletes them by time.
 * All database work is queued on one static single-thread executor, so calls run in the order they
 * were made. Both getLocations forms run query on that thread and pass the list to deliver, which
 * calls back on the main thread; getLocationsAsync instead blocks its caller and returns the list
 * newest first. query is the one place rows become MyLocation objects, and it is only called from
 * tasks on the executor.
 */
package com.ralvero.gorurabiotech.database.location;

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
 * The background fixes stored on the device until they are uploaded (SQLite, table "location").
 * Every database call runs in turn on one worker thread; callbacks come back on the main thread.
 */
public class LocationRepository {

    /**
     * Called on the main thread with the read fixes; an empty table gives an empty list.
     */
    public interface SetLocations {
        void setLocations(List<MyLocation> listLocations);
    }

    private static final String TABLE = "location";
    /**
     * Static, so the queue and its single thread are shared by all LocationRepository objects.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LocationDbHelper dbHelper;

    public LocationRepository(Context context) {
        dbHelper = new LocationDbHelper(context.getApplicationContext());
    }

    public void insertLocation(MyLocation myLocation) {
        executor.execute(() -> {
            ContentValues values = new ContentValues();
            values.put("latitude", myLocation.getLatitude());
            values.put("longitude", myLocation.getLongitude());
            values.put("time", myLocation.getTime());
            values.put("accuracy", myLocation.getAccuracy());
            values.put("provider", myLocation.getProvider());
            values.put("address", myLocation.getAddress());
            values.put("distance", myLocation.getDistance());
            // The returned row id is not used; rows are later found again by their time value.
            dbHelper.getWritableDatabase().insert(TABLE, null, values);
        });
    }

    /** All stored fixes, oldest first. */
    public void getLocations(SetLocations setLocations) {
        // Null selection reads every row; the query runs on the worker and only the delivery goes
        // to the main thread.
        executor.execute(() -> deliver(setLocations, query(null, null, "time ASC")));
    }

    /** The fixes taken at or before timestamp (millis), oldest first. */
    public void getLocations(SetLocations setLocations, long timestamp) {
        // The cutoff is inclusive: with timestamp 5000, rows with time 4999 and 5000 are delivered
        // and one with 5001 is not.
        executor.execute(() -> deliver(setLocations,
                query("time <= ?", new String[]{String.valueOf(timestamp)}, "time ASC")));
    }

    /** Waits for and returns the fixes taken at or before timestamp (millis), latest first. */
    public List<MyLocation> getLocationsAsync(long timestamp) {
        // submit places the query at the end of the queue, and get blocks the calling thread until
        // every task ahead of it and the query itself have finished; calling this from a task
        // already running on the same executor would wait on itself.
        try {
            return executor.submit(() -> query("time <= ?", new String[]{String.valueOf(timestamp)}, "time DESC")).get();
        } catch (Exception e) {
            // Interruption and any exception from the query end here, so the caller gets an empty
            // list and cannot tell a failure from no stored fixes.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** Deletes the given fixes (matched by time), leaving those stored since they were read. */
    public void removeLocations(List<MyLocation> locations) {
        executor.execute(() -> {
            for (MyLocation location : locations) {
                // The match is on time alone, so every row with a given fix's time is removed;
                // each fix is a separate delete statement.
                dbHelper.getWritableDatabase().delete(TABLE, "time = ?", new String[]{String.valueOf(location.getTime())});
            }
        });
    }

    private static void deliver(SetLocations setLocations, List<MyLocation> locations) {
        // Posting queues the callback behind whatever the main thread is already doing.
        new Handler(Looper.getMainLooper()).post(() -> setLocations.setLocations(locations));
    }

    /**
     * A null selection means every row; the caller supplies the order, so one reader can return
     * oldest first and another newest first.
     */
    private List<MyLocation> query(String selection, String[] selectionArgs, String orderBy) {
        List<MyLocation> locations = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                MyLocation myLocation = new MyLocation();
                myLocation.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
                myLocation.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
                myLocation.setTime(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                // Accuracy, provider, address and distance are read back as the strings they were
                // stored as.
                myLocation.setAccuracy(cursor.getString(cursor.getColumnIndexOrThrow("accuracy")));
                myLocation.setProvider(cursor.getString(cursor.getColumnIndexOrThrow("provider")));
                myLocation.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("address")));
                myLocation.setDistance(cursor.getString(cursor.getColumnIndexOrThrow("distance")));
                locations.add(myLocation);
            }
        }
        return locations;
    }

    private static class LocationDbHelper extends SQLiteOpenHelper {
        LocationDbHelper(Context context) {
            // onCreate runs only when this database file does not exist yet.
            super(context, "location.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is generated by SQLite but is not read by this class; time is the column used to
            // select and delete rows.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL, "
                    + "longitude REAL, time INTEGER, accuracy TEXT, provider TEXT, address TEXT, distance TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
