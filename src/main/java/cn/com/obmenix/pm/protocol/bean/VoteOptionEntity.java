/*
 * Holds one vote option with its count, name, voteId and an optional FileUploadResult attachment.
 * writeToParcel and the Parcel constructor copy these fields through Android Parcels in the same
 * order.
 */
package cn.com.obmenix.pm.protocol.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选项
 */
public class VoteOptionEntity implements Parcelable {

    private long id;
    private int optionCount;
    private String optionName;
    private long voteId;

    private FileUploadResult annex;

    public VoteOptionEntity() {

    }

    public VoteOptionEntity(Parcel in) {
        // The order must match writeToParcel: id, optionCount, optionName, voteId, then annex. A
        // mismatch shifts every later value.
        this.id = in.readLong();
        this.optionCount = in.readInt();
        this.optionName = in.readString();
        this.voteId = in.readLong();
        // Uses FileUploadResult's class loader to find its CREATOR. An annex written as null by
        // writeParcelable reads back as null.
        this.annex = in.readParcelable(FileUploadResult.class.getClassLoader());
    }

    /**
     * Used by VoteDetailEntity's createTypedArrayList to rebuild its option list from a parcel.
     */
    public static final Creator<VoteOptionEntity> CREATOR = new Creator<VoteOptionEntity>() {
        @Override
        public VoteOptionEntity createFromParcel(Parcel in) {
            return new VoteOptionEntity(in);
        }

        @Override
        public VoteOptionEntity[] newArray(int size) {
            return new VoteOptionEntity[size];
        }
    };

    public FileUploadResult getAnnex() {
        return annex;
    }

    public long getId() {
        return id;
    }

    public int getOptionCount() {
        return optionCount;
    }

    public String getOptionName() {
        return optionName;
    }

    public long getVoteId() {
        return voteId;
    }

    public void setAnnex(FileUploadResult annex) {
        this.annex = annex;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOptionCount(int optionCount) {
        this.optionCount = optionCount;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setVoteId(long voteId) {
        this.voteId = voteId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.optionCount);
        dest.writeString(this.optionName);
        dest.writeLong(this.voteId);
        // Passes the caller's flags through, so the attachment is written with the same options as
        // this option.
        dest.writeParcelable(this.annex, flags);
    }
}
