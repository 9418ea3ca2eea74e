/*
 * Maps GroupFileBadge objects to rows of the GROUP_FILE_BADGE table for greenDAO's AbstractDao.
 * The table has an auto-incremented Long key and a unique index over the OWN_UID, GID and TYPE
 * columns. bindValues fills insert and update statements, readEntity builds or refills an entity
 * from cursor columns starting at an offset, and updateKeyAfterInsert copies the new rowid into
 * the entity. The column order set by the Properties ordinals is shared by createTable, the bind
 * positions and the cursor reads.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.GroupFileBadge;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP_FILE_BADGE".
*/
public class GroupFileBadgeDao extends AbstractDao<GroupFileBadge, Long> {

    public static final String TABLENAME = "GROUP_FILE_BADGE";

    /**
     * Properties of entity GroupFileBadge.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal k is cursor column offset+k in readEntity and parameter k+1 in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnUid = new Property(1, String.class, "ownUid", false, "OWN_UID");
        public final static Property Gid = new Property(2, String.class, "gid", false, "GID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        /**
         * Kept as 1 or 0 in the INTEGER column SHOW.
         */
        public final static Property Show = new Property(4, boolean.class, "show", false, "SHOW");
    }


    public GroupFileBadgeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed to the base class only; no field keeps it.
     */
    public GroupFileBadgeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after the row with
        // the highest id is deleted. The unique index uses the same IF NOT EXISTS choice as the
        // table. It makes an insert fail when another row has the same ownUid, gid and type.
        // SQLite treats NULLs as distinct in such an index, so rows with a null in any of the
        // three columns are not blocked.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_FILE_BADGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWN_UID\" TEXT," + // 1: ownUid
                "\"GID\" TEXT," + // 2: gid
                "\"TYPE\" TEXT," + // 3: type
                "\"SHOW\" INTEGER NOT NULL);"); // 4: show
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GROUP_FILE_BADGE_OWN_UID_GID_TYPE ON \"GROUP_FILE_BADGE\"" +
                " (\"OWN_UID\" ASC,\"GID\" ASC,\"TYPE\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops only the table; SQLite removes the table's indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_FILE_BADGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupFileBadge entity) {
        // Cleared first so that a null id, ownUid, gid or type is bound as NULL rather than left
        // over from the previous entity. A NULL id lets SQLite assign the next key.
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
        // The boolean is stored as 1 or 0.
        stmt.bindLong(5, entity.getShow() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupFileBadge entity) {
        // Same bindings as the DatabaseStatement overload; keep both in step.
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
        stmt.bindLong(5, entity.getShow() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GroupFileBadge readEntity(Cursor cursor, int offset) {
        // Reads column offset+k for ordinal k. The four nullable columns are checked with isNull,
        // and show is true for any non-zero value.
        GroupFileBadge entity = new GroupFileBadge( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownUid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.getShort(offset + 4) != 0 // show
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupFileBadge entity, int offset) {
        // Refills an existing instance in the same order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShow(cursor.getShort(offset + 4) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GroupFileBadge entity, long rowId) {
        // rowId equals the AUTOINCREMENT "_id" of the new row, so it becomes the entity's id; for
        // example, rowId 12 gives id 12.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GroupFileBadge entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupFileBadge entity) {
        // Unlike getKey, this dereferences the entity directly, so a null entity throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
