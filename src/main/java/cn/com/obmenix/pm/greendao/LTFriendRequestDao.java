/*
 * Maps LTFriendRequest objects to the sixteen-column LTFRIEND_REQUEST table for greenDAO's
 * AbstractDao. Entities are written through bindValues, read back through readEntity and readKey,
 * and given their row id by updateKeyAfterInsert after an insert. Most columns are nullable text
 * that is bound only when non-null. Status, read and time are primitive fields stored in NOT NULL
 * integer columns, so they are always bound and are read without a null check. Property ordinals,
 * the column order in createTable, the bind positions (ordinal + 1) and the cursor offsets must
 * all agree.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.bean.LTFriendRequest;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LTFRIEND_REQUEST".
*/
public class LTFriendRequestDao extends AbstractDao<LTFriendRequest, Long> {

    /**
     * The quoted name in createTable and dropTable must match this value.
     */
    public static final String TABLENAME = "LTFRIEND_REQUEST";

    /**
     * Properties of entity LTFriendRequest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is a Long mapped to _id, so a new entity can leave it null and let SQLite choose the
         * row id on insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SessionId = new Property(1, String.class, "sessionId", false, "SESSION_ID");
        public final static Property Message = new Property(2, String.class, "message", false, "MESSAGE");
        public final static Property GroupId = new Property(3, String.class, "groupId", false, "GROUP_ID");
        /**
         * GroupId1 is a separate column from GroupId: ordinal 4, bind position 5, cursor offset +
         * 4.
         */
        public final static Property GroupId1 = new Property(4, String.class, "groupId1", false, "GROUP_ID1");
        /**
         * Status, Read and Time are primitive types, so their columns are NOT NULL and their
         * values are bound unconditionally.
         */
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property Action = new Property(6, String.class, "action", false, "ACTION");
        public final static Property FromId = new Property(7, String.class, "fromId", false, "FROM_ID");
        public final static Property ToId = new Property(8, String.class, "toId", false, "TO_ID");
        public final static Property CreateTime = new Property(9, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Read = new Property(10, int.class, "read", false, "READ");
        public final static Property DeletedBy = new Property(11, String.class, "deletedBy", false, "DELETED_BY");
        public final static Property Time = new Property(12, long.class, "time", false, "TIME");
        public final static Property FromName = new Property(13, String.class, "fromName", false, "FROM_NAME");
        public final static Property ToName = new Property(14, String.class, "toName", false, "TO_NAME");
        public final static Property ReplyMsg = new Property(15, String.class, "replyMsg", false, "REPLY_MSG");
    }


    public LTFriendRequestDao(DaoConfig config) {
        super(config);
    }
    
    public LTFriendRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT. For a null key SQLite normally uses
        // one more than the largest current row id, so the ids of deleted highest rows can be
        // reused.
        db.execSQL("CREATE TABLE " + constraint + "\"LTFRIEND_REQUEST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SESSION_ID\" TEXT," + // 1: sessionId
                "\"MESSAGE\" TEXT," + // 2: message
                "\"GROUP_ID\" TEXT," + // 3: groupId
                "\"GROUP_ID1\" TEXT," + // 4: groupId1
                "\"STATUS\" INTEGER NOT NULL ," + // 5: status
                "\"ACTION\" TEXT," + // 6: action
                "\"FROM_ID\" TEXT," + // 7: fromId
                "\"TO_ID\" TEXT," + // 8: toId
                "\"CREATE_TIME\" TEXT," + // 9: createTime
                "\"READ\" INTEGER NOT NULL ," + // 10: read
                "\"DELETED_BY\" TEXT," + // 11: deletedBy
                "\"TIME\" INTEGER NOT NULL ," + // 12: time
                "\"FROM_NAME\" TEXT," + // 13: fromName
                "\"TO_NAME\" TEXT," + // 14: toName
                "\"REPLY_MSG\" TEXT);"); // 15: replyMsg
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LTFRIEND_REQUEST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LTFriendRequest entity) {
        // Clearing stops a reused statement from keeping the previous entity's values in positions
        // this entity leaves null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(4, groupId);
        }
 
        String groupId1 = entity.getGroupId1();
        if (groupId1 != null) {
            stmt.bindString(5, groupId1);
        }
        // status is an int and cannot be null, so it is always bound; bindLong widens it, and
        // status 2 is stored as integer 2.
        stmt.bindLong(6, entity.getStatus());
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(7, action);
        }
 
        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(8, fromId);
        }
 
        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(9, toId);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(10, createTime);
        }
        // read is bound at position 11 every time. A cleared position holds NULL, and NULL in this
        // NOT NULL column would make the insert fail.
        stmt.bindLong(11, entity.getRead());
 
        String deletedBy = entity.getDeletedBy();
        if (deletedBy != null) {
            stmt.bindString(12, deletedBy);
        }
        // time is a long and is bound at position 13 without conversion.
        stmt.bindLong(13, entity.getTime());
 
        String fromName = entity.getFromName();
        if (fromName != null) {
            stmt.bindString(14, fromName);
        }
 
        String toName = entity.getToName();
        if (toName != null) {
            stmt.bindString(15, toName);
        }
 
        String replyMsg = entity.getReplyMsg();
        if (replyMsg != null) {
            stmt.bindString(16, replyMsg);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LTFriendRequest entity) {
        // Mirrors the DatabaseStatement overload for SQLiteStatement, and every position must
        // match it exactly.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
 
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(4, groupId);
        }
 
        String groupId1 = entity.getGroupId1();
        if (groupId1 != null) {
            stmt.bindString(5, groupId1);
        }
        // As in the other overload, status, read and time at positions 6, 11 and 13 are always
        // bound.
        stmt.bindLong(6, entity.getStatus());
 
        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(7, action);
        }
 
        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(8, fromId);
        }
 
        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(9, toId);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(10, createTime);
        }
        stmt.bindLong(11, entity.getRead());
 
        String deletedBy = entity.getDeletedBy();
        if (deletedBy != null) {
            stmt.bindString(12, deletedBy);
        }
        stmt.bindLong(13, entity.getTime());
 
        String fromName = entity.getFromName();
        if (fromName != null) {
            stmt.bindString(14, fromName);
        }
 
        String toName = entity.getToName();
        if (toName != null) {
            stmt.bindString(15, toName);
        }
 
        String replyMsg = entity.getReplyMsg();
        if (replyMsg != null) {
            stmt.bindString(16, replyMsg);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LTFriendRequest readEntity(Cursor cursor, int offset) {
        // Creates the entity with the no-argument constructor and fills it through the
        // setter-based readEntity, so column reads are written once for both the new-object and
        // refresh paths.
        LTFriendRequest entity = new LTFriendRequest();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LTFriendRequest entity, int offset) {
        // offset is the cursor index of this entity's first column; with offset 0, status is
        // column 5 and time is column 12.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGroupId1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // No isNull check is needed because STATUS is declared NOT NULL.
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setAction(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFromId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setToId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRead(cursor.getInt(offset + 10));
        entity.setDeletedBy(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // time is read with getLong so its full 64-bit value is kept; getInt would cut large
        // values.
        entity.setTime(cursor.getLong(offset + 12));
        entity.setFromName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setToName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReplyMsg(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LTFriendRequest entity, long rowId) {
        // Stores the row id SQLite assigned, so a later update or delete of this same object
        // targets the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LTFriendRequest entity) {
        // A null entity gives a null key here, while hasKey calls getId directly and needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LTFriendRequest entity) {
        // Returns true once the id is non-null, either set by the caller or written back after an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao refresh existing instances through the three-argument
        // readEntity.
        return true;
    }
    
}
