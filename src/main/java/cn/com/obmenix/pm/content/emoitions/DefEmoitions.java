package cn.com.obmenix.pm.content.emoitions;

import android.text.TextUtils;

import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import sj.keyboard.data.EmoticonEntity;

public class DefEmoitions {

    /**
     * Each entry needs exactly one comma between file name and label, and the second
     * underscore-separated part of the file name names the asset folder.
     */
    public static String[] policeEmoticons = new String[]{
            "emoji_police_1.gif,收到", "emoji_police_2.gif,出警", "emoji_police_3.gif,生气"
            , "emoji_police_4.gif,接警", "emoji_police_5.gif,你真棒", "emoji_police_6.gif,哈哈"
            , "emoji_police_7.gif,无奈", "emoji_police_8.gif,巡逻", "emoji_police_9.gif,追"
            , "emoji_police_10.gif,比心", "emoji_police_11.gif,谢谢", "emoji_police_12.gif,加油"
            , "emoji_police_13.gif,唉", "emoji_police_14.gif,收快递", "emoji_police_15.gif,心疼"
            , "emoji_police_16.gif,别动"
    };
    public static String[] workerEmoticons = new String[]{
            "emoji_workers_1.png,掀桌", "emoji_workers_2.png,上班去了", "emoji_workers_3.png,加班"
            , "emoji_workers_4.png,领导英明", "emoji_workers_5.png,累晕了", "emoji_workers_6.png,晚安"
            , "emoji_workers_7.png,加油", "emoji_workers_8.png,发钱了", "emoji_workers_9.png,下班了"
            , "emoji_workers_10.png,迟到了", "emoji_workers_11.png,发愁", "emoji_workers_12.png,赞"
            , "emoji_workers_13.png,Ok", "emoji_workers_14.png,怒摔", "emoji_workers_15.png,饿了"
            , "emoji_workers_16.png,Hi", "emoji_workers_17.png,穷", "emoji_workers_18.png,无聊"
            , "emoji_workers_19.png,忙死了", "emoji_workers_20.png,谢谢", "emoji_workers_21.png,是是是"
            , "emoji_workers_22.png,交周报", "emoji_workers_23.png,哈哈"
    };
    public static String[] tuanziEmoticons = new String[]{
            "emoji_tuanziworkers_1.gif,有空吗", "emoji_tuanziworkers_2.gif,休息一下", "emoji_tuanziworkers_3.gif,蛤"
            , "emoji_tuanziworkers_4.gif,流泪", "emoji_tuanziworkers_5.gif,吃什么", "emoji_tuanziworkers_6.gif,加油"
            , "emoji_tuanziworkers_7.gif,沮丧", "emoji_tuanziworkers_8.gif,我很好", "emoji_tuanziworkers_9.gif,嗯嗯"
            , "emoji_tuanziworkers_10.gif,请多指教", "emoji_tuanziworkers_11.gif,马上", "emoji_tuanziworkers_12.gif,欧耶"
            , "emoji_tuanziworkers_13.gif,我想想", "emoji_tuanziworkers_14.gif,做不完啊", "emoji_tuanziworkers_15.gif,开会啦"
            , "emoji_tuanziworkers_16.gif,疑问", "emoji_tuanziworkers_17.gif,没问题", "emoji_tuanziworkers_18.gif,跳舞"
            , "emoji_tuanziworkers_19.gif,夸俺", "emoji_tuanziworkers_20.gif,离开一下", "emoji_tuanziworkers_21.gif,肥宅"
            , "emoji_tuanziworkers_22.gif,no", "emoji_tuanziworkers_23.gif,一片空白", "emoji_tuanziworkers_24.gif,等"
    };
    /**
     * Filled once when the class loads and shared by all callers; a label that appears in several
     * sets maps to one list holding each matching sticker.
     */
    public static final HashMap<String, List<EmoticonEntity>> emoticonsByKey = new HashMap<>();
    static {
        String[][] emotions = new String[][]{policeEmoticons, workerEmoticons, tuanziEmoticons};
        for (String[] item : emotions) {
            for (String emotion : item) {
                String[] split = emotion.split(",");
                List<EmoticonEntity> emoticonEntities = emoticonsByKey.get(split[1]);
                if (emoticonEntities == null) {
                    emoticonEntities = new ArrayList<>();
                }
                String path = "file:///android_asset/emoji/" + split[0].split("_")[1] + "/";
                EmoticonEntity emoticonEntity = new EmoticonEntity(path + split[0], split[1]);
                emoticonEntity.setmIconKey(split[0]);
                emoticonEntities.add(emoticonEntity);
                // The put stores a newly created list; for a label already present it stores the
                // same list again. "加油" occurs in all three sets, so its list ends with three
                // entities.
                emoticonsByKey.put(split[1], emoticonEntities);
            }
        }
    }

    public static List<EmoticonEntity> searchEmoticons(String key) {
        List<EmoticonEntity> emoticonEntities = new ArrayList<>();
        // A key that StringUtils.isEmpty treats as empty gets an empty list, not null.
        if (StringUtils.isEmpty(key)) {
            return emoticonEntities;
        }
        Set<String> keys = emoticonsByKey.keySet();
        for (String keyword : keys) {
            // Matching is a substring test on the label, so "谢" returns both "谢谢" stickers; the
            // result order follows the HashMap's iteration, which is not defined.
            if (keyword.contains(key)) {
                emoticonEntities.addAll(emoticonsByKey.get(keyword));
            }
        }

        return emoticonEntities;
    }

    public static ArrayList<EmoticonEntity> parseEmoticons(String[] emotions, String part) {
        try {
            String path = "file:///android_asset/";
            if (!StringUtils.isEmpty(part)) {
                path = "file:///android_asset/" + part + "/";
            }
            ArrayList<EmoticonEntity> emoticonEntities = new ArrayList<>();
            for (int i = 0; i < emotions.length; i++) {
                if (!TextUtils.isEmpty(emotions[i])) {
                    String[] split = emotions[i].trim().split(",");
                    // Blank entries and entries without exactly one comma are skipped instead of
                    // failing the whole set.
                    if (split.length == 2) {
                        String key = split[1];
                        EmoticonEntity emoticonEntity = new EmoticonEntity(path + split[0], key);
                        emoticonEntity.setmIconKey(split[0]);
                        emoticonEntities.add(emoticonEntity);
                    }
                }
            }

            return emoticonEntities;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
