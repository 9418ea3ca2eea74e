/*
 * Stores one boolean sync flag per discussId in DISCUSS_SYNC_STATE_ENTITY through greenDAO,
 * keeping the flag as INTEGER 1 or 0. The key is the caller's primitive discussId, bound at
 * statement index 1 and read from cursor offset+0. The flag is bound at index 2 and read from
 * offset+1.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.obmenix.pm.greendao.entity.DiscussSyncStateEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DISCUSS_SYNC_STATE_ENTITY".
*/
public class DiscussSyncStateEntityDao extends AbstractDao<DiscussSyncStateEntity, Long> {

    public static final String TABLENAME = "DISCUSS_SYNC_STATE_ENTITY";

    /**
     * Properties of entity DiscussSyncStateEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primitive key, so every entity has one; hasKey therefore cannot tell a stored entity
         * from a new one and throws.
         */
        public final static Property DiscussId = new Property(0, long.class, "discussId", true, "_id");
        public final static Property Sync = new Property(1, boolean.class, "sync", false, "SYNC");
    }


    public DiscussSyncStateEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DiscussSyncStateEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id holds the caller's discussId and is not generated. SYNC is NOT NULL, so readEntity
        // reads it without an isNull check.
        db.execSQL("CREATE TABLE " + constraint + "\"DISCUSS_SYNC_STATE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: discussId
                "\"SYNC\" INTEGER NOT NULL );"); // 1: sync
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISCUSS_SYNC_STATE_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, DiscussSyncStateEntity entity) {
        // Both fields are primitive, so every slot is bound on each call; clearBindings first
        // resets the reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDiscussId());
        // true is stored as 1 and false as 0.
        stmt.bindLong(2, entity.getSync() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, DiscussSyncStateEntity entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDiscussId());
        stmt.bindLong(2, entity.getSync() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DiscussSyncStateEntity readEntity(Cursor cursor, int offset) {
        // Any nonzero SYNC value reads back as true; for example, 1 gives true and 0 gives false.
        DiscussSyncStateEntity entity = new DiscussSyncStateEntity( //
            cursor.getLong(offset + 0), // discussId
            cursor.getShort(offset + 1) != 0 // sync
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DiscussSyncStateEntity entity, int offset) {
        entity.setDiscussId(cursor.getLong(offset + 0));
        entity.setSync(cursor.getShort(offset + 1) != 0);
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(DiscussSyncStateEntity entity, long rowId) {
        // For an INTEGER PRIMARY KEY, rowId equals _id, so this restores the discussId that was
        // bound.
        entity.setDiscussId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DiscussSyncStateEntity entity) {
        if(entity != null) {
            return entity.getDiscussId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DiscussSyncStateEntity entity) {
        // Use insert, insertOrReplace or update directly; library paths that ask hasKey, such as
        // save, throw for this entity.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
