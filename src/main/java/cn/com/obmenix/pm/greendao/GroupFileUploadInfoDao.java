/*
 * Maps GroupFileUploadInfo objects to rows of GROUP_FILE_UPLOAD_INFO for greenDAO's AbstractDao,
 * using an auto-incremented Long "_id" as the key. The base class calls bindValues to put the ten
 * fields into insert and update statements. It calls readEntity to build or refill an entity from
 * cursor columns starting at an offset, and updateKeyAfterInsert to store the rowid assigned on
 * insert. The Properties ordinals, the createTable column list, the bind positions and the cursor
 * offsets follow one shared order. This DAO keeps no session reference.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.GroupFileUploadInfo;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP_FILE_UPLOAD_INFO".
*/
public class GroupFileUploadInfoDao extends AbstractDao<GroupFileUploadInfo, Long> {

    public static final String TABLENAME = "GROUP_FILE_UPLOAD_INFO";

    /**
     * Properties of entity GroupFileUploadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal k means column offset+k when reading and parameter k+1 when binding; Id maps to
         * "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnUid = new Property(1, String.class, "ownUid", false, "OWN_UID");
        public final static Property Gid = new Property(2, String.class, "gid", false, "GID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property FileName = new Property(5, String.class, "fileName", false, "FILE_NAME");
        /**
         * size and time are Java longs bound with bindLong at full width; percent and status are
         * ints.
         */
        public final static Property Size = new Property(6, long.class, "size", false, "SIZE");
        public final static Property Percent = new Property(7, int.class, "percent", false, "PERCENT");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property Time = new Property(9, long.class, "time", false, "TIME");
    }


    public GroupFileUploadInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to the base class only.
     */
    public GroupFileUploadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the key and the text columns accept NULL. size, percent, status and time are NOT
        // NULL, matching their primitive fields. AUTOINCREMENT keeps SQLite from reusing the id of
        // a deleted row for a later insert.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_FILE_UPLOAD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWN_UID\" TEXT," + // 1: ownUid
                "\"GID\" TEXT," + // 2: gid
                "\"TYPE\" TEXT," + // 3: type
                "\"PATH\" TEXT," + // 4: path
                "\"FILE_NAME\" TEXT," + // 5: fileName
                "\"SIZE\" INTEGER NOT NULL ," + // 6: size
                "\"PERCENT\" INTEGER NOT NULL ," + // 7: percent
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"TIME\" INTEGER NOT NULL);"); // 9: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops the table. With ifExists false, the statement fails when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_FILE_UPLOAD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupFileUploadInfo entity) {
        // Clearing first keeps an earlier entity's values from surviving in parameters that are
        // skipped below; each skipped parameter is bound as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so SQLite assigns the next "_id" on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ownUid = entity.getOwnUid();
        if (ownUid != null) {
            stmt.bindString(2, ownUid);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(3, gid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(6, fileName);
        }
        // The four numeric fields are always bound. A size such as 5000000000, beyond the int
        // range, is stored intact because the long goes straight into bindLong.
        stmt.bindLong(7, entity.getSize());
        stmt.bindLong(8, entity.getPercent());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupFileUploadInfo entity) {
        // Same bindings as the overload above, for the platform SQLiteStatement; the two must
        // change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ownUid = entity.getOwnUid();
        if (ownUid != null) {
            stmt.bindString(2, ownUid);
        }
 
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(3, gid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(6, fileName);
        }
        stmt.bindLong(7, entity.getSize());
        stmt.bindLong(8, entity.getPercent());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GroupFileUploadInfo readEntity(Cursor cursor, int offset) {
        // Column offset+k carries ordinal k. The six nullable columns are checked with isNull.
        // size and time are read with getLong, and percent and status with getInt, matching the
        // field types.
        GroupFileUploadInfo entity = new GroupFileUploadInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownUid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileName
            cursor.getLong(offset + 6), // size
            cursor.getInt(offset + 7), // percent
            cursor.getInt(offset + 8), // status
            cursor.getLong(offset + 9) // time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupFileUploadInfo entity, int offset) {
        // Overwrites each field of an existing instance in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSize(cursor.getLong(offset + 6));
        entity.setPercent(cursor.getInt(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setTime(cursor.getLong(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GroupFileUploadInfo entity, long rowId) {
        // rowId is the "_id" that SQLite just assigned; for example, rowId 3 sets id 3, and the
        // same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GroupFileUploadInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupFileUploadInfo entity) {
        // Unlike getKey, this throws on a null entity. It returns false for an entity that has not
        // been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
