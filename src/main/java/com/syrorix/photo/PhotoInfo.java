package com.syrorix.photo;

import java.io.Serializable;

/**
 * One cell of a PhotoView: a local photo (hasPhoto, path) or, with hasPhoto false, the "add" cell.
 */
public class PhotoInfo implements Serializable {

    private boolean hasPhoto;
    private String path;

    public boolean hasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
