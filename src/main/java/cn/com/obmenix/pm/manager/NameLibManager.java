/*
 * Stores display names and remarks for users, discussions and groups in a greenDAO table, each row
 * keyed by a string built from the contact type, a remark flag, an optional second key and the id.
 * initialize opens the DAO on the writable database and must run before any save, query or remove.
 * Saves replace a row with the same key, queries return the first match or null, and failures from
 * an unsupported type are printed and swallowed.
 */
package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.NameEntityDao;
import cn.com.obmenix.pm.greendao.entity.NameEntity;
import cn.com.obmenix.pm.protocol.bean.Contact;

import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.List;

public class NameLibManager extends AppBaseManager {
    public NameEntityDao entityDao;

    public NameLibManager(String text) {
        super(text);
    }

    @Override
    public void initialize() {
        DaoMaster master = new DaoMaster(getWritableDb());
        DaoSession session = master.newSession();
        entityDao = session.getNameEntityDao();
    }

    @Override
    public void release() {

    }

    /**
     * Returns null instead of throwing when the type has no prefix; the entity is only built, not
     * stored.
     */
    public NameEntity createEntity(String id, String key2, Contact.Type type, String name, boolean isRemark) {
        NameEntity entity = new NameEntity();
        try {
            entity.setName(name);
            entity.setKey(buildKey(id, key2, type, isRemark));
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public NameEntity createNamedEntity(String id, Contact.Type type, String name, boolean isRemark) {
        return createEntity(id, null, type, name, isRemark);
    }

    /**
     * Joins prefix, key2 if present, and id with underscores: a user remark with key2 "c1" and id
     * "42" gives "un_c1_42", while a plain group name for id "7" gives "g_7". A null or empty key2
     * drops that part.
     */
    public final String buildKey(String id, String key2, Contact.Type type, boolean isRemark) throws Exception {
        if (!StringUtils.isEmpty(key2)) {
            return String.format("%s_%s_%s", typePrefix(type, isRemark), key2, id);
        } else {
            return String.format("%s_%s", typePrefix(type, isRemark), id);
        }
    }

    /**
     * A remark adds "n" to the type letter, so a name and a remark for the same id never share a
     * key; any other type throws, which every caller of buildKey here catches.
     */
    public final String typePrefix(Contact.Type type, boolean isRemark) throws Exception {
        if (type.equals(Contact.Type.user)) {
            return isRemark ? "un" : "u";
        } else if (type.equals(Contact.Type.discuss)) {
            return isRemark ? "dn" : "d";
        } else if (type.equals(Contact.Type.group)) {
            return isRemark ? "gn" : "g";
        }
        throw new Exception("No type found");
    }

    public void saveNames(List<NameEntity> list) {
        // Writes the whole list in one transaction, replacing rows with matching keys.
        entityDao.insertOrReplaceInTx(list);
        // chats made before these names synced show them now
        AppClient.getInstance().getChatConversationManager().refreshConversations();
    }

    /**
     * Arguments run id, name, key2, unlike the overload further down; with an unsupported type the
     * error is printed and nothing is stored.
     */
    public void saveName(String id, String name, String key2, Contact.Type type, boolean isRemark) {
        NameEntity entity = new NameEntity();
        entity.setName(name);
        try {
            entity.setKey(buildKey(id, key2, type, isRemark));
            entityDao.insertOrReplace(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUserName(String uid, String name) {
        saveName(uid, name, null, Contact.Type.user, false);
    }

    public String queryUserName(String uid) {
        return queryNameByType(uid, Contact.Type.user);
    }

    public String queryNameByType(String id, Contact.Type type) {
        return queryName(id, null, type, false);
    }

    public void saveNameByType(String id, String name, Contact.Type type) {
        saveName(id, name, null, type, false);
    }

    /**
     * Only the first match's name is returned; no row or an unsupported type gives null.
     */
    public String queryName(String id, String key2, Contact.Type type, boolean isRemark) {
        try {
            List<NameEntity> list = entityDao.queryBuilder().where(NameEntityDao.Properties.Key.eq(buildKey(id, key2, type, isRemark))).list();
            if (CheckUtils.isEmpty(list)) {
                return null;
            } else {
                return list.get(0).getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Stores the name of id under key2 (key2 first, as the callers pass it) and gives the stored row. */
    public NameEntity saveName(String key2, String id, Contact.Type type, String name, boolean isRemark) {
        NameEntity entity = createEntity(id, key2, type, name, isRemark);
        // An unsupported type makes createEntity return null, so nothing is written and null comes
        // back.
        if (entity != null) {
            entityDao.insertOrReplace(entity);
        }
        return entity;
    }

    /** Drops the remark of id set under key2. */
    public void removeName(String id, String key2, Contact.Type type) {
        try {
            // Builds the key with the remark flag set, so plain names stored under the same id
            // stay.
            entityDao.deleteByKey(buildKey(id, key2, type, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Drops every remark about uid set under contactId, whatever the contact type. */
    public void clearName(String uid, String contactId) {
        // One delete per type, over the remark prefixes un, dn and gn.
        for (Contact.Type type : new Contact.Type[]{Contact.Type.user, Contact.Type.discuss, Contact.Type.group}) {
            removeName(uid, contactId, type);
        }
    }
}
