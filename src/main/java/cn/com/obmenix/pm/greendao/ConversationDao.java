/*
 * Maps Conversation objects to rows of the CONVERSATION table through greenDAO's AbstractDao,
 * keyed by the String id held in the entity rather than by the SQLite rowid. createTable and
 * dropTable manage the schema. Both bindValues overloads write an entity's fields to statement
 * parameters 1 to 17, and the readEntity overloads and readKey read them back from cursor columns
 * offset+0 to offset+16. Booleans are stored as INTEGER 1 or 0. Four lists must stay aligned when
 * a field is added or moved: the Properties ordinals, the CREATE TABLE column order, the bind
 * indices (ordinal + 1) and the cursor indices (offset + ordinal).
 */
package cn.com.obmenix.pm.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.com.obmenix.pm.protocol.bean.Conversation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ConversationDao extends AbstractDao<Conversation, String> {

    /**
     * Same name as the quoted table in createTable and dropTable, so the three must change
     * together.
     */
    public static final String TABLENAME = "CONVERSATION";

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite fails when the table is missing, so a false ifExists only
        // suits a database known to have the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION\"";
        db.execSQL(sql);
    }

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key, which is why getKey, readKey and hasKey all
         * work on id.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        public final static Property Atme = new Property(2, boolean.class, "atme", false, "ATME");
        public final static Property ShowBadge = new Property(3, boolean.class, "showBadge", false, "SHOW_BADGE");
        public final static Property UnReadCount = new Property(4, int.class, "unReadCount", false, "UN_READ_COUNT");
        public final static Property Disturb = new Property(5, boolean.class, "disturb", false, "DISTURB");
        public final static Property Stick = new Property(6, boolean.class, "stick", false, "STICK");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property SendFailed = new Property(9, boolean.class, "sendFailed", false, "SEND_FAILED");
        public final static Property HasDraft = new Property(10, boolean.class, "hasDraft", false, "HAS_DRAFT");
        public final static Property Sending = new Property(11, boolean.class, "sending", false, "SENDING");
        public final static Property Receipt = new Property(12, boolean.class, "receipt", false, "RECEIPT");
        public final static Property LastTs = new Property(13, String.class, "lastTs", false, "LAST_TS");
        public final static Property ContactId = new Property(14, String.class, "contactId", false, "CONTACT_ID");
        public final static Property ContactType = new Property(15, String.class, "contactType", false, "CONTACT_TYPE");
        public final static Property LogoUrl = new Property(16, String.class, "logoUrl", false, "LOGO_URL");
    }


    public ConversationDao(DaoConfig config) {
        super(config);
    }

    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing; with false it fails there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields are declared NOT NULL and String fields are nullable, matching
        // bindValues, which always binds primitives but skips null strings; ID is a NOT NULL text
        // primary key, so every stored row needs an id.
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TIME\" INTEGER NOT NULL ," + // 1: time
                "\"ATME\" INTEGER NOT NULL ," + // 2: atme
                "\"SHOW_BADGE\" INTEGER NOT NULL ," + // 3: showBadge
                "\"UN_READ_COUNT\" INTEGER NOT NULL ," + // 4: unReadCount
                "\"DISTURB\" INTEGER NOT NULL ," + // 5: disturb
                "\"STICK\" INTEGER NOT NULL ," + // 6: stick
                "\"NAME\" TEXT," + // 7: name
                "\"CONTENT\" TEXT," + // 8: content
                "\"SEND_FAILED\" INTEGER NOT NULL ," + // 9: sendFailed
                "\"HAS_DRAFT\" INTEGER NOT NULL ," + // 10: hasDraft
                "\"SENDING\" INTEGER NOT NULL ," + // 11: sending
                "\"RECEIPT\" INTEGER NOT NULL ," + // 12: receipt
                "\"LAST_TS\" TEXT," + // 13: lastTs
                "\"CONTACT_ID\" TEXT," + // 14: contactId
                "\"CONTACT_TYPE\" TEXT," + // 15: contactType
                "\"LOGO_URL\" TEXT);"); // 16: logoUrl
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Conversation entity) {
        // greenDAO reuses compiled statements across entities, and null strings below are not
        // bound at all. Clearing first makes them NULL instead of the previous entity's value.
        stmt.clearBindings();

        String id = entity.getId();
        // A null id leaves parameter 1 NULL, which the NOT NULL primary key rejects on insert.
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getTime());
        // Booleans become 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(3, entity.getAtme() ? 1L: 0L);
        stmt.bindLong(4, entity.getShowBadge() ? 1L: 0L);
        // The int count is widened to long for binding and read back with getInt.
        stmt.bindLong(5, entity.getUnReadCount());
        stmt.bindLong(6, entity.getDisturb() ? 1L: 0L);
        stmt.bindLong(7, entity.getStick() ? 1L: 0L);
 
        String name = entity.getName();
        // Unbound after clearBindings means the NAME column gets NULL; the same holds for the
        // other nullable strings below.
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
        stmt.bindLong(10, entity.getSendFailed() ? 1L: 0L);
        stmt.bindLong(11, entity.getHasDraft() ? 1L: 0L);
        stmt.bindLong(12, entity.getSending() ? 1L: 0L);
        stmt.bindLong(13, entity.getReceipt() ? 1L: 0L);
 
        String lastTs = entity.getLastTs();
        if (lastTs != null) {
            stmt.bindString(14, lastTs);
        }
 
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(15, contactId);
        }
 
        String contactType = entity.getContactType();
        if (contactType != null) {
            stmt.bindString(16, contactType);
        }
 
        String logoUrl = entity.getLogoUrl();
        if (logoUrl != null) {
            stmt.bindString(17, logoUrl);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload but for Android's own SQLiteStatement; the
     * two bodies must stay identical or rows written through one path would differ from the other.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Conversation entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getTime());
        stmt.bindLong(3, entity.getAtme() ? 1L: 0L);
        stmt.bindLong(4, entity.getShowBadge() ? 1L: 0L);
        stmt.bindLong(5, entity.getUnReadCount());
        stmt.bindLong(6, entity.getDisturb() ? 1L: 0L);
        stmt.bindLong(7, entity.getStick() ? 1L: 0L);
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
        stmt.bindLong(10, entity.getSendFailed() ? 1L: 0L);
        stmt.bindLong(11, entity.getHasDraft() ? 1L: 0L);
        stmt.bindLong(12, entity.getSending() ? 1L: 0L);
        stmt.bindLong(13, entity.getReceipt() ? 1L: 0L);
 
        String lastTs = entity.getLastTs();
        if (lastTs != null) {
            stmt.bindString(14, lastTs);
        }
 
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(15, contactId);
        }
 
        String contactType = entity.getContactType();
        if (contactType != null) {
            stmt.bindString(16, contactType);
        }
 
        String logoUrl = entity.getLogoUrl();
        if (logoUrl != null) {
            stmt.bindString(17, logoUrl);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the id column at the start of this entity's columns, so the key can be got
        // without building the whole object.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start partway into a row; with offset 3, id comes from
        // column 3 and logoUrl from column 19. Arguments follow the constructor's order, which
        // matches the property ordinals.
        Conversation entity = new Conversation( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getLong(offset + 1), // time
            cursor.getShort(offset + 2) != 0, // atme
            cursor.getShort(offset + 3) != 0, // showBadge
            cursor.getInt(offset + 4), // unReadCount
            cursor.getShort(offset + 5) != 0, // disturb
            cursor.getShort(offset + 6) != 0, // stick
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // content
            cursor.getShort(offset + 9) != 0, // sendFailed
            cursor.getShort(offset + 10) != 0, // hasDraft
            cursor.getShort(offset + 11) != 0, // sending
            cursor.getShort(offset + 12) != 0, // receipt
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // lastTs
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // contactId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // contactType
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // logoUrl
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setAtme(cursor.getShort(offset + 2) != 0);
        entity.setShowBadge(cursor.getShort(offset + 3) != 0);
        entity.setUnReadCount(cursor.getInt(offset + 4));
        entity.setDisturb(cursor.getShort(offset + 5) != 0);
        entity.setStick(cursor.getShort(offset + 6) != 0);
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSendFailed(cursor.getShort(offset + 9) != 0);
        entity.setHasDraft(cursor.getShort(offset + 10) != 0);
        entity.setSending(cursor.getShort(offset + 11) != 0);
        entity.setReceipt(cursor.getShort(offset + 12) != 0);
        entity.setLastTs(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setContactId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setContactType(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLogoUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    public String getKey(Conversation entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public final String updateKeyAfterInsert(Conversation entity, long rowId) {
        // rowId is ignored because the key is the entity's own String id, not SQLite's rowid, so
        // insertion leaves the key unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(Conversation entity) {
        // An entity with a null id counts as having no key, which matches the table's refusal of
        // rows without an id.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Tells the base class that instances may be changed in place, as the setter-based
        // readEntity does.
        return true;
    }
    
}
