/*
 * Maps PMOsDepartmentEntity objects to a seven-column table for greenDAO's AbstractDao, keyed by a
 * caller-supplied text ID. For each column, the Property ordinal, its position in CREATE TABLE and
 * its cursor offset are the same number, and its bind index is that number plus one. bindValues,
 * readKey and both readEntity methods depend on that shared order. Name, parent id, level and
 * version are nullable text, while position and status are primitive ints in NOT NULL columns. The
 * ID must be set before insert, because the row id SQLite assigns is not used as the key.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.PMOsDepartmentEntity;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PMOS_DEPARTMENT_ENTITY".
*/
public class PMOsDepartmentEntityDao extends AbstractDao<PMOsDepartmentEntity, String> {

    /**
     * Must equal the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "PMOS_DEPARTMENT_ENTITY";

    /**
     * Properties of entity PMOsDepartmentEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ID is the primary key (flag true) at ordinal 0, so it is bound at index 1 and read at
         * offset + 0.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ParentId = new Property(2, String.class, "parentId", false, "PARENT_ID");
        public final static Property DepartLevel = new Property(3, String.class, "departLevel", false, "DEPART_LEVEL");
        /**
         * Position and Status are int.class, so they have no null state; their columns are
         * declared NOT NULL to match, and they are never checked for NULL on read.
         */
        public final static Property Position = new Property(4, int.class, "position", false, "POSITION");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
    }


    public PMOsDepartmentEntityDao(DaoConfig config) {
        super(config);
    }
    
    public PMOsDepartmentEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema leaves the table untouched instead of raising an error.
        db.execSQL("CREATE TABLE " + constraint + "\"PMOS_DEPARTMENT_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PARENT_ID\" TEXT," + // 2: parentId
                "\"DEPART_LEVEL\" TEXT," + // 3: departLevel
                "\"POSITION\" INTEGER NOT NULL ," + // 4: position
                "\"STATUS\" INTEGER NOT NULL ," + // 5: status
                "\"VERSION\" TEXT);"); // 6: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PMOS_DEPARTMENT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PMOsDepartmentEntity entity) {
        // Nullable fields are skipped rather than bound to NULL, so clearing the reused statement
        // is needed; for example, an entity with a null parentId leaves index 3 empty, and SQLite
        // then stores NULL there instead of the previous entity's parent.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, and the NOT NULL primary key then rejects the
            // insert.
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }
 
        String departLevel = entity.getDepartLevel();
        if (departLevel != null) {
            stmt.bindString(4, departLevel);
        }
        // Primitive ints are bound unconditionally: position at index 5 (ordinal 4) and status at
        // index 6 (ordinal 5), even when either is 0.
        stmt.bindLong(5, entity.getPosition());
        stmt.bindLong(6, entity.getStatus());
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement; a column change must
     * be made in both, with the same indices.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PMOsDepartmentEntity entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(3, parentId);
        }
 
        String departLevel = entity.getDepartLevel();
        if (departLevel != null) {
            stmt.bindString(4, departLevel);
        }
        stmt.bindLong(5, entity.getPosition());
        stmt.bindLong(6, entity.getStatus());
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from offset + 0, the first of this entity's columns in the cursor row,
        // with NULL mapped to null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public PMOsDepartmentEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow table order: position and status use getInt at offsets 4 and 5 with no
        // NULL check, and each text column maps SQL NULL back to null.
        PMOsDepartmentEntity entity = new PMOsDepartmentEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // parentId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // departLevel
            cursor.getInt(offset + 4), // position
            cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // version
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PMOsDepartmentEntity entity, int offset) {
        // Overwrites every field of an existing instance from the row, with the same offsets and
        // null handling as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDepartLevel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPosition(cursor.getInt(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final String updateKeyAfterInsert(PMOsDepartmentEntity entity, long rowId) {
        // The ID is a caller-supplied string, so the row id from the insert is ignored and the
        // entity is not changed.
        return entity.getId();
    }
    
    @Override
    public String getKey(PMOsDepartmentEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PMOsDepartmentEntity entity) {
        // Requires a non-null entity, whereas getKey returns null when given null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
