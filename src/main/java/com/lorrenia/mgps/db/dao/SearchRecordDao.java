/*
 * Reads, adds and removes search_record rows through DbHelper. Every read goes through query,
 * which maps each row's _id, name and create_time into a SearchRecordTable. Ordering by
 * create_time and then by _id keeps records with the same time in the order they were saved.
 */
package com.lorrenia.mgps.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrenia.mgps.db.DbHelper;
import com.lorrenia.mgps.db.tables.SearchRecordTable;

import java.util.ArrayList;
import java.util.List;

/** The search history: the keywords the user searched, with when. */
public class SearchRecordDao {

    private static final String COLUMNS = "SELECT _id, name, create_time FROM search_record";
    private static final SearchRecordDao INSTANCE = new SearchRecordDao();

    public static SearchRecordDao getInstance() {
        return INSTANCE;
    }

    /** All records, the newest first. */
    public List<SearchRecordTable> findAll() {
        return query(COLUMNS + " ORDER BY create_time DESC, _id DESC", null);
    }

    /**
     * The first {@code count} of the {@code total} records in the order of the column,
     * ascending (the oldest first) unless descending.
     */
    public List<SearchRecordTable> findOldest(long count, int total, String column,
                                              boolean descending) {
        String order = descending ? " DESC" : " ASC";
        // The column is placed into the SQL as text, so it must name a search_record column, and
        // _id breaks ties in the same direction. The limit is the smaller of count and total: with
        // a count of 5 and a total of 3, the query uses LIMIT 3.
        return query(COLUMNS + " ORDER BY " + column + order + ", _id" + order + " LIMIT ?",
                new String[]{String.valueOf(Math.min(count, total))});
    }

    public void save(SearchRecordTable record) {
        ContentValues values = new ContentValues();
        values.put("name", record.getName());
        values.put("create_time", record.getCreate_time());
        // The new row's id is written back into the record so that delete can find the row later;
        // a failed insert gives -1.
        record.setId(db().insert("search_record", null, values));
    }

    public void delete(SearchRecordTable record) {
        // Matches only on _id, so the name and time of the record play no part.
        db().delete("search_record", "_id = ?", new String[]{String.valueOf(record.getId())});
    }

    public void deleteRecords(List<SearchRecordTable> records) {
        SQLiteDatabase db = db();
        // All the deletes commit together; if one throws, endTransaction runs without success and
        // every delete is rolled back.
        db.beginTransaction();
        try {
            for (SearchRecordTable record : records) {
                delete(record);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private SQLiteDatabase db() {
        return DbHelper.get().getWritableDatabase();
    }

    private List<SearchRecordTable> query(String sql, String[] args) {
        List<SearchRecordTable> records = new ArrayList<>();
        // The cursor is closed when the block ends, even if reading a row throws.
        try (Cursor c = DbHelper.get().getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                SearchRecordTable record = new SearchRecordTable();
                record.setId(c.getLong(0));
                record.setName(c.getString(1));
                record.setCreate_time(c.getLong(2));
                records.add(record);
            }
        }
        return records;
    }
}
