/*
 * Maps GroupMemberEntity objects to the GROUP_MEMBER_ENTITY table for greenDAO's AbstractDao,
 * keyed by an auto-incremented Long "_id". It also looks up all members that have a given group
 * id. bindValues fills statements, readEntity builds or refills entities from cursor columns
 * starting at an offset, and updateKeyAfterInsert writes the new rowid back.
 * _queryGroupEntity_Members builds one parameterised query on first use and caches it in a field.
 * Later calls only swap in the group id and return the members sorted by their index column. The
 * Properties ordinals, createTable, the bind positions and the cursor offsets all share one column
 * order.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.GroupMemberEntity;
import java.util.List;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP_MEMBER_ENTITY".
*/
public class GroupMemberEntityDao extends AbstractDao<GroupMemberEntity, Long> {

    public static final String TABLENAME = "GROUP_MEMBER_ENTITY";

    /**
     * Properties of entity GroupMemberEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal k is cursor column offset+k and bind parameter k+1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * GroupId is the column the members query filters on. createTable declares it as plain
         * TEXT with no foreign key constraint.
         */
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property CardName = new Property(4, String.class, "cardName", false, "CARD_NAME");
        public final static Property Index = new Property(5, int.class, "index", false, "INDEX");
        public final static Property Spell = new Property(6, String.class, "spell", false, "SPELL");
        public final static Property Abbr = new Property(7, String.class, "abbr", false, "ABBR");
        public final static Property Keyword = new Property(8, String.class, "keyword", false, "KEYWORD");
    }

    /**
     * Built lazily, under the DAO's lock, by _queryGroupEntity_Members and reused for every later
     * call.
     */
    private Query<GroupMemberEntity> groupEntity_MembersQuery;

    public GroupMemberEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session reaches the base class only; this DAO stores no reference to it.
     */
    public GroupMemberEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Names are quoted because INDEX is an SQL keyword. INDEX is the only NOT NULL column
        // besides the key.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MEMBER_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_ID\" TEXT," + // 1: groupId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"NAME\" TEXT," + // 3: name
                "\"CARD_NAME\" TEXT," + // 4: cardName
                "\"INDEX\" INTEGER NOT NULL ," + // 5: index
                "\"SPELL\" TEXT," + // 6: spell
                "\"ABBR\" TEXT," + // 7: abbr
                "\"KEYWORD\" TEXT);"); // 8: keyword
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_MEMBER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMemberEntity entity) {
        // Clearing first means each string field skipped below is stored as NULL, rather than
        // keeping a value from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving a null id unbound lets SQLite assign the next AUTOINCREMENT value.
            stmt.bindLong(1, id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String cardName = entity.getCardName();
        if (cardName != null) {
            stmt.bindString(5, cardName);
        }
        // index is a primitive int and is always bound, because its column is NOT NULL.
        stmt.bindLong(6, entity.getIndex());
 
        String spell = entity.getSpell();
        if (spell != null) {
            stmt.bindString(7, spell);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(8, abbr);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(9, keyword);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMemberEntity entity) {
        // Same bindings as the DatabaseStatement version; change both together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String cardName = entity.getCardName();
        if (cardName != null) {
            stmt.bindString(5, cardName);
        }
        stmt.bindLong(6, entity.getIndex());
 
        String spell = entity.getSpell();
        if (spell != null) {
            stmt.bindString(7, spell);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(8, abbr);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(9, keyword);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns the key from the column at offset, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GroupMemberEntity readEntity(Cursor cursor, int offset) {
        // Column offset+k carries ordinal k; every column except index is null-checked before it
        // is read.
        GroupMemberEntity entity = new GroupMemberEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cardName
            cursor.getInt(offset + 5), // index
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // spell
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // abbr
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // keyword
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupMemberEntity entity, int offset) {
        // Refills an existing instance field by field, in the same order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCardName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIndex(cursor.getInt(offset + 5));
        entity.setSpell(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAbbr(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setKeyword(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GroupMemberEntity entity, long rowId) {
        // rowId is the "_id" that SQLite just assigned; for example, rowId 40 is stored on the
        // entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GroupMemberEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupMemberEntity entity) {
        // Unlike getKey, this throws on a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "members" to-many relationship of GroupEntity. */
    public List<GroupMemberEntity> _queryGroupEntity_Members(String groupId) {
        // Synchronizing on the DAO lets only one thread build the cached query. Without the lock,
        // two threads could both see null and each build their own.
        synchronized (this) {
            if (groupEntity_MembersQuery == null) {
                QueryBuilder<GroupMemberEntity> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 for the group id; the real value is set on
                // every call below.
                queryBuilder.where(Properties.GroupId.eq(null));
                // The raw ordering uses greenDAO's table alias T and quotes INDEX because it is an
                // SQL keyword. Members come back in ascending index order: for example, indexes 2,
                // 0, 1 return as 0, 1, 2.
                queryBuilder.orderRaw("T.\"INDEX\" ASC");
                groupEntity_MembersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting the parameter
        // here cannot overwrite a value another thread has set.
        Query<GroupMemberEntity> query = groupEntity_MembersQuery.forCurrentThread();
        query.setParameter(0, groupId);
        // Runs the query and loads all matching rows at once; a groupId that no row has yields an
        // empty list.
        return query.list();
    }

}
