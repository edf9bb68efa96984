package com.s.core.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.s.core.entity.ReportData;

import java.util.ArrayList;
import java.util.List;

/** The network reports not yet delivered, the latest one per host, as JSON. */
public final class SNetworkConfigHelper extends SQLiteOpenHelper {

    private static SNetworkConfigHelper sInstance;
    private final Context appContext;

    private SNetworkConfigHelper(Context appContext) {
        super(appContext, "s_network_report.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized SNetworkConfigHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.appContext != app) {
            sInstance = new SNetworkConfigHelper(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE network_report (host TEXT PRIMARY KEY, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored reports as JSON texts (read back with new ReportData(json)). */
    public synchronized List<String> query() {
        List<String> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("network_report", new String[]{"data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    /** Stores the report in place of any earlier one for its host. */
    public synchronized void update(ReportData report) {
        ContentValues values = new ContentValues();
        values.put("host", report.host);
        values.put("data", report.toJson());
        getWritableDatabase().insertWithOnConflict("network_report", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void delete(ReportData report) {
        getWritableDatabase().delete("network_report", "host = ?", new String[]{report.host});
    }
}
