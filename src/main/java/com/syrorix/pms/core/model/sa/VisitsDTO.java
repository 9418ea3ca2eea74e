/*
 * A serializable, mutable holder for one visit record: ids, the visit way, contact and partner
 * references, coordinates and address as plain strings, free text, department, audit user ids, and
 * lists of photos and products. Every setter stores its argument unchanged and returns this, so a
 * record can be filled in one chained expression. No field is validated or converted. Getters hand
 * back the stored values as they are, including the list objects themselves.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.ArrayList;

public class VisitsDTO implements Serializable {
    /**
     * Fixed stream identifier; changing it makes previously serialized instances fail to
     * deserialize into this class.
     */
    private static final long serialVersionUID = 4310067818847715250L;
    private String            id;
    private String            imei;
    private String            projectId;
    // 拜访方式
    private String            way;
    private String            customerContactsId;
    private String            cooperatorContactsId;
    private String partnerId;
    /**
     * Coordinates are kept as strings and never parsed here, so any text, including an empty
     * string, is accepted.
     */
    private String lat;
    private String lon;
    private String address;
    private String content;
    private String department;

    private String createBy;
    private String modifyBy;

    /**
     * Both lists start empty, so getPhotos and getProducts return a non-null list unless a setter
     * has stored null.
     */
    private ArrayList<PhotoDTO> photos   = new ArrayList<PhotoDTO>();
    private ArrayList<ProductDTO> products = new ArrayList<ProductDTO>();

    public VisitsDTO() {}

    public String getAddress() {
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

    public String getDepartment() {
        return department;
    }

    public String getId() {
        return id;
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

    /**
     * Returns the live list, not a copy, so adding to the result changes this record.
     */
    public ArrayList<PhotoDTO> getPhotos() {
        return photos;
    }

    public ArrayList<ProductDTO> getProducts() {
        return products;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getWay() {
        return way;
    }

    /**
     * Returns this so setters can be chained, e.g. new VisitsDTO().setId(a).setWay(b).
     */
    public VisitsDTO setAddress(String address) {
        this.address = address;
        return this;
    }

    public VisitsDTO setContent(String content) {
        this.content = content;
        return this;
    }

    public VisitsDTO setCooperatorContactsId(String cooperatorContactsId) {
        this.cooperatorContactsId = cooperatorContactsId;
        return this;
    }

    public VisitsDTO setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public VisitsDTO setCustomerContactsId(String customerContactsId) {
        this.customerContactsId = customerContactsId;
        return this;
    }

    public VisitsDTO setDepartment(String department) {
        this.department = department;
        return this;
    }

    public VisitsDTO setId(String id) {
        this.id = id;
        return this;
    }

    public VisitsDTO setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public VisitsDTO setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public VisitsDTO setLon(String lon) {
        this.lon = lon;
        return this;
    }

    public VisitsDTO setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
        return this;
    }

    public VisitsDTO setPartnerId(String partnerId) {
        this.partnerId = partnerId;
        return this;
    }

    /**
     * Stores the caller's list reference as is; passing null makes getPhotos return null from then
     * on.
     */
    public VisitsDTO setPhotos(ArrayList<PhotoDTO> photos) {
        this.photos = photos;
        return this;
    }

    public VisitsDTO setProducts(ArrayList<ProductDTO> products) {
        this.products = products;
        return this;
    }

    public VisitsDTO setProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    public VisitsDTO setWay(String way) {
        this.way = way;
        return this;
    }
}
