/*
 * Holds a group name and an onLineInfo string, both plain text with no parsing and null until set.
 */
package cn.com.obmenix.pm.bean;

public class RosterGroup {
  private String name;
  private String onLineInfo;

  public String getName() {
    return name;
  }

  public String getOnLineInfo() {
    return onLineInfo;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setOnLineInfo(String onLineInfo) {
    this.onLineInfo = onLineInfo;
  }
}
