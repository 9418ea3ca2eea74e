/*
 * Maps LTSubscriptionConversation objects to the LTSUBSCRIPTION_CONVERSATION table through
 * greenDAO's AbstractDao. bindValues writes the four fields to parameters 1 to 4, and the
 * readEntity overloads read them back from columns offset to offset+3 in the same order. The subId
 * field is the row key. It may be null before insert, in which case SQLite picks one and
 * updateKeyAfterInsert writes it back.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.content.sub.LTSubscriptionConversation;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LTSUBSCRIPTION_CONVERSATION".
*/
public class LTSubscriptionConversationDao extends AbstractDao<LTSubscriptionConversation, Long> {

    public static final String TABLENAME = "LTSUBSCRIPTION_CONVERSATION";

    /**
     * Properties of entity LTSubscriptionConversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * subId is the primary key stored in _id; subMsgId is an ordinary column that may be NULL.
         */
        public final static Property SubId = new Property(0, Long.class, "subId", true, "_id");
        public final static Property SubMsgId = new Property(1, Long.class, "subMsgId", false, "SUB_MSG_ID");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property UnReadCount = new Property(3, int.class, "unReadCount", false, "UN_READ_COUNT");
    }

    /**
     * Set only by the two-argument constructor; attachEntity passes it to each entity, or null
     * when it was never set.
     */
    private DaoSession daoSession;


    public LTSubscriptionConversationDao(DaoConfig config) {
        super(config);
    }
    
    public LTSubscriptionConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so a given subId is stored as is. A
        // missing one gets a row id that SQLite may reuse after the highest row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"LTSUBSCRIPTION_CONVERSATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: subId
                "\"SUB_MSG_ID\" INTEGER," + // 1: subMsgId
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"UN_READ_COUNT\" INTEGER NOT NULL);"); // 3: unReadCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LTSUBSCRIPTION_CONVERSATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LTSubscriptionConversation entity) {
        // A null subId or subMsgId leaves its parameter unbound, so clearing first makes it SQL
        // NULL rather than a stale value.
        stmt.clearBindings();
 
        Long subId = entity.getSubId();
        if (subId != null) {
            stmt.bindLong(1, subId);
        }
 
        Long subMsgId = entity.getSubMsgId();
        if (subMsgId != null) {
            stmt.bindLong(2, subMsgId);
        }
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getUnReadCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LTSubscriptionConversation entity) {
        // Mirrors the DatabaseStatement overload; both must stay in step with the column order.
        stmt.clearBindings();
 
        Long subId = entity.getSubId();
        if (subId != null) {
            stmt.bindLong(1, subId);
        }
 
        Long subMsgId = entity.getSubMsgId();
        if (subMsgId != null) {
            stmt.bindLong(2, subMsgId);
        }
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getUnReadCount());
    }

    @Override
    protected final void attachEntity(LTSubscriptionConversation entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LTSubscriptionConversation readEntity(Cursor cursor, int offset) {
        // Passes columns to the all-fields constructor in column order. For example, a row with
        // NULL SUB_MSG_ID gives subMsgId null, while the NOT NULL time and unReadCount are read
        // directly.
        LTSubscriptionConversation entity = new LTSubscriptionConversation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // subId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // subMsgId
            cursor.getLong(offset + 2), // time
            cursor.getInt(offset + 3) // unReadCount
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LTSubscriptionConversation entity, int offset) {
        // Overwrites every field of an existing entity from the row at offset, using the same null
        // rules as the constructor path.
        entity.setSubId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSubMsgId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setUnReadCount(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LTSubscriptionConversation entity, long rowId) {
        // Stores the SQLite-assigned row id as subId so the entity now reports a key.
        entity.setSubId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LTSubscriptionConversation entity) {
        if(entity != null) {
            return entity.getSubId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LTSubscriptionConversation entity) {
        // A null subId means the entity has no row yet; a null entity is not checked here.
        return entity.getSubId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
