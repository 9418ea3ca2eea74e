/*
 * Carries the code, appKey and cert strings of an authorization result as a Parcelable.
 * writeToParcel writes the three strings in a fixed order, and the Parcel constructor used by
 * CREATOR reads them back in that same order. Changing one order without the other would put the
 * values into the wrong fields.
 */
package com.syrorix.sdk.lingtalk.oauth;

import android.os.Parcel;
import android.os.Parcelable;

public class LingTalkCodeResult implements Parcelable {
    private String code;
    private String appKey;
    private String cert;

    public LingTalkCodeResult() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(appKey);
        dest.writeString(cert);
    }

    public LingTalkCodeResult(Parcel parcel) {
        this.code = parcel.readString();
        this.appKey = parcel.readString();
        this.cert = parcel.readString();
    }

    /**
     * The platform looks up this static CREATOR field to rebuild instances from a Parcel, and
     * newArray supplies typed arrays of this class.
     */
    public static final Creator<LingTalkCodeResult> CREATOR = new Creator<LingTalkCodeResult>() {
        public LingTalkCodeResult createFromParcel(Parcel in) {
            return new LingTalkCodeResult(in);
        }

        public LingTalkCodeResult[] newArray(int size) {
            return new LingTalkCodeResult[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCert() {
        return cert;
    }

    public String getCode() {
        return code;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
