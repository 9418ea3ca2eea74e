/*
 * Maps ReceiptStatus rows, each pairing a userId and msgId with a status and an update time, to
 * the RECEIPT_STATUS table with a Long id generated by SQLite. createTable also builds a unique
 * index on (USER_ID, MSG_ID), so each non-null user and message pair can appear in at most one
 * row. bindValues and readEntity move the five columns in the order fixed by Properties, and
 * updateKeyAfterInsert writes the assigned row id back into the entity.
 * _queryReceiptMsgStatusEntity_Items lists the rows for one msgId using a query that is built once
 * and then reused.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.ReceiptStatus;
import java.util.List;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECEIPT_STATUS".
*/
public class ReceiptStatusDao extends AbstractDao<ReceiptStatus, Long> {

    public static final String TABLENAME = "RECEIPT_STATUS";

    /**
     * Properties of entity ReceiptStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id is a boxed Long, so a new entity can carry a null id and let SQLite assign one on
         * insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property MsgId = new Property(2, String.class, "msgId", false, "MSG_ID");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property UpdateTime = new Property(4, long.class, "updateTime", false, "UPDATE_TIME");
    }

    /**
     * Built lazily by _queryReceiptMsgStatusEntity_Items and then shared by all threads, each of
     * which takes its own copy via forCurrentThread.
     */
    private Query<ReceiptStatus> receiptMsgStatusEntity_ItemsQuery;

    public ReceiptStatusDao(DaoConfig config) {
        super(config);
    }
    
    public ReceiptStatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index is created after the table in a second statement. SQLite treats NULLs
        // as distinct in unique indexes, so rows with a null userId or msgId never collide.
        db.execSQL("CREATE TABLE " + constraint + "\"RECEIPT_STATUS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"MSG_ID\" TEXT," + // 2: msgId
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"UPDATE_TIME\" INTEGER NOT NULL);"); // 4: updateTime
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_RECEIPT_STATUS_USER_ID_MSG_ID ON \"RECEIPT_STATUS\"" +
                " (\"USER_ID\" ASC,\"MSG_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECEIPT_STATUS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReceiptStatus entity) {
        // Needed because optional fields are skipped when null; without it, stale values from a
        // previously bound entity would remain.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so the AUTOINCREMENT key takes a new value; a set
        // id is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(3, msgId);
        }
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReceiptStatus entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(3, msgId);
        }
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getUpdateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ReceiptStatus readEntity(Cursor cursor, int offset) {
        // status and updateTime are read without null checks because both columns are NOT NULL.
        ReceiptStatus entity = new ReceiptStatus( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msgId
            cursor.getInt(offset + 3), // status
            cursor.getLong(offset + 4) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ReceiptStatus entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setUpdateTime(cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ReceiptStatus entity, long rowId) {
        // After insert, the new SQLite row id becomes the entity's id; for example, rowId 7 sets
        // id 7 and returns 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ReceiptStatus entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReceiptStatus entity) {
        // An entity has a key only when its id is non-null, so a fresh entity with a null id
        // reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "items" to-many relationship of ReceiptMsgStatusEntity. */
    public List<ReceiptStatus> _queryReceiptMsgStatusEntity_Items(String msgId) {
        // Locking only the lazy build ensures the query is constructed once, even when several
        // threads call at the same time.
        synchronized (this) {
            if (receiptMsgStatusEntity_ItemsQuery == null) {
                QueryBuilder<ReceiptStatus> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real msgId is set on each call
                // below.
                queryBuilder.where(Properties.MsgId.eq(null));
                receiptMsgStatusEntity_ItemsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for this thread, so setting the parameter here does not
        // disturb other threads using the shared query.
        Query<ReceiptStatus> query = receiptMsgStatusEntity_ItemsQuery.forCurrentThread();
        // For example, msgId "m1" lists every ReceiptStatus row whose MSG_ID is "m1", whatever its
        // userId.
        query.setParameter(0, msgId);
        return query.list();
    }

}
