/*
 * Keeps a static list of emoji providers, filled at class load with one PmEmojiProvider;
 * getEmotionProviders returns that shared list itself.
 */
package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.content.msg.EmotionProvider;
import cn.com.obmenix.pm.content.msg.PmEmojiProvider;

import java.util.ArrayList;
import java.util.List;

public class EmotionsManager {


    public static List<EmotionProvider> emotionProviders;

    static {
        emotionProviders = new ArrayList<>();
        emotionProviders.add(new PmEmojiProvider());
    }

    public static List<EmotionProvider> getEmotionProviders() {
        return emotionProviders;
    }

}
