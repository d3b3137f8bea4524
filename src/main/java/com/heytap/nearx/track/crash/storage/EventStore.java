package com.heytap.nearx.track.crash.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Crash records kept in a SQLite table in the application's storage, so they survive restarts.
 * Used from CrashReporter's single worker thread only, so nothing here is synchronized.
 */
public class EventStore {
    private static final String DATABASE = "nearx_track_crash.db";
    private static final int VERSION = 1;
    private static final String TABLE = "crash_record";
    private static final String BATCH_SIZE = "20";

    private static EventStore instance;

    private final SQLiteOpenHelper helper;

    private EventStore(Context context) {
        this.helper = new SQLiteOpenHelper(context, DATABASE, null, VERSION) {
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT: ids are never reused, so id order is insertion order.
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "source TEXT, "
                        + "values_json TEXT, "
                        + "thread TEXT, "
                        + "exception TEXT, "
                        + "stack_trace TEXT, "
                        + "time INTEGER NOT NULL)");
            }

            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // version 1 is the only schema so far
            }
        };
    }

    // Throws IllegalStateException while no Application exists yet; a later call tries again.
    public static EventStore getInstance() {
        if (instance == null) {
            instance = new EventStore(currentApplication());
        }
        return instance;
    }

    // No Context is passed in, so the current Application is read from ActivityThread.
    private static Context currentApplication() {
        Object application;
        try {
            application = Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("cannot reach the current Application", e);
        }
        if (application == null) {
            throw new IllegalStateException("no Application yet");
        }
        return ((Context) application).getApplicationContext();
    }

    // Stores all records or, if one fails, none; each stored record gets its new id.
    public static void insert(List<EventRecord> records) {
        SQLiteDatabase db = getInstance().helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (EventRecord record : records) {
                ContentValues row = new ContentValues();
                row.put("source", record.getSource());
                row.put("values_json", record.valuesToJson());
                row.put("thread", record.getThread());
                row.put("exception", record.getException());
                row.put("stack_trace", record.getStackTrace());
                row.put("time", record.getTime());
                record.setId(db.insertOrThrow(TABLE, null, row));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Walks the stored records in batches, oldest first. It moves past each batch it returns,
     * so a caller that skips remove does not get the same batch again.
     */
    public class EventIterator {
        // Highest id returned so far; only records above it are still ahead.
        private long lastId = 0L;
        private List<EventRecord> lastBatch = new ArrayList<EventRecord>();

        public boolean hasNext() {
            SQLiteDatabase db = EventStore.this.helper.getWritableDatabase();
            return DatabaseUtils.queryNumEntries(db, TABLE, "id > ?",
                    new String[] {String.valueOf(this.lastId)}) > 0;
        }

        // Up to 20 of the oldest records not returned yet, ordered by id.
        public List<EventRecord> nextBatch() {
            SQLiteDatabase db = EventStore.this.helper.getWritableDatabase();
            List<EventRecord> batch = new ArrayList<EventRecord>();
            Cursor cursor = db.query(TABLE, null, "id > ?",
                    new String[] {String.valueOf(this.lastId)}, null, null, "id ASC", BATCH_SIZE);
            try {
                while (cursor.moveToNext()) {
                    EventRecord record = new EventRecord(
                            cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("source")),
                            EventRecord.valuesFromJson(
                                    cursor.getString(cursor.getColumnIndexOrThrow("values_json"))),
                            cursor.getString(cursor.getColumnIndexOrThrow("thread")),
                            cursor.getString(cursor.getColumnIndexOrThrow("exception")),
                            cursor.getString(cursor.getColumnIndexOrThrow("stack_trace")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                    batch.add(record);
                    this.lastId = record.getId();
                }
            } finally {
                cursor.close();
            }
            this.lastBatch = batch;
            return batch;
        }

        // Deletes exactly the records of the last batch returned, by id; a second call does
        // nothing.
        public void remove() {
            SQLiteDatabase db = EventStore.this.helper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (EventRecord record : this.lastBatch) {
                    db.delete(TABLE, "id = ?", new String[] {String.valueOf(record.getId())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            this.lastBatch = new ArrayList<EventRecord>();
        }
    }
}
