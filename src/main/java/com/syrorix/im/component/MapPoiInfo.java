/*
 * A plain serializable value for one map point, built by newInstance or through setters. Nothing
 * checks the coordinates or text.
 */
package com.syrorix.im.component;

import java.io.Serializable;

/**
 * A point on the map: its name, a description (the address), latitude and longitude. 0/0 means
 * no position is known.
 */
public class MapPoiInfo implements Serializable {

    private String name;
    private String desc;
    private double lat;
    private double lng;

    /**
     * Takes longitude before latitude. Swapping them at a call site moves the point without any
     * error.
     */
    public static MapPoiInfo newInstance(String name, double lng, double lat, String desc) {
        MapPoiInfo info = new MapPoiInfo();
        info.name = name;
        info.lng = lng;
        info.lat = lat;
        info.desc = desc;
        return info;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
