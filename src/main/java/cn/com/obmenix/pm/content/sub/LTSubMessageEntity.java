/*
 * A greenDAO entity for one subscription message. It stores the message text, a type code, the
 * creation time both as text and as a number, read flag, direction, send state and a string extras
 * map. Detail rows are loaded lazily through the attached DaoSession. delete, refresh, update and
 * a first getDetails call need __setDaoSession to have been called with a session, otherwise they
 * throw DaoException. getPreviewContent turns the type code into a short list preview.
 * ExtraConverter turns the extras map into JSON and back with Gson.
 */
package cn.com.obmenix.pm.content.sub;

import androidx.annotation.Keep;

import cn.com.obmenix.pm.content.LTMDirection;
import cn.com.obmenix.pm.content.LTMState;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.LTSubMessageDetailDao;
import cn.com.obmenix.pm.greendao.LTSubMessageEntityDao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

@Keep
public class LTSubMessageEntity {

    /**
     * Type codes that getPreviewContent switches on; any other value previews as msg.
     */
    public static final int MSG_TYPE_TEXT = 1;
    public static final int MSG_TYPE_PIC_TEXT = 2;
    public static final int MSG_TYPE_PIC = 3;
    public static final int MSG_TYPE_ATTACHMENT = 4;

    /**
     * The key used to query detail rows and stored as subMsgId by
     * LTSubscriptionConversation.setMessage. It is not the same field as id, which equals uses.
     */
    private Long did;
    private long id;
    private int state;
    private int type;
    private String userId;
    private long subscriptionId;
    private String msgId;
    private String createTime;
    private String msg;
    private long timeAsLong;
    private boolean read;
    private LTMDirection direction = LTMDirection.IN;
    private LTMState sentState = LTMState.NONE;

    private List<LTSubMessageDetail> details;

    private Map<String, String> extras;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient LTSubMessageEntityDao myDao;

    public LTSubMessageEntity(Long did, long id, int state, int type,
            String userId, long subscriptionId, String msgId, String createTime,
            String msg, long timeAsLong, boolean read, LTMDirection direction,
            LTMState sentState, Map<String, String> extras) {
        this.did = did;
        this.id = id;
        this.state = state;
        this.type = type;
        this.userId = userId;
        this.subscriptionId = subscriptionId;
        this.msgId = msgId;
        this.createTime = createTime;
        this.msg = msg;
        this.timeAsLong = timeAsLong;
        this.read = read;
        this.direction = direction;
        this.sentState = sentState;
        this.extras = extras;
    }
    
    /**
     * Repeats the field defaults: IN for direction and NONE for sent state.
     */
    public LTSubMessageEntity() {
        this.direction = LTMDirection.IN;
        this.sentState = LTMState.NONE;
    }
    
    public String getCreateTime() {
        return this.createTime;
    }
    
    public Long getDid() {
        return this.did;
    }
    
    public LTMDirection getDirection() {
        return this.direction;
    }
    
    public Map<String, String> getExtras() {
        return this.extras;
    }
    
    public long getId() {
        return this.id;
    }
    
    public String getMsg() {
        return this.msg;
    }
    
    public String getMsgId() {
        return this.msgId;
    }
    
    public boolean getRead() {
        return this.read;
    }
    
    public LTMState getSentState() {
        return this.sentState;
    }
    
    public int getState() {
        return this.state;
    }
    
    public long getSubscriptionId() {
        return this.subscriptionId;
    }
    
    public long getTimeAsLong() {
        return this.timeAsLong;
    }
    
    public int getType() {
        return this.type;
    }
    
    public String getUserId() {
        return this.userId;
    }
    
    public boolean isRead() {
        return read;
    }
    
    public void setDid(Long did) {
        this.did = did;
    }
    
    public void setDirection(LTMDirection direction) {
        this.direction = direction;
    }
    
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public void setMsg(String msg) {
        this.msg = msg;
    }
    
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    
    public void setRead(boolean read) {
        this.read = read;
    }
    
    public void setSentState(LTMState sentState) {
        this.sentState = sentState;
    }
    
    public void setState(int state) {
        this.state = state;
    }
    
    public void setSubscriptionId(long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
    
    public void setTimeAsLong(long timeAsLong) {
        this.timeAsLong = timeAsLong;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    /**
     * Returns null when CheckUtils.isEmptyMap flags extras or when the key is absent.
     */
    public String getExtrasValue(String extraKey) {
        // Returns null both when the extras map is flagged as empty and when the key is missing,
        // so callers cannot tell the two apart.
        if (CheckUtils.isEmptyMap(extras)) return null;
        return extras.get(extraKey);
    }

    /**
     * Keeps timeAsLong in step with the text time. The full constructor and setTimeAsLong set the
     * fields directly and do not parse.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
        this.timeAsLong = MessageTimeHelper.parseFullDate(createTime);
    }
    
    /**
     * Two entities with the same id and subscriptionId are equal even if did differs; hashCode
     * uses the same pair, so hash sets and maps agree with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LTSubMessageEntity that = (LTSubMessageEntity) o;
        return id == that.id && subscriptionId == that.subscriptionId;
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(id, subscriptionId);
    }
    
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity; later DAO calls then throw.
        myDao = daoSession != null ? daoSession.getLTSubMessageEntityDao() : null;
    }
    
    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<LTSubMessageDetail> getDetails() {
        // The query runs outside the lock, then the lock re-checks the field. If another thread
        // stored a list first, that list is kept and this one is discarded. Once loaded, the
        // cached list is returned even after the session is removed.
        if (details == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LTSubMessageDetailDao targetDao = daoSession.getLTSubMessageDetailDao();
            List<LTSubMessageDetail> detailsNew = targetDao._queryLTSubMessageEntity_Details(did);
            synchronized (this) {
                if (details == null) {
                    details = detailsNew;
                }
            }
        }
        return details;
    }
    
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDetails() {
        details = null;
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

    /**
     * For type 2, this reads the details field directly, so it never triggers a query. If the
     * details are not loaded or are empty, it returns the placeholder instead of a title.
     */
    public String getPreviewContent() {
        switch (type){
            case MSG_TYPE_TEXT:
                return msg;
            case MSG_TYPE_PIC_TEXT:
                if (!CheckUtils.isEmpty(details)) {
                    return details.get(0).getTitle();
                } else return "[图文消息]";
            case MSG_TYPE_PIC:
                return "[图片]";
            case MSG_TYPE_ATTACHMENT:
                return "[文件]";
        }
        return msg;
    }
    
    public static class ExtraConverter {
        
        public final Gson gson = new Gson();

        /**
         * Input flagged by StringUtils.isEmpty gives null rather than an empty map, unlike parseMenus.
         */
        public Map<String, String> parseExtras(String extraStr) {
            if (StringUtils.isEmpty(extraStr)) {
                // formatExtras(null) produces "", so this empty-input rule decides what a stored
                // null map reads back as.
                return null;
            }
            return gson.fromJson(extraStr, new TypeToken<Map<String, String>>() {
            }.getType());
        }

        /**
         * A null map is stored as "", not as the JSON text "null". The explicit TypeToken type
         * makes toJson write the value as a string map.
         */
        public String formatExtras(Map<String, String> map) {
            if (map == null) {
                return "";
            }
            return gson.toJson(map, new TypeToken<Map<String, String>>() {
            }.getType());
        }
    }
}
