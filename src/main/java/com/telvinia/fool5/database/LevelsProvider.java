/*
 * Stores the stars of each level in a small SQLite table keyed by level number. Each call opens
 * its own helper and database and closes them at the end of the try block, so no connection is
 * held between calls. setStarsForLevel reads the stored value first and writes only a better one.
 */
package com.telvinia.fool5.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the stars won on each level
 */
public class LevelsProvider {
    private static LevelsProvider self;

    /**
     * Schema version 1; onUpgrade does nothing.
     */
    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "levels.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE levels (level INTEGER PRIMARY KEY, stars INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Made lazily, one per process; it holds no state, and the context comes with each call.
     */
    public static synchronized LevelsProvider getInstance() {
        if (self == null) {
            self = new LevelsProvider();
        }
        return self;
    }

    /**
     * @return the stars of the level, 0 for a level never won
     */
    public int getStarsForLevel(Context context, int level) {
        try (SQLiteDatabase db = new Helper(context).getReadableDatabase();
             Cursor cursor = db.rawQuery("SELECT stars FROM levels WHERE level = ?",
                     new String[]{String.valueOf(level)})) {
            // No row for the level reads as 0 stars.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * Stores the stars of a won level, keeping the best result
     */
    public void setStarsForLevel(Context context, int level, int stars) {
        // Only a higher count is written: with 2 stored, 3 replaces it and 1 is dropped. REPLACE
        // overwrites the row that shares the level key.
        if (stars > getStarsForLevel(context, level)) {
            ContentValues values = new ContentValues();
            values.put("level", level);
            values.put("stars", stars);
            try (SQLiteDatabase db = new Helper(context).getWritableDatabase()) {
                db.insertWithOnConflict("levels", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }
}
