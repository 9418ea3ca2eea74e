/*
 * A greenDAO entity for one row of the subscription conversation list. It holds the subscription
 * key, the last message key, a time and an unread count. The subscription and the message are
 * loaded lazily through the attached DaoSession and cached together with the key they were loaded
 * for. Changing the key, either directly or through setSub or setMessage, makes the next getter
 * see the new key. delete, refresh, update and any relation load that needs a query throw
 * DaoException until __setDaoSession has provided a session.
 */
package cn.com.obmenix.pm.content.sub;

import androidx.annotation.Keep;

import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.LTSubMessageEntityDao;
import cn.com.obmenix.pm.greendao.LTSubscriptionConversationDao;
import cn.com.obmenix.pm.greendao.LTSubscriptionsDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

@Keep
public class LTSubscriptionConversation {
    private Long subId;
    
    /**
     * Holds the message's did, not its id, as setMessage shows.
     */
    private Long subMsgId;
    private long time;
    private int unReadCount;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;
    
    /**
     * Used for active entity operations.
     */
    private transient LTSubscriptionConversationDao myDao;
    private LTSubscriptions sub;
    private LTSubMessageEntity message;
    /**
     * These fields record which key the cached sub and message were loaded for; a mismatch with
     * the current key causes a reload.
     */
    private transient Long sub__resolvedKey;
    private transient Long message__resolvedKey;
    
    public LTSubscriptionConversation(Long subId, Long subMsgId, long time, int unReadCount) {
        this.subId = subId;
        this.subMsgId = subMsgId;
        this.time = time;
        this.unReadCount = unReadCount;
    }
    
    public LTSubscriptionConversation() {
    }
    
    public Long getSubId() {
        return this.subId;
    }
    
    public Long getSubMsgId() {
        return this.subMsgId;
    }
    
    public long getTime() {
        return this.time;
    }
    
    public int getUnReadCount() {
        return this.unReadCount;
    }
    
    public void setSubId(Long subId) {
        this.subId = subId;
    }
    
    public void setSubMsgId(Long lastMsgId) {
        this.subMsgId = lastMsgId;
    }
    
    public void setTime(long time) {
        this.time = time;
    }
    
    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
    
    /** To-one relationship, resolved on first access. */
    public LTSubscriptions getSub() {
        // Reloads when nothing has been loaded yet or subId has changed since. For example, after
        // loading 5 and then calling setSubId(6), the next call loads 6. A null subId leaves the
        // resolved key null, so every call goes back to the DAO, and throws if the entity is
        // detached.
        Long __key = this.subId;
        if (sub__resolvedKey == null || !sub__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LTSubscriptionsDao targetDao = daoSession.getLTSubscriptionsDao();
            LTSubscriptions subNew = targetDao.load(__key);
            synchronized (this) {
                sub = subNew;
                sub__resolvedKey = __key;
            }
        }
        return sub;
    }
    
    /**
     * Sets the object and its key together and marks the pair as resolved. The next getSub returns
     * this object without a query or session; null clears both.
     */
    public void setSub(LTSubscriptions sub) {
        synchronized (this) {
            this.sub = sub;
            subId = sub == null ? null : sub.getId();
            sub__resolvedKey = subId;
        }
    }
    
    /** To-one relationship, resolved on first access. */
    public LTSubMessageEntity getMessage() {
        // Works like getSub, keyed on subMsgId.
        Long __key = this.subMsgId;
        if (message__resolvedKey == null || !message__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LTSubMessageEntityDao targetDao = daoSession.getLTSubMessageEntityDao();
            LTSubMessageEntity messageNew = targetDao.load(__key);
            synchronized (this) {
                message = messageNew;
                message__resolvedKey = __key;
            }
        }
        return message;
    }
    
    /**
     * Takes the key from message.getDid(), so a message that has never been stored gives a null
     * key.
     */
    public void setMessage(LTSubMessageEntity message) {
        synchronized (this) {
            this.message = message;
            subMsgId = message == null ? null : message.getDid();
            message__resolvedKey = subMsgId;
        }
    }
    
    public void __setDaoSession(DaoSession daoSession) {
        // With null, later relation loads that need a query, and delete, refresh and update, throw
        // DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getLTSubscriptionConversationDao() : null;
    }
    
    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
    
    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
    
    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
