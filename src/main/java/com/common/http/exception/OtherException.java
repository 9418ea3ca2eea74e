/*
 * Exception for client-side failures tagged with an ERROR code; getMessage prefers a non-empty
 * errorMsg over the null default.
 */
package com.common.http.exception;

import android.text.TextUtils;

public class OtherException extends RuntimeException {

    public int code;

    public String errorMsg;

    public OtherException() {
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        return super.getMessage();
    }
}
