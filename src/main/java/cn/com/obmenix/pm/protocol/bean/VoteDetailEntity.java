/*
 * Holds one vote's details, including its options and attachments, and moves them across Android
 * Parcels. writeToParcel and the Parcel constructor must handle the fields in the same order, and
 * CREATOR calls that constructor to rebuild instances. The nested lists go through
 * FileUploadResult.CREATOR and VoteOptionEntity.CREATOR, so those element types must be Parcelable
 * as well.
 */
package cn.com.obmenix.pm.protocol.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 投票详情对象
 */
public class VoteDetailEntity implements Parcelable {

    private long id;
    private String remark;
    private long createTime;
    private String creator;
    private long closingDateTime;
    private int voteCheck;

    private boolean cast;//是否参与投票
    private int castCount;//投票总数

    private List<VoteOptionEntity> voteOptions;//投票项
    private int creatorJoin;//是否创建者参与投票

    /**
     * 投票名称
     */
    private String voteName;

    private int anonymous;

    private String voteType;
    private String voteGroup;//分组名称

    private List<FileUploadResult> annexs;

    /**
     * Leaves the lists null, the numbers zero and the strings null until setters run.
     */
    public VoteDetailEntity() {

    }

    public VoteDetailEntity(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Any reordering or added
        // field must change both methods, or values land in the wrong fields or the read runs past
        // the data.
        this.id = in.readLong();
        this.remark = in.readString();
        this.createTime = in.readLong();
        this.creator = in.readString();
        this.closingDateTime = in.readLong();
        this.voteCheck = in.readInt();
        // The boolean travels as one byte, and any non-zero byte reads back as true.
        this.cast = in.readByte() != 0;
        this.castCount = in.readInt();
        this.creatorJoin = in.readInt();
        this.voteName = in.readString();
        this.anonymous = in.readInt();
        this.voteType = in.readString();
        this.voteGroup = in.readString();
        // Each list is rebuilt as a new ArrayList through its element type's CREATOR, and a list
        // written as null comes back null.
        this.annexs = in.createTypedArrayList(FileUploadResult.CREATOR);
        // Annexes come before options here and in writeToParcel, unlike the order of the field
        // declarations; only the parcel order has to match.
        this.voteOptions = in.createTypedArrayList(VoteOptionEntity.CREATOR);
    }

    /**
     * Android looks up this public static field by name to unparcel the class. newArray only
     * allocates an array filled with nulls.
     */
    public static final Creator<VoteDetailEntity> CREATOR = new Creator<VoteDetailEntity>() {
        @Override
        public VoteDetailEntity createFromParcel(Parcel in) {
            return new VoteDetailEntity(in);
        }

        @Override
        public VoteDetailEntity[] newArray(int size) {
            return new VoteDetailEntity[size];
        }
    };

    public List<FileUploadResult> getAnnexs() {
        return annexs;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public int getCastCount() {
        return castCount;
    }

    public long getClosingDateTime() {
        return closingDateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public int getCreatorJoin() {
        return creatorJoin;
    }

    public long getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public int getVoteCheck() {
        return voteCheck;
    }

    public String getVoteGroup() {
        return voteGroup;
    }

    public String getVoteName() {
        return voteName;
    }

    public List<VoteOptionEntity> getVoteOptions() {
        return voteOptions;
    }

    public String getVoteType() {
        return voteType;
    }

    public boolean isCast() {
        return cast;
    }

    public void setAnnexs(List<FileUploadResult> annexs) {
        this.annexs = annexs;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public void setCast(boolean cast) {
        this.cast = cast;
    }

    public void setCastCount(int castCount) {
        this.castCount = castCount;
    }

    public void setClosingDateTime(long closingDateTime) {
        this.closingDateTime = closingDateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreatorJoin(int creatorJoin) {
        this.creatorJoin = creatorJoin;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVoteCheck(int voteCheck) {
        this.voteCheck = voteCheck;
    }

    public void setVoteGroup(String voteGroup) {
        this.voteGroup = voteGroup;
    }

    public void setVoteName(String voteName) {
        this.voteName = voteName;
    }

    public void setVoteOptions(List<VoteOptionEntity> voteOptions) {
        this.voteOptions = voteOptions;
    }

    public void setVoteType(String voteType) {
        this.voteType = voteType;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.remark);
        dest.writeLong(this.createTime);
        dest.writeString(this.creator);
        dest.writeLong(this.closingDateTime);
        dest.writeInt(this.voteCheck);
        // Written as 1 for true and 0 for false, which matches the non-zero test on the read side.
        dest.writeByte(this.cast ? (byte) 1 : (byte) 0);
        dest.writeInt(this.castCount);
        dest.writeInt(this.creatorJoin);
        dest.writeString(this.voteName);
        dest.writeInt(this.anonymous);
        dest.writeString(this.voteType);
        dest.writeString(this.voteGroup);
        // writeTypedList writes each element through its own writeToParcel, and a null list is
        // written as a marker that reads back as null.
        dest.writeTypedList(this.annexs);
        dest.writeTypedList(this.voteOptions);
    }
}
