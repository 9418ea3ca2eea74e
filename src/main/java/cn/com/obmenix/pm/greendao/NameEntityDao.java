/*
 * Maps NameEntity objects to rows of a two-column SQLite table for greenDAO's AbstractDao, with
 * the text KEY column as primary key and a NAME column that may be null. The static createTable
 * and dropTable methods manage the schema. bindValues writes an entity into a statement, and
 * readKey and the readEntity methods read a cursor row back in the same column order. The key is a
 * caller-supplied string, so it must be set before insert, and the SQLite row id is never used as
 * the key.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.NameEntity;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NAME_ENTITY".
*/
public class NameEntityDao extends AbstractDao<NameEntity, String> {

    /**
     * Must match the quoted table name used in the createTable and dropTable SQL below.
     */
    public static final String TABLENAME = "NAME_ENTITY";

    /**
     * Properties of entity NameEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is both KEY's position in CREATE TABLE and its cursor offset, and true marks
         * it as the primary key; ordinals here must stay in step with the column order.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }


    public NameEntityDao(DaoConfig config) {
        super(config);
    }
    
    public NameEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NAME_ENTITY\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"NAME\" TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NAME_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NameEntity entity) {
        // The statement can be reused, and null fields are skipped rather than bound, so clearing
        // first makes a skipped field NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            // Bind indices are one-based, so ordinal 0 goes to index 1; a null key leaves KEY
            // unbound, which its NOT NULL constraint rejects on insert.
            stmt.bindString(1, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NameEntity entity) {
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row, so table column n is
        // read at offset + n.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public NameEntity readEntity(Cursor cursor, int offset) {
        NameEntity entity = new NameEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NameEntity entity, int offset) {
        // Overwrites both fields of an existing instance, with the same null handling as the
        // constructor path above.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final String updateKeyAfterInsert(NameEntity entity, long rowId) {
        // The key is already on the entity, so the insert's row id is ignored and nothing is
        // written back.
        return entity.getKey();
    }
    
    @Override
    public String getKey(NameEntity entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NameEntity entity) {
        // Unlike getKey, this dereferences entity without a check, so it must not be passed null.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
