/*
 * Static device checks: detect a HarmonyOS brand by reflection on a vendor build class, read the
 * platform version from a system property, and scan the codec list for a hardware HEVC decoder
 * using the name rule in isSWCodec. Reflection failures give false or an empty string, not an
 * exception.
 */
package com.syrorix.im.component.conference.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceUtil {

    private static final String HARMONY_OS = "harmony";

    // 判断鸿蒙系统
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");

            // 判断当前 ClassLoader 是否是系统默认的 BootClassLoader
            ClassLoader classLoader = buildExClass.getClassLoader();
            System.out.println("classLoader: " + classLoader);
            // A class of that name packaged with the app would come from a loader that has a
            // parent, so it is rejected and the method returns false.
            if(classLoader != null && classLoader.getParent() == null){
                // 如果其父加载器是Bootstrap Class Loader（根加载器），说明它是BootClassLoader
                return HARMONY_OS.equals(getOsBrand.invoke(buildExClass));
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Any name outside the "OMX." and "c2." prefixes, or under "OMX.google." or "c2.android.", counts as software, e.g.
     * "OMX.google.hevc.decoder" and "c2.android.hevc.decoder" both give true.
     */
    public static boolean isSWCodec(String name) {
        if (name.startsWith("OMX.google.") || name.startsWith("c2.android.")) {
            return true;
        }
        if (!name.startsWith("OMX.") && !name.startsWith("c2.")) {
            return true;
        }
        return false;
    }

    public static boolean isH265HWDecoderSupport() {
        boolean support = false;
        // Flag 0 is MediaCodecList.REGULAR_CODECS, so only codecs meant for ordinary playback are
        // listed.
        MediaCodecList lst = new MediaCodecList(0);
        MediaCodecInfo codecInfo[] = lst.getCodecInfos();
        for (int i = 0; i < codecInfo.length; i++) {
            MediaCodecInfo mci = codecInfo[i];
            if (!mci.isEncoder()) {
                // A decoder counts if its name contains "hevc" and isSWCodec rejects it, e.g.
                // "OMX.vendor.hevc.decoder"; the first match ends the scan.
                if (mci.getName().contains("hevc") && !isSWCodec(mci.getName())) {
                    support = true;
                    break;
                }
            }
        }
        return support;
    }

    public static String getHarmonyVersion() {
        return getProp("hw_sc.build.platform.version", "");
    }

    /**
     * Calls SystemProperties.get(String) by reflection; a null or empty result, or any Throwable,
     * yields defaultValue.
     */
    private static String getProp(String property, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(clz, property);
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }
}
