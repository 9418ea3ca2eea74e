package cn.com.obmenix.pm.greendao.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

@Entity
public class DiscussSyncStateEntity {

    @Id
    @Unique
    private long discussId;
    private boolean sync;

    @Generated
    public DiscussSyncStateEntity(long discussId, boolean sync) {
        this.discussId = discussId;
        this.sync = sync;
    }

    @Generated
    public DiscussSyncStateEntity() {
    }

    public long getDiscussId() {
        return this.discussId;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public boolean getSync() {
        return this.sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

}
