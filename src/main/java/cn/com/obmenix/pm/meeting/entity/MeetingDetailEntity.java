/*
 * Carries the full record of one meeting: text fields, room, start and end times, reminder value,
 * status codes, comment count, attached files and invited users. The outer class is a plain holder
 * that is filled and read through its setters and getters. Only the nested user bean implements
 * Parcelable, so a single user entry can be written to an Android Parcel and rebuilt field by
 * field.
 */
package cn.com.obmenix.pm.meeting.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.obmenix.pm.protocol.bean.FileUploadResult;

import java.util.List;

public class MeetingDetailEntity {

    private int id;
    private String address;
    private String theme;
    private String content;
    private String creator;
    private int roomId;
    /**
     * Start and end are kept as raw long values, and nothing here converts units or checks that
     * end comes after start.
     */
    private long startLongTime;
    private long endLongTime;
    private int remindTime;
    /**
     * state and userState are separate raw int codes with no range check in this class.
     */
    private int state;
    private int userState;
    private int commentNum;
    private long createTime;
    /**
     * The attachments and the user list are stored and returned as the same references, so changes
     * made through a getter's result show up in this object.
     */
    private List<FileUploadResult> annexs;
    private List<MeetingUserBean> meetingUser;

    public String getAddress() {
        return address;
    }

    public List<FileUploadResult> getAnnexs() {
        return annexs;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
    }

    public long getEndLongTime() {
        return endLongTime;
    }

    public int getId() {
        return id;
    }

    public List<MeetingUserBean> getMeetingUser() {
        return meetingUser;
    }

    public int getRemindTime() {
        return remindTime;
    }

    public int getRoomId() {
        return roomId;
    }

    public long getStartLongTime() {
        return startLongTime;
    }

    public int getState() {
        return state;
    }

    public String getTheme() {
        return theme;
    }

    public int getUserState() {
        return userState;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAnnexs(List<FileUploadResult> annexs) {
        this.annexs = annexs;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setEndLongTime(long endLongTime) {
        this.endLongTime = endLongTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMeetingUser(List<MeetingUserBean> meetingUser) {
        this.meetingUser = meetingUser;
    }

    public void setRemindTime(int remindTime) {
        this.remindTime = remindTime;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setStartLongTime(long startLongTime) {
        this.startLongTime = startLongTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    /**
     * One invited user with a status code, a remark and a user id, able to cross an Android Parcel
     * boundary on its own.
     */
    public static class MeetingUserBean implements Parcelable {

        private int state;
        private String remark;
        private String userId;

        /**
         * An explicit no-argument constructor is needed because declaring the Parcel constructor
         * removes Java's default one.
         */
        public MeetingUserBean() {

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.state);
            dest.writeString(this.remark);
            dest.writeString(this.userId);
        }

        public MeetingUserBean(Parcel in) {
            this.state = in.readInt();
            this.remark = in.readString();
            this.userId = in.readString();
        }

        /**
         * Android uses this static CREATOR to rebuild instances from a Parcel and to allocate
         * typed arrays, so it must stay public, static and named CREATOR.
         */
        public static final Creator<MeetingUserBean> CREATOR = new Creator<MeetingUserBean>() {
            @Override
            public MeetingUserBean createFromParcel(Parcel source) {
                return new MeetingUserBean(source);
            }

            @Override
            public MeetingUserBean[] newArray(int size) {
                return new MeetingUserBean[size];
            }
        };

        /**
         * Returns 0 because the bean holds no file descriptors or other special objects.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public String getRemark() {
            return remark;
        }

        public int getState() {
            return state;
        }

        public String getUserId() {
            return userId;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
