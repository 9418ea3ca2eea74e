/*
 * Plain data holder for one page of records: count, page, year and uid, a list of RPItem entries
 * and an RPSum of totals. Every member is a field with a bare getter and setter and no checks, so
 * nulls and any numbers pass through unchanged. Gson's SerializedName ties RPItem.got to the JSON
 * key gotNumber, while the other fields match their keys by name.
 */
package cn.com.obmenix.pm.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedPacketRecord {

  private int count;
  /**
   * Stays null until setList is called; getList hands back this same reference rather than a copy.
   */
  private List<RPItem> list;
  private int page;
  private RPSum sum;
  private String uid;
  private int year;

  public int getCount() {
    return count;
  }

  public List<RPItem> getList() {
    return list;
  }

  public int getPage() {
    return page;
  }

  public RPSum getSum() {
    return sum;
  }

  public String getUid() {
    return uid;
  }

  public int getYear() {
    return year;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setList(List<RPItem> list) {
    this.list = list;
  }

  public void setPage(int page) {
    this.page = page;
  }

  public void setSum(RPSum sum) {
    this.sum = sum;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setYear(int year) {
    this.year = year;
  }

  /**
   * One entry in the list; rtype reuses the RPType enum declared in RedPacketInfo, amount is a
   * double and rid is a long.
   */
  public static class RPItem {
    private double amount;
    private String createtime;
    /**
     * Gson fills this field from the key gotNumber, not got, so renaming the Java field keeps the
     * mapping while changing the annotation breaks it.
     */
    @SerializedName("gotNumber")
    private int got;
    private int number;
    private String owner;
    private long rid;
    private RedPacketInfo.RPType rtype;
    private String time;
    private String uid;

    public double getAmount() {
      return amount;
    }

    public String getCreatetime() {
      return createtime;
    }

    public int getGot() {
      return got;
    }

    public int getNumber() {
      return number;
    }

    public String getOwner() {
      return owner;
    }

    public long getRid() {
      return rid;
    }

    public RedPacketInfo.RPType getRtype() {
      return rtype;
    }

    public String getTime() {
      return time;
    }

    public String getUid() {
      return uid;
    }

    public void setAmount(double amount) {
      this.amount = amount;
    }

    public void setCreatetime(String createtime) {
      this.createtime = createtime;
    }

    public void setGot(int got) {
      this.got = got;
    }

    public void setNumber(int number) {
      this.number = number;
    }

    public void setOwner(String owner) {
      this.owner = owner;
    }

    public void setRid(long rid) {
      this.rid = rid;
    }

    public void setRtype(RedPacketInfo.RPType rtype) {
      this.rtype = rtype;
    }

    public void setTime(String time) {
      this.time = time;
    }

    public void setUid(String uid) {
      this.uid = uid;
    }
  }

  /**
   * Totals block with a double amount and int best and number, all zero until set.
   */
  public static class RPSum {
    private double amount;
    private int best;
    private int number;

    public double getAmount() {
      return amount;
    }

    public int getBest() {
      return best;
    }

    public int getNumber() {
      return number;
    }

    public void setAmount(double amount) {
      this.amount = amount;
    }

    public void setBest(int best) {
      this.best = best;
    }

    public void setNumber(int number) {
      this.number = number;
    }
  }
}
