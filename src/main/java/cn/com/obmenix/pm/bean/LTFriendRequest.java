/*
 * Carries one friend request between Android components as a Parcelable, with ids, group fields,
 * status, action, read flag, timestamps and names. Identity is the pair sessionId and fromId:
 * equals and hashCode look at nothing else. Two requests with the same pair but a different status
 * or message are therefore equal and collapse into one entry in a set. Writing to and reading from
 * a Parcel list the sixteen fields in one fixed order that both sides must keep.
 */
package cn.com.obmenix.pm.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LTFriendRequest implements Parcelable {

  private Long id;
  private String sessionId;
  private String message;
  private String groupId;
  private String groupId1;
  private int status;
  private String action;
  private String fromId;
  private String toId;
  private String createTime;
  //0未读，1已读
  private int read;
  private String deletedBy;

  private long time;
  private String fromName;
  private String toName;
  private String replyMsg;

  /**
   * Requires sessionId and fromId to be non-null on this object, since both are dereferenced; null
   * values on the other object simply compare unequal. The class check uses getClass, so a
   * subclass instance never equals a plain LTFriendRequest.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LTFriendRequest that = (LTFriendRequest) o;
    return sessionId.equals(that.sessionId) &&
      fromId.equals(that.fromId);
  }

  /**
   * Summing the two hash codes keeps equal requests on equal hashes, and the same non-null
   * precondition holds. Swapping the two values between requests gives the same hash, which only
   * costs a bucket collision.
   */
  @Override
  public int hashCode() {
    int result = sessionId.hashCode();
    result = result + fromId.hashCode();
    return result;
  }

  /**
   * The order here must match the Parcel constructor exactly. A new field has to be inserted at
   * the same spot in both, or every later field reads shifted data.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags the type, so a null id survives the round trip; writeLong could not carry
    // it.
    dest.writeValue(this.id);
    dest.writeString(this.sessionId);
    dest.writeString(this.message);
    dest.writeString(this.groupId);
    dest.writeString(this.groupId1);
    dest.writeInt(this.status);
    dest.writeString(this.action);
    dest.writeString(this.fromId);
    dest.writeString(this.toId);
    dest.writeString(this.createTime);
    dest.writeInt(this.read);
    dest.writeString(this.deletedBy);
    dest.writeLong(this.time);
    dest.writeString(this.fromName);
    dest.writeString(this.toName);
    dest.writeString(this.replyMsg);
  }

  public LTFriendRequest() {
  }

  public LTFriendRequest(Parcel in) {
    // Reads with the Long class loader to pair with writeValue, and returns null when null was
    // written.
    this.id = (Long) in.readValue(Long.class.getClassLoader());
    this.sessionId = in.readString();
    this.message = in.readString();
    this.groupId = in.readString();
    this.groupId1 = in.readString();
    this.status = in.readInt();
    this.action = in.readString();
    this.fromId = in.readString();
    this.toId = in.readString();
    this.createTime = in.readString();
    this.read = in.readInt();
    this.deletedBy = in.readString();
    this.time = in.readLong();
    this.fromName = in.readString();
    this.toName = in.readString();
    this.replyMsg = in.readString();
  }

  /**
   * Android uses this to rebuild instances from a Parcel and to size typed arrays.
   */
  public static final Parcelable.Creator<LTFriendRequest> CREATOR = new Parcelable
    .Creator<LTFriendRequest>() {
    @Override
    public LTFriendRequest createFromParcel(Parcel source) {
      return new LTFriendRequest(source);
    }

    @Override
    public LTFriendRequest[] newArray(int size) {
      return new LTFriendRequest[size];
    }
  };

  /**
   * The full constructor takes the fields in declaration order and assigns each one without
   * checks.
   */
  public LTFriendRequest(Long id, String sessionId, String message,
    String groupId, String groupId1, int status, String action, String fromId,
    String toId, String createTime, int read, String deletedBy, long time,
    String fromName, String toName, String replyMsg) {
    this.id = id;
    this.sessionId = sessionId;
    this.message = message;
    this.groupId = groupId;
    this.groupId1 = groupId1;
    this.status = status;
    this.action = action;
    this.fromId = fromId;
    this.toId = toId;
    this.createTime = createTime;
    this.read = read;
    this.deletedBy = deletedBy;
    this.time = time;
    this.fromName = fromName;
    this.toName = toName;
    this.replyMsg = replyMsg;
  }

  public String getAction() {
    return this.action;
  }

  public String getCreateTime() {
    return this.createTime;
  }

  public String getDeletedBy() {
    return this.deletedBy;
  }

  public String getFromId() {
    return this.fromId;
  }

  public String getFromName() {
    return this.fromName;
  }

  public String getGroupId() {
    return this.groupId;
  }

  public String getGroupId1() {
    return this.groupId1;
  }

  public Long getId() {
    return this.id;
  }

  public String getMessage() {
    return this.message;
  }

  public int getRead() {
    return this.read;
  }

  public String getReplyMsg() {
    return this.replyMsg;
  }

  public String getSessionId() {
    return this.sessionId;
  }

  public int getStatus() {
    return this.status;
  }

  public long getTime() {
    return this.time;
  }

  public String getToId() {
    return this.toId;
  }

  public String getToName() {
    return this.toName;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public void setDeletedBy(String deletedBy) {
    this.deletedBy = deletedBy;
  }

  public void setFromId(String fromId) {
    this.fromId = fromId;
  }

  public void setFromName(String fromName) {
    this.fromName = fromName;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public void setGroupId1(String groupId1) {
    this.groupId1 = groupId1;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setRead(int read) {
    this.read = read;
  }

  public void setReplyMsg(String replyMsg) {
    this.replyMsg = replyMsg;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setToId(String toId) {
    this.toId = toId;
  }

  public void setToName(String toName) {
    this.toName = toName;
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
