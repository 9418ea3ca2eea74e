/*
 * Compares the version from the server config key "pm_version" with the version string written
 * into this class. One check uses the first three dot-separated parts and the other uses the first
 * two.
 */
package cn.com.obmenix.pm;

import android.text.TextUtils;

import com.yuyh.library.utils.StringUtils;

public class UpdateHelper {

    /**
     * An empty config value counts as a match. For example, "7.14.2.x" reduces to "7.14.2" against
     * "7.14.0" and returns true. A value with fewer than three parts must equal the whole built-in
     * string.
     */
    public static boolean isVersionMismatch()
    {
        String configVer = PmApp.getInstance().getConfigValue("pm_version");
        if (StringUtils.isEmpty(configVer)) {
            return false;
        }

        String[] segs = configVer.split("\\.");
        if (segs.length < 3) {
            return !TextUtils.equals(configVer, "7.14.0.03487dd39");
        }

        //fix build number
        String checkVersion = String.format("%s.%s.%s",
                segs[0], segs[1], segs[2]);
        segs = "7.14.0.03487dd39".split("\\.");
        if (segs.length < 3) {
            return !TextUtils.equals(checkVersion, "7.14.0.03487dd39");
        }
        String buildVersion = String.format("%s.%s.%s",
                segs[0], segs[1], segs[2]);
        return !TextUtils.equals(checkVersion , buildVersion);
    }

    /**
     * 检查重大版本 Mismatch, 大版本号和次版本号不一致
     */
    public static boolean isMajorMinorMismatch() {
        // Only the first two parts count here: "7.14.9" reduces to "7.14" and returns false, while
        // "7.15.0" returns true.
        String configVer = PmApp.getInstance().getConfigValue("pm_version");
        if (StringUtils.isEmpty(configVer)) {
            return false;
        }

        String[] segs = configVer.split("\\.");
        if (segs.length < 3) {
            return !TextUtils.equals(configVer, "7.14.0.03487dd39");
        }

        //fix build number
        String checkVersion = String.format("%s.%s",
                segs[0], segs[1]);
        segs = "7.14.0.03487dd39".split("\\.");
        if (segs.length < 3) {
            return !TextUtils.equals(checkVersion, "7.14.0.03487dd39");
        }
        String buildVersion = String.format("%s.%s",
                segs[0], segs[1]);
        boolean mismatch = !TextUtils.equals(checkVersion , buildVersion);
        return mismatch;
    }
}
