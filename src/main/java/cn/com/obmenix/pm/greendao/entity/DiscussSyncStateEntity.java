package cn.com.obmenix.pm.greendao.entity;

public class DiscussSyncStateEntity {

    private long discussId;
    private boolean sync;

    public DiscussSyncStateEntity(long discussId, boolean sync) {
        this.discussId = discussId;
        this.sync = sync;
    }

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
