/*
 * Read-side counterpart of RoutineDTO with the same fields, but the photo list holds PhotoInfo
 * entries and every String getter returns "" for a null field. The photo list is the only value
 * that can read as null, and only after setPhotos(null). Setters store values as given and return
 * this for chaining.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.ArrayList;

public class RoutineInfo implements Serializable {

    private static final long serialVersionUID = -3121150289949352774L;

    private String address;
    private String content;
    private String createBy;
    private String id;
    private String imei;
    private String lat;
    private String lon;
    private String modifyBy;
    /**
     * Starts as an empty ArrayList and is returned by reference, so callers can add photos
     * directly.
     */
    private ArrayList<PhotoInfo> photos = new ArrayList<>();
    private String type;

    public String getAddress() {
        return this.address == null ? "" : this.address;
    }

    public String getContent() {
        return this.content == null ? "" : this.content;
    }

    public String getCreateBy() {
        return this.createBy == null ? "" : this.createBy;
    }

    public String getId() {
        return this.id == null ? "" : this.id;
    }

    public String getImei() {
        return this.imei == null ? "" : this.imei;
    }

    public String getLat() {
        // Returns "" when unset, not a number; Double.parseDouble("") throws
        // NumberFormatException, so an emptiness check is needed before parsing.
        return this.lat == null ? "" : this.lat;
    }

    public String getLon() {
        return this.lon == null ? "" : this.lon;
    }

    public String getModifyBy() {
        return this.modifyBy == null ? "" : this.modifyBy;
    }

    /**
     * Returns the live list with no null substitution.
     */
    public ArrayList<PhotoInfo> getPhotos() {
        return photos;
    }

    public String getType() {
        return this.type == null ? "" : this.type;
    }

    /**
     * Stores null as is; the getter, not the setter, maps it to "".
     */
    public RoutineInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public RoutineInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public RoutineInfo setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public RoutineInfo setId(String id) {
        this.id = id;
        return this;
    }

    public RoutineInfo setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public RoutineInfo setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public RoutineInfo setLon(String lon) {
        this.lon = lon;
        return this;
    }

    public RoutineInfo setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
        return this;
    }

    public RoutineInfo setPhotos(ArrayList<PhotoInfo> photos) {
        this.photos = photos;
        return this;
    }

    public RoutineInfo setType(String type) {
        this.type = type;
        return this;
    }

}
