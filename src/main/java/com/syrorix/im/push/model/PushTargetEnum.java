/*
 * Lists the push channels, each with an upper-case code that PushTargetManager compares with the
 * device manufacturer.
 */
package com.syrorix.im.push.model;

public enum PushTargetEnum{
    JPUSH("JPUSH"),
    XIAOMI("XIAOMI"),
    HUAWEI("HUAWEI"),
    OPPO("OPPO"),
    MEIZU("MEIZU");

    PushTargetEnum(String code) {
        this.code = code;
    }

    public String code;

}
