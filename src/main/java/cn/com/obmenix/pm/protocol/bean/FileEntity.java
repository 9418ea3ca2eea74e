/*
 * Holds one file record and parcels it for passing between Android components. The record has an
 * id, file name, uploader id and name, upload time, size, download count, preformatted time and
 * size strings, and a byte status. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, and CREATOR rebuilds instances through that constructor. The setters
 * store values without checks.
 */
package cn.com.obmenix.pm.protocol.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileEntity implements Parcelable {

    private String id;
    private String fileName;
    private String uploadUserId;
    private String uploadTime;
    /**
     * An int, so values above 2147483647 cannot be held. sizeFormat is a separate string set by
     * callers and is never derived from this field here.
     */
    private int fileSize;
    private int downloadTimes;
    private String uiTime;
    private String sizeFormat;
    private String uploadName;
    /**
     * Starts at 0 and changes only through setStatus.
     */
    private byte status = 0;

    public String getSizeFormat() {
        return sizeFormat;
    }

    public void setSizeFormat(String sizeFormat) {
        this.sizeFormat = sizeFormat;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadUserId() {
        return uploadUserId;
    }

    public void setUploadUserId(String uploadUserId) {
        this.uploadUserId = uploadUserId;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getDownloadTimes() {
        return downloadTimes;
    }

    public void setDownloadTimes(int downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    public String getUiTime() {
        return uiTime;
    }

    public void setUiTime(String uiTime) {
        this.uiTime = uiTime;
    }

    public String getUploadName() {
        return uploadName;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }


    public FileEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.fileName);
        dest.writeString(this.uploadUserId);
        dest.writeString(this.uploadTime);
        dest.writeInt(this.fileSize);
        dest.writeInt(this.downloadTimes);
        dest.writeString(this.uiTime);
        dest.writeString(this.sizeFormat);
        dest.writeString(this.uploadName);
    }

    /**
     * Reads in exactly the write order. Reading one value out of place would shift every later
     * value into the wrong field, or read an int where a string was written.
     */
    public FileEntity(Parcel in) {
        this.id = in.readString();
        this.fileName = in.readString();
        this.uploadUserId = in.readString();
        this.uploadTime = in.readString();
        this.fileSize = in.readInt();
        this.downloadTimes = in.readInt();
        this.uiTime = in.readString();
        this.sizeFormat = in.readString();
        this.uploadName = in.readString();
    }

    /**
     * Delegates to the Parcel constructor, so that constructor alone defines how a parceled
     * FileEntity is rebuilt.
     */
    public static final Parcelable.Creator<FileEntity> CREATOR = new Parcelable.Creator<FileEntity>() {
        @Override
        public FileEntity createFromParcel(Parcel source) {
            return new FileEntity(source);
        }

        @Override
        public FileEntity[] newArray(int size) {
            return new FileEntity[size];
        }
    };
}
