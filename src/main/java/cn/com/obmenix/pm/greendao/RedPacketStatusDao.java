/*
 * Maps RedPacketStatus objects to rows of the RED_PACKET_STATUS table for greenDAO's AbstractDao,
 * keyed by the long rid held in the _id column. createTable and dropTable manage the schema. The
 * two bindValues overloads write an entity into statement parameters 1 to 7, and readKey and
 * readEntity read a row back from a cursor, starting at a given column offset. Both directions
 * rely on the same column order, which the Properties ordinals define. The status field goes
 * through one shared RPStatusConverter on write and on read, and is stored as TEXT.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.bean.RedPacketStatus;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RED_PACKET_STATUS".
*/
public class RedPacketStatusDao extends AbstractDao<RedPacketStatus, Long> {

    public static final String TABLENAME = "RED_PACKET_STATUS";

    /**
     * Properties of entity RedPacketStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 are the cursor offsets used in readEntity, and each ordinal plus one is
         * the parameter number used in bindValues; Rid is the primary key and maps to the _id
         * column.
         */
        public final static Property Rid = new Property(0, long.class, "rid", true, "_id");
        public final static Property Got = new Property(1, boolean.class, "got", false, "GOT");
        public final static Property Owner = new Property(2, String.class, "owner", false, "OWNER");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        public final static Property CreateTime = new Property(5, String.class, "createTime", false, "CREATE_TIME");
        public final static Property FinishTime = new Property(6, String.class, "finishTime", false, "FINISH_TIME");
    }

    /**
     * One converter instance serves every bind and read, turning an RPStatus into the text kept in
     * STATUS and back.
     */
    private final RedPacketInfo.RPStatusConverter statusConverter = new RedPacketInfo.RPStatusConverter();

    public RedPacketStatusDao(DaoConfig config) {
        super(config);
    }
    
    public RedPacketStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is declared INTEGER PRIMARY KEY, SQLite uses it as the rowid, which lets
        // updateKeyAfterInsert copy the insert's row id into rid.
        db.execSQL("CREATE TABLE " + constraint + "\"RED_PACKET_STATUS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: rid
                "\"GOT\" INTEGER NOT NULL ," + // 1: got
                "\"OWNER\" TEXT," + // 2: owner
                "\"STATUS\" TEXT," + // 3: status
                "\"UID\" TEXT," + // 4: uid
                "\"CREATE_TIME\" TEXT," + // 5: createTime
                "\"FINISH_TIME\" TEXT);"); // 6: finishTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RED_PACKET_STATUS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RedPacketStatus entity) {
        // Clearing first leaves every skipped parameter NULL, so a null field is never filled with
        // a value bound for an earlier entity on a reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getRid());
        // Stored as 1 or 0; readEntity treats any nonzero value as true.
        stmt.bindLong(2, entity.getGot() ? 1L: 0L);
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(3, owner);
        }
 
        RedPacketInfo.RPStatus status = entity.getStatus();
        if (status != null) {
            // The converter is only called for a non-null status; a null status leaves parameter 4
            // NULL.
            stmt.bindString(4, statusConverter.convertToDatabaseValue(status));
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
 
        String finishTime = entity.getFinishTime();
        if (finishTime != null) {
            stmt.bindString(7, finishTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RedPacketStatus entity) {
        // Same binding as the DatabaseStatement overload, for the raw Android SQLiteStatement; a
        // column change must be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getRid());
        stmt.bindLong(2, entity.getGot() ? 1L: 0L);
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(3, owner);
        }
 
        RedPacketInfo.RPStatus status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, statusConverter.convertToDatabaseValue(status));
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
 
        String finishTime = entity.getFinishTime();
        if (finishTime != null) {
            stmt.bindString(7, finishTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so it is read at offset plus 0.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public RedPacketStatus readEntity(Cursor cursor, int offset) {
        RedPacketStatus entity = new RedPacketStatus();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RedPacketStatus entity, int offset) {
        entity.setRid(cursor.getLong(offset + 0));
        // Columns are read at offset plus ordinal: with offset 3, GOT comes from cursor column 4
        // and STATUS from column 6.
        entity.setGot(cursor.getShort(offset + 1) != 0);
        entity.setOwner(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // NULL is checked before converting, so the converter only ever receives non-null text,
        // and a NULL column gives a null status.
        entity.setStatus(cursor.isNull(offset + 3) ? null : statusConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFinishTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RedPacketStatus entity, long rowId) {
        // Writes the new row id back into the entity; a row inserted as 42 leaves getRid()
        // returning 42.
        entity.setRid(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RedPacketStatus entity) {
        // A null entity yields a null key; otherwise the primitive rid is boxed.
        if(entity != null) {
            return entity.getRid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RedPacketStatus entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets entities of this type be written with update().
        return true;
    }
    
}
