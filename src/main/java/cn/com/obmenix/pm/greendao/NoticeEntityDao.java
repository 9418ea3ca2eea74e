/*
 * Maps NoticeEntity objects to a five-column table for greenDAO's AbstractDao, keyed by a
 * caller-supplied text UUID. Writing goes through bindValues, and reading goes through readKey and
 * the two readEntity methods. Both directions share the single timeConverter instance, which turns
 * the entity's String time into the INTEGER TIME column and back. The read flag is stored as 0 or
 * 1 in a NOT NULL column, while every other non-key column accepts NULL. The UUID must be set
 * before insert, because the SQLite row id is not used as the key.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.NoticeEntity;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTICE_ENTITY".
*/
public class NoticeEntityDao extends AbstractDao<NoticeEntity, String> {

    public static final String TABLENAME = "NOTICE_ENTITY";

    /**
     * Properties of entity NoticeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Uuid = new Property(0, String.class, "uuid", true, "UUID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        /**
         * Typed Long because it describes the stored column; the entity itself holds a String that
         * timeConverter translates in each direction.
         */
        public final static Property Time = new Property(3, Long.class, "time", false, "TIME");
        /**
         * A primitive boolean has no null state, which is why READ is NOT NULL and is always
         * bound.
         */
        public final static Property Read = new Property(4, boolean.class, "read", false, "READ");
    }

    /**
     * One instance serves both bindValues overloads and both readEntity methods, so TIME is
     * written and read with the same conversion.
     */
    private final NoticeEntity.TimeConverter timeConverter = new NoticeEntity.TimeConverter();

    public NoticeEntityDao(DaoConfig config) {
        super(config);
    }
    
    public NoticeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true this becomes CREATE TABLE IF NOT EXISTS, so a repeat call on an
        // existing schema does nothing instead of failing.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICE_ENTITY\" (" + //
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uuid
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"TIME\" INTEGER," + // 3: time
                "\"READ\" INTEGER NOT NULL);"); // 4: read
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoticeEntity entity) {
        // Null fields are skipped below, so clearing the reused statement is what turns each of
        // them into NULL rather than the last entity's value.
        stmt.clearBindings();
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String time = entity.getTime();
        if (time != null) {
            // The converter is only called with a non-null time; a null time leaves index 4
            // unbound, so TIME is stored as NULL.
            stmt.bindLong(4, timeConverter.convertToDatabaseValue(time));
        }
        // Always bound at index 5 (ordinal 4): true becomes 1 and false becomes 0.
        stmt.bindLong(5, entity.getRead() ? 1L: 0L);
    }

    /**
     * Same binding as the DatabaseStatement overload, for Android's SQLiteStatement; the two must
     * keep identical indices and conversions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NoticeEntity entity) {
        stmt.clearBindings();
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindLong(4, timeConverter.convertToDatabaseValue(time));
        }
        stmt.bindLong(5, entity.getRead() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column n is read at offset + n, so the key comes from offset + 0 and NULL maps to null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public NoticeEntity readEntity(Cursor cursor, int offset) {
        // TIME is checked for NULL before the converter runs, and READ treats any nonzero value as
        // true, so a stored 1 gives true and 0 gives false.
        NoticeEntity entity = new NoticeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uuid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : timeConverter.convertToEntityProperty(cursor.getLong(offset + 3)), // time
            cursor.getShort(offset + 4) != 0 // read
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NoticeEntity entity, int offset) {
        // Refreshes an existing instance in place with the same per-column rules as the
        // constructor path, so a change to one must be mirrored in the other.
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : timeConverter.convertToEntityProperty(cursor.getLong(offset + 3)));
        entity.setRead(cursor.getShort(offset + 4) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(NoticeEntity entity, long rowId) {
        // The UUID comes from the caller, so the insert's row id is ignored and the entity is left
        // unchanged.
        return entity.getUuid();
    }
    
    @Override
    public String getKey(NoticeEntity entity) {
        if(entity != null) {
            return entity.getUuid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoticeEntity entity) {
        // Dereferences entity without a null check, unlike getKey, so callers must pass a non-null
        // entity.
        return entity.getUuid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
