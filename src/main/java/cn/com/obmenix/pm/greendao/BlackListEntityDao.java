/*
 * Maps BlackListEntity objects to rows of the BLACK_LIST_ENTITY table through greenDAO's
 * AbstractDao. Each row is keyed by a nullable Long id that SQLite fills in on insert. Writes go
 * through the two bindValues overloads, which put each non-null field into the 1-based parameter
 * for its column. Reads go through readKey and the two readEntity methods, which pull columns from
 * a cursor starting at a given offset. The column order in createTable, the Properties ordinals,
 * the bind indexes and the cursor offsets must all agree, so a new column has to be added at the
 * same position in all four.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.BlackListEntity;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BLACK_LIST_ENTITY".
*/
public class BlackListEntityDao extends AbstractDao<BlackListEntity, Long> {

    public static final String TABLENAME = "BLACK_LIST_ENTITY";

    /**
     * Properties of entity BlackListEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are cursor offsets from the entity's first column and one less than the bind
         * index: Uid, ordinal 2, is read at offset + 2 and bound at parameter 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnUid = new Property(1, String.class, "ownUid", false, "OWN_UID");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
    }


    public BlackListEntityDao(DaoConfig config) {
        super(config);
    }
    
    public BlackListEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the CREATE statement fails when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BLACK_LIST_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWN_UID\" TEXT," + // 1: ownUid
                "\"UID\" TEXT);"); // 2: uid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLACK_LIST_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlackListEntity entity) {
        // Clearing first matters because a statement may be reused. A field skipped below for
        // being null is then bound as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves this parameter NULL, so the AUTOINCREMENT key column receives a
            // fresh row id.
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
    }

    /**
     * Mirrors the DatabaseStatement overload for the platform statement type; the two must bind
     * the same indexes in the same way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BlackListEntity entity) {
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
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BlackListEntity readEntity(Cursor cursor, int offset) {
        // Builds a new instance through the three-argument constructor, turning each NULL column
        // into a null field.
        BlackListEntity entity = new BlackListEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownUid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // uid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BlackListEntity entity, int offset) {
        // Refreshes an existing instance in place; its column mapping must stay identical to the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BlackListEntity entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so hasKey turns true and later
        // updates or deletes address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BlackListEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BlackListEntity entity) {
        // True once an id is present, whether the caller set it or updateKeyAfterInsert wrote it
        // after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
