/*
 * Holds one page of message rows as a DatasBean list, alongside a PaginationBean describing that
 * page. Each row keeps msgTime, msgXml and ts as raw strings, and nothing here parses the XML or
 * the times.
 */
package cn.com.obmenix.pm.bean;

import java.util.List;

public class RoamingMsgEntity {

  private List<DatasBean> datas;
  private PaginationBean pagination;

  public List<DatasBean> getDatas() {
    return datas;
  }

  public PaginationBean getPagination() {
    return pagination;
  }

  public void setDatas(List<DatasBean> datas) {
    this.datas = datas;
  }

  public void setPagination(PaginationBean pagination) {
    this.pagination = pagination;
  }

  public static class DatasBean {

    private String msgTime;
    private String msgXml;
    private String ts;

    public String getMsgTime() {
      return msgTime;
    }

    public String getMsgXml() {
      return msgXml;
    }

    public String getTs() {
      return ts;
    }

    public void setMsgTime(String msgTime) {
      this.msgTime = msgTime;
    }

    public void setMsgXml(String msgXml) {
      this.msgXml = msgXml;
    }

    public void setTs(String ts) {
      this.ts = ts;
    }
  }

  /**
   * The page counters are stored as set and are never derived from one another. For example, 45
   * rows at a pageSize of 20 would imply 3 pages, but totalPage returns whatever value was set.
   */
  public static class PaginationBean {

    private int currentPage;
    private int pageSize;
    private int rowCount;
    private int totalPage;

    public int getCurrentPage() {
      return currentPage;
    }

    public int getPageSize() {
      return pageSize;
    }

    public int getRowCount() {
      return rowCount;
    }

    public int getTotalPage() {
      return totalPage;
    }

    public void setCurrentPage(int currentPage) {
      this.currentPage = currentPage;
    }

    public void setPageSize(int pageSize) {
      this.pageSize = pageSize;
    }

    public void setRowCount(int rowCount) {
      this.rowCount = rowCount;
    }

    public void setTotalPage(int totalPage) {
      this.totalPage = totalPage;
    }
  }
}
