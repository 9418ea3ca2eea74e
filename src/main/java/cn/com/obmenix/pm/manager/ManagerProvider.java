/*
 * Keeps one shared ConfigManager, PromptSoundPlayer and TextProcessor, each built with the
 * application context on the first getter call and reused afterwards. init calls the three getters
 * so they exist before use, and the static obtain methods reach the same objects through the
 * single shared instance.
 */
package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.content.PromptSoundPlayer;
import cn.com.obmenix.pm.content.msg.TextProcessor;

import com.yuyh.library.AppUtils;

public class ManagerProvider {
    public static ManagerProvider instance;
    public ConfigManager configManager;
    public PromptSoundPlayer promptSoundPlayer;
    public TextProcessor textProcessor;

    public ManagerProvider() {
    }

    public static ManagerProvider getInstance() {
        if (instance == null) {
            synchronized (ManagerProvider.class) {
                if (instance == null) {
                    instance = new ManagerProvider();
                }
            }
        }
        return instance;
    }

    /** Creates the shared managers now rather than on first use. */
    public void init() {
        getConfigManager();
        getPromptSoundPlayer();
        getTextProcessor();
    }

    public ConfigManager getConfigManager() {
        if (configManager == null) {
            configManager = new ConfigManager();
        }
        return configManager;
    }

    /**
     * Built through the newInstance factory with the application context; once set, every later
     * call returns the same player.
     */
    public PromptSoundPlayer getPromptSoundPlayer() {
        if (promptSoundPlayer == null) {
            promptSoundPlayer = PromptSoundPlayer.newInstance(AppUtils.getAppContext());
        }
        return promptSoundPlayer;
    }

    public TextProcessor getTextProcessor() {
        if (textProcessor == null) {
            textProcessor = new TextProcessor(AppUtils.getAppContext());
        }
        return textProcessor;
    }

    /**
     * Shortcut for getInstance().getConfigManager(), so it creates both the provider and the
     * manager on first use.
     */
    public static ConfigManager obtainConfigManager() {
        return getInstance().getConfigManager();
    }

    public static PromptSoundPlayer obtainPromptSoundPlayer() {
        return getInstance().getPromptSoundPlayer();
    }

    public static TextProcessor obtainTextProcessor() {
        return getInstance().getTextProcessor();
    }
}
