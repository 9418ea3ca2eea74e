package com.syrorix.photo.activity;

import java.io.Serializable;

/**
 * One cell of a NetPhotoView: a photo on the server (id, photoUrl) or a local file not uploaded
 * yet (filePath); with hasPhoto false it is the "add" cell. Setters return this for chaining.
 */
public class NetPhotoInfo implements Serializable {

    private boolean hasPhoto;
    private String id;
    private String photoUrl;
    private String filePath;

    public boolean hasPhoto() {
        return hasPhoto;
    }

    public NetPhotoInfo setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
        return this;
    }

    public String getId() {
        return id;
    }

    public NetPhotoInfo setId(String id) {
        this.id = id;
        return this;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public NetPhotoInfo setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public NetPhotoInfo setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }
}
