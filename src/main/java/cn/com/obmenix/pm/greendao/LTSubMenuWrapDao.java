/*
 * Stores LTSubMenuWrap objects in the two-column LTSUB_MENU_WRAP table, keyed by the entity's own
 * subId, with the menu list kept as one text value. On write, bindValues turns the list into a
 * string through this DAO's MenuConverter; on read, readEntity parses the string back into a list.
 * A null list is stored as NULL and read back as null. Because the key is a primitive long, it is
 * always bound, and hasKey cannot tell whether it was set.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.content.sub.LTSubMenuWrap;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LTSUB_MENU_WRAP".
*/
public class LTSubMenuWrapDao extends AbstractDao<LTSubMenuWrap, Long> {

    public static final String TABLENAME = "LTSUB_MENU_WRAP";

    /**
     * Properties of entity LTSubMenuWrap.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property SubId = new Property(0, long.class, "subId", true, "_id");
        public final static Property Items = new Property(1, String.class, "items", false, "ITEMS");
    }

    /**
     * One converter serves both bindValues overloads and both readEntity methods, so the format
     * formatMenus writes must be the one parseMenus reads.
     */
    private final LTSubMenuWrap.MenuConverter itemsConverter = new LTSubMenuWrap.MenuConverter();

    public LTSubMenuWrapDao(DaoConfig config) {
        super(config);
    }
    
    public LTSubMenuWrapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LTSUB_MENU_WRAP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: subId
                "\"ITEMS\" TEXT);"); // 1: items
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LTSUB_MENU_WRAP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LTSubMenuWrap entity) {
        stmt.clearBindings();
        // subId is a primitive and is always bound, so an insert uses the entity's own value as
        // the row id; an unset subId of 0 becomes row id 0.
        stmt.bindLong(1, entity.getSubId());
 
        List<LTSubMenuWrap.LTSubMenu> items = entity.getItems();
        // A null list leaves position 2 NULL and skips the converter, while an empty list still
        // goes through formatMenus.
        if (items != null) {
            stmt.bindString(2, itemsConverter.formatMenus(items));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LTSubMenuWrap entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSubId());
 
        List<LTSubMenuWrap.LTSubMenu> items = entity.getItems();
        if (items != null) {
            stmt.bindString(2, itemsConverter.formatMenus(items));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is needed because _id is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public LTSubMenuWrap readEntity(Cursor cursor, int offset) {
        // The items column is parsed only when non-null, so parseMenus never receives a null
        // string.
        LTSubMenuWrap entity = new LTSubMenuWrap( //
            cursor.getLong(offset + 0), // subId
            cursor.isNull(offset + 1) ? null : itemsConverter.parseMenus(cursor.getString(offset + 1)) // items
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LTSubMenuWrap entity, int offset) {
        entity.setSubId(cursor.getLong(offset + 0));
        entity.setItems(cursor.isNull(offset + 1) ? null : itemsConverter.parseMenus(cursor.getString(offset + 1)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LTSubMenuWrap entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so the row id equals the bound subId and this writes back
        // the same value.
        entity.setSubId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LTSubMenuWrap entity) {
        if(entity != null) {
            return entity.getSubId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LTSubMenuWrap entity) {
        // A primitive key has no unset state to test, so any AbstractDao operation that relies on
        // hasKey, such as save, throws here. Callers need insert, insertOrReplace or update.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
