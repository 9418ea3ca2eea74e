/*
 * Mutable, serializable bean that carries a project's editable data: identifier fields for area,
 * contact, customer, leader, seller, creator and modifier, a name, one budget, one status, and
 * lists of cooperator, partner and product entries. Each setter stores its argument and returns
 * the same instance, so calls chain, for example new ProjectSaDTO().setId(a).setName(b). The
 * nested budget, status and the three lists start non-null, but setters accept any reference, null
 * included, and store it without copying. Getters return fields exactly as stored, so every string
 * field reads null until it is set.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectSaDTO implements Serializable {

    /**
     * Fixed serialVersionUID; changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1870492687558011327L;

    private String areaId;

    /**
     * Starts as an empty BudgetDTO with all six amounts at 0.0f, so getBudget() stays non-null
     * unless setBudget(null) is called.
     */
    private BudgetDTO budget = new BudgetDTO();

    private String contacterId;

    /**
     * Starts as an empty list rather than null so callers can iterate or add without a null check;
     * setCooperators swaps in a different list reference.
     */
    private List<CooperatorDTO> cooperators = new ArrayList<>();

    private String createBy;

    private String customerId;

    /**
     * 工程ID
     */
    private String id;

    private String leaderId;

    private String modifyBy;

    /**
     * 工程名称
     */
    private String name;

    private List<PartnerDTO> partners = new ArrayList<>();

    private List<ProductDTO> products = new ArrayList<>();

    private String sellerId;

    /**
     * Starts as a default StatusDTO whose id is -1 and whose reliability and remark are null.
     */
    private StatusDTO status = new StatusDTO();

    public String getAreaId() {
        return areaId;
    }

    public BudgetDTO getBudget() {
        return budget;
    }

    public String getContacterId() {
        return contacterId;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing through it changes this
     * object and anything else holding the same list.
     */
    public List<CooperatorDTO> getCooperators() {
        return cooperators;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getId() {
        return id;
    }

    public String getLeaderId() {
        return leaderId;
    }

    public String getModifyBy() {
        return modifyBy;
    }

    public String getName() {
        return name;
    }

    public List<PartnerDTO> getPartners() {
        return partners;
    }

    public List<ProductDTO> getProducts() {
        return products;
    }

    public String getSellerId() {
        return sellerId;
    }

    public StatusDTO getStatus() {
        return status;
    }

    /**
     * Fluent setter: stores the value and returns this so calls can be chained; the other setters
     * in this class follow the same pattern.
     */
    public ProjectSaDTO setAreaId(String areaId) {
        this.areaId = areaId;
        return this;
    }

    public ProjectSaDTO setBudget(BudgetDTO budget) {
        this.budget = budget;
        return this;
    }

    public ProjectSaDTO setContacterId(String contacterId) {
        this.contacterId = contacterId;
        return this;
    }

    /**
     * Stores the given list reference as is; passing null makes getCooperators() return null, and
     * later changes to the caller's list show up here.
     */
    public ProjectSaDTO setCooperators(List<CooperatorDTO> cooperators) {
        this.cooperators = cooperators;
        return this;
    }

    public ProjectSaDTO setCreateBy(String createBy) {
        this.createBy = createBy;
        return this;
    }

    public ProjectSaDTO setCustomerId(String customerId) {
        this.customerId = customerId;
        return this;
    }

    public ProjectSaDTO setId(String id) {
        this.id = id;
        return this;
    }

    public ProjectSaDTO setLeaderId(String leaderId) {
        this.leaderId = leaderId;
        return this;
    }

    public ProjectSaDTO setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
        return this;
    }

    public ProjectSaDTO setName(String name) {
        this.name = name;
        return this;
    }

    public ProjectSaDTO setPartners(List<PartnerDTO> partners) {
        this.partners = partners;
        return this;
    }

    public ProjectSaDTO setProducts(List<ProductDTO> products) {
        this.products = products;
        return this;
    }

    public ProjectSaDTO setSellerId(String sellerId) {
        this.sellerId = sellerId;
        return this;
    }

    public ProjectSaDTO setStatus(StatusDTO status) {
        this.status = status;
        return this;
    }

    /**
     * Six float amounts: an aboutUs figure and a total figure for each of hardware, service and
     * software. Nothing here keeps any relation between them, such as aboutUs not exceeding total.
     * Unset amounts read 0.0f, and float keeps about seven significant digits, so 12345678.9f is
     * stored as 12345679.0.
     */
    public static class BudgetDTO implements Serializable {

        private static final long serialVersionUID = -3019968134946762947L;
        private float aboutUsHardware;
        private float aboutUsService;
        private float aboutUsSoftware;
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

        public float getTotalHardware() {
            return totalHardware;
        }

        public float getTotalService() {
            return totalService;
        }

        public float getTotalSoftware() {
            return totalSoftware;
        }

        public BudgetDTO setAboutUsHardware(float aboutUsHardware) {
            this.aboutUsHardware = aboutUsHardware;
            return this;
        }

        public BudgetDTO setAboutUsService(float aboutUsService) {
            this.aboutUsService = aboutUsService;
            return this;
        }

        public BudgetDTO setAboutUsSoftware(float aboutUsSoftware) {
            this.aboutUsSoftware = aboutUsSoftware;
            return this;
        }

        public BudgetDTO setTotalHardware(float totalHardware) {
            this.totalHardware = totalHardware;
            return this;
        }

        public BudgetDTO setTotalService(float totalService) {
            this.totalService = totalService;
            return this;
        }

        public BudgetDTO setTotalSoftware(float totalSoftware) {
            this.totalSoftware = totalSoftware;
            return this;
        }

    }

    /**
     * Pairs an id with an action string; both stay null until set, and no action value is checked
     * here.
     */
    public static class CooperatorDTO implements Serializable {

        private static final long serialVersionUID = -8845210738114185046L;

        private String action;
        private String id;

        public String getAction() {
            return action;
        }

        public String getId() {
            return id;
        }

        public CooperatorDTO setAction(String action) {
            this.action = action;
            return this;
        }

        public CooperatorDTO setId(String id) {
            this.id = id;
            return this;
        }

    }

    /**
     * Same shape as CooperatorDTO but a separate type, so the two lists cannot be mixed; both
     * fields are null until set.
     */
    public static class PartnerDTO implements Serializable {

        private static final long serialVersionUID = 568132364561611612L;

        private String action;
        private String id;

        public String getAction() {
            return action;
        }

        public String getId() {
            return id;
        }

        public PartnerDTO setAction(String action) {
            this.action = action;
            return this;
        }

        public PartnerDTO setId(String id) {
            this.id = id;
            return this;
        }
    }

    /**
     * Status id is a primitive starting at -1, while reliability is a boxed Integer that can be
     * null, which keeps "not given" apart from 0.
     */
    public static class StatusDTO implements Serializable {

        private static final long serialVersionUID = -7663176531266668347L;

        /**
         * Starts at -1 rather than 0; being an int it can never be null.
         */
        private int id = -1;
        private Integer reliability;
        private String remark;

        public int getId() {
            return id;
        }

        /**
         * May return null; unboxing the result into an int without a check throws
         * NullPointerException.
         */
        public Integer getReliability() {
            return reliability;
        }

        public String getRemark() {
            return remark;
        }

        /**
         * The parameter is named statusId but writes the id field.
         */
        public StatusDTO setId(int statusId) {
            this.id = statusId;
            return this;
        }

        public StatusDTO setReliability(Integer reliability) {
            this.reliability = reliability;
            return this;
        }

        public StatusDTO setRemark(String remark) {
            this.remark = remark;
            return this;
        }

    }

}
