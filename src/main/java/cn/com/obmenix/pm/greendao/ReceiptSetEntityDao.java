/*
 * Maps ReceiptSetEntity objects, each a text key plus one receiptOn flag, to the
 * RECEIPT_SET_ENTITY table via greenDAO's AbstractDao. Writes go through the two bindValues
 * overloads and reads through readKey and the two readEntity forms. All of them rely on the column
 * order fixed in Properties and createTable: KEY first, RECEIPT_ON second. It keeps no DaoSession
 * of its own.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.ReceiptSetEntity;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RECEIPT_SET_ENTITY".
*/
public class ReceiptSetEntityDao extends AbstractDao<ReceiptSetEntity, String> {

    public static final String TABLENAME = "RECEIPT_SET_ENTITY";

    /**
     * Properties of entity ReceiptSetEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; the key is a caller-supplied string, not a
         * generated row id.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property ReceiptOn = new Property(1, boolean.class, "receiptOn", false, "RECEIPT_ON");
    }


    public ReceiptSetEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ReceiptSetEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The NOT NULL on RECEIPT_ON is always met, because bindValues binds the flag for every
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "\"RECEIPT_SET_ENTITY\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"RECEIPT_ON\" INTEGER NOT NULL);"); // 1: receiptOn
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECEIPT_SET_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReceiptSetEntity entity) {
        // Clearing matters for reused statements: without it, a null key would keep the previous
        // entity's bound key.
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        // true is written as 1 and false as 0.
        stmt.bindLong(2, entity.getReceiptOn() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReceiptSetEntity entity) {
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        stmt.bindLong(2, entity.getReceiptOn() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL, which the table schema does not allow for
        // stored rows.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ReceiptSetEntity readEntity(Cursor cursor, int offset) {
        // receiptOn reads as true for any nonzero stored value, for example 1 or 5, and as false
        // only for 0.
        ReceiptSetEntity entity = new ReceiptSetEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.getShort(offset + 1) != 0 // receiptOn
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ReceiptSetEntity entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setReceiptOn(cursor.getShort(offset + 1) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(ReceiptSetEntity entity, long rowId) {
        // The row id SQLite assigns is not this entity's key, so the text key already on the
        // entity is returned as is.
        return entity.getKey();
    }
    
    @Override
    public String getKey(ReceiptSetEntity entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReceiptSetEntity entity) {
        // Needs a non-null entity; an empty string key counts as present, and only null means
        // missing.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
