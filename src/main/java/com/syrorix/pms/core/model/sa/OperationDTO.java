/*
 * Serializable bean carrying one operation as flat fields: plain strings, ids that point to
 * contacts, partner and project records, and a list of PhotoDTO entries. Only getId() substitutes
 * "" for null; every other getter returns the stored value, which may be null. Setters return
 * this, so a DTO can be built in one chained expression.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.ArrayList;

public class OperationDTO implements Serializable {

    private static final long serialVersionUID = 5168106364863297153L;
    private String address;
    private String content;
    private String cooperatorContactsId;
    private String createBy;
    private String customerContactsId;
    private String id;
    private String imei;
    private String lat;
    private String lon;
    private String modifyBy;
    private String partnerId;
    /**
     * Starts as an empty list so getPhotos().add(...) works on a fresh instance; setPhotos can
     * replace it with another list or with null.
     */
    private ArrayList<PhotoDTO> photos = new ArrayList<>();
    private String projectId;
    private String way;

    public String getAddress() {
        // Returns null when unset, unlike getId(); callers must null-check this and the other
        // plain getters.
        return address;
    }

    public String getContent() {
        return content;
    }

    public String getCooperatorContactsId() {
        return cooperatorContactsId;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCustomerContactsId() {
        return customerContactsId;
    }

    public String getId() {
        // The only getter here that turns null into "", so a DTO with no id reports an empty one.
        return id == null
                ? ""
                : id;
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

    public String getPartnerId() {
        return partnerId;
    }

    public ArrayList<PhotoDTO> getPhotos() {
        // Returns the held list itself, so changes the caller makes show up in this DTO.
        return photos;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getWay() {
        return way;
    }

    public OperationDTO setAddress(String address) {
        this.address = address;
        return this;
    }

    public OperationDTO setContent(String content) {
        this.content = content;
        return this;
    }

    public OperationDTO setCooperatorContactsId(String cooperatorContactsId) {
        this.cooperatorContactsId = cooperatorContactsId;
        return this;
    }

    public OperationDTO setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public OperationDTO setCustomerContactsId(String customerContactsId) {
        this.customerContactsId = customerContactsId;
        return this;
    }

    public OperationDTO setId(String id) {
        this.id = id;
        return this;
    }

    public OperationDTO setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public OperationDTO setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public OperationDTO setLon(String lon) {
        this.lon = lon;
        return this;
    }

    public OperationDTO setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
        return this;
    }

    public OperationDTO setPartnerId(String partnerId) {
        this.partnerId = partnerId;
        return this;
    }

    /**
     * Stores the passed list by reference, so later edits to it by the caller are seen here.
     */
    public OperationDTO setPhotos(ArrayList<PhotoDTO> photos) {
        this.photos = photos;
        return this;
    }

    public OperationDTO setProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    public OperationDTO setWay(String way) {
        this.way = way;
        return this;
    }
}
