/*
 * getResponseData returns only actionList and ignores the base model's data. It is null until
 * setActionList is called.
 */
package cn.com.obmenix.pm.protocol.bean;

import com.common.http.BaseModel;

public class CustomFriendApiResult<T> extends BaseModel<T> {

    private T actionList;

    public T getActionList() {
        return actionList;
    }

    @Override
    public T getResponseData() {
        return actionList;
    }

    public void setActionList(T actionList) {
        this.actionList = actionList;
    }
}
