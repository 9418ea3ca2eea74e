/*
 * Maps Moment objects to the MOMENT table through greenDAO's AbstractDao. Two list fields,
 * pictures and likes, are each stored as one text column through separate ArrayConverter instances
 * and parsed back on read. The other fields are bound or read directly. The key is the primitive
 * momentId, bound as parameter 1 on every write and read from column offset without a null check.
 * bindValues and readEntity follow the column order of Properties and createTable.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.moments.entity.Moment;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MOMENT".
*/
public class MomentDao extends AbstractDao<Moment, Long> {

    public static final String TABLENAME = "MOMENT";

    /**
     * Properties of entity Moment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * momentId is a primitive long key on _id; Pictures and Likes are declared String because
         * the stored column is text, though the entity holds List<String>.
         */
        public final static Property MomentId = new Property(0, long.class, "momentId", true, "_id");
        public final static Property AuthorId = new Property(1, String.class, "authorId", false, "AUTHOR_ID");
        public final static Property AuthorName = new Property(2, String.class, "authorName", false, "AUTHOR_NAME");
        public final static Property MomentAt = new Property(3, long.class, "momentAt", false, "MOMENT_AT");
        public final static Property Pictures = new Property(4, String.class, "pictures", false, "PICTURES");
        public final static Property Likes = new Property(5, String.class, "likes", false, "LIKES");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Push = new Property(7, boolean.class, "push", false, "PUSH");
    }

    /**
     * One converter instance per list column; each turns a List<String> into a single text value
     * for binding and back into a list on read.
     */
    private final Moment.ArrayConverter picturesConverter = new Moment.ArrayConverter();
    private final Moment.ArrayConverter likesConverter = new Moment.ArrayConverter();

    public MomentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; this DAO keeps no reference and does not attach it
     * to entities.
     */
    public MomentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY NOT NULL, so the entity's momentId is the row key as given;
        // PUSH and MOMENT_AT are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MOMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: momentId
                "\"AUTHOR_ID\" TEXT," + // 1: authorId
                "\"AUTHOR_NAME\" TEXT," + // 2: authorName
                "\"MOMENT_AT\" INTEGER NOT NULL ," + // 3: momentAt
                "\"PICTURES\" TEXT," + // 4: pictures
                "\"LIKES\" TEXT," + // 5: likes
                "\"CONTENT\" TEXT," + // 6: content
                "\"PUSH\" INTEGER NOT NULL);"); // 7: push
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Moment entity) {
        // Null fields below are skipped, so clearing first makes them SQL NULL rather than values
        // from the previous binding.
        stmt.clearBindings();
        // momentId is bound unconditionally, so SQLite never picks the key for this table.
        stmt.bindLong(1, entity.getMomentId());
 
        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(2, authorId);
        }
 
        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(3, authorName);
        }
        stmt.bindLong(4, entity.getMomentAt());
 
        List<String> pictures = entity.getPictures();
        if (pictures != null) {
            // A null list leaves the column NULL and reads back as null; a non-null list,
            // including an empty one, is stored as whatever text the converter returns.
            stmt.bindString(5, picturesConverter.convertToDatabaseValue(pictures));
        }
 
        List<String> likes = entity.getLikes();
        if (likes != null) {
            stmt.bindString(6, likesConverter.convertToDatabaseValue(likes));
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
        // push is stored as 1 or 0.
        stmt.bindLong(8, entity.isPush() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Moment entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getMomentId());
 
        String authorId = entity.getAuthorId();
        if (authorId != null) {
            stmt.bindString(2, authorId);
        }
 
        String authorName = entity.getAuthorName();
        if (authorName != null) {
            stmt.bindString(3, authorName);
        }
        stmt.bindLong(4, entity.getMomentAt());
 
        List<String> pictures = entity.getPictures();
        if (pictures != null) {
            stmt.bindString(5, picturesConverter.convertToDatabaseValue(pictures));
        }
 
        List<String> likes = entity.getLikes();
        if (likes != null) {
            stmt.bindString(6, likesConverter.convertToDatabaseValue(likes));
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
        stmt.bindLong(8, entity.isPush() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The NOT NULL key column is read directly and boxed into a Long.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Moment readEntity(Cursor cursor, int offset) {
        // Creates an empty Moment and fills it through the three-argument readEntity, keeping the
        // column mapping in one place.
        Moment entity = new Moment();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Moment entity, int offset) {
        entity.setMomentId(cursor.getLong(offset + 0));
        entity.setAuthorId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthorName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMomentAt(cursor.getLong(offset + 3));
        // Non-NULL text is turned back into a list by the same converter type that wrote it; for
        // example, with offset 2 pictures come from cursor index 6.
        entity.setPictures(cursor.isNull(offset + 4) ? null : picturesConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setLikes(cursor.isNull(offset + 5) ? null : likesConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // push: stored 0 gives false, any other value gives true.
        entity.setPush(cursor.getShort(offset + 7) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Moment entity, long rowId) {
        // Since _id is INTEGER PRIMARY KEY, rowId equals the bound momentId, so this write leaves
        // the key as it was.
        entity.setMomentId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Moment entity) {
        if(entity != null) {
            return entity.getMomentId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Moment entity) {
        // A primitive key cannot tell whether the entity was inserted, so this method throws on
        // every call.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
