/*
 * Stores the current user's chat messages in a local SQLite database with three tables. The msg
 * table holds one row per message, and attachments and msg_extras hold rows linked to it through
 * mid. Each msg row records its owner in own_uid, taken from PmApp.currentUserId(). Writes go
 * through writeMessage, which fills msg and then its extras and attachments, inside one
 * transaction when the batch savers call it. Reads build one SELECT that filters msg first and
 * then left-joins attachments and extras, and readMessagesRaw folds the joined rows back into one
 * Message per id. Most methods call close() in a finally block, so each call reopens the database
 * through getWritableDatabase.
 */
package cn.com.obmenix.pm.content.msg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.db.PmBaseDbHelper;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.util.MyLog;

import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Package-private, so only code in this package reaches it, normally through getInstance.
 */
class DbHelper extends PmBaseDbHelper {

    /**
     * Shared instance handed out by getInstance; it is public and not final, so code in the
     * package can read or replace it directly.
     */
    public static DbHelper instance;

    public DbHelper(Context context) {
        // Version 29 is one above the last onUpgrade step (oldVersion <= 28). Raising it means
        // adding a matching step there and the same change in createTables, because fresh installs
        // only run createTables and old files only run onUpgrade.
        super(context, "pm.db", 29);
    }

    /**
     * Creates the instance lazily on the first call from the application context that
     * AppUtils.getAppContext() gives, and returns that same object afterwards.
     */
    public static DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper(AppUtils.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A brand-new file gets the full schema at once; onUpgrade does not run for it.
        createTables(db);
    }

    /**
     * Builds the schema a new database starts with; onUpgrade brings older files forward with
     * ALTER and CREATE steps instead.
     */
    public final void createTables(SQLiteDatabase db) {
        // seq is NOT NULL with default '', prev_unload_cnt defaults to 0 and show to 1, so rows
        // inserted without those values get them.
        db.execSQL("CREATE TABLE msg (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "key VARCHAR(32)," +
                "type VARCHAR(32)," +
                "`to_uid` VARCHAR(16)," +
                "`from_uid` VARCHAR(32)," +
                "gid VARCHAR(32)," +
                "timestamp INTEGER," +
                "opaque_ts VARCHAR(64)," +
                "direction INTEGER," +
                "subject VARCHAR(255)," +
                "body VARCHAR(1024)," +
                "read INTEGER," +
                "prev_unload_cnt INT DEFAULT 0 NOT NULL," +
                "sent INTEGER," +
                "seq VARCHAR(128) NOT NULL DEFAULT ''," +
                "url VARCHAR(1024)," +
                "fromclient VARCHAR(16)," +
                "at_list VARCHAR(1024)," +
                "own_uid VARCHAR(16)," +
                "mtype INTEGER," +
                "secret INTEGER," +
                "destroy INTEGER," +
                "send_secret_ack INTEGER," +
                "shake INTEGER," +
                "dir INTEGER," +
                "open_secret INTEGER," +
                "state INTEGER," +
                "platformkey VARCHAR(16)," +
                "uuid VARCHAR(255)," +
                "platformname VARCHAR(16)," +
                "receipt INTEGER," +
                "fire_time INTEGER," +
                "ref_uuid VARCHAR(255)," +
                "show INTEGER DEFAULT 1 NOT NULL" +
                ");");
        // Index who covers lookups that filter by owner and conversation key together, as the
        // unread and mark-read queries do.
        db.execSQL("CREATE INDEX who ON msg (own_uid,`key`)");
        db.execSQL("CREATE INDEX t ON msg (timestamp)");
        // Attachment rows point at their message through mid, a plain integer with no foreign key,
        // so removing a msg row does not remove them; deleteMessages deletes them explicitly
        // first.
        db.execSQL("CREATE TABLE attachments(" +
                "id integer primary key autoincrement," +
                "mid integer," +
                "guid varchar(32)," +
                "oldguid varchar(32)," +
                "path varchar(100)," +
                "name varchar(32)," +
                "format varchar(10)," +
                "remote_path VARCHAR(1024)," +
                "size int," +
                "duration int,auto_download int," +
                "auto_display int," +
                "auto_video_play int," +
                "direction_upload int," +
                "ftresult int," +
                "progress INTEGER DEFAULT 0," +
                "playstatus INTEGER DEFAULT 0," +
                "transferLen INTEGER" +
                ");");
        db.execSQL("CREATE TABLE msg_extras (id integer primary key autoincrement,mid integer,name varchar(255),value varchar(255));");
        // The unique (mid, name) pair lets a message hold each extra name once; the
        // CONFLICT_REPLACE inserts in writeMessage and saveExtras rely on it to overwrite an
        // existing value of that name.
        db.execSQL("CREATE UNIQUE INDEX unique_mid ON msg_extras (mid, name)");
        // These secondary indexes back the join on mid, guid lookups and the opaque_ts, uuid, key
        // and own_uid filters used by the query methods.
        db.execSQL("CREATE INDEX ext_mid_index ON msg_extras (mid)");
        db.execSQL("CREATE INDEX att_mid_index ON attachments (mid)");
        db.execSQL("CREATE INDEX att_guid_index ON attachments (guid)");
        db.execSQL("CREATE INDEX m_ts_index ON msg (opaque_ts)");
        db.execSQL("CREATE INDEX m_uuid_index ON msg (uuid)");
        db.execSQL("CREATE INDEX m_key_index ON msg (key)");
        db.execSQL("CREATE INDEX m_ownuid_index ON msg (own_uid)");
        db.execSQL("CREATE INDEX m_ownuid_ts_index ON msg (opaque_ts, own_uid)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps are cumulative: every block whose bound is at least oldVersion runs, in order.
		// Upgrading from 20, for example, runs the blocks for 21 through 28 and skips those up to
		// 17.
		if (oldVersion <= 1) {
			db.execSQL("ALTER TABLE msg ADD mtype INTEGER");
		}
		if (oldVersion <= 4) {
			// Files at version 4 or older lose all stored messages and attachments here, before
			// the later steps change the tables.
			db.execSQL("DELETE FROM msg");
			db.execSQL("DELETE FROM attachments");
		}
		if (oldVersion <= 5) {
			db.execSQL("CREATE TABLE msg_extras (" +
					"id integer primary key autoincrement," +
					"mid integer," +
					"name varchar(255)," +
					"value varchar(255)" +
					");");
			// This plain index named mid is dropped again by the step for version 24.
			db.execSQL("CREATE INDEX mid ON msg_extras (mid)");
		}
		if (oldVersion <= 6) {
			db.execSQL("ALTER TABLE msg ADD secret INTEGER");
			db.execSQL("ALTER TABLE msg ADD destroy INTEGER");
			db.execSQL("ALTER TABLE msg ADD open_secret INTEGER");
		}
		if (oldVersion <= 7) {
			db.execSQL("ALTER TABLE msg ADD send_secret_ack INTEGER");
		}
		if (oldVersion <= 8) {
			db.execSQL("ALTER TABLE attachments Add remote_path VARCHAR(1024)");
		}
		if (oldVersion <= 12) {
			db.execSQL("ALTER TABLE msg ADD fromclient VARCHAR(16)");
			db.execSQL("ALTER TABLE msg ADD shake INTEGER");
		}
		if (oldVersion <= 13) {
			db.execSQL("ALTER TABLE attachments ADD auto_video_play INTEGER");
		}
		if (oldVersion <= 16) {
			db.execSQL("ALTER TABLE msg Add state INTEGER");
		}
		if (oldVersion <= 17) {
			db.execSQL("ALTER TABLE msg Add dir INTEGER");
		}
		if (oldVersion <= 21) {
			db.execSQL("ALTER TABLE attachments Add transferLen INTEGER");
		}
		if (oldVersion <= 22) {
			db.execSQL("ALTER TABLE msg Add platformkey VARCHAR(16)");
			db.execSQL("ALTER TABLE msg Add uuid VARCHAR(255)");
			db.execSQL("ALTER TABLE msg Add platformname VARCHAR(16)");
		}
		if (oldVersion <= 23) {
			db.execSQL("ALTER TABLE msg Add receipt INTEGER");
		}
		if (oldVersion <= 24) {
			// Swaps the plain mid index from the version-5 step for the unique (mid, name) index
			// that createTables also builds.
			db.execSQL("DROP INDEX mid");
			db.execSQL("CREATE UNIQUE INDEX unique_mid ON msg_extras (mid, name)");
		}
		if (oldVersion <= 25) {
			// Adds the secondary indexes that createTables also builds for new files.
			db.execSQL("CREATE INDEX ext_mid_index ON msg_extras (mid)");
			db.execSQL("CREATE INDEX att_mid_index ON attachments (mid)");
			db.execSQL("CREATE INDEX att_guid_index ON attachments (guid)");
			db.execSQL("CREATE INDEX m_ts_index ON msg (opaque_ts)");
			db.execSQL("CREATE INDEX m_uuid_index ON msg (uuid)");
			db.execSQL("CREATE INDEX m_key_index ON msg (key)");
			db.execSQL("CREATE INDEX m_ownuid_index ON msg (own_uid)");
			db.execSQL("CREATE INDEX m_ownuid_ts_index ON msg (opaque_ts, own_uid)");
		}
		if (oldVersion <= 26) {
			db.execSQL("ALTER TABLE msg Add fire_time INTEGER");
		}
		if (oldVersion <= 27) {
			db.execSQL("ALTER TABLE msg Add ref_uuid VARCHAR(255)");
		}
		if (oldVersion <= 28) {
			// SQLite needs a default to add a NOT NULL column, so every existing row gets show = 1
			// here.
			db.execSQL("ALTER TABLE msg Add show INTEGER DEFAULT 1 NOT NULL");
		}
	}

    /**
     * Writes the message's in-memory prevUnloadCnt to its row and returns setPrevUnloadCount's
     * result.
     */
    public int updateUnloadCount(Message message) {
        final int id = setPrevUnloadCount(message.id, message.prevUnloadCnt);
        return id;
    }

    /**
     * Returns the number of rows updated: 0 when no row has this id, or -1 when no database is
     * available.
     */
    public int setPrevUnloadCount(long messageId, int unloadCount) {
        final SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return -1;
        }
        try {
            final ContentValues values = new ContentValues();
            values.put("prev_unload_cnt", unloadCount);
            return db.update("msg", values, "id=?", new String[]{Long.toString(messageId)});
        } finally {
            close();
        }
    }


    /**
     * Stores read as 1 or 0 on the row with this id; returns the update count, or -1 without a
     * database.
     */
    public int setMessageRead(long id, boolean read) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return -1;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("read", read ? 1 : 0);
            return db.update("msg", cv, "id=?",
                    new String[]{Long.toString(id)});
        } finally {
            close();
        }
    }

    /**
     * The three arguments bind in order to own_uid, key and opaque_ts. opaque_ts is a text column,
     * so '<=' follows string order rather than numeric order.
     */
    public int setReadBefore(String userId, String msgId, boolean read) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return -1;
        }
        try {
            ContentValues cv = new ContentValues();
            cv.put("read", read ? 1 : 0);
            return db.update("msg", cv, "own_uid = ? and key = ? and opaque_ts <= ?", new String[]{getDbName(), userId, msgId});
        } finally {
            close();
        }
    }

    /**
     * Counts unread messages for this key and the current user, each row adding 1 plus its
     * prev_unload_cnt. Two unread rows with counts 0 and 3 give 1 + 0 + 1 + 3 = 5. A null key or
     * user, or any exception, yields 0.
     */
    public int getUnreadPrevUnloadCount(String key) {

        String userId = PmApp.currentUserId();
        if (key == null || userId == null) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("msg", new String[]{"prev_unload_cnt"}, "key=? and read=0 and own_uid=?",
                    new String[]{key, userId}, null, null, null);
            int r = 0;
            while (cursor.moveToNext()) {
                r++;
                r += cursor.getInt(0);
            }
            return r;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
    }

    /**
     * Same sum as getUnreadPrevUnloadCount, limited to rows whose opaque_ts is at or before
     * messageTs by text comparison. With unread rows at '10' and '20' and messageTs '15', only the
     * row at '10' counts.
     */
    public int getUnreadPrevUnloadCountBefore(String key, String messageTs) {

        String userId = PmApp.currentUserId();
        if (key == null || userId == null) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("msg", new String[]{"prev_unload_cnt"}, "key=? and read=0 and own_uid=? and opaque_ts <= ?",
                    new String[]{key, userId, messageTs}, null, null, null);
            int r = 0;
            while (cursor.moveToNext()) {
                r++;
                r += cursor.getInt(0);
            }
            return r;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
    }

    /**
     * Looks the id up through the full joined query, so the Message comes back with its extras and
     * attachment data; returns null when no row has that id.
     */
    public Message getMessageById(long id) {
        List<Message> list = queryMessages("id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * A null or empty opaqueTs returns null before any query. Otherwise the newest matching row of
     * the current user is returned; if two share the opaque_ts, the higher id wins by
     * queryMessagesOrdered's ordering.
     */
    public Message getMessageByOpaqueTs(String opaqueTs) {
        if (StringUtils.isEmpty(opaqueTs)) {
            return null;
        }
        List<Message> list = queryMessagesOrdered("opaque_ts = ? " +
                        "AND own_uid = ?",
                new String[]{opaqueTs, PmApp.currentUserId()}, null, "1");
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * There is no empty check: the uuid is bound as given, and the newest match of the current
     * user is returned, or null when none matches.
     */
    public Message getMessageByUuid(String uuid) {
        List<Message> list = queryMessagesOrdered("uuid = ? AND own_uid = ?",
                new String[]{uuid, PmApp.currentUserId()}, null, "1");
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns every message of the current user whose ref_uuid equals refUuid, newest first; the
     * list is empty, not null, when none match.
     */
    public List<Message> getMessagesByRefUuid(String refUuid) {
        List<Message> list = queryMessagesOrdered("ref_uuid = ? AND own_uid = ?",
                new String[]{refUuid, PmApp.currentUserId()}, null, null);
        return list;
    }

    // Timestamp of the newest read message older than the oldest unread one of this key
    public String getTsOlder(String key) {
        // A null key returns null. The ORDER BY travels inside the selection text, which works
        // because query puts the selection right after WHERE. The first query finds the oldest
        // unread opaque_ts, and the second finds the newest read one strictly below it. Unread
        // '105' and '107' with read '100', '103' and '110' give '105', then '103'. With no unread
        // row, or no read row below it, the result is null.
        if (key == null) {
            return null;
        }
        SQLiteDatabase db = getWritableDatabase();
        String ts;
        try {
            Cursor cursor = db.query("msg", new String[]{"opaque_ts"},
                    "key = ? and read = 0 and own_uid = ? order by opaque_ts asc",
                    new String[]{key, PmApp.currentUserId()}, null, null, null);
            // Only the first row is read, and the ascending order makes it the oldest unread
            // timestamp. Comparison is on text, so '9' sorts after '10'.
            ts = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            MyLog.debug("DbHelper", "getTsOlder: " + ts);
            if (!TextUtils.isEmpty(ts)) {
                Cursor olderCursor = db.query("msg", new String[]{"opaque_ts"},
                        "key = ? and read = 1 and own_uid = ? and opaque_ts < ? order by opaque_ts desc",
                        new String[]{key, PmApp.currentUserId(), ts}, null, null, null);
                ts = olderCursor.moveToFirst() ? olderCursor.getString(0) : null;
                olderCursor.close();
            }
        } finally {
            close();
        }
        return ts;
    }

    /**
     * Reads attachment rows matching a caller-built selection. playStatus, remotePath, progress
     * and transferLen are not selected, so they keep the values a new Attachment holds.
     * auto_video_play counts any non-zero value as true; the other flags count only 1.
     */
    public List<Message.Attachment> queryAttachments(String selection, String[] selectionArgs) {
        List<Message.Attachment> list = new LinkedList<>();
        Cursor cursor = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
            String[] columns = new String[]{"guid",
                    "name",
                    "path",
                    "format",
                    "size",
                    "duration",
                    "auto_download",
                    "auto_display",
                    "auto_video_play",
                    "direction_upload",
                    "ftresult",
                    "mid"};
            cursor = db.query("attachments", columns, selection, selectionArgs, null,
                    null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    Message.Attachment att = new Message.Attachment();
                    att.guid = cursor.getString(0);
                    att.name = cursor.getString(1);
                    att.path = cursor.getString(2);
                    att.format = cursor.getString(3);
                    att.size = cursor.getInt(4);
                    att.time = cursor.getInt(5);
                    att.setAutoDownload(cursor.getInt(6) == 1);
                    att.setAutoDisplay(cursor.getInt(7) == 1);
                    att.setAutoVideoPlay(cursor.getInt(8) != 0);
                    att.direction_upload = cursor.getInt(9) == 1;
                    att.ftresult = Message.Attachment.FtResult.fromInt(cursor.getInt(10));
                    att.msgId = cursor.getLong(11);
                    list.add(att);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
            close();
        }

        return list;
    }

    /**
     * Returns the first row queryAttachments yields for the guid, or null; no ORDER BY decides
     * which row comes first when several share a guid.
     */
    public Message.Attachment getAttachmentByGuid(String guid) {
        Collection<Message.Attachment> attachments = queryAttachments("guid=?", new String[]{guid});
        if (!attachments.isEmpty()) {
            return attachments.iterator().next();
        }
        return null;
    }

    /**
     * Writes every stored attachment field except progress, choosing rows by the message id in
     * mid.
     */
    public void updateAttachment(Message.Attachment attachment) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("mid", attachment.msgId);
            values.put("guid", attachment.guid);
            values.put("path", attachment.path);
            values.put("name", attachment.name);
            values.put("format", attachment.format);
            values.put("size", attachment.size);
            values.put("duration", attachment.time);
            values.put("auto_download", attachment.isAutoDownload() ? 1 : 0);
            values.put("auto_display", attachment.isAutoDisplay() ? 1 : 0);
            values.put("direction_upload", attachment.direction_upload ? 1 : 0);
            values.put("ftresult", attachment.ftresult.getValue());
            values.put("playstatus", attachment.playStatus);
            values.put("remote_path", attachment.remotePath);
            values.put("auto_video_play", attachment.isAutoVideoPlay() ? 1 : 0);
            values.put("transferLen", attachment.transferLen);
            db.update("attachments", values, "mid = ?",
                    new String[]{String.valueOf(attachment.msgId)});
        } finally {
            close();
        }
    }

    /**
     * Emits each msg column as 'm.<col> AS m_<col>, ', with a comma after every entry including
     * the last; for id this gives 'm.id AS m_id, '. readMessagesRaw finds columns by these m_
     * aliases, so a column added here also needs a reader there.
     */
    public final void appendMessageColumns(StringBuilder sb) {
        final String[] columns = {
                "id",
                "seq",
                "type",
                "to_uid",
                "from_uid",
                "gid",
                "timestamp",
                "opaque_ts",
                "direction",
                "subject",
                "body",
                "read",
                "prev_unload_cnt",
                "url",
                "own_uid",
                "at_list",
                "mtype",
                "secret",
                "destroy",
                "open_secret",
                "fromclient",
                "shake",
                "state",
                "dir",
                "send_secret_ack",
                "uuid",
                "receipt",
                "sent",
                "fire_time",
                "ref_uuid",
                "show"
        };
        for (String column : columns) {
            sb.append("m.");
            sb.append(column);
            sb.append(" AS ");
            sb.append("m_");
            sb.append(column);
            sb.append(", ");
        }
    }

    /**
     * Emits 'a.<col> AS att_<col>' with commas only between entries. Called right after
     * appendMessageColumns, it ends the select list, so the caller must add its own comma before
     * more columns, as queryMessages does with ',e.name'.
     */
    public final void appendAttachmentColumns(StringBuilder sb) {
        final String[] columns = {
                "guid",
                "name",
                "path",
                "format",
                "size",
                "duration",
                "auto_download",
                "auto_display",
                "direction_upload",
                "ftresult",
                "playstatus",
                "remote_path",
                "auto_video_play",
                "transferLen",
                "progress"
        };
        for (int i = 0; i < columns.length; ++i) {
            String column = columns[i];
            sb.append("a.");
            sb.append(column);
            sb.append(" AS ");
            sb.append("att_");
            sb.append(column);
            if (i != columns.length - 1) {
                sb.append(", ");
            }
        }
    }

    /**
     * Sorts newest first by opaque_ts and breaks ties by the higher id; opaque_ts is text, so this
     * is string order.
     */
    public List<Message> queryMessagesOrdered(String selection,
                                              String[] selectionArgs, String groupBy, String limit) {
        return queryMessages(selection, selectionArgs, groupBy,
                "opaque_ts DESC, id DESC", limit);
    }

    /**
     * selection, groupBy, orderBy and limit are pasted into the SQL as text, and only
     * selectionArgs are bound; column names in selection refer to msg unprefixed. Filtering,
     * ordering and LIMIT apply to msg before the joins, so a limit of 1 selects one message even
     * if the joins then return several rows for it.
     */
    public List<Message> queryMessages(
            String selection, String[] selectionArgs, String groupBy,
            String orderBy, String limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM (");
        sb.append("SELECT ");
        appendMessageColumns(sb);
        appendAttachmentColumns(sb);
        sb.append(",e.name AS ext_name, ");
        sb.append("e.value AS ext_value ");
        sb.append("FROM ");
        sb.append("(SELECT * FROM msg ");
        if (!StringUtils.isEmpty(selection)) {
            sb.append("WHERE ");
            sb.append(selection);
        }
        if (!StringUtils.isEmpty(groupBy)) {
            sb.append(" GROUP BY ");
            sb.append(groupBy);
        }
        if (!StringUtils.isEmpty(orderBy)) {
            sb.append(" ORDER BY ");
            sb.append(orderBy);
        }
        if (!StringUtils.isEmpty(limit)) {
            sb.append(" LIMIT ");
            sb.append(limit);
        }
        // The alias m is what the m. prefixes from appendMessageColumns resolve against.
        sb.append(") AS m ");
        // Both joins are LEFT, so a message with no attachment or extras still appears, with NULL
        // att_ and ext_ columns. A message with two extras yields two rows, which readMessagesRaw
        // merges.
        sb.append("LEFT JOIN attachments AS a ON m.id = a.mid ");
        sb.append("LEFT JOIN msg_extras AS e ON m.id = e.mid ");
        sb.append(") ");
        String sql = sb.toString();
        return readMessagesRaw(sql, selectionArgs);
    }

    /**
     * Returns messages of the current user with secret = 0 that have an attachment with ftresult
     * 1, newest first, and older than opaqueTimestamp when one is given. The limit applies after
     * the attachment join and filter, so it counts joined attachment rows.
     */
    public List<Message> getAttachmentMessagesBefore(String opaqueTimestamp, int limit) {
        StringBuilder sb = new StringBuilder();
        // select * from () where e.name is null ignore duplicated records due to 'LEFT JOIN'
        sb.append("SELECT *,e.name as ext_name, e.value as ext_value FROM (SELECT * FROM (");
        sb.append("SELECT ");
        appendMessageColumns(sb);
        appendAttachmentColumns(sb);
        // secret = 0 is false for a NULL secret, so rows with no secret value are left out as
        // well.
        sb.append(" FROM ( SELECT * FROM msg WHERE own_uid = ? AND secret = 0 ");
        String[] args;
        // Bound arguments follow placeholder order: own_uid first, then the optional timestamp. An
        // empty or null opaqueTimestamp drops the upper bound.
        if (!StringUtils.isEmpty(opaqueTimestamp)) {
            sb.append("AND opaque_ts < ?");
            args = new String[]{PmApp.currentUserId(), opaqueTimestamp};
        } else {
            args = new String[]{PmApp.currentUserId()};
        }
        sb.append(" ORDER BY opaque_ts DESC, id DESC)");
        // SQLite lets this WHERE refer to the att_ aliases defined in the same select list.
        sb.append(" AS m LEFT JOIN attachments AS a ON m.id = a.mid")
                .append(" WHERE att_guid IS NOT NULL")
                .append(" AND att_ftresult = ").append(1)
                .append(" LIMIT ").append(limit)
                .append(" )) LEFT JOIN msg_extras AS e ON m_id = e.mid ");
        sb.append(" where e.name is NULL");
        String sql = sb.toString();
        return readMessagesRaw(sql, args);
    }

    /**
     * Shared reader for the joined queries. Column positions are looked up by alias once. Each row
     * then either starts a Message for an unseen m_id or adds its extra to the Message already
     * built, and the list keeps first-seen order. Returns an empty list when no database or cursor
     * is available.
     */
    public final List<Message> readMessagesRaw(String query, String[] selectionArgs) {
        Cursor c = null;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return new LinkedList<>();
        }
        try {
            c = db.rawQuery(query, selectionArgs);
            List<Message> allmsg = new LinkedList<Message>();
            if (c == null) {
                return allmsg;
            }
            int id = c.getColumnIndex("m_id");
            int seq = c.getColumnIndex("m_seq");
            int type = c.getColumnIndex("m_type");
            int to = c.getColumnIndex("m_to_uid");
            int from = c.getColumnIndex("m_from_uid");
            int gid = c.getColumnIndex("m_gid");
            int timestamp = c.getColumnIndex("m_timestamp");
            int opaqueTimestamp = c.getColumnIndex("m_opaque_ts");
            int direction = c.getColumnIndex("m_direction");
            int subject = c.getColumnIndex("m_subject");
            int body = c.getColumnIndex("m_body");
            int read = c.getColumnIndex("m_read");
            int unload_count = c.getColumnIndex("m_prev_unload_cnt");
            int url = c.getColumnIndex("m_url");
            int userid = c.getColumnIndex("m_own_uid");
            final int atList = c.getColumnIndex("m_at_list");
            final int mtype = c.getColumnIndex("m_mtype");
            final int secret = c.getColumnIndex("m_secret");
            final int destroy = c.getColumnIndex("m_destroy");
            final int openSecret = c.getColumnIndex("m_open_secret");
            final int fromClient = c.getColumnIndex("m_fromclient");
            final int shake = c.getColumnIndex("m_shake");
            final int state = c.getColumnIndex("m_state");
            final int dir = c.getColumnIndex("m_dir");
            final int sendAck = c.getColumnIndex("m_send_secret_ack");
            final int uuid = c.getColumnIndex("m_uuid");
            final int receipt = c.getColumnIndex("m_receipt");
            final int sent = c.getColumnIndex("m_sent");
            final int fire_time = c.getColumnIndex("m_fire_time");
            final int ref_uuid = c.getColumnIndex("m_ref_uuid");
            final int show = c.getColumnIndex("m_show");

            final int att_guid = c.getColumnIndex("att_guid");
            final int att_name = c.getColumnIndex("att_name");
            final int att_path = c.getColumnIndex("att_path");
            final int att_format = c.getColumnIndex("att_format");
            final int att_size = c.getColumnIndex("att_size");
            final int att_duration = c.getColumnIndex("att_duration");
            final int att_auto_download = c.getColumnIndex("att_auto_download");
            final int att_auto_display = c.getColumnIndex("att_auto_display");
            final int att_direction_upload = c.getColumnIndex("att_direction_upload");
            final int att_ftresult = c.getColumnIndex("att_ftresult");
            final int att_playstatus = c.getColumnIndex("att_playstatus");
            final int att_remote_path = c.getColumnIndex("att_remote_path");
            final int att_auto_video_play = c.getColumnIndex("att_auto_video_play");
            final int att_transfer_len = c.getColumnIndex("att_transferLen");
            final int att_progress = c.getColumnIndex("att_progress");

            final int ext_name = c.getColumnIndex("ext_name");
            final int ext_value = c.getColumnIndex("ext_value");

            // Maps each message id to the Message built from its first row. The id is read with
            // getInt, so keys are int-sized.
            SparseArray<Message> contacts = new SparseArray<Message>();
            Message msg;
            while (c.moveToNext()) {
                int messageId = c.getInt(id);
                // The first row seen for an id builds the Message, including the attachment on
                // that row. For later rows of the same id, msg is already set and only the extra
                // further down is read.
                msg = contacts.get(messageId);
                if (msg == null) {
                    msg = new Message();
                    msg.id = messageId;
                    msg.seq = c.getString(seq);
                    // An empty seq reads back as null, matching writeMessage, which stores a null
                    // seq as ''.
                    if (TextUtils.equals("", msg.seq)) {
                        msg.seq = null;
                    }
                    // Unrecognised type text is logged and leaves msg.type at its default instead
                    // of aborting the read.
                    try {
                        msg.type = Contact.Type.fromText(c.getString(type));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    msg.to = c.getString(to);
                    msg.from = c.getString(from);
                    msg.gid = c.getString(gid);
                    msg.setTime(c.getLong(timestamp));
                    msg.opaqueTimestamp = c.getString(opaqueTimestamp);
                    if ("".equals(msg.opaqueTimestamp)) {
                        msg.opaqueTimestamp = null;
                    }
                    msg.direction = c.getInt(direction);
                    msg.subject = c.getString(subject);
                    msg.body = c.getString(body);
                    msg.read = c.getInt(read) == 1;
                    msg.prevUnloadCnt = c.getInt(unload_count);
                    msg.url = c.getString(url);
                    msg.ownUid = c.getString(userid);
                    msg.atList = c.getString(atList);
                    msg.mType = c.getInt(mtype);
                    msg.secret = c.getInt(secret) == 1;
                    msg.destroy = c.getInt(destroy) == 1;
                    msg.openSecret = c.getInt(openSecret) == 1;
                    if ("".equals(msg.atList)) {
                        msg.atList = null;
                    }
                    msg.fromClient = c.getString(fromClient);
                    msg.shake = c.getInt(shake) == 1;
                    msg.state = c.getInt(state);
                    msg.dir = c.getInt(dir) == 1;
                    msg.sendAck = c.getInt(sendAck);
                    msg.uuid = c.getString(uuid);
                    msg.receipt = c.getInt(receipt) == 1;
                    msg.fireTime = c.getInt(fire_time);
                    msg.refUuid = c.getString(ref_uuid);
                    msg.show = c.getInt(show) == 1;

                    // A NULL or empty att_guid means the LEFT JOIN found no attachment for this
                    // row.
                    String attGuid = c.getString(att_guid);
                    if (!StringUtils.isEmpty(attGuid)) {
                        Message.Attachment att = new Message.Attachment();
                        att.guid = attGuid;
                        att.name = c.getString(att_name);
                        att.path = c.getString(att_path);
                        att.format = c.getString(att_format);
                        att.size = c.getInt(att_size);
                        att.time = c.getInt(att_duration);
                        att.setAutoDownload(c.getInt(att_auto_download) == 1);
                        att.setAutoDisplay(c.getInt(att_auto_display) == 1);
                        att.direction_upload = c.getInt(att_direction_upload) == 1;
                        att.ftresult = Message.Attachment.FtResult.fromInt(c.getInt(att_ftresult));
                        att.playStatus = c.getInt(att_playstatus);
                        att.remotePath = c.getString(att_remote_path);
                        att.progress = c.getInt(att_progress);
                        att.setAutoVideoPlay(c.getInt(att_auto_video_play) != 0);
                        att.transferLen = c.getInt(att_transfer_len);
                        att.msgId = msg.id;
                        // An attachment not marked SUCCESS whose file exists with exactly the
                        // stored size is promoted: ftresult becomes SUCCESS, progress becomes 100,
                        // and the result is written back through updateAttachmentResult. A stored
                        // size of 2048 with a 2048-byte file is promoted; a 2047-byte file is not.
                        if (att.ftresult != Message.Attachment.FtResult.SUCCESS) {
                            File file = new File(att.absoluteFile(msg));
                            if (file.exists() && file.length() == att.size) {
                                att.ftresult = Message.Attachment.FtResult.SUCCESS;
                                att.progress = 100;
                                updateAttachmentResult(msg.id, att.guid, Message.Attachment.FtResult.SUCCESS);
                            }
                        }
                        msg.attachments.add(att);
                    }
                    contacts.put(messageId, msg);
                    allmsg.add(msg);
                }
                String extName = c.getString(ext_name);
                String extValue = c.getString(ext_value);
                // The pair is skipped only when both name and value are the literal text 'null'.
                if (!TextUtils.equals(extName, "null") || !TextUtils.equals(extValue, "null")) {
                    msg.putExtra(extName, extValue);
                }
            }

            return allmsg;
        } finally {
            if (c != null) c.close();
            close();
        }
    }

    /**
     * Batch save without a progress callback; returns only the messages actually inserted.
     */
    public List<Message> saveMessages(List<Message> messages) {
        return saveMessagesWithCallback(messages, null);
    }

    /**
     * All inserts share one transaction that commits after the loop. If an exception escapes,
     * endTransaction runs without setTransactionSuccessful, so none of the batch is kept.
     */
    public List<Message> saveMessagesWithCallback(List<Message> messages, Runnable callback) {
        List<Message> result = new ArrayList<>(messages.size());
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Message msg : messages) {
                // Only messages not yet stored (id -1) are written; others are passed over and do
                // not trigger the callback. A message whose key is empty is also skipped before
                // the callback runs.
                if (msg.id == -1) {
                    String key = MessageManager.getMessageKey(msg);
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    if (writeMessage(msg, key, db, false)) {
                        result.add(msg);
                    }
                    // The callback runs once per attempted write, whether it inserted or hit a
                    // duplicate, so it can track progress through the batch.
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
        return result;
    }

    /**
     * Writes every message under the given key in one transaction and ignores whether each insert
     * succeeded. A message whose id is not -1 makes writeMessage throw, which rolls back the whole
     * batch.
     */
    public void insertMessages(List<Message> messages, String key) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (Message msg : messages) {
                writeMessage(msg, key, db, false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }

    /**
     * Single insert outside any transaction; returns false for a duplicate or a failed insert.
     */
    public boolean saveMessageWithKey(Message msg, String key) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            return writeMessage(msg, key, db, false);
        } finally {
            close();
        }
    }

    /**
     * With update false, a new row is inserted. msg.id must still be -1, and a message already
     * stored under the same opaque_ts, uuid (or sender and sent state, if it came without one), key and current
     * user is skipped with false. With update true, the row with msg.id is overwritten without a
     * duplicate check.
     */
    public final boolean writeMessage(Message msg, String key, SQLiteDatabase db,
                                      boolean update) {
        // The duplicate check runs before any column is built, so a skipped message keeps id -1.
        if (!update) {
            if (msg.id != -1) {
                throw new RuntimeException("It's not allowed for a Message " +
                        "object loaded from db to save into db again.");
            }
            if (messageExists(msg, key)) {
                return false;
            }
        }
        ContentValues values = new ContentValues();
        values.put("type", msg.type.toString());
        values.put("key", key);
        // A null seq is stored as '' because the column is declared NOT NULL.
        values.put("seq", msg.seq == null ? "" : msg.seq);
        values.put("to_uid", msg.to);
        values.put("from_uid", msg.from);
        // gid is written only for group and discuss messages; other types leave the column NULL on
        // insert and unchanged on update.
        if (Contact.Type.group.equals(msg.type) || Contact.Type.discuss.equals(msg.type)) {
            values.put("gid", msg.gid);
        }
        values.put("timestamp", msg.time());
        values.put("opaque_ts",
                msg.opaqueTimestamp == null ? "" : msg.opaqueTimestamp);
        values.put("direction", msg.direction);
        values.put("subject", msg.subject);
        values.put("body", msg.body);
        values.put("read", msg.read ? 1 : 0);
        values.put("prev_unload_cnt", msg.prevUnloadCnt);
        values.put("url", msg.url);
        // own_uid always comes from the logged-in user at write time, not from msg.ownUid.
        values.put("own_uid", PmApp.currentUserId());
        values.put("at_list", msg.atList != null ? msg.atList : "");
        values.put("mtype", msg.msgType());
        values.put("secret", msg.secret ? 1 : 0);
        values.put("destroy", msg.destroy ? 1 : 0);
        values.put("open_secret", msg.openSecret ? 1 : 0);
        values.put("fromclient", msg.fromClient);
        values.put("shake", msg.shake ? 1 : 0);
        values.put("state", msg.state);
        values.put("dir", msg.dir ? 1 : 0);
        values.put("uuid", msg.uuid);
        values.put("receipt", msg.receipt ? 1 : 0);
        values.put("fire_time", msg.fireTime);
        values.put("ref_uuid", msg.refUuid);

        boolean ret = false;
        int i = -1;
        // An update changes the row with msg.id and succeeds when at least one row matched. An
        // insert sets msg.id to the new row id, so the extras and attachments below link to that
        // row.
        if (update) {
            i = db.update("msg", values, "id = ?", new String[]{String.valueOf(msg.id)});
            if (i > 0) {
                ret = true;
            }
        } else {
            // show is written only on insert, so updateMessage leaves a stored show value as it
            // was.
            values.put("show", msg.show ? 1 : 0);
            msg.id = db.insert("msg", null, values);
            if (msg.id >= 0) {
                ret = true;
            }
        }

        // Extras whose name is null or the text 'null' are not stored; a value of 'null' under a
        // real name is.
        for (Map.Entry<String, String> entry : msg.getExtras().entrySet()) {
            if (entry.getKey() == null || TextUtils.equals(entry.getKey(), "null")) {
                continue;
            }
            values.clear();
            values.put("mid", msg.id);
            values.put("name", entry.getKey());
            values.put("value", entry.getValue());
            // CONFLICT_REPLACE together with the unique (mid, name) index replaces an existing
            // extra of the same name, in an update too (an extra the message gains is added).
            db.insertWithOnConflict("msg_extras", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }

        if (msg.attachments != null && !msg.attachments.isEmpty()) {
            for (Message.Attachment attr : msg.attachments) {
                values.clear();
                values.put("mid", msg.id);
                values.put("guid", attr.guid);
                values.put("path", attr.path);
                values.put("name", attr.name);
                values.put("format", attr.format);
                values.put("size", attr.size);
                values.put("duration", attr.time);
                values.put("auto_download", attr.isAutoDownload() ? 1 : 0);
                values.put("auto_display", attr.isAutoDisplay() ? 1 : 0);
                values.put("direction_upload", attr.direction_upload ? 1 : 0);
                values.put("ftresult", attr.ftresult.getValue());
                values.put("playstatus", attr.playStatus);
                values.put("remote_path", attr.remotePath);
                values.put("auto_video_play", attr.isAutoVideoPlay() ? 1 : 0);
                values.put("transferLen", attr.transferLen);
                attr.msgId = msg.id;
                if (update) {
                    db.update("attachments", values, "mid = ?",
                            new String[]{String.valueOf(attr.msgId)});
                } else {
                    db.insert("attachments", null, values);
                }
            }
        }
        return ret;
    }

    /**
     * Sets send_secret_ack to 1 on every row of the current user with this opaque_ts; no row count
     * is returned.
     */
    public void markSendSecretAck(String opaqueTs) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("send_secret_ack", 1);
        try {
            db.update("msg", values, "opaque_ts= ? and own_uid = ?",
                    new String[]{opaqueTs, PmApp.currentUserId()});
        } finally {
            close();
        }
    }

    /**
     * Turns every INPROGRESS attachment into FAIL across all users and messages, because the
     * filter is on ftresult alone.
     */
    public void markInProgressAttachmentsFailed() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("ftresult",
                    Message.Attachment.FtResult.FAIL.getValue());
            db.update("attachments", values,
                    "ftresult = ?",
                    new String[]{
                            String.valueOf(Message.Attachment.FtResult.INPROGRESS.getValue())
                    });
        } finally {
            close();
        }
    }

    /**
     * Sets destroy to 1 on the current user's rows with this opaque_ts; readMessagesRaw reads it
     * back as msg.destroy true.
     */
    public void markDestroyed(String opaqueTS) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("destroy", 1);
        try {
            db.update("msg", values, "opaque_ts = ? and own_uid = ?",
                    new String[]{opaqueTS, PmApp.currentUserId()});
        } finally {
            close();
        }
    }

    /**
     * Returns -1 for a null key, no current user, no database or an exception. Otherwise returns
     * the number of unread rows it marked, and 0 means none were unread.
     */
    public int markAllRead(String key) {
        int ret = -1;
        if (key == null) {
            return ret;
        }
        String userId = PmApp.currentUserId();
        if (userId == null) {
            return ret;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db == null){
            return ret;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("read", 1);
            ret = db.update("msg", values, "own_uid=? AND key=? AND read=0", new String[] {userId, key});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return ret;
    }

    /**
     * Overwrites the stored row of a message read from the database, keyed by msg.id, with the key
     * recomputed from the message; writeMessage runs no duplicate check in this mode.
     */
    public boolean updateMessage(Message msg) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            return writeMessage(msg, MessageManager.getMessageKey(msg), db, true);
        } finally {
            close();
        }
    }

    /**
     * Matching both guid and mid changes only that attachment of that message; readMessagesRaw
     * calls this when it finds a completed file.
     */
    public void updateAttachmentResult(long id, String guid, Message.Attachment.FtResult result) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("ftresult", result.getValue());
            db.update("attachments", values, "guid=? AND mid = ?", new String[]{guid,
                    String.valueOf(id)});
        } finally {
            close();
        }
    }

    /**
     * A filesize of 0 or less keeps the stored size, while path and name are always replaced.
     */
    public void updateAttachmentFile(long messageId, String guid, String path, String name, long filesize) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("name", name);
            if (filesize > 0) {
                values.put("size", filesize);
            }
            db.update("attachments", values, "guid=? AND mid = ?",
                    new String[]{guid, String.valueOf(messageId)});
        } finally {
            close();
        }
    }

    /**
     * Attachment rows go first because their subquery reads the msg rows that the second statement
     * removes; selection and selectionArgs serve both statements. Returns the number of msg rows
     * deleted, or 0 without a database.
     */
    public int deleteMessages(String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return 0;
        }
        try {
            db.execSQL("DELETE FROM attachments WHERE mid IN " +
                    "(SELECT id FROM msg WHERE + " + selection + " )", selectionArgs);
            return db.delete("msg", selection, selectionArgs);
        } finally {
            close();
        }
    }

    /**
     * Writes each extra of an already stored message under msg.id, replacing values of the same
     * name through the unique (mid, name) index. An entry is skipped when its name is null, or
     * when name and value are both the text 'null'.
     */
    public void saveExtras(Message msg) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, String> entry : msg.getExtras().entrySet()) {
                if (TextUtils.equals(entry.getKey(), "null") &&
                        TextUtils.equals(entry.getValue(), "null")) {
                    continue;
                }
                if (entry.getKey() == null){
                    continue;
                }
                values.clear();
                values.put("mid", msg.id);
                values.put("name", entry.getKey());
                values.put("value", entry.getValue());
                db.insertWithOnConflict("msg_extras", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            close();
        }
    }

    /**
     * Removes extras stored with a NULL name or the name 'null', for all messages of all users.
     */
    public void deleteNullExtras() {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        try {
            db.execSQL("DELETE FROM msg_extras WHERE name IS NULL OR name = 'null'");
        } finally {
            close();
        }

    }

    /**
     * Only rows whose state is 1 get newState, across all users; rows in other states keep theirs.
     */
    public void updateAllStates(int newState) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("state", newState);
        try {
            db.update("msg", values, "state = ?", new String[]{String.valueOf(1)});
        } finally {
            close();
        }
    }

    /**
     * A message without an opaque_ts or a key never counts as existing, so writeMessage always
     * inserts it. A uuid, where the message came with one, or else the sender and a sent state tell it
     * apart from another one that got the same opaque_ts: a text being sent (or failed) has the
     * temporary "last received + 1", and one's own desktop's text has the same sender.
     */
    public boolean messageExists(Message message, String key) {
        if (null == message.opaqueTimestamp) {
            return false;
        }
        if (null == key) {
            return false;
        }
        // uuidMade decides the query. When it is true, a match needs the same sender and state
        // MSG_STATE_SUCCESS; when it is false, a match needs the same uuid. Both also require the
        // same opaque_ts, key and current user.
        List<Message> list = message.uuidMade
                ? queryMessagesOrdered("opaque_ts = ? and key=? and own_uid=? and from_uid=? and state=?",
                new String[]{message.opaqueTimestamp, key, PmApp.currentUserId(), message.from, String.valueOf(Message.MSG_STATE_SUCCESS)}, null, null)
                : queryMessagesOrdered("opaque_ts = ? and key=? and own_uid=? and uuid=?",
                new String[]{message.opaqueTimestamp, key, PmApp.currentUserId(), message.uuid}, null, null);
        return !list.isEmpty();
    }

    /**
     * Counts all stored messages of the current user; returns 0 with no user or on any exception.
     */
    public int getMessageCount() {

        int count = 0;
        String userId = PmApp.currentUserId();
        if (userId == null) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from msg where " +
                    "own_uid = ?", new String[]{userId});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            close();
        }
        return count;
    }

}
