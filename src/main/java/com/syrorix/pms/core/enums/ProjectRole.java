package com.syrorix.pms.core.enums;

/**
 * 项目成员角色名称
 */
public class ProjectRole {
    /**
     * 管理员 admin
     */
    public static final String ADMIN = "ADMIN";

    /**
     * 部门主管 DM
     */
    public static final String DM = "DM";
    /**
     * 组长
     */
    public static final String TL = "TL";
    /**
     * 审批组
     */
    public static final String APPROVE = "APPROVE";
    /**
     * 销售员 saler
     */
    public static final String SALE = "SALE";
    /**
     * 项目经理 pm
     */
    public static final String pm = "pm";
    /**
     * PM and pm are separate codes. String comparison is case-sensitive, so a role stored as "pm"
     * never matches PM. Note also that PC holds lowercase "pc".
     */
    public static final String PM = "PM";
    /**
     * 视觉设计师 art_designer
     */
    public static final String art_designer = "art_designer";
    /**
     * 实施人员 implementor
     */
    public static final String implementor = "implementor";
    /**
     * 产品经理 product
     */
    public static final String product_manager = "product";
    /**
     * web开发人员 web
     */
    public static final String web = "web";
    /**
     * app安卓开发人员 android
     */
    public static final String android = "android";
    public static final String backend = "backend";
    /**
     * app ios开发人员 ios
     */
    public static final String ios = "ios";
    /**
     * 测试人员 tester
     */
    public static final String tester = "tester";
    /**
     * 网页开发人员 pc
     */
    public static final String PC = "pc";
    /**
     * 数据库人员 dba
     */
    public static final String dba = "dba";


}
