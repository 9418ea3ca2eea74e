package com.common.http;

/**
 * The ret value that counts as success for a call; DEFAULT is 0.
 */
public class OkCode {

    public static final OkCode DEFAULT = new OkCode(0);

    private final int code;

    public OkCode(int code) {
        this.code = code;
    }

    public static OkCode valueOf(int code) {
        return code == DEFAULT.code ? DEFAULT : new OkCode(code);
    }

    public int getCode() {
        return code;
    }
}
