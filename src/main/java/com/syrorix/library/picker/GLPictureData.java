/*
 * One media item in the picker. Equality and hash use only path, so two items for the same file
 * match in sets and list lookups whatever their selected flag, size or date.
 */
package com.syrorix.library.picker;

import android.text.TextUtils;

public class GLPictureData {
    public int mediaType;
    public String path;
    public boolean selected;
    public long size;
    public long date;
    public int duration;
    public boolean video;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        GLPictureData that = (GLPictureData) obj;
        return TextUtils.equals(this.path, that.path);

    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    public String getPath() {
        return path;
    }

}
