/*
 * Serializable data holder for one pending-signing record, tied to a project-approval record. It
 * holds the ID of that record and optionally a full SaProjectInfo copy of it, along with area,
 * sales owner, planned dates, difficulty levels, staffing and approval nodes. Accessors read and
 * write fields directly, with no trimming, defaults or validation.
 */
package com.syrorix.pms.core.model.pms;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * 拟签单信息
 *
 */
public class UnsignedProjectInfo implements Serializable {
    /**
     * Fixed serial version. Changing it breaks deserialization of previously saved instances,
     * including the nested SaProjectInfo and NodeInfo values.
     */
    private static final long serialVersionUID = -7879279014341572377L;

    private String id;// 主键ID

    private String area;// 区域名称

    private String areaId;// 区域ID

    private Date createTime;// 创建时间

    private String saProjectId;// 立项ID

    private String saleId;// 负责人ID

    private String sale;// 负责人

    /**
     * Both planned dates keep the caller's Date objects and are not checked against each other or
     * against createTime. A sign date later than the completion date is accepted.
     */
    private Date planToCompleteTime;// 计划完成时间

    private Date planToSignTime;// 预计签单期

    private String remark;// 备注

    private String approveStatus;// 审批状态

    /**
     * The three Integer fields accept null and any value; no level range or non-negative staff
     * count is enforced here. Unboxing a null from their getters into an int throws
     * NullPointerException.
     */
    private Integer implementDifficultyLevel;// 实施难度等级

    /**
     * Stored and returned as the caller's own List, which may be null.
     */
    private List<NodeInfo> nodeInfos;// 审批节点信息

    private Integer payBackDifficultyLevel;// 回款难度等级

    private Integer numberOfPeoplePerDay;// 资源人数/天(人)

    /**
     * saProjectInfo and saProjectId are set separately. Setting one does not fill or check the
     * other, so saProjectId may differ from saProjectInfo.getId(), or one may be null while the
     * other is set.
     */
    private SaProjectInfo saProjectInfo;// 立项信息

    public String getApproveStatus() {
        return approveStatus;
    }

    public String getArea() {
        return area;
    }

    public String getAreaId() {
        return areaId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public Integer getImplementDifficultyLevel() {
        return implementDifficultyLevel;
    }

    public List<NodeInfo> getNodeInfos() {
        return nodeInfos;
    }

    public Integer getNumberOfPeoplePerDay() {
        return numberOfPeoplePerDay;
    }

    public Integer getPayBackDifficultyLevel() {
        return payBackDifficultyLevel;
    }

    public Date getPlanToCompleteTime() {
        return planToCompleteTime;
    }

    public Date getPlanToSignTime() {
        return planToSignTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getSaProjectId() {
        return saProjectId;
    }

    public SaProjectInfo getSaProjectInfo() {
        return saProjectInfo;
    }

    public String getSale() {
        return sale;
    }

    public String getSaleId() {
        return saleId;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImplementDifficultyLevel(Integer implementDifficultyLevel) {
        this.implementDifficultyLevel = implementDifficultyLevel;
    }

    public void setNodeInfos(List<NodeInfo> nodeInfos) {
        this.nodeInfos = nodeInfos;
    }

    public void setNumberOfPeoplePerDay(Integer numberOfPeoplePerDay) {
        this.numberOfPeoplePerDay = numberOfPeoplePerDay;
    }

    public void setPayBackDifficultyLevel(Integer payBackDifficultyLevel) {
        this.payBackDifficultyLevel = payBackDifficultyLevel;
    }

    public void setPlanToCompleteTime(Date planToCompleteTime) {
        this.planToCompleteTime = planToCompleteTime;
    }

    public void setPlanToSignTime(Date planToSignTime) {
        this.planToSignTime = planToSignTime;
    }

    /**
     * Remark and the other String fields keep surrounding blanks, unlike the trimming setters in
     * SaProjectInfo.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSaProjectId(String saProjectId) {
        this.saProjectId = saProjectId;
    }

    /**
     * Keeps the reference, so later changes made through the passed SaProjectInfo, such as
     * setStatus, are visible through this record.
     */
    public void setSaProjectInfo(SaProjectInfo saProjectInfo) {
        this.saProjectInfo = saProjectInfo;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    public void setSaleId(String saleId) {
        this.saleId = saleId;
    }
}
