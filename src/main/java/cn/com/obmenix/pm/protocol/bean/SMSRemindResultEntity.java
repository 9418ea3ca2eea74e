/*
 * Holds a failure count and a list of failed user ids exactly as set. The two are stored
 * independently, so nothing keeps failNum equal to the list's size.
 */
package cn.com.obmenix.pm.protocol.bean;

import java.util.List;

public class SMSRemindResultEntity {
    private int failNum;
    private List<String> failUserIds;

    public int getFailNum() {
        return failNum;
    }

    public List<String> getFailUserIds() {
        return failUserIds;
    }

    public void setFailNum(int failNum) {
        this.failNum = failNum;
    }

    public void setFailUserIds(List<String> failUserIds) {
        this.failUserIds = failUserIds;
    }
}
