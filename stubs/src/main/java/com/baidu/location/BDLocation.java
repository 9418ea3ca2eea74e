/* Stand-in for the Baidu location SDK (package com.baidu.location), native code that cannot run here: only the members this
 * app calls. The location reported is the one set in the SharedPreferences file "baidu_location_standin": keys "latitude"
 * and "longitude" (decimal text), optional "address" and "radius" (metres). Without them a fix reports failure (loc type 62). */
package com.baidu.location;

/** One fix. */
public class BDLocation {

    /** A fix from the network (the stand-in's setting). */
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be had. */
    public static final int TypeCriteriaException = 62;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;
    private String addrStr;
    private int locType = TypeCriteriaException;
    private String coorType;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
