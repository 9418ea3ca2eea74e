/*
 * Result item with public fields; type holds one of the DATA_TYPE codes, and entity is a bare
 * Object, so nothing here ties its class to type.
 */
package cn.com.obmenix.pm.bean;

public class SearchInfo {

  public static final int DATA_TYPE_OS = 3;
  public static final int DATA_TYPE_ROSTER = 2;
  public static final int DATA_TYPE_DISCUSS = 4;
  public static final int DATA_TYPE_GROUP = 5;
  public static final int DATA_TYPE_SEARCH_MORE_SUB = 11;
  public static final int DATA_TYPE_SEARCH_MORE_USER = 10;
  public static final int DATA_TYPE_SEARCH_MORE_DISCUSS = 12;
  public static final int DATA_TYPE_SUB = 6;

  public String id;
  public String name;
  public String desc;
  public Object entity;
  public int type;
}
