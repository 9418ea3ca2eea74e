/*
 * Maps ReceiptMsgStatusEntity objects to the RECEIPT_MSG_STATUS_ENTITY table through greenDAO's
 * AbstractDao, keyed by the text messageId. createTable and dropTable manage the schema. The two
 * bindValues overloads write an entity's fields into insert or update statements, and the
 * readEntity methods turn a cursor row back into an entity. Column order is shared by Properties,
 * the CREATE TABLE statement, the 1-based bind indexes and the 0-based cursor offsets, so a column
 * change must be made in all four. Entities that pass through attachEntity receive the DaoSession
 * kept by the two-argument constructor.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.ReceiptMsgStatusEntity;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECEIPT_MSG_STATUS_ENTITY".
*/
public class ReceiptMsgStatusEntityDao extends AbstractDao<ReceiptMsgStatusEntity, String> {

    public static final String TABLENAME = "RECEIPT_MSG_STATUS_ENTITY";

    /**
     * Properties of entity ReceiptMsgStatusEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make messageId the primary key; the ordinals must match the
         * column positions used when binding and reading.
         */
        public final static Property MessageId = new Property(0, String.class, "messageId", true, "MESSAGE_ID");
        public final static Property Query = new Property(1, boolean.class, "query", false, "QUERY");
        public final static Property End = new Property(2, boolean.class, "end", false, "END");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes null on.
     */
    private DaoSession daoSession;


    public ReceiptMsgStatusEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ReceiptMsgStatusEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RECEIPT_MSG_STATUS_ENTITY\" (" + //
                "\"MESSAGE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: messageId
                "\"QUERY\" INTEGER NOT NULL ," + // 1: query
                "\"END\" INTEGER NOT NULL);"); // 2: end
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECEIPT_MSG_STATUS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReceiptMsgStatusEntity entity) {
        // Statements are reused across entities, so clearing first stops a null messageId from
        // keeping the previous entity's value in parameter 1.
        stmt.clearBindings();
 
        String messageId = entity.getMessageId();
        // A null messageId leaves parameter 1 as NULL, which SQLite rejects because the primary
        // key is NOT NULL.
        if (messageId != null) {
            stmt.bindString(1, messageId);
        }
        // Booleans are stored as INTEGER 1 or 0.
        stmt.bindLong(2, entity.getQuery() ? 1L: 0L);
        stmt.bindLong(3, entity.getEnd() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReceiptMsgStatusEntity entity) {
        stmt.clearBindings();
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(1, messageId);
        }
        stmt.bindLong(2, entity.getQuery() ? 1L: 0L);
        stmt.bindLong(3, entity.getEnd() ? 1L: 0L);
    }

    @Override
    protected final void attachEntity(ReceiptMsgStatusEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ReceiptMsgStatusEntity readEntity(Cursor cursor, int offset) {
        // Any nonzero stored value reads as true, so a stored 2 gives query true; only 0 gives
        // false.
        ReceiptMsgStatusEntity entity = new ReceiptMsgStatusEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // messageId
            cursor.getShort(offset + 1) != 0, // query
            cursor.getShort(offset + 2) != 0 // end
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ReceiptMsgStatusEntity entity, int offset) {
        // Overwrites all three fields of an existing instance from the row at offset, using the
        // same column order as the constructor form.
        entity.setMessageId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setQuery(cursor.getShort(offset + 1) != 0);
        entity.setEnd(cursor.getShort(offset + 2) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(ReceiptMsgStatusEntity entity, long rowId) {
        // The key is the text column, so the SQLite rowId is ignored and the entity's own
        // messageId is returned unchanged.
        return entity.getMessageId();
    }
    
    @Override
    public String getKey(ReceiptMsgStatusEntity entity) {
        if(entity != null) {
            return entity.getMessageId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReceiptMsgStatusEntity entity) {
        // Unlike getKey, this dereferences entity directly, so it needs a non-null argument.
        return entity.getMessageId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
