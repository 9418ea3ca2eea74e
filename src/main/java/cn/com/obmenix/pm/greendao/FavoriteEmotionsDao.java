/*
 * Stores records made of an md5 string, a path and a time in FAVORITE_EMOTIONS, mapping
 * FavoriteEmotions objects through greenDAO's AbstractDao with an auto-assigned Long id. The two
 * text fields are nullable. The time is a primitive long in a NOT NULL column, so it is always
 * bound and read without a null check. Column order in createTable, Properties ordinals, bind
 * indexes and cursor offsets must agree.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.content.emoitions.FavoriteEmotions;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FAVORITE_EMOTIONS".
*/
public class FavoriteEmotionsDao extends AbstractDao<FavoriteEmotions, Long> {

    public static final String TABLENAME = "FAVORITE_EMOTIONS";

    /**
     * Properties of entity FavoriteEmotions.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * No unique constraint is declared on MD5, so two rows may hold the same hash unless
         * callers check before inserting.
         */
        public final static Property Md5 = new Property(1, String.class, "md5", false, "MD5");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        /**
         * Time, ordinal 3, is read at offset + 3 and bound at parameter 4.
         */
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
    }


    public FavoriteEmotionsDao(DaoConfig config) {
        super(config);
    }
    
    public FavoriteEmotionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_EMOTIONS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MD5\" TEXT," + // 1: md5
                "\"PATH\" TEXT," + // 2: path
                "\"TIME\" INTEGER NOT NULL);"); // 3: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_EMOTIONS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteEmotions entity) {
        // Clearing first matters because a statement may be reused. A null md5 or path skipped
        // below is then bound as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves this parameter NULL, so AUTOINCREMENT assigns a new row id.
            stmt.bindLong(1, id);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(2, md5);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        // A time of 0, the default for an unset long, is stored as 0 rather than NULL.
        stmt.bindLong(4, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteEmotions entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type; both must bind
        // the same four parameters.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(2, md5);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        stmt.bindLong(4, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FavoriteEmotions readEntity(Cursor cursor, int offset) {
        // The NOT NULL TIME column cannot hold NULL, so getLong is called on it directly.
        FavoriteEmotions entity = new FavoriteEmotions( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // md5
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.getLong(offset + 3) // time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FavoriteEmotions entity, int offset) {
        // Refreshes an existing instance in place; its column mapping must stay identical to the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMd5(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FavoriteEmotions entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so later updates or deletes
        // address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FavoriteEmotions entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FavoriteEmotions entity) {
        // True once an id is present, set either by the caller or written back after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
