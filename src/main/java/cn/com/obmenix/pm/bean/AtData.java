/*
 * Public-field holder for one @ mention: uid, name and its start.
 */
package cn.com.obmenix.pm.bean;

public class AtData {
  public String uid;
  public int atPosition; // @起始位置
  public String name;
}
