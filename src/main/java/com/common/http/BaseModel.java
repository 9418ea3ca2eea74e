/*
 * Wraps a server reply: a return code, a message, and a payload that can arrive in either of two
 * fields.
 */
package com.common.http;

/**
 * 描述: 基础数据封装
 */

public class BaseModel<T> {

    private String msg;
    private int ret;
    public T data;
    public T datas;

    /**
     * Returns datas when it is non-null, otherwise data, which may itself be null.
     */
    public T getResponseData(){
        if(datas != null){
            return datas;
        }
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getRet() {
        return ret;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDatas(T datas) {
        this.datas = datas;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
