/*
 * A serializable, read-oriented view of one visit, holding related customer, cooperator, contacts
 * and partner objects alongside project, location, text fields and product and photo lists. String
 * getters replace a null field with "", so display code can use them without null checks. Object,
 * date and list getters return whatever was stored, which may be null. Setters store values
 * unchanged and return this for chaining.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VisitsInfo implements Serializable {

    /**
     * Fixed stream identifier; keep it unchanged so stored or transmitted instances stay readable.
     */
    private static final long serialVersionUID = -8025693838654599878L;

    private String            id;
    private String            lon;
    private String            lat;
    private String            address;
    private String            content;
    /**
     * Holds the Date reference that was set, so a caller that later mutates that Date also changes
     * this record.
     */
    private Date              createTime;
    private String            createBy;
    private String            department;
    /**
     * Related objects have no default: they stay null until set, and their getters pass null
     * through.
     */
    private CustomerInfo      customer;
    private CooperatorInfo    cooperator;
    private ContactsInfo      contacts;
    private PartnerInfo partner;
    private String            projectId;
    private String                projectName;
    private String            way;
    /**
     * Both lists start empty, so getProducts and getPhotos are non-null until a setter stores
     * null.
     */
    private List<ProductInfo> products         = new ArrayList<ProductInfo>();
    private List<PhotoInfo>   photos           = new ArrayList<PhotoInfo>();

    public VisitsInfo() {}

    /**
     * A null address comes back as "", so a caller cannot tell "never set" from "set to empty".
     */
    public String getAddress() {
        return address == null ? "" : address;
    }

    public ContactsInfo getContacts() {
        return contacts;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public CooperatorInfo getCooperator() {
        return cooperator;
    }

    public String getCreateBy() {
        return createBy == null ? "" : createBy;
    }

    /**
     * Not defaulted like the string getters; may return null.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public CustomerInfo getCustomer() {
        return customer;
    }

    public String getDepartment() {
        return department == null ? "" : department;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getLat() {
        return lat == null ? "" : lat;
    }

    public String getLon() {
        return lon == null ? "" : lon;
    }

    public PartnerInfo getPartner() {
        return partner;
    }

    /**
     * Returns the live list; changes made through the result are changes to this object.
     */
    public List<PhotoInfo> getPhotos() {
        return photos;
    }

    public List<ProductInfo> getProducts() {
        return products;
    }

    public String getProjectId() {
        return projectId == null ? "" : projectId;
    }

    public String getProjectName() {
        return projectName == null ? "" : projectName;
    }

    public String getWay() {
        return way == null ? "" : way;
    }

    /**
     * Stores null as given; only the getter substitutes "".
     */
    public VisitsInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public VisitsInfo setContacts(ContactsInfo contacts) {
        this.contacts = contacts;
        return this;
    }

    public VisitsInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public VisitsInfo setCooperator(CooperatorInfo cooperator) {
        this.cooperator = cooperator;
        return this;
    }

    public VisitsInfo setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public VisitsInfo setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public VisitsInfo setCustomer(CustomerInfo customer) {
        this.customer = customer;
        return this;
    }

    public VisitsInfo setDepartment(String department) {
        this.department = department;
        return this;
    }

    public VisitsInfo setId(String id) {
        this.id = id;
        return this;
    }

    public VisitsInfo setLat(String lat) {
        this.lat = lat;
        return this;
    }

    public VisitsInfo setLon(String lon) {
        this.lon = lon;
        return this;
    }

    public VisitsInfo setPartner(PartnerInfo partner) {
        this.partner = partner;
        return this;
    }

    /**
     * Replaces the list reference; passing null makes getPhotos return null.
     */
    public VisitsInfo setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
        return this;
    }

    public VisitsInfo setProducts(List<ProductInfo> products) {
        this.products = products;
        return this;
    }

    public VisitsInfo setProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    public VisitsInfo setProjectName(String projectName) {
        this.projectName = projectName;
        return this;
    }

    public VisitsInfo setWay(String way) {
        this.way = way;
        return this;
    }
}
