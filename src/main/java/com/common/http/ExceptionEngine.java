/*
 * Turns any error thrown during a request into one of the app's own exception types, each carrying
 * a numeric code and a localized message. Most branches build a string resource name from a prefix
 * and a code, look it up by name at runtime, and either fall back to a generic message or leave
 * the message empty when no such resource exists. Transformers routes every stream error through
 * here before it reaches RxHttpSubscriber, which then dispatches on the exception type and code.
 */
package com.common.http;

import android.content.Context;
import android.net.ParseException;

import com.common.http.exception.ERROR;
import com.common.http.exception.LTHttpException;
import com.common.http.exception.OtherException;
import com.common.http.exception.ProtocolException;
import com.google.gson.JsonParseException;
import com.yuyh.library.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

/**
 * 描述: 通过请求返回的异常生成我们自己定义的异常
 */

public class ExceptionEngine {
    public static Exception handleException(Context context, Throwable e) {
        e.printStackTrace();
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            LTHttpException exception = new LTHttpException();
            // For status 404 the lookup name is http_status_404. getIdentifier returns 0 when no
            // such string exists, and that selects the generic http_status_error message with the
            // code filled in.
            int resId = context.getResources().getIdentifier(String.format(Locale.getDefault(), "http_status_%d", httpException.code()), "string", context.getPackageName());
            exception.code = httpException.code();
            if(resId <= 0){
                exception.errorMsg = context.getString(R.string.http_status_error,String.valueOf(httpException.code()));
            }else{
                exception.errorMsg = context.getString(resId);
            }
            return exception;
        } else if(e instanceof LTHttpException){
            LTHttpException httpException = (LTHttpException) e;
            int resId = context.getResources().getIdentifier(String.format(Locale.getDefault(), "http_status_%d", httpException.code), "string", context.getPackageName());
            if(resId <= 0){
                httpException.errorMsg = context.getString(R.string.http_status_error,String.valueOf(httpException.code));
            }else{
                httpException.errorMsg = context.getString(resId);
            }
            return httpException;
        } else if (e instanceof JsonParseException || e instanceof JSONException
                || e instanceof ParseException) {
            OtherException exception = new OtherException();
            exception.code = ERROR.PARSE_ERROR;
            // Unlike the HTTP branches, a missing resource leaves errorMsg null here, so
            // getMessage falls back to the RuntimeException default, which is null.
            int resId = context.getResources().getIdentifier(String.format(Locale.getDefault(), "other_code_%d", ERROR.PARSE_ERROR), "string", context.getPackageName());
            if (resId > 0) {
                exception.errorMsg = context.getString(resId);
            }
            return exception;

        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException) {
            OtherException exception = new OtherException();
            exception.code = ERROR.NETWORK_ERROR;
            int resId = context.getResources().getIdentifier(String.format(Locale.getDefault(), "other_code_%d", ERROR.NETWORK_ERROR), "string", context.getPackageName());
            if (resId > 0) {
                exception.errorMsg = context.getString(resId);
            }
            return exception;
        } else if (e instanceof ProtocolException) {
            // Protocol errors pass through unchanged so the server's code and message survive;
            // RxHttpSubscriber localizes them later.
            return (ProtocolException) e;
        } else if (e instanceof SocketTimeoutException) {
            OtherException exception = new OtherException();
            exception.code = ERROR.TIMEOUT;
            // Timeouts always use the fixed http_time_out string rather than a lookup by code.
            exception.errorMsg = context.getString(R.string.http_time_out);
            return exception;
        }
        // Any other throwable becomes an UNKNOWN OtherException, including errors raised inside
        // the mapping code itself.
        OtherException exception = new OtherException();
        exception.code = ERROR.UNKNOWN;
        int resId = context.getResources().getIdentifier(String.format(Locale.getDefault(), "other_code_%d", ERROR.UNKNOWN), "string", context.getPackageName());
        if (resId > 0) {
            exception.errorMsg = context.getString(resId);
        }
        return exception;
    }
}
