/*
 * Maps DiscussEntity objects to and from the DISCUSS_ENTITY SQLite table for greenDAO's
 * AbstractDao. The Properties ordinals, the CREATE TABLE column order, the 1-based statement
 * indexes in bindValues and the 0-based cursor offsets in readEntity all describe the same 19
 * columns. Column n is bound at index n+1 and read at offset+n, so changing one place without the
 * others shifts every later field. The primary key is the caller-supplied discussId rather than a
 * generated one, so entities are written with their key already set. The DaoSession given at
 * construction is handed to each entity the library attaches.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.obmenix.pm.greendao.entity.DiscussEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DISCUSS_ENTITY".
*/
public class DiscussEntityDao extends AbstractDao<DiscussEntity, Long> {

    /**
     * The same name is written literally in createTable and dropTable, so a rename has to change
     * all three places.
     */
    public static final String TABLENAME = "DISCUSS_ENTITY";

    /**
     * Properties of entity DiscussEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (fourth argument true) and maps to column _id. Because the
         * type is primitive long, an entity always carries some key, 0 included.
         */
        public final static Property DiscussId = new Property(0, long.class, "discussId", true, "_id");
        public final static Property DiscussName = new Property(1, String.class, "discussName", false, "DISCUSS_NAME");
        public final static Property CreateTime = new Property(2, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Creator = new Property(3, String.class, "creator", false, "CREATOR");
        public final static Property Owner = new Property(4, String.class, "owner", false, "OWNER");
        public final static Property Searchable = new Property(5, int.class, "searchable", false, "SEARCHABLE");
        public final static Property Invitable = new Property(6, int.class, "invitable", false, "INVITABLE");
        public final static Property Annt = new Property(7, String.class, "annt", false, "ANNT");
        public final static Property Membertoken = new Property(8, String.class, "membertoken", false, "MEMBERTOKEN");
        public final static Property Membercount = new Property(9, int.class, "membercount", false, "MEMBERCOUNT");
        public final static Property Version = new Property(10, int.class, "version", false, "VERSION");
        /**
         * Kept as an INTEGER column separate from the text CREATE_TIME column; nothing in this DAO
         * derives one from the other.
         */
        public final static Property CreateTimeDate = new Property(11, long.class, "createTimeDate", false, "CREATE_TIME_DATE");
        public final static Property Disabled = new Property(12, int.class, "disabled", false, "DISABLED");
        public final static Property IsSpeak = new Property(13, int.class, "isSpeak", false, "IS_SPEAK");
        public final static Property IsQuit = new Property(14, int.class, "isQuit", false, "IS_QUIT");
        /**
         * DELETE is an SQL keyword, which is why every column name in createTable is
         * double-quoted. The boolean is stored as INTEGER 1 or 0.
         */
        public final static Property Delete = new Property(15, boolean.class, "delete", false, "DELETE");
        public final static Property LogoVersion = new Property(16, int.class, "logoVersion", false, "LOGO_VERSION");
        public final static Property Keyword = new Property(17, String.class, "keyword", false, "KEYWORD");
        public final static Property Abbr = new Property(18, String.class, "abbr", false, "ABBR");
    }

    /**
     * Session given to each attached entity; it stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session, so attachEntity hands each entity a null session.
     */
    public DiscussEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session in a field for attachEntity as well as passing it to the base class.
     */
    public DiscussEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false, creating an existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Text columns accept NULL while every numeric and boolean column is NOT NULL, which is
        // why readEntity reads the numeric columns without an isNull check.
        db.execSQL("CREATE TABLE " + constraint + "\"DISCUSS_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: discussId
                "\"DISCUSS_NAME\" TEXT," + // 1: discussName
                "\"CREATE_TIME\" TEXT," + // 2: createTime
                "\"CREATOR\" TEXT," + // 3: creator
                "\"OWNER\" TEXT," + // 4: owner
                "\"SEARCHABLE\" INTEGER NOT NULL ," + // 5: searchable
                "\"INVITABLE\" INTEGER NOT NULL ," + // 6: invitable
                "\"ANNT\" TEXT," + // 7: annt
                "\"MEMBERTOKEN\" TEXT," + // 8: membertoken
                "\"MEMBERCOUNT\" INTEGER NOT NULL ," + // 9: membercount
                "\"VERSION\" INTEGER NOT NULL ," + // 10: version
                "\"CREATE_TIME_DATE\" INTEGER NOT NULL ," + // 11: createTimeDate
                "\"DISABLED\" INTEGER NOT NULL ," + // 12: disabled
                "\"IS_SPEAK\" INTEGER NOT NULL ," + // 13: isSpeak
                "\"IS_QUIT\" INTEGER NOT NULL ," + // 14: isQuit
                "\"DELETE\" INTEGER NOT NULL ," + // 15: delete
                "\"LOGO_VERSION\" INTEGER NOT NULL ," + // 16: logoVersion
                "\"KEYWORD\" TEXT," + // 17: keyword
                "\"ABBR\" TEXT);"); // 18: abbr
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is absent makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISCUSS_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, DiscussEntity entity) {
        // The statement is reused, and a null string below leaves its slot unbound. Without this
        // clear, that slot would keep the previous entity's value; after clearing it is written as
        // NULL.
        stmt.clearBindings();
        // The key is always bound, so an insert writes the given discussId as _id. A second insert
        // with the same id breaks the primary key constraint unless an INSERT OR REPLACE statement
        // is used.
        stmt.bindLong(1, entity.getDiscussId());
 
        String discussName = entity.getDiscussName();
        if (discussName != null) {
            stmt.bindString(2, discussName);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(3, createTime);
        }
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(4, creator);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(5, owner);
        }
        stmt.bindLong(6, entity.getSearchable());
        stmt.bindLong(7, entity.getInvitable());
 
        String annt = entity.getAnnt();
        if (annt != null) {
            stmt.bindString(8, annt);
        }
 
        String membertoken = entity.getMembertoken();
        if (membertoken != null) {
            stmt.bindString(9, membertoken);
        }
        stmt.bindLong(10, entity.getMembercount());
        stmt.bindLong(11, entity.getVersion());
        stmt.bindLong(12, entity.getCreateTimeDate());
        stmt.bindLong(13, entity.getDisabled());
        stmt.bindLong(14, entity.getIsSpeak());
        stmt.bindLong(15, entity.getIsQuit());
        // Booleans become 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(16, entity.getDelete() ? 1L: 0L);
        stmt.bindLong(17, entity.getLogoVersion());
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(18, keyword);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            // Index 19 is ordinal 18 plus one, the last column.
            stmt.bindString(19, abbr);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, DiscussEntity entity) {
        // Same bindings as the DatabaseStatement overload, applied to a raw Android
        // SQLiteStatement; a column change has to be made in both.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getDiscussId());
 
        String discussName = entity.getDiscussName();
        if (discussName != null) {
            stmt.bindString(2, discussName);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(3, createTime);
        }
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(4, creator);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(5, owner);
        }
        stmt.bindLong(6, entity.getSearchable());
        stmt.bindLong(7, entity.getInvitable());
 
        String annt = entity.getAnnt();
        if (annt != null) {
            stmt.bindString(8, annt);
        }
 
        String membertoken = entity.getMembertoken();
        if (membertoken != null) {
            stmt.bindString(9, membertoken);
        }
        stmt.bindLong(10, entity.getMembercount());
        stmt.bindLong(11, entity.getVersion());
        stmt.bindLong(12, entity.getCreateTimeDate());
        stmt.bindLong(13, entity.getDisabled());
        stmt.bindLong(14, entity.getIsSpeak());
        stmt.bindLong(15, entity.getIsQuit());
        stmt.bindLong(16, entity.getDelete() ? 1L: 0L);
        stmt.bindLong(17, entity.getLogoVersion());
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(18, keyword);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(19, abbr);
        }
    }

    @Override
    public final void attachEntity(DiscussEntity entity) {
        // The base class registers the entity first, then the entity receives this DAO's session,
        // which may be null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor; offset moves the reads
        // when the row has other columns before it.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DiscussEntity readEntity(Cursor cursor, int offset) {
        // Nullable text columns are checked with isNull so that SQL NULL stays Java null; the NOT
        // NULL numeric columns are read directly. Example with offset 0: a row whose ANNT is NULL
        // yields annt null, and a DELETE value of 1 yields delete true.
        DiscussEntity entity = new DiscussEntity( //
            cursor.getLong(offset + 0), // discussId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // discussName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // creator
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // owner
            cursor.getInt(offset + 5), // searchable
            cursor.getInt(offset + 6), // invitable
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // annt
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // membertoken
            cursor.getInt(offset + 9), // membercount
            cursor.getInt(offset + 10), // version
            cursor.getLong(offset + 11), // createTimeDate
            cursor.getInt(offset + 12), // disabled
            cursor.getInt(offset + 13), // isSpeak
            cursor.getInt(offset + 14), // isQuit
            cursor.getShort(offset + 15) != 0, // delete
            cursor.getInt(offset + 16), // logoVersion
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // keyword
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // abbr
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DiscussEntity entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructor
        // form, the key included.
        entity.setDiscussId(cursor.getLong(offset + 0));
        entity.setDiscussName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreator(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOwner(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSearchable(cursor.getInt(offset + 5));
        entity.setInvitable(cursor.getInt(offset + 6));
        entity.setAnnt(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMembertoken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMembercount(cursor.getInt(offset + 9));
        entity.setVersion(cursor.getInt(offset + 10));
        entity.setCreateTimeDate(cursor.getLong(offset + 11));
        entity.setDisabled(cursor.getInt(offset + 12));
        entity.setIsSpeak(cursor.getInt(offset + 13));
        entity.setIsQuit(cursor.getInt(offset + 14));
        entity.setDelete(cursor.getShort(offset + 15) != 0);
        entity.setLogoVersion(cursor.getInt(offset + 16));
        entity.setKeyword(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAbbr(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(DiscussEntity entity, long rowId) {
        // For an INTEGER PRIMARY KEY column SQLite's rowId is the _id value itself, so this writes
        // back the id that was bound; for example, 42 stays 42.
        entity.setDiscussId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DiscussEntity entity) {
        // A null entity yields a null key rather than an exception; otherwise the primitive id is
        // boxed and is never null.
        if(entity != null) {
            return entity.getDiscussId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DiscussEntity entity) {
        // The key is primitive, so there is no null to test. Any library path that asks hasKey,
        // such as save, throws here; write these entities with insert, insertOrReplace or update
        // instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // True lets the library refresh or update a loaded entity in place through the setters
        // used by readEntity(cursor, entity, offset).
        return true;
    }
    
}
