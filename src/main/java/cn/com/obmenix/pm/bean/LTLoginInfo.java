/*
 * Parcelable holder for login state: device counters, app id, security key, expiry, the local
 * phone and pwd, and a list of LTUser. Its only declared constructor reads a Parcel, so Java gives
 * it no no-argument constructor. New instances come from CREATOR or from that constructor.
 */
package cn.com.obmenix.pm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆信息
 */
public class LTLoginInfo implements Parcelable {

  private int unknownDevice;
  private int outOfDateDevice;
  private String appId;
  private String securityKey;
  // 当前授权的过期时间
  private int expireTime;
  private List<LTUser> users;
  //补充本机登录手机号
  private String pwd;
  private String phone;

  /**
   * Reads users last, after phone, because writeToParcel writes them last; the two orders must
   * stay identical.
   */
  public LTLoginInfo(Parcel in) {
    this.unknownDevice = in.readInt();
    this.outOfDateDevice = in.readInt();
    this.appId = in.readString();
    this.securityKey = in.readString();
    this.expireTime = in.readInt();
    this.pwd = in.readString();
    this.phone = in.readString();
    this.users = in.createTypedArrayList(LTUser.CREATOR);
  }


  /**
   * Creates an ArrayList when users is null, then appends; a list supplied through setUsers is
   * appended to directly.
   */
  public void addUsers(LTUser user) {
    if (users == null) {
      users = new ArrayList<>();
    }
    users.add(user);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.unknownDevice);
    dest.writeInt(this.outOfDateDevice);
    dest.writeString(this.appId);
    dest.writeString(this.securityKey);
    dest.writeInt(this.expireTime);
    dest.writeString(this.pwd);
    dest.writeString(this.phone);
    // writeTypedList accepts a null list, and createTypedArrayList then gives null back on the
    // reading side.
    dest.writeTypedList(this.users);
  }

  public static final Parcelable.Creator<LTLoginInfo> CREATOR = new Parcelable
    .Creator<LTLoginInfo>() {
    @Override
    public LTLoginInfo createFromParcel(Parcel source) {
      return new LTLoginInfo(source);
    }

    @Override
    public LTLoginInfo[] newArray(int size) {
      return new LTLoginInfo[size];
    }
  };

  public String getAppId() {
    return appId;
  }

  public int getExpireTime() {
    return expireTime;
  }

  public int getOutOfDateDevice() {
    return outOfDateDevice;
  }

  public String getPhone() {
    return phone;
  }

  public String getPwd() {
    return pwd;
  }

  public String getSecurityKey() {
    return securityKey;
  }

  public int getUnknownDevice() {
    return unknownDevice;
  }

  public List<LTUser> getUsers() {
    return users;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setExpireTime(int expireTime) {
    this.expireTime = expireTime;
  }

  public void setOutOfDateDevice(int outOfDateDevice) {
    this.outOfDateDevice = outOfDateDevice;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setPwd(String pwd) {
    this.pwd = pwd;
  }

  public void setSecurityKey(String securityKey) {
    this.securityKey = securityKey;
  }

  public void setUnknownDevice(int unknownDevice) {
    this.unknownDevice = unknownDevice;
  }

  public void setUsers(List<LTUser> users) {
    this.users = users;
  }
}
