package cn.com.obmenix.pm.greendao.entity;

import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.DiscussEntityDao;
import cn.com.obmenix.pm.greendao.DiscussMemberEntityDao;
import java.util.List;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.Transient;
import org.greenrobot.greendao.annotation.Unique;

@Entity
public class DiscussEntity {

    @Id
    @Unique
    private long discussId;
    private String discussName;
    private String createTime;
    private String creator;
    private String owner;
    private int searchable;
    private int invitable;
    private String annt;
    private String membertoken;
    private int membercount;
    private int version;
    private long createTimeDate;
    private int disabled;
    private int isSpeak;
    private int isQuit;
    private boolean delete;
    private int logoVersion;
    private String keyword;
    private String abbr;
    /** Sent by the server only, not stored: 1 marks the company's default discussion. */
    @Transient
    private int isDefault;
    /** Sent by the server only, not stored: the user who last named the discussion. */
    @Transient
    private String nameBy;
    @ToMany(referencedJoinProperty = "disId")
    private List<DiscussMemberEntity> members;
    /** Used to resolve relations */
    @Generated
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    @Generated
    private transient DiscussEntityDao myDao;

    @Generated
    public DiscussEntity(long discussId, String discussName, String createTime, String creator, String owner, int searchable, int invitable, String annt, String membertoken, int membercount, int version, long createTimeDate, int disabled, int isSpeak, int isQuit, boolean delete, int logoVersion, String keyword, String abbr) {
        this.discussId = discussId;
        this.discussName = discussName;
        this.createTime = createTime;
        this.creator = creator;
        this.owner = owner;
        this.searchable = searchable;
        this.invitable = invitable;
        this.annt = annt;
        this.membertoken = membertoken;
        this.membercount = membercount;
        this.version = version;
        this.createTimeDate = createTimeDate;
        this.disabled = disabled;
        this.isSpeak = isSpeak;
        this.isQuit = isQuit;
        this.delete = delete;
        this.logoVersion = logoVersion;
        this.keyword = keyword;
        this.abbr = abbr;
    }

    @Generated
    public DiscussEntity() {
    }

    public long getDiscussId() {
        return this.discussId;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public String getDiscussName() {
        return this.discussName;
    }

    public void setDiscussName(String discussName) {
        this.discussName = discussName;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreator() {
        return this.creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getOwner() {
        return this.owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getSearchable() {
        return this.searchable;
    }

    public void setSearchable(int searchable) {
        this.searchable = searchable;
    }

    public int getInvitable() {
        return this.invitable;
    }

    public void setInvitable(int invitable) {
        this.invitable = invitable;
    }

    public String getAnnt() {
        return this.annt;
    }

    public void setAnnt(String annt) {
        this.annt = annt;
    }

    public String getMembertoken() {
        return this.membertoken;
    }

    public void setMembertoken(String membertoken) {
        this.membertoken = membertoken;
    }

    public int getMembercount() {
        return this.membercount;
    }

    public void setMembercount(int membercount) {
        this.membercount = membercount;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getCreateTimeDate() {
        return this.createTimeDate;
    }

    public void setCreateTimeDate(long createTimeDate) {
        this.createTimeDate = createTimeDate;
    }

    public int getDisabled() {
        return this.disabled;
    }

    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    public int getIsSpeak() {
        return this.isSpeak;
    }

    public void setIsSpeak(int isSpeak) {
        this.isSpeak = isSpeak;
    }

    public int getIsQuit() {
        return this.isQuit;
    }

    public void setIsQuit(int isQuit) {
        this.isQuit = isQuit;
    }

    public boolean getDelete() {
        return this.delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public int getLogoVersion() {
        return this.logoVersion;
    }

    public void setLogoVersion(int logoVersion) {
        this.logoVersion = logoVersion;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAbbr() {
        return this.abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }


    public int getIsDefault() {
        return this.isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getNameBy() {
        return this.nameBy;
    }

    public void setNameBy(String nameBy) {
        this.nameBy = nameBy;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not
     * persisted, make changes to the target entity.
     */
    @Generated
    public List<DiscussMemberEntity> getMembers() {
        if (members == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DiscussMemberEntityDao targetDao = daoSession.getDiscussMemberEntityDao();
            List<DiscussMemberEntity> membersNew = targetDao._queryDiscussEntity_Members(discussId);
            synchronized (this) {
                if (members == null) {
                    members = membersNew;
                }
            }
        }
        return members;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated
    public synchronized void resetMembers() {
        members = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDiscussEntityDao() : null;
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Generated
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    @Generated
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Generated
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Discussions are the same discussion when their ids are equal (the server list is compared with the local one). */
    @Override
    public boolean equals(Object o) {
        return o instanceof DiscussEntity && discussId == ((DiscussEntity) o).discussId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(discussId);
    }
}
