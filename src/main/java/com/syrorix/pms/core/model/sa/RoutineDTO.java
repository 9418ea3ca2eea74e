/*
 * Serializable inbound bean for one routine record: address, content, creator and modifier, id,
 * device imei, latitude and longitude as strings, a type, and a list of photo entries. Only getId
 * substitutes "" for null; every other getter returns null when its field is unset. Setters store
 * the value and return this for chaining.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.ArrayList;

public class RoutineDTO implements Serializable {

    private static final long serialVersionUID = 4594287361498371798L;

    private String address;
    private String content;
    private String createBy;
    private String id;
    private String imei;
    /**
     * Latitude and longitude are kept as String; nothing here parses them or checks their range,
     * so any text is accepted.
     */
    private String lat;
    private String lon;
    private String modifyBy;
    /**
     * Declared as the concrete ArrayList type, so setPhotos accepts only an ArrayList; it starts
     * empty and is returned by reference.
     */
    private ArrayList<PhotoDTO> photos = new ArrayList<>();
    private String type;

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public String getCreateBy() {
        return createBy;
    }

    /**
     * The only getter in this class that replaces null with "", so id never reads null while the
     * other fields may.
     */
    public String getId() {
        return id == null ? "" : id;
    }

    public String getImei() {
        return imei;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getModifyBy() {
        return modifyBy;
    }

    public ArrayList<PhotoDTO> getPhotos() {
        return photos;
    }

    public String getType() {
        return type;
    }

    public RoutineDTO setAddress(String address) {
        this.address = address;
        return this;
    }

    public RoutineDTO setContent(String content) {
        this.content = content;
        return this;
    }

    public RoutineDTO setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public RoutineDTO setId(String id) {
        this.id = id;
        return this;
    }

    public RoutineDTO setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public RoutineDTO setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public RoutineDTO setLon(String lon) {
        this.lon = lon;
        return this;
    }

    public RoutineDTO setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
        return this;
    }

    /**
     * Replaces the list reference; null makes getPhotos() return null.
     */
    public RoutineDTO setPhotos(ArrayList<PhotoDTO> photos) {
        this.photos = photos;
        return this;
    }

    public RoutineDTO setType(String type) {
        this.type = type;
        return this;
    }

}
