/*
 * Maps DiscussMemberEntity rows in DISCUSS_MEMBER_ENTITY for greenDAO, with the same index rule as
 * the other DAOs here: Property ordinal n is bound at statement index n+1 and read at cursor
 * offset+n. Unlike the discuss table, the key is a nullable Long with AUTOINCREMENT. An entity
 * inserted without an id gets one from SQLite, and updateKeyAfterInsert copies it back. A unique
 * index on the pair DIS_ID and USER_ID allows each non-null user id once per DIS_ID.
 * _queryDiscussEntity_Members lists the rows for one DIS_ID through a query that is built once and
 * shared across calls.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "DISCUSS_MEMBER_ENTITY".
*/
public class DiscussMemberEntityDao extends AbstractDao<DiscussMemberEntity, Long> {

    public static final String TABLENAME = "DISCUSS_MEMBER_ENTITY";

    /**
     * Properties of entity DiscussMemberEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Boxed Long, so null means the entity has not been stored yet; hasKey depends on that.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The value _queryDiscussEntity_Members matches against, and the first column of the
         * unique index.
         */
        public final static Property DisId = new Property(1, long.class, "disId", false, "DIS_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property AddTime = new Property(4, long.class, "addTime", false, "ADD_TIME");
        public final static Property CardName = new Property(5, String.class, "cardName", false, "CARD_NAME");
        public final static Property AddUserId = new Property(6, String.class, "addUserId", false, "ADD_USER_ID");
        public final static Property UserIndex = new Property(7, int.class, "userIndex", false, "USER_INDEX");
        public final static Property IsSpeak = new Property(8, int.class, "isSpeak", false, "IS_SPEAK");
        public final static Property AddSource = new Property(9, int.class, "addSource", false, "ADD_SOURCE");
        public final static Property Keyword = new Property(10, String.class, "keyword", false, "KEYWORD");
        public final static Property Abbr = new Property(11, String.class, "abbr", false, "ABBR");
    }

    /**
     * Built lazily on first use by _queryDiscussEntity_Members and then reused; access to it is
     * guarded by this DAO's monitor.
     */
    private Query<DiscussMemberEntity> discussEntity_MembersQuery;


    public DiscussMemberEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Unlike DiscussEntityDao, this class does not keep the session in a field.
     */
    public DiscussMemberEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are
        // deleted. The unique index that follows uses the same IF NOT EXISTS choice. SQLite treats
        // NULLs in that index as distinct, so several rows with a null USER_ID may share a DIS_ID,
        // while a repeated non-null pair makes the insert fail.
        db.execSQL("CREATE TABLE " + constraint + "\"DISCUSS_MEMBER_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DIS_ID\" INTEGER NOT NULL ," + // 1: disId
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"USER_ID\" TEXT," + // 3: userId
                "\"ADD_TIME\" INTEGER NOT NULL ," + // 4: addTime
                "\"CARD_NAME\" TEXT," + // 5: cardName
                "\"ADD_USER_ID\" TEXT," + // 6: addUserId
                "\"USER_INDEX\" INTEGER NOT NULL ," + // 7: userIndex
                "\"IS_SPEAK\" INTEGER NOT NULL ," + // 8: isSpeak
                "\"ADD_SOURCE\" INTEGER NOT NULL ," + // 9: addSource
                "\"KEYWORD\" TEXT," + // 10: keyword
                "\"ABBR\" TEXT);"); // 11: abbr
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DISCUSS_MEMBER_ENTITY_DIS_ID_USER_ID ON \"DISCUSS_MEMBER_ENTITY\"" +
                " (\"DIS_ID\" ASC,\"USER_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its index; without IF EXISTS, an absent table makes
        // execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISCUSS_MEMBER_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, DiscussMemberEntity entity) {
        // Needed before each use because null fields leave their slot unbound; clearing makes
        // those slots NULL instead of the previous entity's values.
        stmt.clearBindings();
 
        // A null id leaves _id as NULL, which on insert lets SQLite pick the next id; an id that
        // is set is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDisId());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
        stmt.bindLong(5, entity.getAddTime());
 
        String cardName = entity.getCardName();
        if (cardName != null) {
            stmt.bindString(6, cardName);
        }
 
        String addUserId = entity.getAddUserId();
        if (addUserId != null) {
            stmt.bindString(7, addUserId);
        }
        stmt.bindLong(8, entity.getUserIndex());
        stmt.bindLong(9, entity.getIsSpeak());
        stmt.bindLong(10, entity.getAddSource());
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(11, keyword);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(12, abbr);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, DiscussMemberEntity entity) {
        // Mirror of the DatabaseStatement overload for a raw SQLiteStatement; the two have to stay
        // in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDisId());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
        stmt.bindLong(5, entity.getAddTime());
 
        String cardName = entity.getCardName();
        if (cardName != null) {
            stmt.bindString(6, cardName);
        }
 
        String addUserId = entity.getAddUserId();
        if (addUserId != null) {
            stmt.bindString(7, addUserId);
        }
        stmt.bindLong(8, entity.getUserIndex());
        stmt.bindLong(9, entity.getIsSpeak());
        stmt.bindLong(10, entity.getAddSource());
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(11, keyword);
        }
 
        String abbr = entity.getAbbr();
        if (abbr != null) {
            stmt.bindString(12, abbr);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id can be NULL in the cursor here, so the key reads as null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DiscussMemberEntity readEntity(Cursor cursor, int offset) {
        // Same mapping as bindValues, shifted by the entity's first column; for example, with
        // offset 0, USER_INDEX is read from column 7.
        DiscussMemberEntity entity = new DiscussMemberEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // disId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
            cursor.getLong(offset + 4), // addTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cardName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // addUserId
            cursor.getInt(offset + 7), // userIndex
            cursor.getInt(offset + 8), // isSpeak
            cursor.getInt(offset + 9), // addSource
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // keyword
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // abbr
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DiscussMemberEntity entity, int offset) {
        // Updates the given instance in place, its id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDisId(cursor.getLong(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddTime(cursor.getLong(offset + 4));
        entity.setCardName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserIndex(cursor.getInt(offset + 7));
        entity.setIsSpeak(cursor.getInt(offset + 8));
        entity.setAddSource(cursor.getInt(offset + 9));
        entity.setKeyword(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAbbr(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(DiscussMemberEntity entity, long rowId) {
        // The rowId SQLite assigned on insert becomes the entity's id, so an entity inserted with
        // a null id has its id set afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DiscussMemberEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DiscussMemberEntity entity) {
        // An entity counts as stored once its id is non-null, which the library's save uses to
        // choose between update and insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "members" to-many relationship of DiscussEntity. */
    public List<DiscussMemberEntity> _queryDiscussEntity_Members(long disId) {
        // Locking on the DAO means only one thread builds the shared query; later calls find it
        // built and skip the block.
        synchronized (this) {
            if (discussEntity_MembersQuery == null) {
                QueryBuilder<DiscussMemberEntity> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real value is set on each call below.
                queryBuilder.where(Properties.DisId.eq(null));
                discussEntity_MembersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not race
        // with other threads using the shared query.
        Query<DiscussMemberEntity> query = discussEntity_MembersQuery.forCurrentThread();
        query.setParameter(0, disId);
        // Returns every row whose DIS_ID equals disId; for example, disId 7 lists all members
        // stored with DIS_ID 7, and an id with no rows gives an empty list.
        return query.list();
    }

}
