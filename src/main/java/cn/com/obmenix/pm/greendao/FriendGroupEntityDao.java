/*
 * Maps FriendGroupEntity objects to rows of the FRIEND_GROUP_ENTITY SQLite table for greenDAO's
 * AbstractDao, keyed by a nullable Long that is also the SQLite rowid. The base class calls
 * bindValues to fill insert and update statements, readEntity and readKey to turn cursor rows back
 * into objects, and updateKeyAfterInsert to copy the generated rowid into a new entity. The
 * Properties ordinals, the createTable column list, the bind positions and the cursor offsets all
 * use one column order: id, groupId, groupName, isDefault, index. When the DAO is built with a
 * session, attachEntity stores that session on each attached entity.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.bean.FriendGroupEntity;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FRIEND_GROUP_ENTITY".
*/
public class FriendGroupEntityDao extends AbstractDao<FriendGroupEntity, Long> {

    public static final String TABLENAME = "FRIEND_GROUP_ENTITY";

    /**
     * Properties of entity FriendGroupEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 4 give each property's column position relative to the cursor offset
         * in readEntity. bindValues uses the same position plus one, because statement parameters
         * start at 1. Id is the primary key and maps to "_id", which createTable declares as the
         * rowid alias.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, int.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(2, String.class, "groupName", false, "GROUP_NAME");
        public final static Property IsDefault = new Property(3, int.class, "isDefault", false, "IS_DEFAULT");
        public final static Property Index = new Property(4, int.class, "index", false, "INDEX");
    }

    /**
     * Set only by the second constructor and stored on each attached entity; it stays null when
     * the DAO is built from the config alone.
     */
    private DaoSession daoSession;


    public FriendGroupEntityDao(DaoConfig config) {
        super(config);
    }
    
    public FriendGroupEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes "CREATE TABLE IF NOT EXISTS ...", so
        // running it against an existing schema does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is declared INTEGER PRIMARY KEY, so SQLite treats it as the rowid and assigns the
        // next id when an insert leaves it NULL. Column names are quoted because INDEX is an SQL
        // keyword and would not parse as a bare name.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND_GROUP_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 1: groupId
                "\"GROUP_NAME\" TEXT," + // 2: groupName
                "\"IS_DEFAULT\" INTEGER NOT NULL ," + // 3: isDefault
                "\"INDEX\" INTEGER NOT NULL);"); // 4: index
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND_GROUP_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FriendGroupEntity entity) {
        // The statement may be reused for several entities, so its bindings are cleared first. A
        // parameter skipped below, such as a null id or groupName, then goes in as NULL rather
        // than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // groupId, isDefault and index are primitive ints, so they are always bound, matching
        // their NOT NULL columns.
        stmt.bindLong(2, entity.getGroupId());
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
        stmt.bindLong(4, entity.getIsDefault());
        stmt.bindLong(5, entity.getIndex());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FriendGroupEntity entity) {
        // Binds exactly as the DatabaseStatement overload does, but for the platform
        // SQLiteStatement; the two must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getGroupId());
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
        stmt.bindLong(4, entity.getIsDefault());
        stmt.bindLong(5, entity.getIndex());
    }

    @Override
    protected final void attachEntity(FriendGroupEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null when the row has no id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FriendGroupEntity readEntity(Cursor cursor, int offset) {
        // Column offset+k holds the property with ordinal k; a non-zero offset lets this entity's
        // columns sit after other columns in a wider cursor. Only id and groupName can be NULL, so
        // only those two are checked.
        FriendGroupEntity entity = new FriendGroupEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupName
            cursor.getInt(offset + 3), // isDefault
            cursor.getInt(offset + 4) // index
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FriendGroupEntity entity, int offset) {
        // Refills an existing instance in place, reading the columns in the same order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.getInt(offset + 1));
        entity.setGroupName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsDefault(cursor.getInt(offset + 3));
        entity.setIndex(cursor.getInt(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FriendGroupEntity entity, long rowId) {
        // rowId is the SQLite rowid of the new row, which for this table equals "_id". For
        // example, an insert that receives rowId 7 leaves the entity with id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FriendGroupEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FriendGroupEntity entity) {
        // Unlike getKey, this assumes a non-null entity. It returns false for an entity that has
        // not been inserted yet or was built without an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
