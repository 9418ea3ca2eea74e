/*
 * Serializable bean for one operation. It holds nested ContactsInfo, CooperatorInfo, CustomerInfo
 * and PartnerInfo objects, a project id and name, location strings, content and a list of
 * PhotoInfo. String getters return "" for null, while the getters for the nested objects, the Date
 * and the list return what is stored, which may be null. Each setter returns this for chaining.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OperationInfo implements Serializable {

    private static final long serialVersionUID = -204950499114254670L;
    private String address;
    private ContactsInfo contacts;
    private String content;
    private CooperatorInfo cooperator;
    private String createBy;
    private Date createTime;
    private CustomerInfo customer;
    private String id;
    private String lat;
    private String lon;
    private PartnerInfo partner;
    /**
     * Begins as an empty ArrayList, but setPhotos accepts any List, including an unmodifiable one
     * or null, and that list then decides whether getPhotos().add works.
     */
    private List<PhotoInfo> photos = new ArrayList<>();
    private String projectId;
    private String projectName;
    private String way;

    public String getAddress() {
        return address == null
                ? ""
                : address;
    }

    public ContactsInfo getContacts() {
        // Null until setContacts is called, so getContacts().getName() on a fresh instance throws
        // NullPointerException; cooperator, customer and partner behave the same way.
        return contacts;
    }

    public String getContent() {
        return content == null
                ? ""
                : content;
    }

    public CooperatorInfo getCooperator() {
        return cooperator;
    }

    public String getCreateBy() {
        return createBy == null
                ? ""
                : createBy;
    }

    public Date getCreateTime() {
        // Null until setCreateTime is called.
        return createTime;
    }

    public CustomerInfo getCustomer() {
        return customer;
    }

    public String getId() {
        return id == null
                ? ""
                : id;
    }

    public String getLat() {
        // lat is kept as a string; an unset value reads as "" rather than null, so parsing it as a
        // number needs an emptiness check first.
        return lat == null
                ? ""
                : lat;
    }

    public String getLon() {
        return lon == null
                ? ""
                : lon;
    }

    public PartnerInfo getPartner() {
        return partner;
    }

    public List<PhotoInfo> getPhotos() {
        // Returns the held list, not a copy, so changes the caller makes alter this object's
        // photos.
        return photos;
    }

    public String getProjectId() {
        return projectId == null
                ? ""
                : projectId;
    }

    public String getProjectName() {
        return projectName == null
                ? ""
                : projectName;
    }

    public String getWay() {
        return way == null
                ? ""
                : way;
    }

    public OperationInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public OperationInfo setContacts(ContactsInfo contacts) {
        this.contacts = contacts;
        return this;
    }

    public OperationInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public OperationInfo setCooperator(CooperatorInfo cooperator) {
        this.cooperator = cooperator;
        return this;
    }

    public OperationInfo setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public OperationInfo setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public OperationInfo setCustomer(CustomerInfo customer) {
        this.customer = customer;
        return this;
    }

    public OperationInfo setId(String id) {
        this.id = id;
        return this;
    }

    public OperationInfo setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public OperationInfo setLon(String lon) {
        this.lon = lon;
        return this;
    }

    public OperationInfo setPartner(PartnerInfo partner) {
        this.partner = partner;
        return this;
    }

    /**
     * Keeps the given reference, so the caller and this object then share one list.
     */
    public OperationInfo setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
        return this;
    }

    public OperationInfo setProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    public OperationInfo setProjectName(String projectName) {
        this.projectName = projectName;
        return this;
    }

    public OperationInfo setWay(String way) {
        this.way = way;
        return this;
    }
}
