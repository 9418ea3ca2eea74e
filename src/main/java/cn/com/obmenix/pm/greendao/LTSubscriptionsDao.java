/*
 * Maps LTSubscriptions objects to the LTSUBSCRIPTIONS table through greenDAO's AbstractDao. The
 * key is the primitive id field. It is bound unconditionally as parameter 1 and read from column
 * offset without a null check, so a row's key comes from the entity rather than from SQLite.
 * bindValues and both readEntity overloads walk the same eight columns in Properties order, and
 * null text fields become NULL columns. The session given to the two-argument constructor goes
 * only to the base class, and attachEntity is not overridden.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LTSUBSCRIPTIONS".
*/
public class LTSubscriptionsDao extends AbstractDao<LTSubscriptions, Long> {

    public static final String TABLENAME = "LTSUBSCRIPTIONS";

    /**
     * Properties of entity LTSubscriptions.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is a primitive long key on _id, so it can never be null; Type and Special are NOT
         * NULL int columns.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Logo = new Property(3, String.class, "logo", false, "LOGO");
        public final static Property Num = new Property(4, String.class, "num", false, "NUM");
        public final static Property Special = new Property(5, int.class, "special", false, "SPECIAL");
        public final static Property Introduction = new Property(6, String.class, "introduction", false, "INTRODUCTION");
        public final static Property SearchText = new Property(7, String.class, "searchText", false, "SEARCH_TEXT");
    }


    public LTSubscriptionsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is handed to the base class only; no field keeps it.
     */
    public LTSubscriptionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY NOT NULL without AUTOINCREMENT, so whatever id the entity
        // holds becomes the row key, and two entities with the same id address the same row.
        db.execSQL("CREATE TABLE " + constraint + "\"LTSUBSCRIPTIONS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"LOGO\" TEXT," + // 3: logo
                "\"NUM\" TEXT," + // 4: num
                "\"SPECIAL\" INTEGER NOT NULL ," + // 5: special
                "\"INTRODUCTION\" TEXT," + // 6: introduction
                "\"SEARCH_TEXT\" TEXT);"); // 7: searchText
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LTSUBSCRIPTIONS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LTSubscriptions entity) {
        stmt.clearBindings();
        // id is bound every time, never left NULL, so SQLite does not choose the key for this
        // table.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // type and special are ints widened to long for binding and read back with getInt.
        stmt.bindLong(3, entity.getType());
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(4, logo);
        }
 
        String num = entity.getNum();
        if (num != null) {
            stmt.bindString(5, num);
        }
        stmt.bindLong(6, entity.getSpecial());
 
        String introduction = entity.getIntroduction();
        if (introduction != null) {
            stmt.bindString(7, introduction);
        }
 
        String searchText = entity.getSearchText();
        if (searchText != null) {
            stmt.bindString(8, searchText);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LTSubscriptions entity) {
        // Mirrors the DatabaseStatement overload; keep the two in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getType());
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(4, logo);
        }
 
        String num = entity.getNum();
        if (num != null) {
            stmt.bindString(5, num);
        }
        stmt.bindLong(6, entity.getSpecial());
 
        String introduction = entity.getIntroduction();
        if (introduction != null) {
            stmt.bindString(7, introduction);
        }
 
        String searchText = entity.getSearchText();
        if (searchText != null) {
            stmt.bindString(8, searchText);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so it is read without isNull and boxed into a Long.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public LTSubscriptions readEntity(Cursor cursor, int offset) {
        // Columns are passed to the all-fields constructor in declaration order; for example, a
        // NULL LOGO at offset+3 becomes a null logo.
        LTSubscriptions entity = new LTSubscriptions( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // logo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // num
            cursor.getInt(offset + 5), // special
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // introduction
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // searchText
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LTSubscriptions entity, int offset) {
        // Refills an existing entity from the row at offset using the same null rules as the
        // constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setLogo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNum(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSpecial(cursor.getInt(offset + 5));
        entity.setIntroduction(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSearchText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LTSubscriptions entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, rowId equals the bound id, so this write keeps the
        // entity unchanged when an id was supplied.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LTSubscriptions entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LTSubscriptions entity) {
        // A primitive key cannot show whether the entity has been inserted, so this method throws
        // on every call rather than answer.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
