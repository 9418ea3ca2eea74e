/*
 * Holds a single int discussId with a getter and setter; the default is 0.
 */
package cn.com.obmenix.pm.protocol.bean;

public class DiscussAddUsersResult {


    private int discussId;

    public int getDiscussId() {
        return discussId;
    }

    public void setDiscussId(int discussId) {
        this.discussId = discussId;
    }


}
