/*
 * Key and value pair with no setters after construction; toString returns sexValue rather than the
 * key, so text display shows the value.
 */
package cn.com.obmenix.pm.bean;

public class SexType {
  private String sexKey;
  private String sexValue;

  public SexType(String sexKey, String sexValue) {
    this.sexKey = sexKey;
    this.sexValue = sexValue;
  }

  public String getSexKey() {
    return sexKey;
  }

  public String getSexValue() {
    return sexValue;
  }

  @Override
  public String toString() {
    return sexValue;
  }
}
