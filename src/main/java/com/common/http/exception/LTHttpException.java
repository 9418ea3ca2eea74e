/*
 * Exception for HTTP status failures; getMessage returns errorMsg when non-empty, otherwise the
 * default message, which is null.
 */
package com.common.http.exception;

import android.text.TextUtils;

public class LTHttpException extends RuntimeException {

    public int code;

    public String errorMsg;

    public LTHttpException() {
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        return super.getMessage();
    }
}
