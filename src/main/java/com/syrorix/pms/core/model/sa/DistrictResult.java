/*
 * Wraps a list of top-level DistrictInfo nodes together with info and infocode strings; the string
 * getters default to "" and the setters chain.
 */
package com.syrorix.pms.core.model.sa;

import java.io.Serializable;
import java.util.ArrayList;

public class DistrictResult implements Serializable {

    private static final long serialVersionUID = 7240594693666776005L;
    /**
     * Has no initializer, so getDistricts() returns null until setDistricts is called, unlike the
     * child list in DistrictInfo.
     */
    private ArrayList<DistrictInfo> districts;
    private String info;
    private String infocode;

    public ArrayList<DistrictInfo> getDistricts() {
        return districts;
    }

    public String getInfo() {
        return info == null
                ? ""
                : info;
    }

    public String getInfocode() {
        return infocode == null
                ? ""
                : infocode;
    }

    public DistrictResult setDistricts(ArrayList<DistrictInfo> districts) {
        this.districts = districts;
        return this;
    }

    public DistrictResult setInfo(String info) {
        this.info = info;
        return this;
    }

    public DistrictResult setInfocode(String infocode) {
        this.infocode = infocode;
        return this;
    }
}
