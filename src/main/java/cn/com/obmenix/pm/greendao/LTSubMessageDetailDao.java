/*
 * Maps LTSubMessageDetail objects to the LTSUB_MESSAGE_DETAIL table for greenDAO's AbstractDao and
 * looks up all detail rows that share a MESSAGE_DID value. Writing, reading and key write-back use
 * bindValues, readEntity and updateKeyAfterInsert. Width and height are NOT NULL integers that are
 * always bound. The to-many lookup builds one parameterized query lazily under a lock on this DAO,
 * then runs a per-thread copy on each call, so only the build step is serialized.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.content.sub.LTSubMessageDetail;
import java.util.List;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LTSUB_MESSAGE_DETAIL".
*/
public class LTSubMessageDetailDao extends AbstractDao<LTSubMessageDetail, Long> {

    public static final String TABLENAME = "LTSUB_MESSAGE_DETAIL";

    /**
     * Properties of entity LTSubMessageDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * MessageDid is a nullable Long, and _queryLTSubMessageEntity_Details filters on it to
         * gather the details of one message.
         */
        public final static Property MessageDid = new Property(1, Long.class, "messageDid", false, "MESSAGE_DID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(3, String.class, "summary", false, "SUMMARY");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property PicUrl = new Property(5, String.class, "picUrl", false, "PIC_URL");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property FileSavePath = new Property(7, String.class, "fileSavePath", false, "FILE_SAVE_PATH");
        /**
         * Width and Height are primitives, so their columns are NOT NULL and an unset value is
         * stored as 0.
         */
        public final static Property Width = new Property(8, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(9, int.class, "height", false, "HEIGHT");
    }

    /**
     * A cached query shared by all threads; it stays null until the first relationship lookup
     * builds it under synchronized (this).
     */
    private Query<LTSubMessageDetail> lTSubMessageEntity_DetailsQuery;

    public LTSubMessageDetailDao(DaoConfig config) {
        super(config);
    }
    
    public LTSubMessageDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MESSAGE_DID is a plain INTEGER with no foreign-key constraint, so the link to a message
        // depends only on the values stored by callers.
        db.execSQL("CREATE TABLE " + constraint + "\"LTSUB_MESSAGE_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MESSAGE_DID\" INTEGER," + // 1: messageDid
                "\"TITLE\" TEXT," + // 2: title
                "\"SUMMARY\" TEXT," + // 3: summary
                "\"URL\" TEXT," + // 4: url
                "\"PIC_URL\" TEXT," + // 5: picUrl
                "\"NAME\" TEXT," + // 6: name
                "\"FILE_SAVE_PATH\" TEXT," + // 7: fileSavePath
                "\"WIDTH\" INTEGER NOT NULL ," + // 8: width
                "\"HEIGHT\" INTEGER NOT NULL);"); // 9: height
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LTSUB_MESSAGE_DETAIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LTSubMessageDetail entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null messageDid leaves position 2 NULL. That row never matches the equality filter in
        // _queryLTSubMessageEntity_Details, because NULL equals nothing in SQL.
        Long messageDid = entity.getMessageDid();
        if (messageDid != null) {
            stmt.bindLong(2, messageDid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(4, summary);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(6, picUrl);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String fileSavePath = entity.getFileSavePath();
        if (fileSavePath != null) {
            stmt.bindString(8, fileSavePath);
        }
        // width and height are always bound at positions 9 and 10; left unbound they would be NULL
        // and the insert into NOT NULL columns would fail.
        stmt.bindLong(9, entity.getWidth());
        stmt.bindLong(10, entity.getHeight());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LTSubMessageDetail entity) {
        // Mirrors the DatabaseStatement overload for SQLiteStatement, and each position must match
        // it.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long messageDid = entity.getMessageDid();
        if (messageDid != null) {
            stmt.bindLong(2, messageDid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(4, summary);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(6, picUrl);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String fileSavePath = entity.getFileSavePath();
        if (fileSavePath != null) {
            stmt.bindString(8, fileSavePath);
        }
        stmt.bindLong(9, entity.getWidth());
        stmt.bindLong(10, entity.getHeight());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LTSubMessageDetail readEntity(Cursor cursor, int offset) {
        // The constructor argument order must match columns 0 to 9. Width and height are read
        // without isNull because their columns are NOT NULL.
        LTSubMessageDetail entity = new LTSubMessageDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // messageDid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // summary
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // picUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // fileSavePath
            cursor.getInt(offset + 8), // width
            cursor.getInt(offset + 9) // height
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LTSubMessageDetail entity, int offset) {
        // Refreshes an existing instance in place, which AbstractDao allows because
        // isEntityUpdateable returns true.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageDid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSummary(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPicUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFileSavePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWidth(cursor.getInt(offset + 8));
        entity.setHeight(cursor.getInt(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LTSubMessageDetail entity, long rowId) {
        // Stores the row id SQLite assigned through AUTOINCREMENT, so this object's later updates
        // and deletes target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LTSubMessageDetail entity) {
        // A null entity gives a null key here, while hasKey needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LTSubMessageDetail entity) {
        // Returns true once the id is non-null, for example after updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "details" to-many relationship of LTSubMessageEntity. */
    public List<LTSubMessageDetail> _queryLTSubMessageEntity_Details(Long messageDid) {
        synchronized (this) {
            // The check runs inside the lock, so two threads making the first call at the same
            // time build the query only once.
            if (lTSubMessageEntity_DetailsQuery == null) {
                QueryBuilder<LTSubMessageDetail> queryBuilder = queryBuilder();
                // eq(null) is a placeholder that creates parameter slot 0, and each call sets the
                // real value below.
                queryBuilder.where(Properties.MessageDid.eq(null));
                lTSubMessageEntity_DetailsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own query instance, so setParameter here cannot
        // change the value another thread is using with the same query.
        Query<LTSubMessageDetail> query = lTSubMessageEntity_DetailsQuery.forCurrentThread();
        query.setParameter(0, messageDid);
        // Returns every row whose MESSAGE_DID equals messageDid; messageDid 7 returns all details
        // stored with 7. The query sets no ordering.
        return query.list();
    }

}
