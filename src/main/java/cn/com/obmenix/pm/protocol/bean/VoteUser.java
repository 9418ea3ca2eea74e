/*
 * Holds one voter's name, ID and chosen option IDs, and can travel between Android components as a
 * Parcelable. The parcel carries the user ID first and the user name second. The constructor that
 * takes a Parcel reads the values back in that same order.
 */
package cn.com.obmenix.pm.protocol.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VoteUser implements Parcelable {

    // 用户名称
    private String userName;
    // 用户ID
    private String userId;
    // 选中的选项列表
    private List<Long> options;

    public VoteUser() {}


    /**
     * The Android framework uses this creator to rebuild instances. It delegates to the Parcel
     * constructor, and newArray only allocates an empty typed array.
     */
    public static final Parcelable.Creator<VoteUser> CREATOR = new Parcelable.Creator<VoteUser>() {
        @Override
        public VoteUser createFromParcel(Parcel source) {
            return new VoteUser(source);
        }

        @Override
        public VoteUser[] newArray(int size) {
            return new VoteUser[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in VoteUser(Parcel). Swapping either side
        // would put the user ID into userName and the name into userId.
        dest.writeString(this.userId);
        dest.writeString(this.userName);
    }

    public VoteUser(Parcel parcel) {
        userId = parcel.readString();
        userName = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public List<Long> getOptions() {
        return options;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setOptions(List<Long> options) {
        this.options = options;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
