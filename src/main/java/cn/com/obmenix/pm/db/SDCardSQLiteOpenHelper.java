package cn.com.obmenix.pm.db;

import java.io.File;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Opens (creating it when needed) the database file fileName in the folder path, which may be
 * outside the app's database folder, and brings its schema to version through onCreate /
 * onUpgrade, as SQLiteOpenHelper does for the app's own folder.
 */
public abstract class SDCardSQLiteOpenHelper {
    private final String path;
    private final String fileName;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private SQLiteDatabase database;

    public SDCardSQLiteOpenHelper(String path, String fileName, SQLiteDatabase.CursorFactory factory, int version) {
        if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);
        this.path = path;
        this.fileName = fileName;
        this.factory = factory;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, fileName), factory);
        try {
            int current = db.getVersion();
            if (current != version) {
                db.beginTransaction();
                try {
                    if (current == 0) {
                        onCreate(db);
                    } else if (current < version) {
                        onUpgrade(db, current, version);
                    } else {
                        throw new IllegalStateException("Can't downgrade " + fileName + " from version "
                                + current + " to " + version);
                    }
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (RuntimeException e) {
            db.close();
            throw e;
        }
        database = db;
        return db;
    }

    /** The same handle as getWritableDatabase: the file is always opened for writing. */
    public synchronized SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }
}
