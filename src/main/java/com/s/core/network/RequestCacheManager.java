/*
 * Keeps failed requests in a local SQLite table so they can be resent later. init must run first
 * to create the helper; until then the database methods report not ready and return false or an
 * empty list. Each row holds the request as JSON plus a retry count and creation time.
 * loadPendingRequests rebuilds the rows oldest first, and retryRequest re-dispatches each one,
 * deleting the row on success or at the retry limit and otherwise writing the count back. Database
 * access after the readiness check is serialized on dbLock.
 */
package com.s.core.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求缓存管理器
 */
public final class RequestCacheManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile RequestCacheManager instance;
    /**
     * Null until init runs; isDatabaseReady reports false while it stays null.
     */
    private SQLiteOpenHelper dbHelper;
    private final Object dbLock = new Object();
    /**
     * Retry limit compared against a request's own retry count on failure; at 5 or more the row is
     * dropped.
     */
    private int maxRetryCount = 5;

    private RequestCacheManager() {
    }

    /**
     * 单例实例获取
     * @return 单例实例
     */
    public static RequestCacheManager getInstance() {
        if (instance == null) {
            synchronized (RequestCacheManager.class) {
                if (instance == null) {
                    // One instance is shared by all callers, and init still has to be called on it
                    // before any caching works.
                    instance = new RequestCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化缓存管理器
     * @param context 应用上下文
     */
    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context不能为null");
        }

        synchronized (dbLock) {
            // Repeated init calls keep the first helper, and later contexts are ignored.
            if (dbHelper == null) {
                // The application context is used so the helper does not keep the caller's context
                // alive.
                dbHelper = new SQLiteOpenHelper(
                    context.getApplicationContext(),
                    "yg_request_cache.db",
                    null,
                    2
                ) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        createTable(db);
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        // Upgrading drops the table, so requests cached under an older schema
                        // version are discarded.
                        db.execSQL("DROP TABLE IF EXISTS request_cache");
                        createTable(db);
                    }
                };
            }
        }
    }

    /**
     * 创建数据库表
     * @param db 数据库实例
     */
    private void createTable(SQLiteDatabase db) {
        // req_id is the primary key, so a second save with the same id fails instead of replacing
        // the row.
        db.execSQL("CREATE TABLE IF NOT EXISTS request_cache (" +
            "req_id TEXT PRIMARY KEY, " +
            "request_json TEXT NOT NULL, " +
            "retry_count INTEGER DEFAULT 0, " +
            "created_at INTEGER NOT NULL" +
            ")");
    }

    /**
     * 检查缓存功能是否可用
     * @return 是否可用
     */
    private boolean isDatabaseReady() {
        if (dbHelper == null) {
            Log.w("YGRequestCacheManager", "缓存管理器未初始化，请先调用init()");
            return false;
        }
        try {
            // Opening the database here turns disk or schema errors into a false result instead of
            // an exception.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            return db != null;
        } catch (Exception e) {
            Log.e("YGRequestCacheManager", "数据库不可用: " + e.getMessage());
            return false;
        }
    }

    /**
     * 移除缓存请求
     * @param reqId 请求ID
     * @return 是否移除成功
     */
    public boolean removeRequest(String reqId) {
        if (!isDatabaseReady() || reqId == null) {
            return false;
        }

        synchronized (dbLock) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Returns false both when the id is unknown and when the delete throws.
                int deleted = db.delete(
                    "request_cache",
                    "req_id = ?",
                    new String[]{reqId}
                );
                return deleted > 0;
            } catch (Exception e) {
                Log.e("YGRequestCacheManager", "移除缓存请求失败: " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * 更新请求的重试次数
     * @param reqId 请求ID
     * @param retryCount 重试次数
     * @return 是否更新成功
     */
    public boolean updateRetryCount(String reqId, int retryCount) {
        if (!isDatabaseReady() || reqId == null) {
            return false;
        }

        synchronized (dbLock) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // Stores the given count as is; the caller decides the value.
                values.put("retry_count", retryCount);

                int updated = db.update(
                    "request_cache",
                    values,
                    "req_id = ?",
                    new String[]{reqId}
                );
                return updated > 0;
            } catch (Exception e) {
                Log.e("YGRequestCacheManager", "更新重试次数失败: " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * 缓存请求（传输失败时）
     * @param request 要缓存的请求
     * @return 是否缓存成功
     */
    public boolean saveRequest(CachedRequest request) {
        if (!isDatabaseReady() || request == null) {
            return false;
        }

        synchronized (dbLock) {
            try {
                ContentValues values = new ContentValues();
                values.put("req_id", request.getReqId());
                values.put("request_json", request.toJson());
                values.put("retry_count", request.getRetryCount());
                // created_at is the save time and sets the order used by loadPendingRequests.
                values.put("created_at", System.currentTimeMillis());
                // insert returns -1 on a constraint error such as a duplicate req_id, which gives
                // false.
                return dbHelper.getWritableDatabase().insert("request_cache", null, values) != -1;
            } catch (Exception e) {
                Log.e("YGRequestCacheManager", "缓存请求失败: " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * 获取所有缓存的请求
     * @return 缓存的请求列表
     */
    public List<CachedRequest> loadPendingRequests() {
        List<CachedRequest> requests = new ArrayList<>();
        if (!isDatabaseReady()) {
            return requests;
        }

        synchronized (dbLock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Reads every row, oldest first, so retries go out in the order the requests were
                // saved.
                cursor = db.query(
                    "request_cache",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "created_at ASC"
                );

                while (cursor.moveToNext()) {
                    String json = cursor.getString(cursor.getColumnIndexOrThrow("request_json"));
                    CachedRequest request = CachedRequest.fromJson(json);
                    // Rows whose JSON cannot be parsed are skipped but stay in the table.
                    if (request != null) {
                        int retryCount = cursor.getInt(cursor.getColumnIndexOrThrow("retry_count"));
                        // The column value overrides any count inside the JSON, because
                        // updateRetryCount changes only the column.
                        request.setRetryCount(retryCount);
                        requests.add(request);
                    }
                }
            } catch (Exception e) {
                // A failure partway through still returns the requests read before it.
                Log.e("YGRequestCacheManager", "获取缓存请求失败: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return requests;
    }

    /**
     * 重试指定的请求
     * @param request 要重试的请求
     */
    public void retryRequest(final CachedRequest request) {
        if (request == null) {
            return;
        }

        // prepare runs before the new callback is set and before the request is enqueued.
        request.prepare();
        request.setCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                removeRequest(request.getReqId());
                Log.d("YGRequestCacheManager", "缓存请求重试成功，已移除: " + request.getReqId());
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                int retryCount = request.getRetryCount();
                // With the limit at 5, a count of 5 removes the row, while a count of 3 is written
                // back and the row is kept for the next pass.
                if (retryCount >= maxRetryCount) {
                    removeRequest(request.getReqId());
                    Log.w("YGRequestCacheManager", "缓存请求达到最大重试次数，已移除: " + request.getReqId());
                } else {
                    updateRetryCount(request.getReqId(), retryCount);
                    Log.d("YGRequestCacheManager", "缓存请求重试失败，当前次数: " + retryCount + ", ID: " + request.getReqId());
                }
            }
        });

        // The request is enqueued at once, and its outcome arrives later through the callback
        // above.
        RequestDispatcher.enqueue(request);
    }

    /**
     * 重试所有缓存的请求
     */
    public void retryPendingRequests() {
        List<CachedRequest> pending = loadPendingRequests();

        if (pending.isEmpty()) {
            Log.d("YGRequestCacheManager", "没有需要重试的缓存请求");
            return;
        }

        Log.d("YGRequestCacheManager", "开始重试 " + pending.size() + " 个缓存请求");

        // All requests are enqueued together without waiting, so one that fails again stays in the
        // table for the next call.
        for (CachedRequest request : pending) {
            retryRequest(request);
        }
    }

}
