package com.s.core.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The game's Lua errors not yet delivered, one row per distinct error text. */
public final class SLuaErrorDataHelper extends SQLiteOpenHelper {

    private static SLuaErrorDataHelper sInstance;
    private final Context appContext;

    private SLuaErrorDataHelper(Context appContext) {
        super(appContext, "s_lua_error.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized SLuaErrorDataHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.appContext != app) {
            sInstance = new SLuaErrorDataHelper(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE lua_error (data TEXT PRIMARY KEY, updated_at INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored errors, oldest first. */
    public synchronized List<String> query() {
        List<String> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("lua_error", new String[]{"data"}, null, null, null, null, "updated_at ASC")) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    /** Stores the error, or refreshes its time when it is already stored. */
    public synchronized void update(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("updated_at", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("lua_error", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void delete(String data) {
        getWritableDatabase().delete("lua_error", "data = ?", new String[]{data});
    }
}
