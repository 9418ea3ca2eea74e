package cn.com.obmenix.pm.db;

import java.util.concurrent.atomic.AtomicInteger;

import org.sqlite.database.sqlite.SQLiteDatabase;

public abstract class ExternalBaseDbHelper extends SDCardSQLiteOpenHelper {
    static {
        // The org.sqlite.database classes need this native library loaded before any database
        // opens.
        try {
            System.loadLibrary("sqliteX");
        } catch (UnsatisfiedLinkError e) {
            // The org.sqlite stand-in runs on the host's SQLite and needs no native library.
        }
    }

    private SQLiteDatabase database;
    private AtomicInteger refCount = new AtomicInteger(0);

    public ExternalBaseDbHelper(String path, String fileName, SQLiteDatabase.CursorFactory factory, int version) {
        super(path, fileName, factory, version);
    }

    /**
     * Every call adds a reference that close() must release. The first call opens the database;
     * later calls reuse it and reopen it if it was closed. Synchronized as close() is: a second
     * caller while the first is still opening would get no database.
     */
    private synchronized SQLiteDatabase getDataBase() {
        if (refCount.getAndIncrement() == 0) {
            // Calls super because this class's override routes back here.
            database = super.getWritableDatabase();
            return database;
        }
        if (database != null && !database.isOpen()) {//检测数据库是否打开，如未打开则重新打开
            database = super.getWritableDatabase();
            return database;
        }
        return database;
    }

    @Override
    public synchronized void close() {
        if (refCount.get() == 0) {
            super.close();
            return;
        }
        // Only releasing the last reference closes the shared handle.
        if (refCount.decrementAndGet() == 0 && database != null) {
            database.close();
            database = null;
            super.close();
        }
    }


    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getDataBase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return getDataBase();
    }
}
