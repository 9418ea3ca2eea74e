/*
 * Persists Comment objects in the COMMENT table through greenDAO's AbstractDao. Unlike the tables
 * with AUTOINCREMENT keys, the key here is a primitive long commentId that the caller supplies.
 * The _id column has no AUTOINCREMENT, every bind writes the key, and reads never check it for
 * null. momentId and commentAt are also primitive longs in NOT NULL columns, so they too are
 * always bound and read straight from the cursor. The five text fields may be null.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.moments.entity.Comment;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COMMENT".
*/
public class CommentDao extends AbstractDao<Comment, Long> {

    public static final String TABLENAME = "COMMENT";

    /**
     * Properties of entity Comment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * CommentId is the primary key and maps to _id. Ordinals are cursor offsets, so CommentAt,
         * ordinal 7, is read at offset + 7 and bound at parameter 8.
         */
        public final static Property CommentId = new Property(0, long.class, "commentId", true, "_id");
        public final static Property MomentId = new Property(1, long.class, "momentId", false, "MOMENT_ID");
        public final static Property TargetName = new Property(2, String.class, "targetName", false, "TARGET_NAME");
        public final static Property TargetId = new Property(3, String.class, "targetId", false, "TARGET_ID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property AuthorId = new Property(5, String.class, "authorId", false, "AUTHOR_ID");
        public final static Property AuthorName = new Property(6, String.class, "authorName", false, "AUTHOR_NAME");
        public final static Property CommentAt = new Property(7, long.class, "commentAt", false, "COMMENT_AT");
    }


    public CommentDao(DaoConfig config) {
        super(config);
    }
    
    public CommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL on _id, MOMENT_ID and COMMENT_AT matches the primitive long fields, which can
        // never hold null.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: commentId
                "\"MOMENT_ID\" INTEGER NOT NULL ," + // 1: momentId
                "\"TARGET_NAME\" TEXT," + // 2: targetName
                "\"TARGET_ID\" TEXT," + // 3: targetId
                "\"CONTENT\" TEXT," + // 4: content
                "\"AUTHOR_ID\" TEXT," + // 5: authorId
                "\"AUTHOR_NAME\" TEXT," + // 6: authorName
                "\"COMMENT_AT\" INTEGER NOT NULL);"); // 7: commentAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Comment entity) {
        stmt.clearBindings();
        // The key is bound even when it is 0, the default for an unset long. A comment whose id
        // was never set is therefore stored under key 0, and a second such plain insert fails on
        // the primary key.
        stmt.bindLong(1, entity.getCommentId());
        stmt.bindLong(2, entity.getMomentId());
 
        String targetName = entity.getTargetName();
        if (targetName != null) {
            stmt.bindString(3, targetName);
        }
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(4, targetId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(6, authorId);
        }
 
        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(7, authorName);
        }
        // commentAt is always bound, so an unset time is stored as 0 rather than NULL.
        stmt.bindLong(8, entity.getCommentAt());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Comment entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type; both must bind
        // the same eight parameters.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCommentId());
        stmt.bindLong(2, entity.getMomentId());
 
        String targetName = entity.getTargetName();
        if (targetName != null) {
            stmt.bindString(3, targetName);
        }
 
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(4, targetId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(6, authorId);
        }
 
        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(7, authorName);
        }
        stmt.bindLong(8, entity.getCommentAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed because _id is declared NOT NULL and the key is a primitive
        // long.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Comment readEntity(Cursor cursor, int offset) {
        // Builds through the no-argument constructor and the setter-based reader, so both read
        // paths share one column mapping.
        Comment entity = new Comment();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Comment entity, int offset) {
        entity.setCommentId(cursor.getLong(offset + 0));
        entity.setMomentId(cursor.getLong(offset + 1));
        entity.setTargetName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTargetId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthorId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthorName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Read without a null check, which matches its NOT NULL column.
        entity.setCommentAt(cursor.getLong(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Comment entity, long rowId) {
        // With an explicit INTEGER PRIMARY KEY, the row id SQLite returns equals the bound
        // commentId, so this write-back leaves the value as it was.
        entity.setCommentId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Comment entity) {
        if(entity != null) {
            return entity.getCommentId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Comment entity) {
        // A primitive key always has a value, so this question cannot be answered. greenDAO
        // operations that ask it, such as save(), get this exception. Comments must instead be
        // stored with insert, insertOrReplace or update.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
