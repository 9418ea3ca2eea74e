/*
 * Maps InterFlowEntity objects to rows of the INTER_FLOW_ENTITY table for greenDAO's AbstractDao.
 * AbstractDao runs inserts, updates, loads and key handling through the overrides here. On write,
 * bindValues copies entity getters into a reused statement. On read, readEntity copies cursor
 * columns into an entity, and updateKeyAfterInsert copies the new row id back into the entity. The
 * property ordinals, the column order in createTable, the bind positions and the cursor offsets
 * all describe the same six columns, so a change to one must be made to all of them.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.InterFlowEntity;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "INTER_FLOW_ENTITY".
*/
public class InterFlowEntityDao extends AbstractDao<InterFlowEntity, Long> {

    /**
     * The quoted table name in createTable and dropTable must stay identical to this value.
     */
    public static final String TABLENAME = "INTER_FLOW_ENTITY";

    /**
     * Properties of entity InterFlowEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, and each ordinal n is bound at statement position n + 1 and read
         * at cursor offset + n. Id is a Long, so a new entity can carry null and let SQLite assign
         * the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnUid = new Property(1, String.class, "ownUid", false, "OWN_UID");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property CompanyId = new Property(4, String.class, "companyId", false, "COMPANY_ID");
        public final static Property CompanyName = new Property(5, String.class, "companyName", false, "COMPANY_NAME");
    }


    public InterFlowEntityDao(DaoConfig config) {
        super(config);
    }
    
    public InterFlowEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false, execSQL throws on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INTER_FLOW_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWN_UID\" TEXT," + // 1: ownUid
                "\"UID\" TEXT," + // 2: uid
                "\"NAME\" TEXT," + // 3: name
                "\"COMPANY_ID\" TEXT," + // 4: companyId
                "\"COMPANY_NAME\" TEXT);"); // 5: companyName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INTER_FLOW_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InterFlowEntity entity) {
        // The statement is reused across entities, so old bindings are cleared first. A null field
        // then stays unbound and is written as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves position 1 unbound, so on insert SQLite assigns the AUTOINCREMENT key,
        // which updateKeyAfterInsert then copies back.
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
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(5, companyId);
        }
 
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(6, companyName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InterFlowEntity entity) {
        // Binds the same values as the DatabaseStatement overload, but for the plain Android
        // statement type, so both overloads must change together.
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
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(5, companyId);
        }
 
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(6, companyName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public InterFlowEntity readEntity(Cursor cursor, int offset) {
        // The constructor argument order must match cursor offsets 0 to 5 exactly.
        InterFlowEntity entity = new InterFlowEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ownUid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // companyId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // companyName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, InterFlowEntity entity, int offset) {
        // Refreshes an existing instance in place, which AbstractDao allows because
        // isEntityUpdateable returns true.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCompanyId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCompanyName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(InterFlowEntity entity, long rowId) {
        // rowId is the id SQLite reported for the insert, so the entity's later updates and
        // deletes address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(InterFlowEntity entity) {
        // A null entity gives a null key here, while hasKey calls getId directly and so needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(InterFlowEntity entity) {
        // Returns true once the id is set, for example after updateKeyAfterInsert has written the
        // row id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
