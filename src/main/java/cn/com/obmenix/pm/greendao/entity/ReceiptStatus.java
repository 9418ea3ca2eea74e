package cn.com.obmenix.pm.greendao.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

@Entity(indexes = {@Index(value = "userId,msgId", unique = true)})
public class ReceiptStatus implements Parcelable {

  @Id(autoincrement = true)
  private Long id;
  private String userId;                  //用户id
  private String msgId;                   //消息id
  private int status;                     //状态
  private long updateTime;                //状态更新时间

  public int describeContents() {
    return 0;
  }

  /** Saves the object to parcel (Parcelable). */
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(userId);
    out.writeString(msgId);
    out.writeInt(status);
    out.writeValue(id);
    out.writeLong(updateTime);
  }

  @Generated
  public ReceiptStatus(Long id, String userId, String msgId, int status, long updateTime) {
    this.id = id;
    this.userId = userId;
    this.msgId = msgId;
    this.status = status;
    this.updateTime = updateTime;
  }

  @Generated(hash = 583059271)
  public ReceiptStatus() {
  }

  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getMsgId() {
    return this.msgId;
  }

  public int getStatus() {
    return this.status;
  }

  public long getUpdateTime() {
    return this.updateTime;
  }

  public String getUserId() {
    return this.userId;
  }

  public void setMsgId(String msgId) {
    this.msgId = msgId;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public static final Parcelable.Creator<ReceiptStatus> CREATOR
          = new Parcelable.Creator<ReceiptStatus>() {
    public ReceiptStatus createFromParcel(Parcel in) {
      return new ReceiptStatus(in);
    }

    public ReceiptStatus[] newArray(int size) {
      return new ReceiptStatus[size];
    }
  };

  /** Used to regenerate object. All Parcelables must have a CREATOR that implements these two
   *  methods. */
  public ReceiptStatus(Parcel in) {
    userId = in.readString();
    msgId = in.readString();
    status = in.readInt();
    id = (Long) in.readValue(Long.class.getClassLoader());
    updateTime = in.readLong();
  }
}
