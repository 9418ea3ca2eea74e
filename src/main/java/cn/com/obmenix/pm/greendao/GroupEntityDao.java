/*
 * Maps GroupEntity objects to the GROUP_ENTITY SQLite table for greenDAO's AbstractDao, keyed by a
 * caller-supplied String groupId rather than by an SQLite rowid. bindValues writes the twelve
 * fields into insert and update statements in column order, and readEntity builds or refills an
 * entity from a cursor starting at a given offset. readKey, getKey and hasKey expose the key. The
 * Properties ordinals, the createTable column list, the bind positions and the cursor offsets all
 * follow one order, so a change to any of them must be made in all four places. The session given
 * to the second constructor is stored on each attached entity.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP_ENTITY".
*/
public class GroupEntityDao extends AbstractDao<GroupEntity, String> {

    public static final String TABLENAME = "GROUP_ENTITY";

    /**
     * Properties of entity GroupEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * GroupId is the primary key property. Its ordinal 0 marks the first column in the cursor
         * and, as parameter 1, the first value in bound statements.
         */
        public final static Property GroupId = new Property(0, String.class, "groupId", true, "GROUP_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(2, String.class, "desc", false, "DESC");
        public final static Property Annt = new Property(3, String.class, "annt", false, "ANNT");
        public final static Property Version = new Property(4, int.class, "version", false, "VERSION");
        public final static Property LogoVersion = new Property(5, int.class, "logoVersion", false, "LOGO_VERSION");
        public final static Property Index = new Property(6, int.class, "index", false, "INDEX");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        /**
         * Stored in an INTEGER column as 1 or 0; any non-zero value reads back as true.
         */
        public final static Property IsDelete = new Property(8, boolean.class, "isDelete", false, "IS_DELETE");
        public final static Property Spell = new Property(9, String.class, "spell", false, "SPELL");
        public final static Property Abbr = new Property(10, String.class, "abbr", false, "ABBR");
        public final static Property Keyword = new Property(11, String.class, "keyword", false, "KEYWORD");
    }

    /**
     * Set only by the session-aware constructor and handed to each entity in attachEntity; it is
     * null when the DAO is built from the config alone.
     */
    private DaoSession daoSession;


    public GroupEntityDao(DaoConfig config) {
        super(config);
    }
    
    public GroupEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GROUP_ID is TEXT PRIMARY KEY NOT NULL. SQLite lets a non-integer primary key hold NULL
        // unless NOT NULL is declared, so this constraint is what rejects an entity without a
        // groupId. Names are quoted because DESC and INDEX are SQL keywords.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_ENTITY\" (" + //
                "\"GROUP_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: groupId
                "\"NAME\" TEXT," + // 1: name
                "\"DESC\" TEXT," + // 2: desc
                "\"ANNT\" TEXT," + // 3: annt
                "\"VERSION\" INTEGER NOT NULL ," + // 4: version
                "\"LOGO_VERSION\" INTEGER NOT NULL ," + // 5: logoVersion
                "\"INDEX\" INTEGER NOT NULL ," + // 6: index
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"IS_DELETE\" INTEGER NOT NULL ," + // 8: isDelete
                "\"SPELL\" TEXT," + // 9: spell
                "\"ABBR\" TEXT," + // 10: abbr
                "\"KEYWORD\" TEXT);"); // 11: keyword
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupEntity entity) {
        // The statement can be reused, so bindings are cleared first. Any string field left
        // unbound below then goes in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            // A null groupId is left unbound, so the insert hits the NOT NULL constraint and
            // fails.
            stmt.bindString(1, groupId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
 
        String annt = entity.getAnnt();
        if (annt != null) {
            stmt.bindString(4, annt);
        }
        // The five primitive fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(5, entity.getVersion());
        stmt.bindLong(6, entity.getLogoVersion());
        stmt.bindLong(7, entity.getIndex());
        stmt.bindLong(8, entity.getStatus());
        // SQLite has no boolean type, so the flag is written as 1 or 0.
        stmt.bindLong(9, entity.getIsDelete() ? 1L: 0L);
 
        String spell = entity.getSpell();
        if (spell != null) {
            stmt.bindString(10, spell);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(11, abbr);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(12, keyword);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupEntity entity) {
        // Mirrors the DatabaseStatement overload for the platform SQLiteStatement; the two must
        // stay identical.
        stmt.clearBindings();
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(1, groupId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
 
        String annt = entity.getAnnt();
        if (annt != null) {
            stmt.bindString(4, annt);
        }
        stmt.bindLong(5, entity.getVersion());
        stmt.bindLong(6, entity.getLogoVersion());
        stmt.bindLong(7, entity.getIndex());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getIsDelete() ? 1L: 0L);
 
        String spell = entity.getSpell();
        if (spell != null) {
            stmt.bindString(10, spell);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(11, abbr);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(12, keyword);
        }
    }

    @Override
    protected final void attachEntity(GroupEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the text in the column at offset, or null if that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GroupEntity readEntity(Cursor cursor, int offset) {
        // Column offset+k holds the property with ordinal k. The eight text fields are
        // null-checked. The four ints and the isDelete flag come from NOT NULL columns and are
        // read directly, and the flag is true for any non-zero value.
        GroupEntity entity = new GroupEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // groupId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // desc
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // annt
            cursor.getInt(offset + 4), // version
            cursor.getInt(offset + 5), // logoVersion
            cursor.getInt(offset + 6), // index
            cursor.getInt(offset + 7), // status
            cursor.getShort(offset + 8) != 0, // isDelete
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // spell
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // abbr
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // keyword
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupEntity entity, int offset) {
        // Overwrites every field of an existing instance from the row, in the same order as the
        // constructor call above.
        entity.setGroupId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAnnt(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVersion(cursor.getInt(offset + 4));
        entity.setLogoVersion(cursor.getInt(offset + 5));
        entity.setIndex(cursor.getInt(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        // getShort(...) != 0 turns the stored integer back into a boolean: for example, 1 gives
        // true and 0 gives false.
        entity.setIsDelete(cursor.getShort(offset + 8) != 0);
        entity.setSpell(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAbbr(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setKeyword(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GroupEntity entity, long rowId) {
        // The rowid that SQLite returns is not this table's key, so it is ignored. The groupId
        // already on the entity is returned, and the entity is left unchanged.
        return entity.getGroupId();
    }
    
    @Override
    public String getKey(GroupEntity entity) {
        if(entity != null) {
            // Returns null for a null entity instead of throwing.
            return entity.getGroupId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupEntity entity) {
        // Unlike getKey, this dereferences the entity directly, so a null entity throws
        // NullPointerException.
        return entity.getGroupId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
