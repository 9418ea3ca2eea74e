package cn.com.obmenix.pm.greendao.entity;

import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.ReceiptMsgStatusEntityDao;
import cn.com.obmenix.pm.greendao.ReceiptStatusDao;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

@Entity
public class ReceiptMsgStatusEntity {
	@Id(autoincrement = false)
	private String messageId;               //消息id
	private boolean query;                  //是否已经查询
	private boolean end; //是否完成查询

	@SerializedName("statusSet")
	@ToMany(referencedJoinProperty = "msgId")
	private List<ReceiptStatus> items;

	public ReceiptMsgStatusEntity(String messageId, boolean query, boolean end) {
		this.messageId = messageId;
		this.query = query;
		this.end = end;
	}

	/**
	 * Used to resolve relations
	 */
	@Generated(hash = 2040040024)
	private transient DaoSession daoSession;

	/**
	 * Used for active entity operations.
	 */
	@Generated(hash = 2094226903)
	private transient ReceiptMsgStatusEntityDao myDao;

	/**
	 * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not
	 * persisted, make changes to the target entity.
	 */
	@Generated(hash = 2118933703)
	public List<ReceiptStatus> getItems() {
		if (items == null) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ReceiptStatusDao targetDao = daoSession.getReceiptStatusDao();
			List<ReceiptStatus> itemsNew = targetDao._queryReceiptMsgStatusEntity_Items(messageId);
			synchronized (this) {
				if (items == null) {
					items = itemsNew;
				}
			}
		}
		return items;
	}

	/**
	 * Resets a to-many relationship, making the next get call to query for a fresh result.
	 */
	@Generated(hash = 1569895721)
	public synchronized void resetItems() {
		items = null;
	}

	/**
	 * called by internal mechanisms, do not call yourself.
	 */
	@Generated(hash = 944253118)
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getReceiptMsgStatusEntityDao() : null;
	}

	/**
	 * Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context.
	 */
	@Generated(hash = 128553479)
	public void delete() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context.
	 */
	@Generated(hash = 1942392019)
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context.
	 */
	@Generated(hash = 713229351)
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	@Generated(hash = 254466182)
	public ReceiptMsgStatusEntity() {
	}

	public boolean getEnd() {
		return this.end;
	}

	public String getMessageId() {
		return this.messageId;
	}

	public boolean getQuery() {
		return this.query;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public void setItems(List<ReceiptStatus> items) {
		this.items = items;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setQuery(boolean query) {
		this.query = query;
	}
}
