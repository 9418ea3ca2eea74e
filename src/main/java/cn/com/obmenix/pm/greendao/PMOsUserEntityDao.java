/*
 * Maps PMOsUserEntity objects to a ten-column table for greenDAO's AbstractDao, with a Long
 * primary key stored in the "_id" column. bindValues writes an entity's fields at one-based
 * statement indices, and readKey and both readEntity methods read them back from zero-based cursor
 * offsets. updateKeyAfterInsert closes the loop by copying the row id SQLite assigns into the
 * entity. Because "_id" is declared INTEGER PRIMARY KEY, it is SQLite's row id, so an entity
 * inserted with a null id still gets a numeric key. Position is the only column declared NOT NULL.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.PMOsUserEntity;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PMOS_USER_ENTITY".
*/
public class PMOsUserEntityDao extends AbstractDao<PMOsUserEntity, Long> {

    /**
     * Must equal the quoted table name in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "PMOS_USER_ENTITY";

    /**
     * Properties of entity PMOsUserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a nullable Long in a column named _id, and hasKey reports false while it is
         * null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Spell = new Property(3, String.class, "spell", false, "SPELL");
        public final static Property Abbr = new Property(4, String.class, "abbr", false, "ABBR");
        public final static Property Keword = new Property(5, String.class, "keword", false, "KEWORD");
        /**
         * Position is int.class, so it has no null state; it sits at ordinal 6, which gives cursor
         * offset 6 and bind index 7.
         */
        public final static Property Position = new Property(6, int.class, "position", false, "POSITION");
        public final static Property DepartmentId = new Property(7, String.class, "departmentId", false, "DEPARTMENT_ID");
        public final static Property DepartmentName = new Property(8, String.class, "departmentName", false, "DEPARTMENT_NAME");
        public final static Property DepartLevel = new Property(9, String.class, "departLevel", false, "DEPART_LEVEL");
    }


    public PMOsUserEntityDao(DaoConfig config) {
        super(config);
    }
    
    public PMOsUserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is an alias for SQLite's row id, which is why leaving _id
        // unbound on insert still yields a numbered row.
        db.execSQL("CREATE TABLE " + constraint + "\"PMOS_USER_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"NAME\" TEXT," + // 2: name
                "\"SPELL\" TEXT," + // 3: spell
                "\"ABBR\" TEXT," + // 4: abbr
                "\"KEWORD\" TEXT," + // 5: keword
                "\"POSITION\" INTEGER NOT NULL ," + // 6: position
                "\"DEPARTMENT_ID\" TEXT," + // 7: departmentId
                "\"DEPARTMENT_NAME\" TEXT," + // 8: departmentName
                "\"DEPART_LEVEL\" TEXT);"); // 9: departLevel
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PMOS_USER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PMOsUserEntity entity) {
        // Nullable fields are skipped below, so clearing the reused statement is what makes each
        // skipped column NULL rather than a leftover value from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, so SQLite chooses the row id; a set id is written
            // as given and must not clash with an existing row.
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String spell = entity.getSpell();
        if (spell != null) {
            stmt.bindString(4, spell);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(5, abbr);
        }
 
        String keword = entity.getKeword();
        if (keword != null) {
            stmt.bindString(6, keword);
        }
        // Bound unconditionally at index 7 because position is a primitive int, so 0 is stored as
        // 0, not NULL.
        stmt.bindLong(7, entity.getPosition());
 
        String departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindString(8, departmentId);
        }
 
        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(9, departmentName);
        }
 
        String departLevel = entity.getDepartLevel();
        if (departLevel != null) {
            stmt.bindString(10, departLevel);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement; any column change
     * must be made in both, with identical indices.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PMOsUserEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String spell = entity.getSpell();
        if (spell != null) {
            stmt.bindString(4, spell);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(5, abbr);
        }
 
        String keword = entity.getKeword();
        if (keword != null) {
            stmt.bindString(6, keword);
        }
        stmt.bindLong(7, entity.getPosition());
 
        String departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindString(8, departmentId);
        }
 
        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(9, departmentName);
        }
 
        String departLevel = entity.getDepartLevel();
        if (departLevel != null) {
            stmt.bindString(10, departLevel);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key as a Long from offset + 0, returning null for a NULL column so that it
        // agrees with getKey's type.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PMOsUserEntity readEntity(Cursor cursor, int offset) {
        // Ten values in table order at offsets 0 to 9; only position, at offset 6, is read without
        // a NULL check, because its column is NOT NULL.
        PMOsUserEntity entity = new PMOsUserEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // spell
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // abbr
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // keword
            cursor.getInt(offset + 6), // position
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // departmentId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // departmentName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // departLevel
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PMOsUserEntity entity, int offset) {
        // Refreshes every field of an existing instance, with the same offsets and null handling
        // as the constructor path, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSpell(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAbbr(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setKeword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPosition(cursor.getInt(offset + 6));
        entity.setDepartmentId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDepartmentName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDepartLevel(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PMOsUserEntity entity, long rowId) {
        // If SQLite assigns row id 42 to an entity inserted with a null id, the entity's id
        // becomes 42 and 42 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PMOsUserEntity entity) {
        if(entity != null) {
            // Returns the entity's current id, which is null until it is set or an insert writes
            // the row id back.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PMOsUserEntity entity) {
        // Dereferences entity without a check, so it must not be given null; it returns false for
        // an entity whose id was never set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run updates on entities of this type.
        return true;
    }
    
}
