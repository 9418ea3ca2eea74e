/*
 * Carries the upload fields across Android Parcels. writeToParcel writes them, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package cn.com.obmenix.pm.protocol.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file stored on the server by an upload: its name, download url and size; localPath is where the client keeps its copy.
 */
public class FileUploadResult implements Parcelable {

    private String name;
    private String url;
    private long size;
    private String localPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }


    public FileUploadResult() {
    }

    /**
     * Reads in the exact order writeToParcel writes: name, url, size, localPath. Adding or
     * reordering a field in one method but not the other would shift every later value.
     */
    protected FileUploadResult(Parcel in) {
        name = in.readString();
        url = in.readString();
        size = in.readLong();
        localPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeLong(size);
        dest.writeString(localPath);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special contents such as file descriptors.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances from a Parcel, so it must
     * stay public static final.
     */
    public static final Creator<FileUploadResult> CREATOR = new Creator<FileUploadResult>() {
        @Override
        public FileUploadResult createFromParcel(Parcel in) {
            return new FileUploadResult(in);
        }

        @Override
        public FileUploadResult[] newArray(int size) {
            // Returns an array of nulls of the requested length for the framework to fill.
            return new FileUploadResult[size];
        }
    };

}
