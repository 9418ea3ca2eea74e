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
public class ReceiptStatusDao extends AbstractDao<ReceiptStatus, String> {

    public static final String TABLENAME = "RECEIPT_STATUS";

    /**
     * Properties of entity ReceiptStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property MsgId = new Property(1, String.class, "msgId", false, "MSG_ID");
        public final static Property Status = new Property(2, int.class, "status", false, "STATUS");
        public final static Property UpdateTime = new Property(3, long.class, "updateTime", false, "UPDATE_TIME");
    }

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
        db.execSQL("CREATE TABLE " + constraint + "\"RECEIPT_STATUS\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"MSG_ID\" TEXT," + // 1: msgId
                "\"STATUS\" INTEGER NOT NULL ," + // 2: status
                "\"UPDATE_TIME\" INTEGER NOT NULL);"); // 3: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECEIPT_STATUS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReceiptStatus entity) {
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(2, msgId);
        }
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReceiptStatus entity) {
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(2, msgId);
        }
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getUpdateTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ReceiptStatus readEntity(Cursor cursor, int offset) {
        ReceiptStatus entity = new ReceiptStatus( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgId
            cursor.getInt(offset + 2), // status
            cursor.getLong(offset + 3) // updateTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ReceiptStatus entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setUpdateTime(cursor.getLong(offset + 3));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ReceiptStatus entity, long rowId) {
        return entity.getUserId();
    }
    
    @Override
    public String getKey(ReceiptStatus entity) {
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReceiptStatus entity) {
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "items" to-many relationship of ReceiptMsgStatusEntity. */
    public List<ReceiptStatus> _queryReceiptMsgStatusEntity_Items(String msgId) {
        synchronized (this) {
            if (receiptMsgStatusEntity_ItemsQuery == null) {
                QueryBuilder<ReceiptStatus> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.MsgId.eq(null));
                receiptMsgStatusEntity_ItemsQuery = queryBuilder.build();
            }
        }
        Query<ReceiptStatus> query = receiptMsgStatusEntity_ItemsQuery.forCurrentThread();
        query.setParameter(0, msgId);
        return query.list();
    }

}
