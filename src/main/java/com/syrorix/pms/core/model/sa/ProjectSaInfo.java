/*
 * Serializable read-side bean for a project. Compared with ProjectSaDTO, it adds display names,
 * phone numbers, organization, region and create and modify times, and holds budgets and statuses
 * as lists of entries that each carry their own createTime instead of a single budget and status.
 * Every String getter turns a null field into "", so callers never get null for text. Date and
 * list getters do no such substitution and return what is stored. Setters store references without
 * copying and return this for chaining.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProjectSaInfo implements Serializable {

    private static final long serialVersionUID = 4361171832631630533L;

    /**
     * Starts as an empty list; no ordering is imposed on the entries, even though each one carries
     * a createTime.
     */
    private List<Budget> budgets = new ArrayList<>();

    private String areaId;

    private String contacterId;
    private String contacterName;
    private String contacterPhoneNumber;

    private List<CooperatorInfo> cooperators = new ArrayList<>();

    private String createBy;
    private String createByName;
    /**
     * Date is mutable and is stored and returned by reference, so changing a returned Date changes
     * this object's value too.
     */
    private Date createTime;

    private String customerId;

    /**
     * 工程ID
     */
    private String id;

    private String leaderId;
    private String leaderName;
    private String leaderPhoneNumber;

    private String modifyBy;
    private Date modifyTime;

    /**
     * 工程名称
     */
    private String name;

    private String organization;

    private List<PartnerInfo> partners = new ArrayList<>();

    private List<ProductInfo> products = new ArrayList<>();

    private String region;

    private String sellerId;
    private String sellerName;

    private List<Status> statuses = new ArrayList<>();

    public String getAreaId() {
        // Null becomes "" on read, so this never returns null, but it cannot tell an unset field
        // from one explicitly set to "". The field itself keeps the null.
        return this.areaId == null ? "" : this.areaId;
    }

    /**
     * Unlike the String getters there is no null substitution: after setBudgets(null) this returns
     * null.
     */
    public List<Budget> getBudgets() {
        return budgets;
    }

    public String getContacterId() {
        return this.contacterId == null ? "" : this.contacterId;
    }

    public String getContacterName() {
        return this.contacterName == null ? "" : this.contacterName;
    }

    public String getContacterPhoneNumber() {
        return this.contacterPhoneNumber == null ? "" : this.contacterPhoneNumber;
    }

    /**
     * Returns the live list; changes made through it alter this object.
     */
    public List<CooperatorInfo> getCooperators() {
        return cooperators;
    }

    public String getCreateBy() {
        return this.createBy == null ? "" : this.createBy;
    }

    public String getCreateByName() {
        return this.createByName == null ? "" : this.createByName;
    }

    /**
     * Returns null when unset; only String getters substitute a default.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public String getCustomerId() {
        return this.customerId == null ? "" : this.customerId;
    }

    /**
     * Returns "" when no id was set, so an emptiness check rather than a null check is the way to
     * spot an unsaved project.
     */
    public String getId() {
        return this.id == null ? "" : this.id;
    }

    public String getLeaderId() {
        return this.leaderId == null ? "" : this.leaderId;
    }

    public String getLeaderName() {
        return this.leaderName == null ? "" : this.leaderName;
    }

    public String getLeaderPhoneNumber() {
        return this.leaderPhoneNumber == null ? "" : this.leaderPhoneNumber;
    }

    public String getModifyBy() {
        return this.modifyBy == null ? "" : this.modifyBy;
    }

    /**
     * Null until set, like createTime; the same shared-reference rule for mutable Date applies.
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    public String getName() {
        return this.name == null ? "" : this.name;
    }

    public String getOrganization() {
        return this.organization == null ? "" : this.organization;
    }

    public List<PartnerInfo> getPartners() {
        return partners;
    }

    public List<ProductInfo> getProducts() {
        return products;
    }

    public String getRegion() {
        return this.region == null ? "" : this.region;
    }

    public String getSellerId() {
        return this.sellerId == null ? "" : this.sellerId;
    }

    public String getSellerName() {
        return this.sellerName == null ? "" : this.sellerName;
    }

    public List<Status> getStatuses() {
        return statuses;
    }

    /**
     * Stores the raw value, null included; the null-to-"" conversion happens only in the getter.
     */
    public ProjectSaInfo setAreaId(String areaId) {
        this.areaId = areaId;
        return this;
    }

    public ProjectSaInfo setBudgets(List<Budget> budgets) {
        this.budgets = budgets;
        return this;
    }

    public ProjectSaInfo setContacterId(String contacterId) {
        this.contacterId = contacterId;
        return this;
    }

    public ProjectSaInfo setContacterName(String contacterName) {
        this.contacterName = contacterName;
        return this;
    }

    public ProjectSaInfo setContacterPhoneNumber(String contacterPhoneNumber) {
        this.contacterPhoneNumber = contacterPhoneNumber;
        return this;
    }

    public ProjectSaInfo setCooperators(List<CooperatorInfo> cooperators) {
        this.cooperators = cooperators;
        return this;
    }

    public ProjectSaInfo setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public ProjectSaInfo setCreateByName(String createByName) {
        this.createByName = createByName;
        return this;
    }

    public ProjectSaInfo setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public ProjectSaInfo setCustomerId(String customerId) {
        this.customerId = customerId;
        return this;
    }

    public ProjectSaInfo setId(String id) {
        this.id = id;
        return this;
    }

    public ProjectSaInfo setLeaderId(String leaderId) {
        this.leaderId = leaderId;
        return this;
    }

    public ProjectSaInfo setLeaderName(String leaderName) {
        this.leaderName = leaderName;
        return this;
    }

    public ProjectSaInfo setLeaderPhoneNumber(String leaderPhoneNumber) {
        this.leaderPhoneNumber = leaderPhoneNumber;
        return this;
    }

    public ProjectSaInfo setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
        return this;
    }

    public ProjectSaInfo setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
        return this;
    }

    public ProjectSaInfo setName(String name) {
        this.name = name;
        return this;
    }

    public ProjectSaInfo setOrganization(String organization) {
        this.organization = organization;
        return this;
    }

    public ProjectSaInfo setPartners(List<PartnerInfo> partners) {
        this.partners = partners;
        return this;
    }

    public ProjectSaInfo setProducts(List<ProductInfo> products) {
        this.products = products;
        return this;
    }

    public ProjectSaInfo setRegion(String region) {
        this.region = region;
        return this;
    }

    public ProjectSaInfo setSellerId(String sellerId) {
        this.sellerId = sellerId;
        return this;
    }

    public ProjectSaInfo setSellerName(String sellerName) {
        this.sellerName = sellerName;
        return this;
    }

    /**
     * Stores the given list reference without copying; null makes getStatuses() return null.
     */
    public ProjectSaInfo setStatuses(List<Status> statuses) {
        this.statuses = statuses;
        return this;
    }

    /**
     * Has the same six float amounts as ProjectSaDTO.BudgetDTO plus a createTime, so the outer
     * list can hold several dated budget entries. Unset amounts read 0.0f, and no totals are
     * computed here.
     */
    public static class Budget implements Serializable {

        private static final long serialVersionUID = 2007005144198263855L;

        private float aboutUsHardware;
        private float aboutUsService;
        private float aboutUsSoftware;
        private Date createTime;
        private float totalHardware;
        private float totalService;
        private float totalSoftware;

        public float getAboutUsHardware() {
            return aboutUsHardware;
        }

        public float getAboutUsService() {
            return aboutUsService;
        }

        public float getAboutUsSoftware() {
            return aboutUsSoftware;
        }

        public Date getCreateTime() {
            return createTime;
        }

        public float getTotalHardware() {
            return totalHardware;
        }

        public float getTotalService() {
            return totalService;
        }

        public float getTotalSoftware() {
            return totalSoftware;
        }

        public Budget setAboutUsHardware(float aboutUsHardware) {
            this.aboutUsHardware = aboutUsHardware;
            return this;
        }

        public Budget setAboutUsService(float aboutUsService) {
            this.aboutUsService = aboutUsService;
            return this;
        }

        public Budget setAboutUsSoftware(float aboutUsSoftware) {
            this.aboutUsSoftware = aboutUsSoftware;
            return this;
        }

        public Budget setCreateTime(Date createTime) {
            this.createTime = createTime;
            return this;
        }

        public Budget setTotalHardware(float totalHardware) {
            this.totalHardware = totalHardware;
            return this;
        }

        public Budget setTotalService(float totalService) {
            this.totalService = totalService;
            return this;
        }

        public Budget setTotalSoftware(float totalSoftware) {
            this.totalSoftware = totalSoftware;
            return this;
        }
    }

    /**
     * Status entry: id starts at -1; name and remark read as "" when null; reliability is a
     * primitive int that defaults to 0 and cannot be null.
     */
    public static class Status implements Serializable {

        private static final long serialVersionUID = -1642281778895653300L;

        private Date createTime;
        private int id = -1;
        private String name;
        /**
         * Primitive int, unlike the Integer in ProjectSaDTO.StatusDTO; passing a null Integer to
         * setReliability fails with NullPointerException on unboxing.
         */
        private int reliability;
        private String remark;

        public Date getCreateTime() {
            return createTime;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            // A null name reads as "", matching the outer class's String getters.
            return this.name == null ? "" : this.name;
        }

        public int getReliability() {
            return reliability;
        }

        public String getRemark() {
            return this.remark == null ? "" : this.remark;
        }

        public Status setCreateTime(Date createTime) {
            // Stores the Date reference without copying.
            this.createTime = createTime;
            return this;
        }

        public Status setId(int id) {
            this.id = id;
            return this;
        }

        public Status setName(String name) {
            this.name = name;
            return this;
        }

        public Status setReliability(int reliability) {
            this.reliability = reliability;
            return this;
        }

        public Status setRemark(String remark) {
            this.remark = remark;
            return this;
        }

    }

}
