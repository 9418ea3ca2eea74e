/*
 * Stores chat drafts in CHAT_DRAFT_ENTITY, mapping ChatDraftEntity objects to rows through
 * greenDAO's AbstractDao with an auto-assigned Long id. The extras map has no column type of its
 * own. The bind and read paths pass it through one shared ExtrasConverter, which turns the map
 * into a TEXT value on write and back into a map on read. A unique index over contact id and
 * contact type allows only one row per pair. The column order in createTable must match the
 * Properties ordinals, bind indexes and cursor offsets.
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import cn.com.obmenix.pm.greendao.entity.ChatDraftEntity;
import java.util.Map;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_DRAFT_ENTITY".
*/
public class ChatDraftEntityDao extends AbstractDao<ChatDraftEntity, Long> {

    public static final String TABLENAME = "CHAT_DRAFT_ENTITY";

    /**
     * Properties of entity ChatDraftEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals double as cursor offsets from the entity's first column: Extras, ordinal 4, is
         * read at offset + 4 and bound at parameter 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ContactId = new Property(1, String.class, "contactId", false, "CONTACT_ID");
        public final static Property ContactType = new Property(2, String.class, "contactType", false, "CONTACT_TYPE");
        public final static Property Draft = new Property(3, String.class, "draft", false, "DRAFT");
        public final static Property Extras = new Property(4, String.class, "extras", false, "EXTRAS");
    }

    /**
     * One converter instance serves every bind and every read of the EXTRAS column for this DAO.
     */
    private final ChatDraftEntity.ExtrasConverter extrasConverter = new ChatDraftEntity.ExtrasConverter();

    public ChatDraftEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ChatDraftEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table and its unique index on (CONTACT_ID, CONTACT_TYPE) are created together here,
        // and the index uses the same ifNotExists choice. A plain insert of a second row with the
        // same pair fails with a constraint error, while insertOrReplace replaces the old row.
        // SQLite treats NULLs as distinct in unique indexes, so rows with a null contactId or
        // contactType never collide.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_DRAFT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTACT_ID\" TEXT," + // 1: contactId
                "\"CONTACT_TYPE\" TEXT," + // 2: contactType
                "\"DRAFT\" TEXT," + // 3: draft
                "\"EXTRAS\" TEXT);"); // 4: extras
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_DRAFT_ENTITY_CONTACT_ID_CONTACT_TYPE ON \"CHAT_DRAFT_ENTITY\"" +
                " (\"CONTACT_ID\" ASC,\"CONTACT_TYPE\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_DRAFT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatDraftEntity entity) {
        // Clearing first matters because a statement may be reused. Fields skipped below for being
        // null are then bound as NULL rather than keeping the previous draft's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves this parameter NULL, so AUTOINCREMENT assigns a new row id.
            stmt.bindLong(1, id);
        }
 
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
 
        String contactType = entity.getContactType();
        if (contactType != null) {
            stmt.bindString(3, contactType);
        }
 
        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(4, draft);
        }
 
        Map<String, String> extras = entity.getExtras();
        if (extras != null) {
            // A null map leaves EXTRAS NULL and never reaches the converter. A non-null map, even
            // an empty one, is converted and stored as the converter's string.
            stmt.bindString(5, extrasConverter.convertToDatabaseValue(extras));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatDraftEntity entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type; both must encode
        // extras through the same converter.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(2, contactId);
        }
 
        String contactType = entity.getContactType();
        if (contactType != null) {
            stmt.bindString(3, contactType);
        }
 
        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(4, draft);
        }
 
        Map<String, String> extras = entity.getExtras();
        if (extras != null) {
            stmt.bindString(5, extrasConverter.convertToDatabaseValue(extras));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChatDraftEntity readEntity(Cursor cursor, int offset) {
        // A NULL EXTRAS column yields a null map instead of passing null to the converter; every
        // other NULL column maps directly to a null field.
        ChatDraftEntity entity = new ChatDraftEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contactId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contactType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // draft
            cursor.isNull(offset + 4) ? null : extrasConverter.convertToEntityProperty(cursor.getString(offset + 4)) // extras
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChatDraftEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContactId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContactType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDraft(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // This setter-based refresh must decode extras exactly as the constructor path above does,
        // or a reloaded draft would differ from a freshly read one.
        entity.setExtras(cursor.isNull(offset + 4) ? null : extrasConverter.convertToEntityProperty(cursor.getString(offset + 4)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChatDraftEntity entity, long rowId) {
        // Writes the row id SQLite assigned back into the draft, so later updates and deletes
        // address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatDraftEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatDraftEntity entity) {
        // True once an id is present, whether the caller set it or it was written back after an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
