/*
 * Maps FriendEntity objects to FRIEND_ENTITY through greenDAO's AbstractDao and also serves the
 * lookup of all friends in one group. Each row holds an id, a friend id and name, a primitive int
 * groupId and four nullable text fields. readEntity(cursor, offset) builds each instance through
 * the no-argument constructor and the setter-based reader. _queryFriendGroupEntity_Friends builds
 * one query filtered on GROUP_ID on first use and caches it in a field shared by all threads. Each
 * call then gets a per-thread copy with the group bound. Column order, Properties ordinals, bind
 * indexes and cursor offsets must agree.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.bean.FriendEntity;
import java.util.List;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FRIEND_ENTITY".
*/
public class FriendEntityDao extends AbstractDao<FriendEntity, Long> {

    public static final String TABLENAME = "FRIEND_ENTITY";

    /**
     * Properties of entity FriendEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FriendId = new Property(1, String.class, "friendId", false, "FRIEND_ID");
        public final static Property FriendName = new Property(2, String.class, "friendName", false, "FRIEND_NAME");
        /**
         * GroupId is an int in a NOT NULL column, and it is the column the group query filters on.
         */
        public final static Property GroupId = new Property(3, int.class, "groupId", false, "GROUP_ID");
        public final static Property FirstSpell = new Property(4, String.class, "firstSpell", false, "FIRST_SPELL");
        public final static Property Spell = new Property(5, String.class, "spell", false, "SPELL");
        public final static Property Abbr = new Property(6, String.class, "abbr", false, "ABBR");
        public final static Property Keyword = new Property(7, String.class, "keyword", false, "KEYWORD");
    }

    /**
     * Built lazily on the first group lookup and reused afterwards. It is assigned only inside the
     * synchronized block and queried only through forCurrentThread.
     */
    private Query<FriendEntity> friendGroupEntity_FriendsQuery;

    public FriendEntityDao(DaoConfig config) {
        super(config);
    }
    
    public FriendEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT. After the row with the largest
        // id is deleted, SQLite may give that same id to the next insert.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FRIEND_ID\" TEXT," + // 1: friendId
                "\"FRIEND_NAME\" TEXT," + // 2: friendName
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 3: groupId
                "\"FIRST_SPELL\" TEXT," + // 4: firstSpell
                "\"SPELL\" TEXT," + // 5: spell
                "\"ABBR\" TEXT," + // 6: abbr
                "\"KEYWORD\" TEXT);"); // 7: keyword
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FriendEntity entity) {
        // Clearing first matters because a statement may be reused. Null fields skipped below are
        // then bound as NULL rather than keeping the previous friend's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindString(2, friendId);
        }
 
        String friendName = entity.getFriendName();
        if (friendName != null) {
            stmt.bindString(3, friendName);
        }
        // groupId is always bound, so a friend whose group was never set is stored with group 0.
        stmt.bindLong(4, entity.getGroupId());
 
        String firstSpell = entity.getFirstSpell();
        if (firstSpell != null) {
            stmt.bindString(5, firstSpell);
        }
 
        String spell = entity.getSpell();
        if (spell != null) {
            stmt.bindString(6, spell);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(7, abbr);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(8, keyword);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FriendEntity entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type; both must bind
        // the same eight parameters.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindString(2, friendId);
        }
 
        String friendName = entity.getFriendName();
        if (friendName != null) {
            stmt.bindString(3, friendName);
        }
        stmt.bindLong(4, entity.getGroupId());
 
        String firstSpell = entity.getFirstSpell();
        if (firstSpell != null) {
            stmt.bindString(5, firstSpell);
        }
 
        String spell = entity.getSpell();
        if (spell != null) {
            stmt.bindString(6, spell);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(7, abbr);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(8, keyword);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FriendEntity readEntity(Cursor cursor, int offset) {
        // Builds through the no-argument constructor and the setter-based reader, so both read
        // paths share one column mapping.
        FriendEntity entity = new FriendEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FriendEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFriendId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriendName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Read with getInt and no null check, which matches the NOT NULL GROUP_ID column.
        entity.setGroupId(cursor.getInt(offset + 3));
        entity.setFirstSpell(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSpell(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAbbr(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setKeyword(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FriendEntity entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so later updates or deletes
        // address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FriendEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FriendEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "friends" to-many relationship of FriendGroupEntity. */
    public List<FriendEntity> _queryFriendGroupEntity_Friends(int groupId) {
        // Locking on the DAO keeps two threads from building the query at the same moment. The
        // query built here is kept for every later call.
        synchronized (this) {
            if (friendGroupEntity_FriendsQuery == null) {
                QueryBuilder<FriendEntity> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause; the real group id is set
                // on each call below.
                queryBuilder.where(Properties.GroupId.eq(null));
                friendGroupEntity_FriendsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance owned by the calling thread. Setting its parameter
        // therefore does not disturb a lookup for another group running on a different thread.
        Query<FriendEntity> query = friendGroupEntity_FriendsQuery.forCurrentThread();
        // For groupId 3, the query lists every row whose GROUP_ID equals 3. A group with no
        // friends gives an empty list rather than null.
        query.setParameter(0, groupId);
        return query.list();
    }

}
