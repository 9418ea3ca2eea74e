/*
 * Maps RedPacketInfo objects to the thirteen-column RED_PACKET_INFO table, keyed by a primitive
 * long rid stored in _id. Five typed fields (rtype, status, left, refund, got) go through
 * converter objects, which turn them into TEXT on write and back on read; the other fields are
 * stored directly. bindValues fills statement parameters 1 to 13 in Properties order, readEntity
 * reads the same columns from cursor offset onward, and both overloads of each must change
 * together. Because rid is primitive, it is always bound, so every insert writes the entity's
 * current rid value.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "RED_PACKET_INFO".
*/
public class RedPacketInfoDao extends AbstractDao<RedPacketInfo, Long> {

    public static final String TABLENAME = "RED_PACKET_INFO";

    /**
     * Properties of entity RedPacketInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key uses long.class rather than Long, so it cannot be null; this shapes readKey,
         * bindValues and hasKey below.
         */
        public final static Property Rid = new Property(0, long.class, "rid", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Owner = new Property(2, String.class, "owner", false, "OWNER");
        public final static Property Rtype = new Property(3, String.class, "rtype", false, "RTYPE");
        public final static Property Remark = new Property(4, String.class, "remark", false, "REMARK");
        public final static Property Number = new Property(5, int.class, "number", false, "NUMBER");
        /**
         * amount is a double stored as REAL, so it carries floating-point rounding; for example,
         * 0.1 + 0.2 is stored as 0.30000000000000004.
         */
        public final static Property Amount = new Property(6, double.class, "amount", false, "AMOUNT");
        public final static Property Status = new Property(7, String.class, "status", false, "STATUS");
        public final static Property Createtime = new Property(8, String.class, "createtime", false, "CREATETIME");
        public final static Property Finishtime = new Property(9, String.class, "finishtime", false, "FINISHTIME");
        public final static Property Left = new Property(10, String.class, "left", false, "LEFT");
        public final static Property Refund = new Property(11, String.class, "refund", false, "REFUND");
        public final static Property Got = new Property(12, String.class, "got", false, "GOT");
    }

    /**
     * One converter instance per converted column, created with the DAO and reused for every read
     * and write; each maps its property type to the TEXT stored in the matching column.
     */
    private final RedPacketInfo.RPTypeConverter rtypeConverter = new RedPacketInfo.RPTypeConverter();
    private final RedPacketInfo.RPStatusConverter statusConverter = new RedPacketInfo.RPStatusConverter();
    private final RedPacketInfo.RPLeftConverter leftConverter = new RedPacketInfo.RPLeftConverter();
    private final RedPacketInfo.RPRefundConverter refundConverter = new RedPacketInfo.RPRefundConverter();
    private final RedPacketInfo.RPGotConverter gotConverter = new RedPacketInfo.RPGotConverter();

    public RedPacketInfoDao(DaoConfig config) {
        super(config);
    }
    
    public RedPacketInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the key, NUMBER and AMOUNT are NOT NULL; the remaining columns, including the
        // converted ones, accept NULL for absent values.
        db.execSQL("CREATE TABLE " + constraint + "\"RED_PACKET_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: rid
                "\"UID\" TEXT," + // 1: uid
                "\"OWNER\" TEXT," + // 2: owner
                "\"RTYPE\" TEXT," + // 3: rtype
                "\"REMARK\" TEXT," + // 4: remark
                "\"NUMBER\" INTEGER NOT NULL ," + // 5: number
                "\"AMOUNT\" REAL NOT NULL ," + // 6: amount
                "\"STATUS\" TEXT," + // 7: status
                "\"CREATETIME\" TEXT," + // 8: createtime
                "\"FINISHTIME\" TEXT," + // 9: finishtime
                "\"LEFT\" TEXT," + // 10: left
                "\"REFUND\" TEXT," + // 11: refund
                "\"GOT\" TEXT);"); // 12: got
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RED_PACKET_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RedPacketInfo entity) {
        // Clearing first is what makes skipped null fields NULL instead of keeping the previous
        // entity's values.
        stmt.clearBindings();
        // rid is bound unconditionally. Since _id is an INTEGER PRIMARY KEY, an entity left at the
        // default 0 is stored with id 0, and a second such insert conflicts with it.
        stmt.bindLong(1, entity.getRid());
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(3, owner);
        }
 
        // A null typed value is left unbound, so the column stays NULL; only non-null values are
        // passed to the converter, so converters never see null on write.
        RedPacketInfo.RPType rtype = entity.getRtype();
        if (rtype != null) {
            stmt.bindString(4, rtypeConverter.convertToDatabaseValue(rtype));
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
        stmt.bindLong(6, entity.getNumber());
        stmt.bindDouble(7, entity.getAmount());
 
        RedPacketInfo.RPStatus status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, statusConverter.convertToDatabaseValue(status));
        }
 
        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(9, createtime);
        }
 
        String finishtime = entity.getFinishtime();
        if (finishtime != null) {
            stmt.bindString(10, finishtime);
        }
 
        RedPacketInfo.RPLeft left = entity.getLeft();
        if (left != null) {
            stmt.bindString(11, leftConverter.convertToDatabaseValue(left));
        }
 
        RedPacketInfo.RPRefund refund = entity.getRefund();
        if (refund != null) {
            stmt.bindString(12, refundConverter.convertToDatabaseValue(refund));
        }
 
        RedPacketInfo.RPGot got = entity.getGot();
        if (got != null) {
            stmt.bindString(13, gotConverter.convertToDatabaseValue(got));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RedPacketInfo entity) {
        stmt.clearBindings();
        // Uses the same parameter order as the DatabaseStatement overload above; the two must stay
        // identical, or rows written through different statement types would differ.
        stmt.bindLong(1, entity.getRid());
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(3, owner);
        }
 
        RedPacketInfo.RPType rtype = entity.getRtype();
        if (rtype != null) {
            stmt.bindString(4, rtypeConverter.convertToDatabaseValue(rtype));
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }
        stmt.bindLong(6, entity.getNumber());
        stmt.bindDouble(7, entity.getAmount());
 
        RedPacketInfo.RPStatus status = entity.getStatus();
        if (status != null) {
            stmt.bindString(8, statusConverter.convertToDatabaseValue(status));
        }
 
        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(9, createtime);
        }
 
        String finishtime = entity.getFinishtime();
        if (finishtime != null) {
            stmt.bindString(10, finishtime);
        }
 
        RedPacketInfo.RPLeft left = entity.getLeft();
        if (left != null) {
            stmt.bindString(11, leftConverter.convertToDatabaseValue(left));
        }
 
        RedPacketInfo.RPRefund refund = entity.getRefund();
        if (refund != null) {
            stmt.bindString(12, refundConverter.convertToDatabaseValue(refund));
        }
 
        RedPacketInfo.RPGot got = entity.getGot();
        if (got != null) {
            stmt.bindString(13, gotConverter.convertToDatabaseValue(got));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is made, because _id is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public RedPacketInfo readEntity(Cursor cursor, int offset) {
        // Builds the entity with the no-argument constructor and delegates field filling to the
        // three-argument readEntity, so column reading lives in one place.
        RedPacketInfo entity = new RedPacketInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RedPacketInfo entity, int offset) {
        // offset is the index of this entity's first column in the row, so _id sits at offset and
        // GOT at offset + 12.
        entity.setRid(cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOwner(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A NULL column maps to null without calling the converter; converters only receive
        // non-null strings, mirroring bindValues.
        entity.setRtype(cursor.isNull(offset + 3) ? null : rtypeConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // NUMBER and AMOUNT are NOT NULL, so they are read directly as int and double.
        entity.setNumber(cursor.getInt(offset + 5));
        entity.setAmount(cursor.getDouble(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : statusConverter.convertToEntityProperty(cursor.getString(offset + 7)));
        entity.setCreatetime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFinishtime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLeft(cursor.isNull(offset + 10) ? null : leftConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setRefund(cursor.isNull(offset + 11) ? null : refundConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setGot(cursor.isNull(offset + 12) ? null : gotConverter.convertToEntityProperty(cursor.getString(offset + 12)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RedPacketInfo entity, long rowId) {
        // For an INTEGER PRIMARY KEY, SQLite's row id is the _id value, so this writes back the
        // rid that was bound; for example, rid 42 gives rowId 42.
        entity.setRid(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RedPacketInfo entity) {
        if(entity != null) {
            // rid is boxed into a Long, so a non-null entity never yields a null key, even when
            // rid is 0.
            return entity.getRid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RedPacketInfo entity) {
        // Every call throws, whatever the entity, since a primitive key has no null value to test.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true reports that existing RedPacketInfo instances can be changed in place, as the
        // three-argument readEntity does.
        return true;
    }
    
}
