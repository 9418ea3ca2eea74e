/*
 * Serializable data holder for one project-approval record, with submitter, customer, partner,
 * agent and company references, six budget amounts, audit times and products. Every String setter
 * trims its argument and keeps null as null, so stored text never carries leading or trailing
 * blanks. BigDecimal, Date and List values are stored and returned as the very objects passed in,
 * with no copying or checks. Only getStatus changes what it returns, giving "" in place of null;
 * every other getter returns the field as stored.
 */
package com.syrorix.pms.core.model.pms;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 
 * 立项信息
 *
 */
public class SaProjectInfo implements Serializable {
    /**
     * Fixed serial version, so Java serialization treats saved instances as compatible with this
     * class. Changing it makes previously serialized records fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -9144027381318987084L;
    private String id;// 主键ID

    private String name;// 名称

    private String userId;// 提交人ID

    private String userName;// 提交人名称

    private String status;// 状态

    private String customerId;// 客户ID

    private String customerCn;// 客户名称

    private String contacterCn;// 联系人名称

    private String contacter;// 联系人ID

    private String partnerCn;// 合伙人名称

    private String partnerId;// 合伙人ID

    private String leaderCn;// 负责人名称

    private String leader;// 负责人ID

    private String agentCn;// 代理商名称

    private String agentId;// 代理商ID

    private String contractorCn;// 代签约人名称

    private String contractorId;// 代签约人ID

    /**
     * The six budget amounts have no default, rounding or scale, so each stays null until set. No
     * relation between the "about us" and "total" amounts is enforced here; a total may be smaller
     * than its matching "about us" amount.
     */
    private BigDecimal aboutUsHardwareBudget;// 和我们有关预算硬件

    private BigDecimal aboutUsServiceBudget;// 和我们有关预算服务

    private BigDecimal aboutUsSoftwareBudget;// 和我们有关预算软件

    private BigDecimal totalHardwareBudget;// 总预算硬件

    private BigDecimal totalServiceBudget;// 总预算服务

    private BigDecimal totalSoftwareBudget;// 总预算软件

    private String cooperativeCompanyCn;// 合作公司名称

    private String cooperativeCompanyId;// 合作公司ID

    private String modifyUserId;// 修改人ID

    /**
     * Both Date fields keep the caller's own Date object. Calling setTime on a Date after passing
     * it in, or on one read back through a getter, changes this record as well.
     */
    private Date createTime;// 创建日期

    private Date modifyTime;// 修改日期

    private String productCn;// 产品名称

    /**
     * The product list and productCn are set separately, and nothing here keeps them consistent.
     * The list reference is shared with the caller, and its elements are not trimmed, unlike the
     * String fields.
     */
    private List<String> product;// 产品ID

    public BigDecimal getAboutUsHardwareBudget() {
        return aboutUsHardwareBudget;
    }

    public BigDecimal getAboutUsServiceBudget() {
        return aboutUsServiceBudget;
    }

    public BigDecimal getAboutUsSoftwareBudget() {
        return aboutUsSoftwareBudget;
    }

    public String getAgentCn() {
        return agentCn;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getContacter() {
        return contacter;
    }

    public String getContacterCn() {
        return contacterCn;
    }

    public String getContractorCn() {
        return contractorCn;
    }

    public String getContractorId() {
        return contractorId;
    }

    public String getCooperativeCompanyCn() {
        return cooperativeCompanyCn;
    }

    public String getCooperativeCompanyId() {
        return cooperativeCompanyId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getCustomerCn() {
        return customerCn;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getId() {
        return id;
    }

    public String getLeader() {
        return leader;
    }

    public String getLeaderCn() {
        return leaderCn;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public String getModifyUserId() {
        return modifyUserId;
    }

    public String getName() {
        return name;
    }

    public String getPartnerCn() {
        return partnerCn;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public List<String> getProduct() {
        return product;
    }

    public String getProductCn() {
        return productCn;
    }

    /**
     * Maps a null status to "" so callers can compare or display it without a null check. An empty
     * or all-blank status set through setStatus is also read back as "", so the two cases look the
     * same here.
     */
    public String getStatus() {
        return status == null ? "" : status;
    }

    public BigDecimal getTotalHardwareBudget() {
        return totalHardwareBudget;
    }

    public BigDecimal getTotalServiceBudget() {
        return totalServiceBudget;
    }

    public BigDecimal getTotalSoftwareBudget() {
        return totalSoftwareBudget;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAboutUsHardwareBudget(BigDecimal aboutUsHardwareBudget) {
        this.aboutUsHardwareBudget = aboutUsHardwareBudget;
    }

    public void setAboutUsServiceBudget(BigDecimal aboutUsServiceBudget) {
        this.aboutUsServiceBudget = aboutUsServiceBudget;
    }

    public void setAboutUsSoftwareBudget(BigDecimal aboutUsSoftwareBudget) {
        this.aboutUsSoftwareBudget = aboutUsSoftwareBudget;
    }

    /**
     * The same pattern is used by every String setter below: null is stored as null, and anything
     * else is trimmed. For example, " A01 " is stored as "A01", and "   " is stored as the empty
     * string, not null.
     */
    public void setAgentCn(String agentCn) {
        this.agentCn = agentCn == null ? null : agentCn.trim();
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId == null ? null : agentId.trim();
    }

    public void setContacter(String contacter) {
        this.contacter = contacter == null ? null : contacter.trim();
    }

    public void setContacterCn(String contacterCn) {
        this.contacterCn = contacterCn == null ? null : contacterCn.trim();
    }

    public void setContractorCn(String contractorCn) {
        this.contractorCn = contractorCn == null ? null : contractorCn.trim();
    }

    public void setContractorId(String contractorId) {
        this.contractorId = contractorId == null ? null : contractorId.trim();
    }

    public void setCooperativeCompanyCn(String cooperativeCompanyCn) {
        this.cooperativeCompanyCn = cooperativeCompanyCn == null ? null : cooperativeCompanyCn.trim();
    }

    public void setCooperativeCompanyId(String cooperativeCompanyId) {
        this.cooperativeCompanyId = cooperativeCompanyId == null ? null : cooperativeCompanyId.trim();
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setCustomerCn(String customerCn) {
        this.customerCn = customerCn == null ? null : customerCn.trim();
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId == null ? null : customerId.trim();
    }

    /**
     * The ID is trimmed too, so a record built from " 42 " holds "42". Lookups that compare this
     * ID against untrimmed input may therefore not match.
     */
    public void setId(String id) {
        this.id = id == null ? null : id.trim();
    }

    public void setLeader(String leader) {
        this.leader = leader == null ? null : leader.trim();
    }

    public void setLeaderCn(String leaderCn) {
        this.leaderCn = leaderCn == null ? null : leaderCn.trim();
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setModifyUserId(String modifyUserId) {
        this.modifyUserId = modifyUserId == null ? null : modifyUserId.trim();
    }

    public void setName(String name) {
        this.name = name == null ? null : name.trim();
    }

    public void setPartnerCn(String partnerCn) {
        this.partnerCn = partnerCn == null ? null : partnerCn.trim();
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId == null ? null : partnerId.trim();
    }

    /**
     * Stores the given list reference unchanged. Later adds or removes on that list by the caller
     * show up in this record, and passing null leaves the field null.
     */
    public void setProduct(List<String> product) {
        this.product = product;
    }

    public void setProductCn(String productCn) {
        this.productCn = productCn == null ? null : productCn.trim();
    }

    /**
     * A blank status becomes "" after trimming. getStatus then returns it exactly like a null
     * status.
     */
    public void setStatus(String status) {
        this.status = status == null ? null : status.trim();
    }

    /**
     * Budget setters accept any value, including null and negative amounts, and apply no trimming
     * or scaling.
     */
    public void setTotalHardwareBudget(BigDecimal totalHardwareBudget) {
        this.totalHardwareBudget = totalHardwareBudget;
    }

    public void setTotalServiceBudget(BigDecimal totalServiceBudget) {
        this.totalServiceBudget = totalServiceBudget;
    }

    public void setTotalSoftwareBudget(BigDecimal totalSoftwareBudget) {
        this.totalSoftwareBudget = totalSoftwareBudget;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? null : userId.trim();
    }

    public void setUserName(String userName) {
        this.userName = userName == null ? null : userName.trim();
    }
}
