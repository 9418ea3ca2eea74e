/*
 * A node of a district tree: each instance carries a code, a name, a level string, a list of child
 * nodes of the same type and a checked flag. String getters return "" for null, and every setter
 * returns this for chaining.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the serialization runtime computes one from the class
 * structure, and changing fields or methods alters it.
 */
public class DistrictInfo implements Serializable {

    /**
     * Candidate values for level; nothing in the class requires level to be one of them.
     */
    public static final String COUNTRY = "country";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String DISTRICT = "district";
    public static final String STREET = "street";

    private String adcode;
    /**
     * Starts empty so getDistricts() on a new node can be iterated at once; setDistricts may
     * replace it with null, and then that no longer holds.
     */
    private ArrayList<DistrictInfo> districts = new ArrayList<>();
    private String level;
    private String name;
    private String pName;

    private boolean isChecked = false;

    public String getAdcode() {
        return adcode == null
                ? ""
                : adcode;
    }

    public ArrayList<DistrictInfo> getDistricts() {
        return districts;
    }

    public String getLevel() {
        return level == null
                ? ""
                : level;
    }

    public String getName() {
        return name == null
                ? ""
                : name;
    }

    public String getpName() {
        return pName == null
                ? ""
                : pName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public DistrictInfo setAdcode(String adcode) {
        this.adcode = adcode;
        return this;
    }

    public DistrictInfo setChecked(boolean checked) {
        isChecked = checked;
        return this;
    }

    public DistrictInfo setDistricts(ArrayList<DistrictInfo> districts) {
        this.districts = districts;
        return this;
    }

    public DistrictInfo setLevel(String level) {
        this.level = level;
        return this;
    }

    public DistrictInfo setName(String name) {
        this.name = name;
        return this;
    }

    public DistrictInfo setpName(String pName) {
        this.pName = pName;
        return this;
    }
}
