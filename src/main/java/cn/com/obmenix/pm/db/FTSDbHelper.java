/*
 * Keeps a full-text search index in fts.db: message text goes into the fts5 table fts_msg, and
 * each entry's metadata goes into fts_business, linked by fts_business.docid equal to the fts_msg
 * rowid. Each public operation gets the database through the parent's reference-counted
 * getWritableDatabase and calls close() once when done, so every acquire is matched by one
 * release. Queries are limited to the current user and a type. With a search key, they join both
 * tables to return highlighted snippets. insertWithDatabase fills the shared contentValues field
 * on each call.
 */
package cn.com.obmenix.pm.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.obmenix.pm.PmApp;

import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

import timber.log.Timber;

public class FTSDbHelper extends ExternalBaseDbHelper {
    public FTSDbHelper() {
        // The directory is the parent of the app's default database path for fts.db, and 10 is the
        // schema version that onUpgrade compares against.
        super(AppUtils.getAppContext().getDatabasePath("fts.db").getParent(), "fts.db", null, 10);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Creates the fts5 table with the wcicu tokenizer set to zh_CN, the metadata table, and four
     * indexes. The indexes use plain CREATE INDEX, so this only succeeds where they do not exist
     * yet, as on a new database or after onUpgrade has dropped the tables.
     */
    public final void createTables(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS fts_msg USING fts5(content ,tokenize='wcicu zh_CN');");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS fts_business (docid INTEGER PRIMARY KEY,bid TEXT,content TEXT,uid TEXT,key TEXT,sender TEXT,otherid TEXT,type INTEGER,time INTEGER);");
        sqLiteDatabase.execSQL("CREATE INDEX b_docid_index ON fts_business (docid,uid)");
        sqLiteDatabase.execSQL("CREATE INDEX b_bid_index ON fts_business (bid,uid)");
        sqLiteDatabase.execSQL("CREATE INDEX b_key_index ON fts_business (key,uid)");
        sqLiteDatabase.execSQL("CREATE INDEX b_bd_index ON fts_business (bid)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions up to 6 run only the first branch. Versions up to 6 drop both tables, which also drops
        // their indexes, so createTables can rebuild them without name clashes.
        if(oldVersion<=6){
            db.execSQL("DROP TABLE IF EXISTS fts_msg");
            db.execSQL("DROP TABLE IF EXISTS fts_business");
            createTables(db);
        }else if(oldVersion<=7){
            // Version 7 already has fts_business but lacks these three indexes.
            db.execSQL("CREATE INDEX b_docid_index ON fts_business (docid,uid)");
            db.execSQL("CREATE INDEX b_bid_index ON fts_business (bid,uid)");
            db.execSQL("CREATE INDEX b_key_index ON fts_business (key,uid)");
        }
        // Versions 7 and 8 lack the bid-only index. For 7 this runs after the branch above, for 8
        // it is the only step, and 9 or later needs nothing here.
        if(oldVersion>6 && oldVersion<=8){
            db.execSQL("CREATE INDEX b_bd_index ON fts_business (bid)");
        }
    }

    /**
     * Plain holder for one search row. otherId is written on insert, but queryBusiness does not
     * read it back.
     */
    public static class FTSBean {
        public int type;
        public long time;
        public String uid;
        public String bid;
        public String content;
        public String key;
        public String sender;
        public String otherId;

        @Override
        public String toString() {
            return "FTSBean{" +
                    "content='" + content + '\'' +
                    ", bid='" + bid + '\'' +
                    ", uid='" + uid + '\'' +
                    ", key='" + key + '\'' +
                    ", sender='" + sender + '\'' +
                    ", type=" + type +
                    ", time=" + time +
                    '}';
        }
    }

    /**
     * Reused buffer, cleared at the start of each insertWithDatabase call.
     */
    public ContentValues contentValues = new ContentValues();

    /**
     * Opens the database, writes one entry and releases the reference in finally, even when the
     * insert throws.
     */
    public void insert(FTSBean ftsBean) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        try {
            insertWithDatabase(ftsBean, sqLiteDatabase);
        } finally {
            close();
        }
    }

    /**
     * Uses a database the caller opened and does not close it, so several inserts can share one
     * open. The text goes to fts_msg first because its returned rowid becomes docid in
     * fts_business. The second insert reuses the same values, so fts_business stores the content
     * as well. With a null database nothing is written.
     */
    public void insertWithDatabase(FTSBean ftsBean, SQLiteDatabase sqLiteDatabase) {
        contentValues.clear();
        contentValues.put("content", ftsBean.content);
        if (sqLiteDatabase != null) {
            long _id = sqLiteDatabase.insert("fts_msg", null, contentValues);
            contentValues.put("type", ftsBean.type);
            contentValues.put("bid", ftsBean.bid);
            contentValues.put("uid", ftsBean.uid);
            contentValues.put("docid", _id);
            contentValues.put("time", ftsBean.time);
            contentValues.put("key", ftsBean.key);
            contentValues.put("sender", ftsBean.sender);
            contentValues.put("otherid", ftsBean.otherId);
            sqLiteDatabase.insert("fts_business", null, contentValues);
        }
    }

    /**
     * Passes no extra filter, so results cover every key and sender for the current user and type.
     */
    public List<FTSBean> queryBusinessByUid(String key, int type, boolean desc) {
        return queryBusiness(key, null, type, desc);
    }

    /**
     * Quotes are doubled before the values are spliced into SQL; for example, keyValue O'Neil
     * becomes the filter AND m.key='O''Neil'. A null keyValue becomes the text null through
     * String.valueOf.
     */
    public List<FTSBean> queryByKeyAndSender(String key, String keyValue, int type, boolean desc, String sender) {
        // 转义单引号，避免拼接的值破坏 SQL 语句
        String safeKeyValue = String.valueOf(keyValue).replace("'", "''");
        // When StringUtils.isEmpty(sender) holds, only the key column filters the results.
        if (StringUtils.isEmpty(sender)) {
            return queryBusiness(key, " AND m.key='" + safeKeyValue + "'", type, desc);
        } else {
            String safeSender = sender.replace("'", "''");
            return queryBusiness(key, " AND m.key='" + safeKeyValue + "' AND m.sender='" + safeSender + "'", type, desc);
        }
    }

    /**
     * extraSql is appended as raw SQL, so callers must escape any values in it. When
     * StringUtils.isEmpty(key) holds, rows are listed without text matching and content is the stored
     * text. Otherwise content is a highlighted snippet of the fts_msg match. Results are ordered
     * by bid.
     */
    public List<FTSBean> queryBusiness(String key, String extraSql, int type, boolean desc) {
        // Acquires a reference that close() in finally releases on success, on exception and on
        // early return.
        SQLiteDatabase db = getWritableDatabase();
        List<FTSBean> beans = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (StringUtils.isEmpty(key)) {
                // Only uid and type are bound parameters; extraSql and the sort direction are
                // concatenated into the statement.
                String sql = "SELECT m.* FROM fts_business AS m WHERE m.uid = ?  AND m.type = ? "
                        + (StringUtils.isEmpty(extraSql) ? "" : extraSql)
                        + " ORDER BY m." + BID + (desc ? " DESC" : " ASC");
                cursor = db.rawQuery(sql, new String[]{PmApp.currentUserId(), String.valueOf(type)});
            } else {
                // The subquery matches key against fts_msg and wraps each hit in red font tags,
                // with '...' marking cut text and a limit of 20 tokens. The f.rowid condition in
                // WHERE drops fts_business rows with no match, and GROUP BY docid keeps one row
                // per document. The snippet is aliased content, so the column reads below work for
                // both branches.
                String sql = "SELECT m.docid,f.content,m.bid,m.uid,m.time,m.type,m.key,m.sender FROM fts_business as m" +
                        " LEFT JOIN (SELECT rowid, snippet(fts_msg, 0, '<font color=\"red\">', '</font>','...','20') AS content FROM fts_msg WHERE content MATCH ?) AS f " +
                        "WHERE " +
                        " m.docid = f.rowid AND " +
                        " m.uid = ? " +
                        " AND " +
                        " m.type = ? " +
                        (StringUtils.isEmpty(extraSql) ? "" : extraSql) +
                        " GROUP BY " +
                        " m." + DOCID + " ORDER BY " +
                        " m." + BID + (desc ? " DESC" : " ASC");
                // Bind order follows the placeholders: the MATCH key first, then the user id, then
                // the type.
                cursor = db.rawQuery(sql, new String[]{key, PmApp.currentUserId(), String.valueOf(type)});
            }
            FTSBean bean = null;
            // Columns are looked up by name for each row; docid and otherid are not copied into
            // the bean.
            while (cursor != null && cursor.moveToNext()) {
                bean = new FTSBean();
                bean.bid = cursor.getString(cursor.getColumnIndex(BID));
                bean.uid = cursor.getString(cursor.getColumnIndex(UID));
                bean.content = cursor.getString(cursor.getColumnIndex(CONTENT));
                bean.time = cursor.getLong(cursor.getColumnIndex(TIME));
                bean.type = cursor.getInt(cursor.getColumnIndex(TYPE));
                bean.key = cursor.getString(cursor.getColumnIndex(KEY));
                bean.sender = cursor.getString(cursor.getColumnIndex(SENDER));
                Timber.tag(FTSDbHelper.class.getSimpleName()).d(bean.toString());
                beans.add(bean);
            }
        } catch (Exception e) {
            // Any failure, including an invalid MATCH expression, stops reading and returns the
            // rows read so far. finally still closes the cursor and releases the database
            // reference.
            return beans;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return beans;
    }

    /**
     * Column names of fts_business, used both when building SQL and when reading cursors.
     */
    private static final String KEY = "key";
    private static final String SENDER = "sender";
    private static final String BID = "bid";
    private static final String DOCID = "docid";
    private static final String UID = "uid";
    private static final String CONTENT = "content";
    private static final String TIME = "time";
    private static final String TYPE = "type";

    /**
     * Deletes only fts_business rows and leaves the matching fts_msg text rows in place. Keyed
     * searches skip those rows because the join needs an fts_business row.
     */
    public void deleteByUid(String uid) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.delete("fts_business", UID + " = ? ", new String[]{uid});
        }
        // Called even when db is null, because getWritableDatabase counted a reference either way.
        close();
    }

    public void deleteByBidAndUid(String bid, String uid) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.delete("fts_business", BID + " = ? AND " + UID + " = ? ", new String[]{bid, uid});
        }
        close();
    }

    public void deleteByKeyAndUid(String key, String uid) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            db.delete("fts_business", KEY + " = ? AND " + UID + " = ? ", new String[]{key, uid});
        }
        close();
    }

    /**
     * Sets bid on every fts_business row whose otherid and type match; if no row matches, nothing
     * changes.
     */
    public void updateBid(String otherId, int type, String bid) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BID, bid);
        if (database != null) {
            database.update("fts_business", cv, "otherid = ? AND type = ?", new String[]{otherId, String.valueOf(type)});
        }
        close();
    }

    /**
     * Empties both tables for all users and keeps the schema and indexes.
     */
    public void clearAll() {
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            database.delete("fts_msg", null, null);
            database.delete("fts_business", null, null);
        }
        close();
    }
}
