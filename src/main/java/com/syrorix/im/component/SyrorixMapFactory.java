/*
 * Contract for a map provider: it builds map or location-picking Fragments and reports the current
 * location through the given listener.
 */
package com.syrorix.im.component;

import androidx.fragment.app.Fragment;

/**
 * 创建地图Fragment及获取当前位置
 */
public abstract class SyrorixMapFactory {

    public abstract Fragment buildMapFragment(SyrorixMapListener listener);

    public abstract Fragment buildLocationPickMapFragment(SyrorixMapListener listener);

    public abstract void getCurrentLocation(SyrorixMapListener listener);

}
