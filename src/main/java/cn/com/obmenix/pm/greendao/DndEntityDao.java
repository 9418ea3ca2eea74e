/*
 * Maps DndEntity objects to the DND_ENTITY table through greenDAO's AbstractDao. Each row holds
 * three nullable text columns beside an auto-assigned Long id. Bind methods copy each non-null
 * field into the 1-based parameter for its column, and readers copy columns back from a cursor
 * offset. The createTable order, Properties ordinals, bind indexes and cursor offsets must
 * therefore change together. The table declares no unique constraint, so the same ownUid, uid and
 * type may appear in several rows.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.bean.DndEntity;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DND_ENTITY".
*/
public class DndEntityDao extends AbstractDao<DndEntity, Long> {

    public static final String TABLENAME = "DND_ENTITY";

    /**
     * Properties of entity DndEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnUid = new Property(1, String.class, "ownUid", false, "OWN_UID");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        /**
         * Type, ordinal 3, is the last column: it is read at offset + 3 and bound at parameter 4.
         */
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
    }


    public DndEntityDao(DaoConfig config) {
        super(config);
    }
    
    public DndEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite never hands out a row id that was used before, even after
        // deletes, unlike FRIEND_ENTITY's plain key.
        db.execSQL("CREATE TABLE " + constraint + "\"DND_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWN_UID\" TEXT," + // 1: ownUid
                "\"UID\" TEXT," + // 2: uid
                "\"TYPE\" TEXT);"); // 3: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DND_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DndEntity entity) {
        // Clearing first matters because a statement may be reused. A field skipped below for
        // being null is then bound as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves this parameter NULL, so the key column receives a fresh row id.
            stmt.bindLong(1, id);
        }
 
        String ownUid = entity.getOwnUid();
        if (ownUid != null) {
            stmt.bindString(2, ownUid);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DndEntity entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type; the two must
        // bind identical indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ownUid = entity.getOwnUid();
        if (ownUid != null) {
            stmt.bindString(2, ownUid);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DndEntity readEntity(Cursor cursor, int offset) {
        // Builds a new instance through the four-argument constructor, turning each NULL column
        // into a null field.
        DndEntity entity = new DndEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownUid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DndEntity entity, int offset) {
        // Refreshes an existing instance in place; its column mapping must stay identical to the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DndEntity entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so later updates or deletes
        // address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DndEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DndEntity entity) {
        // True once an id is present, set either by the caller or by updateKeyAfterInsert after an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
