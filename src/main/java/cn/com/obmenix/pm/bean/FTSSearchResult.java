/*
 * Holds one group of search hits: a type value, a flag saying more results exist, and the list of
 * FTSEntity rows. isEmpty is the only derived member and checks the list through CheckUtils.
 * Everything else is plain get and set. The nested FTSEntity carries the display and payload
 * values of each hit.
 */
package cn.com.obmenix.pm.bean;

import com.yuyh.library.utils.CheckUtils;

import java.util.List;

public class FTSSearchResult {

  private List<FTSEntity> entities;
  private int type;
  private boolean more;

  public List<FTSEntity> getEntities() {
    return entities;
  }

  public int getType() {
    return type;
  }

  /**
   * Derived from entities alone; type and more are not consulted, so a result can be empty and
   * still have more set.
   */
  public boolean isEmpty() {
    return CheckUtils.isEmpty(entities);
  }

  public boolean isMore() {
    return more;
  }

  public void setEntities(List<FTSEntity> entities) {
    this.entities = entities;
  }

  public void setMore(boolean more) {
    this.more = more;
  }

  public void setType(int type) {
    this.type = type;
  }

  /**
   * One hit: ids, title, subtitle, logo URL, time and a list of data strings, plus ext and tag
   * typed as Object, so callers must cast them back to whatever they stored.
   */
  public static class FTSEntity {

    private String bid;
    private List<String> data;
    private Object ext;
    private boolean hasChild;
    private String id;
    private String logoUrl;
    private String obj;
    private String subTitle;
    private Object tag;
    private long time;
    private String title;

    public String getBid() {
      return bid;
    }

    public List<String> getData() {
      return data;
    }

    public Object getExt() {
      return ext;
    }

    public String getId() {
      return id;
    }

    public String getLogoUrl() {
      return logoUrl;
    }

    public String getObj() {
      return obj;
    }

    public String getSubTitle() {
      return subTitle;
    }

    public Object getTag() {
      return tag;
    }

    public long getTime() {
      return time;
    }

    public String getTitle() {
      return title;
    }

    public boolean isHasChild() {
      return hasChild;
    }

    public void setBid(String bid) {
      this.bid = bid;
    }

    public void setData(List<String> data) {
      this.data = data;
    }

    public void setExt(Object ext) {
      this.ext = ext;
    }

    public void setHasChild(boolean hasChild) {
      this.hasChild = hasChild;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setLogoUrl(String logoUrl) {
      this.logoUrl = logoUrl;
    }

    public void setObj(String obj) {
      this.obj = obj;
    }

    public void setSubTitle(String subTitle) {
      this.subTitle = subTitle;
    }

    public void setTag(Object tag) {
      this.tag = tag;
    }

    public void setTime(long time) {
      this.time = time;
    }

    public void setTitle(String title) {
      this.title = title;
    }
  }
}
