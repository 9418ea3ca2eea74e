package com.syrorix.net.model;

import java.io.Serializable;

/**
 * Envelope of every answer of the pms/sa server: {"ret": 200, "msg": "...", "data": ...}. A ret of
 * 200 means success; any other ret carries the reason in msg.
 */
public class Result<T> implements Serializable {
    private int ret;
    private String msg;
    private T data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
