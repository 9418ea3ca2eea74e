/*
 * Carries a long rid and a createtime string kept as raw text, with no date parsing; both default
 * to 0 and null.
 */
package cn.com.obmenix.pm.bean;

public class RedPacketSendResult {
  private String createtime;
  private long rid;

  public String getCreatetime() {
    return createtime;
  }

  public long getRid() {
    return rid;
  }

  public void setCreatetime(String createtime) {
    this.createtime = createtime;
  }

  public void setRid(long rid) {
    this.rid = rid;
  }
}
