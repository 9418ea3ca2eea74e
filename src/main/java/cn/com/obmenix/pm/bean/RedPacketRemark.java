/*
 * Holds a remark string tied to a long rid and a uid; the fields stay null and 0 until the setters
 * are called.
 */
package cn.com.obmenix.pm.bean;

public class RedPacketRemark {

  private String remark;
  private long rid;
  private String uid;

  public String getRemark() {
    return remark;
  }

  public long getRid() {
    return rid;
  }

  public String getUid() {
    return uid;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setRid(long rid) {
    this.rid = rid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }
}
