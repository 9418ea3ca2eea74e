package cn.com.obmenix.pm.greendao.entity;

import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.GroupEntityDao;
import cn.com.obmenix.pm.greendao.GroupMemberEntityDao;
import java.util.List;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.OrderBy;
import org.greenrobot.greendao.annotation.ToMany;

@Entity
public class GroupEntity {

    @Id
    private String groupId;
    private String name;
    private String desc;
    private String annt;
    private int version;
    private int logoVersion;
    private int index;
    private int status;
    private boolean isDelete;
    private String spell;
    private String abbr;
    private String keyword;
    @ToMany(referencedJoinProperty = "groupId")
    @OrderBy("index ASC")
    private List<GroupMemberEntity> members;
    /** Used to resolve relations */
    @Generated
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    @Generated
    private transient GroupEntityDao myDao;

    @Generated
    public GroupEntity(String groupId, String name, String desc, String annt, int version, int logoVersion, int index, int status, boolean isDelete, String spell, String abbr, String keyword) {
        this.groupId = groupId;
        this.name = name;
        this.desc = desc;
        this.annt = annt;
        this.version = version;
        this.logoVersion = logoVersion;
        this.index = index;
        this.status = status;
        this.isDelete = isDelete;
        this.spell = spell;
        this.abbr = abbr;
        this.keyword = keyword;
    }

    @Generated
    public GroupEntity() {
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAnnt() {
        return this.annt;
    }

    public void setAnnt(String annt) {
        this.annt = annt;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getLogoVersion() {
        return this.logoVersion;
    }

    public void setLogoVersion(int logoVersion) {
        this.logoVersion = logoVersion;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getIsDelete() {
        return this.isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public String getSpell() {
        return this.spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getAbbr() {
        return this.abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }


    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not
     * persisted, make changes to the target entity.
     */
    @Generated
    public List<GroupMemberEntity> getMembers() {
        if (members == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GroupMemberEntityDao targetDao = daoSession.getGroupMemberEntityDao();
            List<GroupMemberEntity> membersNew = targetDao._queryGroupEntity_Members(groupId);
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
        myDao = daoSession != null ? daoSession.getGroupEntityDao() : null;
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

    /** Groups are the same group when their ids are equal (the server list is compared with the local one). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupEntity)) {
            return false;
        }
        String other = ((GroupEntity) o).groupId;
        return groupId != null ? groupId.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        return groupId != null ? groupId.hashCode() : 0;
    }

}
