/*
 * Enum whose toString returns its one-letter code, so the static map keys are a, u, d and g;
 * fromString does an exact lookup and returns null for anything else, such as A.
 */
package cn.com.obmenix.pm.bean;

import java.util.HashMap;
import java.util.Map;

public enum VoteType {
  ALL("a"),
  USER("u"),
  DISCUSS("d"),
  GROUP("g");

  public String type;
  private static final Map<String, VoteType> map = new HashMap<>();

  static {
    for (VoteType rpType : VoteType.values()) {
      map.put(rpType.toString().toLowerCase(), rpType);
    }
  }

  VoteType(String type) {
    this.type = type;
  }

  public static VoteType fromString(String popStr) {
    return map.get(popStr);
  }

  @Override
  public String toString() {
    return type;
  }
}
