/*
 * A serializable bean for a sign record: user and department, device id, coordinates and address,
 * a type, creation time, image URLs, an integer rank and a remark. Most string setters trim
 * surrounding whitespace and keep null as null, so stored values have no leading or trailing
 * blanks. Setters return void and cannot be chained. Getters return fields unchanged.
 */
package com.syrorix.pms.core.model.sign;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SignInfo implements Serializable {

    /**
     * Explicit identifier; keep it stable so serialized sign records stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String            code;
    private String            userId;
    private String userName;
    private String            deptId;
    private String            deptName;
    private String            imei;
    private String            lon;
    private String            lat;
    private String            address;
    private String            type;
    private Date              createTime;
    /**
     * No initializer, so getImgUrls returns null until setImgUrls is called.
     */
    private List<String>      imgUrls;
    /**
     * Primitive, so an unset rank reads as 0.
     */
    private int               rank;
    private String            remark;

    public String getAddress() {
        return address;
    }

    public String getCode() {
        return code;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getImei() {
        return imei;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public int getRank() {
        return rank;
    }

    public String getRemark() {
        return remark;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAddress(String address) {
        // Trims before storing: "  Main St " becomes "Main St", and an all-blank string becomes ""
        // rather than null.
        this.address = address == null ? null : address.trim();
    }

    /**
     * Stored as given, without the trimming the other string setters apply.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that Date show through.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId == null ? null : deptId.trim();
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName == null ? null : deptName.trim();
    }

    public void setImei(String imei) {
        this.imei = imei == null ? null : imei.trim();
    }

    /**
     * Stores the list reference itself; later edits by the caller are visible here.
     */
    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public void setLat(String lat) {
        this.lat = lat == null ? null : lat.trim();
    }

    public void setLon(String lon) {
        this.lon = lon == null ? null : lon.trim();
    }

    /**
     * Any int is accepted; no range is enforced.
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? null : remark.trim();
    }

    public void setType(String type) {
        this.type = type == null ? null : type.trim();
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? null : userId.trim();
    }

    public void setUserName(String userName) {
        this.userName = userName == null ? null : userName.trim();
    }
}
