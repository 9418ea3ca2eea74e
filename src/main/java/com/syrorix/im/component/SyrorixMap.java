/*
 * Holds one process-wide map factory, which stays null until setMapFactory is called and is
 * replaced by each later call.
 */
package com.syrorix.im.component;

/**
 * 1、设置mapFactory
 * 2、调用getMapFactory创建地图Fragment
 */
public class SyrorixMap {

    private static SyrorixMapFactory mapFactory;

    public static SyrorixMapFactory getMapFactory() {
        return mapFactory;
    }

    public static void setMapFactory(SyrorixMapFactory mapFactory) {
        SyrorixMap.mapFactory = mapFactory;
    }
}
