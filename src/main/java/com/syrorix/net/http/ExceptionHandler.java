/*
 * Turns a failed request into the Chinese text shown to the user.
 */
package com.syrorix.net.http;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns a failure of a request into the text shown to the user.
 */
public class ExceptionHandler {

    /**
     * The checks run in order and the first match wins: for example, an HTTP 404 gives the
     * server-error text ending in "(404)". Other throwables show their own message, or the
     * unknown-error text when it is null or empty.
     */
    public static String handle(Throwable e) {
        if (e == null) {
            return "未知错误";
        }
        if (e instanceof HttpException) {
            return "服务器错误(" + ((HttpException) e).code() + ")";
        }
        if (e instanceof SocketTimeoutException) {
            return "连接服务器超时，请稍后重试";
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "无法连接服务器，请检查网络";
        }
        if (e instanceof JsonParseException) {
            return "数据解析错误";
        }
        String msg = e.getMessage();
        return msg == null || msg.length() == 0 ? "未知错误" : msg;
    }
}
