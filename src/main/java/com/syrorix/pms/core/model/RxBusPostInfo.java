/*
 * Event message made of a tag naming the source module, an action string (such as one of the
 * ACTION_ constants), an optional payload and a delete ID. Setters chain. The string getters turn
 * null into "".
 */
package com.syrorix.pms.core.model;

public class RxBusPostInfo {
    public static final String ACTION_REFRESH = "ACTION_REFRESH";//刷新
    public static final String ACTION_SELECT = "ACTION_SELECT";//选择发送 数据选择
    public static final String ACTION_SELECT_USER = "ACTION_SELECT_USER";//选择用户

    /**
     * 标记 模块
     */
    public String tag = "";

    /**
     * 执行动作
     */
    public String action = "";

    public String getAction() {
        return action == null ? "" : action;
    }

    /**
     * 数据
     */
    private Object data = null;

    /**
     * The cast is unchecked. T comes from the caller's target type, so a wrong type fails with
     * ClassCastException at the caller's assignment, not here. Returns null when no data has been
     * set.
     */
    public <T> T getData() {
        return (T) data;
    }

    /**
     * 删除ID
     */
    private String delId = "";

    public String getDelId() {
        return this.delId == null ? "" : delId;
    }

    public String getTag() {
        return this.tag == null ? "" : tag;
    }

    public RxBusPostInfo setAction(String action) {
        this.action = action;
        return this;
    }

    public RxBusPostInfo setData(Object data) {
        this.data = data;
        return this;
    }

    public RxBusPostInfo setDelId(String delId) {
        this.delId = delId;
        return this;
    }

    public RxBusPostInfo setTag(String tag) {
        this.tag = tag;
        return this;
    }
}
