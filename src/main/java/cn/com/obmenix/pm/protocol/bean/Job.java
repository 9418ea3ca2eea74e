/*
 * Plain mutable holder of a description and two integer weights, each with a getter and setter.
 * The class itself puts no range on either weight.
 */
package cn.com.obmenix.pm.protocol.bean;

/**
 * A job description of a person with its importance degree and time weight.
 */
public class Job {

    private String desc;
    /**
     * Ints default to 0 when never set, so 0 also stands for an absent value.
     */
    private int importanceDegree;
    private int timeWeight;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getImportanceDegree() {
        return importanceDegree;
    }

    public void setImportanceDegree(int importanceDegree) {
        this.importanceDegree = importanceDegree;
    }

    public int getTimeWeight() {
        return timeWeight;
    }

    public void setTimeWeight(int timeWeight) {
        this.timeWeight = timeWeight;
    }

}
