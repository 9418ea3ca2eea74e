/*
 * Shares one writable SQLite connection among callers through a reference count guarded by lock.
 * Each getReadableDatabase or getWritableDatabase call counts one user and reopens the connection
 * if needed. Each close() releases one user, so every acquire needs exactly one close().
 */
package cn.com.obmenix.pm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.obmenix.pm.PmApp;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class PmBaseDbHelper extends SQLiteOpenHelper {

    // 数据库对象
    public SQLiteDatabase database;
    public final Object lock = new Object();
    // 打开数据库的引用计数
    public AtomicInteger refCount = new AtomicInteger(0);

    public PmBaseDbHelper(Context context, String databaseName, int dbVersion) {
        super(context, databaseName, null, dbVersion);
    }

    public String getDbName() {
        return PmApp.getInstance().getLoginUserId();
    }

    @Override
    public void close() {
        synchronized (lock) {
            // The connection closes only when the count reaches zero. The count is then reset to
            // 0, so extra calls cannot push it negative; for example, two acquires and three
            // closes leave 0, not -1.
            if (refCount.decrementAndGet() <= 0) {
                // 关闭数据库
                if (null != database && database.isOpen()) {
                    database.close();
                    super.close();
                }
                refCount.set(0);
            }
        }
    }

    public final SQLiteDatabase acquireDatabase() {
        synchronized (lock) {
            refCount.getAndIncrement();
            if (database == null || !database.isOpen()) {
                database = super.getWritableDatabase();
                // Write-ahead logging is enabled each time a new connection is opened.
                database.enableWriteAheadLogging();
            }
            return database;
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return acquireDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return acquireDatabase();
    }
}
