/*
 * Tracks which game ids are bought in purchased_list: find looks up one id and save marks one as
 * bought. Both go through DbHelper.get(), so DbHelper.init must already have run.
 */
package com.lorrenia.mgps.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrenia.mgps.db.DbHelper;
import com.lorrenia.mgps.db.tables.PurchasedListTable;

public class PurchasedListDao {

    private static final PurchasedListDao INSTANCE = new PurchasedListDao();

    public static PurchasedListDao getInstance() {
        return INSTANCE;
    }

    /** The purchase of the game, or null if it isn't bought. */
    public PurchasedListTable find(int gameId) {
        try (Cursor c = DbHelper.get().getReadableDatabase().rawQuery(
                "SELECT game_id FROM purchased_list WHERE game_id = ?",
                new String[]{String.valueOf(gameId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            // The result holds only game_id, the one column the table has.
            PurchasedListTable table = new PurchasedListTable();
            table.setGame_id(c.getInt(0));
            return table;
        }
    }

    public void save(PurchasedListTable table) {
        ContentValues values = new ContentValues();
        values.put("game_id", table.getGame_id());
        // Saving a game that is already bought replaces its row and leaves a single entry.
        DbHelper.get().getWritableDatabase().insertWithOnConflict("purchased_list", null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
