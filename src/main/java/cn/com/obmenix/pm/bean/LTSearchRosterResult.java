/*
 * Parcelable result of a roster search: the query fields, a ret code and msg, paging counters, and
 * a list of SearchResultBean hits, each of which nests a list of DepartmentListBean. The helpers
 * hasUsers, getFirstResult and onlyOneResult all check the list, hasNextPage compares the page
 * counters, and isOk tests ret. Each of the three levels writes and reads its fields in its own
 * fixed order. writeTypedList at one level pairs with createTypedArrayList and the child CREATOR
 * at the next.
 */
package cn.com.obmenix.pm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LTSearchRosterResult implements Parcelable {

  private String searchUsername;
  private String searchSex;
  private String searchPhone;
  private int ret;
  private String msg;
  private int currentPage;
  private int pageSize;
  private int count;
  private List<SearchResultBean> searchResult;
  private int totalPage;

  public LTSearchRosterResult() {
  }

  /**
   * Returns null rather than throwing when the list is null or empty, so callers must check the
   * result before use.
   */
  public SearchResultBean getFirstResult() {
    SearchResultBean searchResultBean = null;
    if (hasUsers()) {
      searchResultBean = searchResult.get(0);
    }
    return searchResultBean;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.searchUsername);
    dest.writeString(this.searchSex);
    dest.writeString(this.searchPhone);
    dest.writeInt(this.ret);
    dest.writeString(this.msg);
    dest.writeInt(this.currentPage);
    dest.writeInt(this.pageSize);
    dest.writeInt(this.count);
    dest.writeTypedList(this.searchResult);
    dest.writeInt(this.totalPage);
  }

  public LTSearchRosterResult(Parcel in) {
    this.searchUsername = in.readString();
    this.searchSex = in.readString();
    this.searchPhone = in.readString();
    this.ret = in.readInt();
    this.msg = in.readString();
    this.currentPage = in.readInt();
    this.pageSize = in.readInt();
    this.count = in.readInt();
    this.searchResult = in.createTypedArrayList(SearchResultBean.CREATOR);
    this.totalPage = in.readInt();
  }


  /**
   * count is stored as given and is not derived from the list, so it can differ from
   * searchResult.size().
   */
  public int getCount() {
    return count;
  }

  public int getCurrentPage() {
    return currentPage;
  }

  public String getMsg() {
    return msg;
  }

  public int getPageSize() {
    return pageSize;
  }

  public int getRet() {
    return ret;
  }

  public String getSearchPhone() {
    return searchPhone;
  }

  public List<SearchResultBean> getSearchResult() {
    return searchResult;
  }

  public String getSearchSex() {
    return searchSex;
  }

  public String getSearchUsername() {
    return searchUsername;
  }

  public int getTotalPage() {
    return totalPage;
  }

  /**
   * A plain comparison of the two counters with no bound check. For example, currentPage 2 and
   * totalPage 3 gives true, 3 and 3 gives false, and a fresh object with both at 0 gives false.
   */
  public boolean hasNextPage() {
    return currentPage < totalPage;
  }

  /**
   * The null check comes first, so an unset list counts as no users instead of throwing.
   */
  public boolean hasUsers() {
    return searchResult != null && searchResult.size() > 0;
  }

  /**
   * 操作是否ok
   */
  public boolean isOk() {
    // True only for ret exactly 280003; any other code, including the default 0 of a fresh object,
    // counts as not ok.
    return ret == 280003;
  }

  /**
   * hasUsers guards the null case; a list of two or more gives false, the same as an empty one.
   */
  public boolean onlyOneResult() {
    return hasUsers() && searchResult.size() == 1;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  public void setSearchPhone(String searchPhone) {
    this.searchPhone = searchPhone;
  }

  public void setSearchResult(List<SearchResultBean> searchResult) {
    this.searchResult = searchResult;
  }

  public void setSearchSex(String searchSex) {
    this.searchSex = searchSex;
  }

  public void setSearchUsername(String searchUsername) {
    this.searchUsername = searchUsername;
  }

  public void setTotalPage(int totalPage) {
    this.totalPage = totalPage;
  }

  /**
   * The fully qualified names here refer to this same class; Android uses the creator to unparcel
   * it and to build arrays of it.
   */
  public static final Creator<cn.com.obmenix.pm.bean.LTSearchRosterResult> CREATOR = new
    Creator<cn.com.obmenix.pm.bean.LTSearchRosterResult>() {
    @Override
    public cn.com.obmenix.pm.bean.LTSearchRosterResult createFromParcel(Parcel source) {
      return new cn.com.obmenix.pm.bean.LTSearchRosterResult(source);
    }

    @Override
    public cn.com.obmenix.pm.bean.LTSearchRosterResult[] newArray(int size) {
      return new cn.com.obmenix.pm.bean.LTSearchRosterResult[size];
    }
  };

  /**
   * One hit: user id fields, phone number, sex, a department name and a nested department list,
   * parcelled on its own. Its only declared constructor takes a Parcel, so it has no no-argument
   * constructor.
   */
  public static class SearchResultBean implements Parcelable {

    private String id;
    private String username;
    private String userId;
    private String cellNumber;
    private String sex;
    private String departName;
    private List<DepartmentListBean> departmentList;

    /**
     * Reads departmentList before departName, unlike the field declaration order; what matters is
     * that writeToParcel uses the same order.
     */
    public SearchResultBean(Parcel in) {
      this.id = in.readString();
      this.username = in.readString();
      this.userId = in.readString();
      this.cellNumber = in.readString();
      this.sex = in.readString();
      this.departmentList = in.createTypedArrayList(DepartmentListBean.CREATOR);
      this.departName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.id);
      dest.writeString(this.username);
      dest.writeString(this.userId);
      dest.writeString(this.cellNumber);
      dest.writeString(this.sex);
      // Departments are written between sex and departName to mirror the reading order above.
      dest.writeTypedList(this.departmentList);
      dest.writeString(this.departName);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * The outer Parcel constructor passes this to createTypedArrayList to rebuild each hit.
     */
    public static final Creator<SearchResultBean> CREATOR = new
      Creator<SearchResultBean>() {
      @Override
      public SearchResultBean createFromParcel(Parcel source) {
        return new SearchResultBean(source);
      }

      @Override
      public SearchResultBean[] newArray(int size) {
        return new SearchResultBean[size];
      }
    };

    public String getCellNumber() {
      return cellNumber;
    }

    public String getDepartName() {
      return departName;
    }

    public List<DepartmentListBean> getDepartmentList() {
      return departmentList;
    }

    public String getId() {
      return id;
    }

    public String getSex() {
      return sex;
    }

    public String getUserId() {
      return userId;
    }

    public String getUsername() {
      return username;
    }

    public void setCellNumber(String cellNumber) {
      this.cellNumber = cellNumber;
    }

    public void setDepartName(String departName) {
      this.departName = departName;
    }

    public void setDepartmentList(List<DepartmentListBean> departmentList) {
      this.departmentList = departmentList;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setSex(String sex) {
      this.sex = sex;
    }

    public void setUserId(String userId) {
      this.userId = userId;
    }

    public void setUsername(String username) {
      this.username = username;
    }

    /**
     * Name, id and departId of one department, parcelled as three strings in that order.
     */
    public static class DepartmentListBean implements Parcelable {

      private String name;
      private String id;
      private String departId;

      public DepartmentListBean(Parcel in) {
        this.name = in.readString();
        this.id = in.readString();
        this.departId = in.readString();
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeString(this.departId);
      }

      @Override
      public int describeContents() {
        return 0;
      }

      /**
       * The hit's Parcel constructor passes this to createTypedArrayList to rebuild its
       * departments.
       */
      public static final Creator<DepartmentListBean> CREATOR = new
        Creator<DepartmentListBean>() {
        @Override
        public DepartmentListBean createFromParcel(Parcel source) {
          return new DepartmentListBean(source);
        }

        @Override
        public DepartmentListBean[] newArray(int size) {
          return new DepartmentListBean[size];
        }
      };

      public String getDepartId() {
        return departId;
      }

      public String getId() {
        return id;
      }

      public String getName() {
        return name;
      }

      public void setDepartId(String departId) {
        this.departId = departId;
      }

      public void setId(String id) {
        this.id = id;
      }

      public void setName(String name) {
        this.name = name;
      }
    }
  }
}
