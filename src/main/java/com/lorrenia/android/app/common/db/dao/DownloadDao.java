/*
 * Keeps DownloadTask records in one SQLite table with one row per task, keyed by the task's
 * crc_link_type_val. save writes a row, replacing any row with the same key, findAll reads every
 * row back and works out progress, and delete removes a row by key. init must run before
 * getInstance, and DownloadService's constructor depends on that order.
 */
package com.lorrenia.android.app.common.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.github.snowdream.android.app.downloader.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/** Keeps the download tasks in SQLite, so that they outlive the screen and the process. */
public class DownloadDao extends SQLiteOpenHelper {

    private static final String TABLE = "download_task";
    /**
     * Stays null until init runs, which MgpsApplication.onCreate does.
     */
    private static DownloadDao instance;

    private DownloadDao(Context context) {
        super(context, "download.db", null, 1);
    }

    /** Called once by the application with its context. */
    public static void init(Context context) {
        // The helper keeps the application context, so it never holds on to a screen that was
        // passed in.
        instance = new DownloadDao(context.getApplicationContext());
    }

    public static DownloadDao getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is the column save's CONFLICT_REPLACE matches on, so saving the same task again
        // overwrites its row and does not add a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (crc_link_type_val TEXT PRIMARY KEY, name TEXT,"
                + " url TEXT, path TEXT, status INTEGER, show_size TEXT, size INTEGER,"
                + " current_size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<DownloadTask> findAll() {
        List<DownloadTask> tasks = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT crc_link_type_val, name, url,"
                + " path, status, show_size, size, current_size FROM " + TABLE, null)) {
            while (c.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.setCrc_link_type_val(c.getString(0));
                task.setName(c.getString(1));
                task.setUrl(c.getString(2));
                task.setPath(c.getString(3));
                task.setStatus(c.getInt(4));
                task.setShowSize(c.getString(5));
                task.setSize(c.getLong(6));
                task.setCurrentSize(c.getLong(7));
                // Progress is not stored; it is rebuilt here as a percent, for example 5,000,000
                // of 20,000,000 gives 25.0. The size guard leaves a task whose size is still 0 at
                // its default progress, because dividing by zero would give NaN or Infinity.
                if (task.getSize() > 0) {
                    task.setProgress(task.getCurrentSize() * 100f / task.getSize());
                }
                tasks.add(task);
            }
        }
        return tasks;
    }

    public void save(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("crc_link_type_val", task.getCrc_link_type_val());
        values.put("name", task.getName());
        values.put("url", task.getUrl());
        values.put("path", task.getPath());
        values.put("status", task.getStatus());
        values.put("show_size", task.getShowSize());
        values.put("size", task.getSize());
        values.put("current_size", task.getCurrentSize());
        // DownloadService calls this on every status change, and the replace keeps it at one row
        // per task.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(DownloadTask task) {
        // Matches only on the key, so a task that was never saved deletes nothing.
        getWritableDatabase().delete(TABLE, "crc_link_type_val = ?",
                new String[]{task.getCrc_link_type_val()});
    }
}
