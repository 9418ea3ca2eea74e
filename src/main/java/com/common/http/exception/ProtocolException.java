/*
 * Exception for replies whose return code differs from the expected success code; getMessage
 * prefers a non-empty errorMsg over the default.
 */
package com.common.http.exception;

import android.text.TextUtils;

public class ProtocolException extends RuntimeException {

    public int code;

    public String errorMsg;

    public ProtocolException() {

    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        return super.getMessage();
    }
}
