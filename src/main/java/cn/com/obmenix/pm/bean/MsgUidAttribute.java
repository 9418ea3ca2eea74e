/*
 * Splits a message uid into its raw form and the form without an "s:" prefix, and flags which uids
 * carried that prefix. The Builder does the parsing, and the immutable result only exposes the
 * three values.
 */
package cn.com.obmenix.pm.bean;

public class MsgUidAttribute {
    //去掉"s:"前缀后的uid
    private final String realUid;
    //原始uid
    private final String uid;
    //uid以"s:"开头时为true
    private final boolean miLiao;

    private MsgUidAttribute(Builder builder) {
        uid = builder.uid;
        realUid = builder.realUid;
        miLiao = builder.miLiao;
    }

    public String getRealUid() {
        return realUid;
    }

    public String getUid() {
        return uid;
    }

    public boolean isMiLiao() {
        return miLiao;
    }

    public static class Builder {
        private final String uid;
        private final String realUid;
        private boolean miLiao;

        /**
         * For "s:123", realUid becomes "123" and miLiao becomes true. For "123" or null, realUid
         * equals uid and miLiao stays false.
         */
        public Builder(String uid) {
            this.uid = uid;
            if (uid != null && uid.startsWith("s:")) {
                this.realUid = uid.replace("s:", "");
                miLiao = true;
            } else {
                realUid = uid;
            }
        }

        public MsgUidAttribute build() {
            return new MsgUidAttribute(this);
        }
    }
}
