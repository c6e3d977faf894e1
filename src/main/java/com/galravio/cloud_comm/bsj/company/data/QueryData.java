/*
 * Keeps string values keyed by type and name in a private SQLite database. Each call opens the
 * database, makes sure the table exists, runs one statement and closes it again, so no connection
 * is held between calls.
 */
package com.galravio.cloud_comm.bsj.company.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地数据表：按类型和名称保存的值，清除SharedPreferences后仍然保留
 */
public class QueryData {
    private final Context context;

    public QueryData(Context context) {
        this.context = context;
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = context.openOrCreateDatabase("query_data.db", Context.MODE_PRIVATE, null);
        // The (type, name) primary key allows one row per pair, which INSERT OR REPLACE relies on
        // to overwrite.
        db.execSQL("CREATE TABLE IF NOT EXISTS query_data (type TEXT, name TEXT, value TEXT, PRIMARY KEY (type, name))");
        return db;
    }

    /**
     * 是否已按该类型和名称保存过值
     */
    public Boolean select(String type, String name) {
        SQLiteDatabase db = open();
        try (Cursor cursor = db.rawQuery("SELECT value FROM query_data WHERE type = ? AND name = ?",
                new String[]{type, name})) {
            // True when a row exists, even if its stored value is null.
            return cursor.moveToFirst();
        } finally {
            db.close();
        }
    }

    public void update(String type, String name, String value) {
        SQLiteDatabase db = open();
        try {
            db.execSQL("INSERT OR REPLACE INTO query_data (type, name, value) VALUES (?, ?, ?)",
                    new Object[]{type, name, value});
        } finally {
            db.close();
        }
    }
}
