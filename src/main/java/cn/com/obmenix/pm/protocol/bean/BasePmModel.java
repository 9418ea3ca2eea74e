/*
 * getResponseData returns the first non-null of the inherited datas and data fields, then detail,
 * then userVersionList, and otherwise falls back to BaseModel's result. For example, a response
 * with only detail set yields detail.
 */
package cn.com.obmenix.pm.protocol.bean;

import com.common.http.BaseModel;

public class BasePmModel<T> extends BaseModel<T> {
    private T detail;
    private T userVersionList;

    @Override
    public T getResponseData() {
        if (datas != null) { //先判断datas
            return datas;
        }else if(data!=null){
            return data;
        }else if (detail != null) { //再判断detail
            return detail;
        } else if (userVersionList != null) { //再判断userVersionList
            return userVersionList;
        }
            return super.getResponseData();
    }

    public void setDetail(T detail) {
        this.detail = detail;
    }

    public void setUserVersionList(T userVersionList) {
        this.userVersionList = userVersionList;
    }
}
