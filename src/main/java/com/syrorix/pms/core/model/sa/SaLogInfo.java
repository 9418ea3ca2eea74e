/*
 * Serializable read-side log entry holding address, content, creator id and display name, creation
 * time, id, type, and photos as a list of plain strings. String getters return "" for null, while
 * createTime and photos are returned exactly as stored. Setters store values without copying and
 * return this for chaining.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class SaLogInfo implements Serializable {

    private static final long serialVersionUID = 2623145591400863077L;

    private String address;
    private String content;
    private String createBy;
    private String createByName;
    /**
     * Mutable Date shared by reference; null until set.
     */
    private Date createTime;
    private String id;
    /**
     * Photos are held as plain strings here, unlike the photo entry types in the routine classes;
     * the list starts empty.
     */
    private ArrayList<String> photos = new ArrayList<>();
    private String type;

    public String getAddress() {
        // A null address reads as "", so callers never see null text from this class.
        return this.address == null ? "" : this.address;
    }

    public String getContent() {
        return this.content == null ? "" : this.content;
    }

    public String getCreateBy() {
        return this.createBy == null ? "" : this.createBy;
    }

    public String getCreateByName() {
        return this.createByName == null ? "" : this.createByName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getId() {
        return this.id == null ? "" : this.id;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public String getType() {
        return this.type == null ? "" : this.type;
    }

    public SaLogInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public SaLogInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public SaLogInfo setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public SaLogInfo setCreateByName(String createByName) {
        this.createByName = createByName;
        return this;
    }

    public SaLogInfo setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public SaLogInfo setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Stores the given ArrayList reference; null makes getPhotos() return null.
     */
    public SaLogInfo setPhotos(ArrayList<String> photos) {
        this.photos = photos;
        return this;
    }

    public SaLogInfo setType(String type) {
        this.type = type;
        return this;
    }

}
