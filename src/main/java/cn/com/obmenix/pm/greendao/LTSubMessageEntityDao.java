/*
 * Maps LTSubMessageEntity objects to rows of the LTSUB_MESSAGE_ENTITY SQLite table through
 * greenDAO's AbstractDao, which calls these hooks when it inserts, updates and loads. bindValues
 * writes an entity's fields to statement parameters 1 to 14. readEntity reads them back from
 * cursor columns offset to offset+13, so both must follow the column order declared in Properties
 * and createTable. Three converter instances turn the direction, sent state and extras map into
 * stored integers or text and back again. The row key is the nullable did field: SQLite fills it
 * on insert and updateKeyAfterInsert copies it back into the entity.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.content.sub.LTSubMessageEntity;
import cn.com.obmenix.pm.content.LTMDirection;
import cn.com.obmenix.pm.content.LTMState;
import java.util.Map;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LTSUB_MESSAGE_ENTITY".
*/
public class LTSubMessageEntityDao extends AbstractDao<LTSubMessageEntity, Long> {

    public static final String TABLENAME = "LTSUB_MESSAGE_ENTITY";

    /**
     * Properties of entity LTSubMessageEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal is the cursor column index used in readEntity and one less than
         * the bind index in bindValues. Did is the only primary-key property and maps to _id,
         * while Id is an ordinary NOT NULL column.
         */
        public final static Property Did = new Property(0, Long.class, "did", true, "_id");
        public final static Property Id = new Property(1, long.class, "id", false, "ID");
        public final static Property State = new Property(2, int.class, "state", false, "STATE");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property UserId = new Property(4, String.class, "userId", false, "USER_ID");
        public final static Property SubscriptionId = new Property(5, long.class, "subscriptionId", false, "SUBSCRIPTION_ID");
        public final static Property MsgId = new Property(6, String.class, "msgId", false, "MSG_ID");
        public final static Property CreateTime = new Property(7, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Msg = new Property(8, String.class, "msg", false, "MSG");
        public final static Property TimeAsLong = new Property(9, long.class, "timeAsLong", false, "TIME_AS_LONG");
        public final static Property Read = new Property(10, boolean.class, "read", false, "READ");
        /**
         * Direction and SentState are boxed Integer because their columns may hold NULL when the
         * entity field is null.
         */
        public final static Property Direction = new Property(11, Integer.class, "direction", false, "DIRECTION");
        public final static Property SentState = new Property(12, Integer.class, "sentState", false, "SENT_STATE");
        public final static Property Extras = new Property(13, String.class, "extras", false, "EXTRAS");
    }

    /**
     * These converters are per-DAO instances shared by the bind and read paths, so values written
     * by bindValues are decoded by the same objects in readEntity.
     */
    private final LTMDirection.LTMDirectionConverter directionConverter = new LTMDirection.LTMDirectionConverter();
    private final LTMState.LTMStateConverter sentStateConverter = new LTMState.LTMStateConverter();
    private final LTSubMessageEntity.ExtraConverter extrasConverter = new LTSubMessageEntity.ExtraConverter();
    /**
     * Assigned only by the two-argument constructor; with the one-argument constructor it stays
     * null, and attachEntity then hands null to every entity.
     */
    private DaoSession daoSession;


    public LTSubMessageEntityDao(DaoConfig config) {
        super(config);
    }
    
    public LTSubMessageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so calling this on an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite hand out a fresh row id when did is left unbound and
        // never reuse ids of deleted rows; NOT NULL columns line up with the entity's primitive
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"LTSUB_MESSAGE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: did
                "\"ID\" INTEGER NOT NULL ," + // 1: id
                "\"STATE\" INTEGER NOT NULL ," + // 2: state
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"USER_ID\" TEXT," + // 4: userId
                "\"SUBSCRIPTION_ID\" INTEGER NOT NULL ," + // 5: subscriptionId
                "\"MSG_ID\" TEXT," + // 6: msgId
                "\"CREATE_TIME\" TEXT," + // 7: createTime
                "\"MSG\" TEXT," + // 8: msg
                "\"TIME_AS_LONG\" INTEGER NOT NULL ," + // 9: timeAsLong
                "\"READ\" INTEGER NOT NULL ," + // 10: read
                "\"DIRECTION\" INTEGER," + // 11: direction
                "\"SENT_STATE\" INTEGER," + // 12: sentState
                "\"EXTRAS\" TEXT);"); // 13: extras
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist fails with an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LTSUB_MESSAGE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LTSubMessageEntity entity) {
        // Null fields are skipped below rather than bound, so clearing first is what makes them
        // SQL NULL instead of a value left over from the previous entity bound to this reused
        // statement.
        stmt.clearBindings();
 
        // A null did leaves parameter 1 NULL, which makes SQLite assign the next row id on insert.
        Long did = entity.getDid();
        if (did != null) {
            stmt.bindLong(1, did);
        }
        stmt.bindLong(2, entity.getId());
        stmt.bindLong(3, entity.getState());
        stmt.bindLong(4, entity.getType());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }
        stmt.bindLong(6, entity.getSubscriptionId());
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(7, msgId);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(8, createTime);
        }
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(9, msg);
        }
        stmt.bindLong(10, entity.getTimeAsLong());
        // read is stored as 1 or 0; readEntity maps any non-zero value back to true.
        stmt.bindLong(11, entity.getRead() ? 1L: 0L);
 
        LTMDirection direction = entity.getDirection();
        if (direction != null) {
            // Only a non-null enum goes through the converter; a null direction leaves parameter
            // 12 (DIRECTION) NULL and reads back as null.
            stmt.bindLong(12, directionConverter.toInteger(direction));
        }
 
        LTMState sentState = entity.getSentState();
        if (sentState != null) {
            stmt.bindLong(13, sentStateConverter.toInteger(sentState));
        }
 
        Map<String, String> extras = entity.getExtras();
        if (extras != null) {
            // The map is stored as the single text value returned by formatExtras and rebuilt by
            // parseExtras on read, so those two methods must remain inverses.
            stmt.bindString(14, extrasConverter.formatExtras(extras));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LTSubMessageEntity entity) {
        // Same binding sequence as the DatabaseStatement overload, for a raw Android
        // SQLiteStatement; a column change has to be made in both.
        stmt.clearBindings();
 
        Long did = entity.getDid();
        if (did != null) {
            stmt.bindLong(1, did);
        }
        stmt.bindLong(2, entity.getId());
        stmt.bindLong(3, entity.getState());
        stmt.bindLong(4, entity.getType());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }
        stmt.bindLong(6, entity.getSubscriptionId());
 
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(7, msgId);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(8, createTime);
        }
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(9, msg);
        }
        stmt.bindLong(10, entity.getTimeAsLong());
        stmt.bindLong(11, entity.getRead() ? 1L: 0L);
 
        LTMDirection direction = entity.getDirection();
        if (direction != null) {
            stmt.bindLong(12, directionConverter.toInteger(direction));
        }
 
        LTMState sentState = entity.getSentState();
        if (sentState != null) {
            stmt.bindLong(13, sentStateConverter.toInteger(sentState));
        }
 
        Map<String, String> extras = entity.getExtras();
        if (extras != null) {
            stmt.bindString(14, extrasConverter.formatExtras(extras));
        }
    }

    @Override
    protected final void attachEntity(LTSubMessageEntity entity) {
        // After the base class registers the entity, this passes it the DAO's session, which is
        // null if the DAO was built without one.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is _id; a NULL there yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LTSubMessageEntity readEntity(Cursor cursor, int offset) {
        LTSubMessageEntity entity = new LTSubMessageEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LTSubMessageEntity entity, int offset) {
        // offset is where this table's columns start in the cursor; for example, with offset 3 the
        // msg column is read from index 3+8 = 11.
        entity.setDid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // NOT NULL columns are read directly with no isNull check.
        entity.setId(cursor.getLong(offset + 1));
        entity.setState(cursor.getInt(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSubscriptionId(cursor.getLong(offset + 5));
        entity.setMsgId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMsg(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTimeAsLong(cursor.getLong(offset + 9));
        // read: a stored 0 gives false and any other value, such as 1, gives true.
        entity.setRead(cursor.getShort(offset + 10) != 0);
        entity.setDirection(cursor.isNull(offset + 11) ? null : directionConverter.fromInteger(cursor.getInt(offset + 11)));
        entity.setSentState(cursor.isNull(offset + 12) ? null : sentStateConverter.fromInteger(cursor.getInt(offset + 12)));
        entity.setExtras(cursor.isNull(offset + 13) ? null : extrasConverter.parseExtras(cursor.getString(offset + 13)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LTSubMessageEntity entity, long rowId) {
        // rowId is the value SQLite assigned to _id; storing it in did ties the entity to its row
        // for later updates and deletes.
        entity.setDid(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LTSubMessageEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getDid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LTSubMessageEntity entity) {
        // A null did marks an entity not yet inserted; unlike getKey, this dereferences entity
        // without a null check.
        return entity.getDid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
