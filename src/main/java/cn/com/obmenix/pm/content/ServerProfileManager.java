/*
 * Keeps three server profiles, for the "dev", "release" and "customize" environments, and
 * remembers the selected one in the "sp_host_config" preferences. The selection and the custom
 * address survive restarts, while the two built-in addresses are fixed in code. Access goes
 * through a lazily created singleton.
 */
package cn.com.obmenix.pm.content;

import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.data.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器环境配置文件管理器
 */

public class ServerProfileManager {

    /**
     * Starts as the key of the "release" profile and is replaced in the constructor by the saved
     * selection.
     */
    public String selectedName = "正式环境";
    public PrefsUtils prefs;
    public Map<String, ServerProfile> profiles;

    public static ServerProfileManager instance;

    public ServerProfileManager() {
        prefs = new PrefsUtils(AppUtils.getAppContext(), "sp_host_config");
        profiles = new HashMap<>();
        // A saved name that is not one of the three keys makes getSelectedProfile and
        // getCurrentProfile return null.
        selectedName = prefs.get("key_select", "正式环境");
        initProfiles();
    }

    /**
     * Synchronized, so that concurrent first calls create only one instance.
     */
    public static synchronized ServerProfileManager getInstance() {
        if (instance == null) {
            instance = new ServerProfileManager();
        }
        return instance;
    }

    public List<String> getProfileLabels() {
        List<String> labels = new ArrayList<>();
        // Each built-in label is the profile name, a newline and its address. The custom entry
        // shows only its name.
        labels.add(String.format("%s\n%s", "正式环境", getProfile("正式环境").address));
        labels.add(String.format("%s\n%s", "测试环境", getProfile("测试环境").address));
        labels.add("自定义");
        return labels;
    }

    public final void initProfiles() {

        ServerProfile devEnv = new ServerProfile();
        devEnv.environment = "dev";
        devEnv.address = "203.0.113.1:8081";
        devEnv.fullAddress = "203.0.113.1:8081";
        profiles.put("测试环境", devEnv);

        ServerProfile releaseEnv = new ServerProfile();
        releaseEnv.environment = "release";
        releaseEnv.address = "203.0.113.2:8090";
        releaseEnv.fullAddress = "203.0.113.2:8090";
        profiles.put("正式环境", releaseEnv);

        ServerProfile customize = new ServerProfile();
        customize.environment = "customize";
        // The custom address is null until setCustomAddress has saved one.
        customize.address = prefs.get("key_customize_loc", null);
        customize.fullAddress = customize.address;
        profiles.put("自定义", customize);
    }

    /**
     * Formats "host:port", for example "h" and 9000 gives "h:9000". It updates both address fields
     * of the in-memory profile and persists the value.
     */
    public void setCustomAddress(String host, int port) {
        ServerProfile profile = getProfile("自定义");
        profile.address = String.format("%s:%d", host, port);
        profile.fullAddress = String.format("%s:%d", host, port);
        prefs.put("key_customize_loc", profile.fullAddress);
    }

    /**
     * The name is stored without checking that a profile with that key exists.
     */
    public void selectProfile(String name) {
        this.selectedName = name;
        prefs.put("key_select", name);
    }

    public ServerProfile getSelectedProfile() {
        return profiles.get(selectedName);
    }

    public ServerProfile getCurrentProfile() {
        return getSelectedProfile();
    }

    public ServerProfile getProfile(String name) {
        return profiles.get(name);
    }

    public String getSelectedName() {
        return selectedName;
    }
}
