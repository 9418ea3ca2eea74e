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
public class PMOsDepartmentEntityDao extends AbstractDao<PMOsDepartmentEntity, Long> {

    public static final String TABLENAME = "PMOS_DEPARTMENT_ENTITY";

    /**
     * Properties of entity PMOsDepartmentEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DbId = new Property(0, Long.class, "dbId", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ParentId = new Property(3, String.class, "parentId", false, "PARENT_ID");
        public final static Property DepartLevel = new Property(4, String.class, "departLevel", false, "DEPART_LEVEL");
        public final static Property Position = new Property(5, int.class, "position", false, "POSITION");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property Version = new Property(7, String.class, "version", false, "VERSION");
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
        db.execSQL("CREATE TABLE " + constraint + "\"PMOS_DEPARTMENT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dbId
                "\"ID\" TEXT," + // 1: id
                "\"NAME\" TEXT," + // 2: name
                "\"PARENT_ID\" TEXT," + // 3: parentId
                "\"DEPART_LEVEL\" TEXT," + // 4: departLevel
                "\"POSITION\" INTEGER NOT NULL ," + // 5: position
                "\"STATUS\" INTEGER NOT NULL ," + // 6: status
                "\"VERSION\" TEXT);"); // 7: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PMOS_DEPARTMENT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PMOsDepartmentEntity entity) {
        stmt.clearBindings();
 
        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(4, parentId);
        }
 
        String departLevel = entity.getDepartLevel();
        if (departLevel != null) {
            stmt.bindString(5, departLevel);
        }
        stmt.bindLong(6, entity.getPosition());
        stmt.bindLong(7, entity.getStatus());
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(8, version);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PMOsDepartmentEntity entity) {
        stmt.clearBindings();
 
        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(4, parentId);
        }
 
        String departLevel = entity.getDepartLevel();
        if (departLevel != null) {
            stmt.bindString(5, departLevel);
        }
        stmt.bindLong(6, entity.getPosition());
        stmt.bindLong(7, entity.getStatus());
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(8, version);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PMOsDepartmentEntity readEntity(Cursor cursor, int offset) {
        PMOsDepartmentEntity entity = new PMOsDepartmentEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dbId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // parentId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // departLevel
            cursor.getInt(offset + 5), // position
            cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // version
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PMOsDepartmentEntity entity, int offset) {
        entity.setDbId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParentId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDepartLevel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPosition(cursor.getInt(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setVersion(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PMOsDepartmentEntity entity, long rowId) {
        entity.setDbId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PMOsDepartmentEntity entity) {
        if(entity != null) {
            return entity.getDbId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PMOsDepartmentEntity entity) {
        return entity.getDbId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
