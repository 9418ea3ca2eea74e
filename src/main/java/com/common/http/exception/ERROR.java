/*
 * Numeric codes for client-side failures, carried by OtherException and matched by
 * RxHttpSubscriber.
 */
package com.common.http.exception;

public class ERROR {
    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int TIMEOUT = 1004;
}
