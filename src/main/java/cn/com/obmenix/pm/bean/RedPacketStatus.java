/*
 * Status record that Gson can fill from JSON and that can be written into an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order (rid,
 * got, status, uid, owner, createTime, finishTime), because a Parcel is read back by position.
 * CREATOR is the hook Android uses to rebuild instances, and it just calls the Parcel constructor.
 */
package cn.com.obmenix.pm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RedPacketStatus implements Parcelable {

  private boolean got;
  private String owner;
  private long rid;
  private RedPacketInfo.RPStatus status;
  private String uid;

  /**
   * The JSON keys are lowercase createtime and finishtime, mapped onto these camelCase fields.
   */
  @SerializedName("createtime")
  private String createTime;
  @SerializedName("finishtime")
  private String finishTime;

  public RedPacketStatus(long rid, boolean got, RedPacketInfo.RPStatus status, String uid,
                         String owner, String createTime, String finishTime) {
    this.rid = rid;
    this.got = got;
    this.status = status;
    this.uid = uid;
    this.owner = owner;
    this.createTime = createTime;
    this.finishTime = finishTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.rid);
    // The boolean is stored as one byte, 1 or 0; reading treats any nonzero byte as true.
    dest.writeByte(this.got ? (byte) 1 : (byte) 0);
    // The enum is written as its ordinal, with -1 marking null, so the stored number depends on
    // RPStatus declaration order; for example the third constant is written as 2.
    dest.writeInt(this.status == null ? -1 : this.status.ordinal());
    dest.writeString(this.uid);
    dest.writeString(this.owner);
    dest.writeString(this.createTime);
    dest.writeString(this.finishTime);
  }

  public RedPacketStatus() {
  }

  public RedPacketStatus(Parcel in) {
    this.rid = in.readLong();
    this.got = in.readByte() != 0;
    int tmpStatus = in.readInt();
    // Reverses the ordinal encoding: -1 gives null, and any other number indexes
    // RPStatus.values().
    this.status = tmpStatus == -1 ? null : RedPacketInfo.RPStatus.values()[tmpStatus];
    this.uid = in.readString();
    this.owner = in.readString();
    this.createTime = in.readString();
    this.finishTime = in.readString();
  }

  public static final Parcelable.Creator<RedPacketStatus> CREATOR = new Parcelable.Creator<RedPacketStatus>() {
    @Override
    public RedPacketStatus createFromParcel(Parcel source) {
      return new RedPacketStatus(source);
    }

    @Override
    public RedPacketStatus[] newArray(int size) {
      return new RedPacketStatus[size];
    }
  };

  public String getCreateTime() {
    return createTime;
  }

  public String getFinishTime() {
    return finishTime;
  }

  /**
   * Returns the same field as isGot.
   */
  public boolean getGot() {
    return got;
  }

  public String getOwner() {
    return owner;
  }

  public long getRid() {
    return rid;
  }

  public RedPacketInfo.RPStatus getStatus() {
    return status;
  }

  public String getUid() {
    return uid;
  }

  public boolean isGot() {
    return got;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public void setFinishTime(String finishTime) {
    this.finishTime = finishTime;
  }

  public void setGot(boolean got) {
    this.got = got;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public void setRid(long rid) {
    this.rid = rid;
  }

  public void setStatus(RedPacketInfo.RPStatus status) {
    this.status = status;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }
}
