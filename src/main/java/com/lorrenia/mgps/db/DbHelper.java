/*
 * Creates and opens mgps.db, with the search_record and purchased_list tables that SearchRecordDao
 * and PurchasedListDao use through get(). init must run first, or get returns null.
 */
package com.lorrenia.mgps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's own database: the search history and the purchased games. */
public class DbHelper extends SQLiteOpenHelper {

    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, "mgps.db", null, 1);
    }

    /** Called once by the application with its context. */
    public static void init(Context context) {
        instance = new DbHelper(context.getApplicationContext());
    }

    public static DbHelper get() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an _id, which lets _id break ties between records with the
        // same create_time in insertion order.
        db.execSQL("CREATE TABLE search_record (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " name TEXT NOT NULL, create_time INTEGER NOT NULL)");
        // With game_id as the key, a game can be listed as bought only once.
        db.execSQL("CREATE TABLE purchased_list (game_id INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
