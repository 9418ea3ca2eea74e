/*
 * Interface for one emoticon category: its entity list, category name and icon path, plus
 * index-based lookups of each emoticon's name, key and icon, a drawable by emoji string, and
 * delete-tag settings.
 */
package cn.com.obmenix.pm.content.msg;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import sj.keyboard.data.EmoticonEntity;

/**
 * 表情配置
 */
public interface EmotionProvider {

    public ArrayList<EmoticonEntity> getEmoticonEntities();

    public String getCategoryName();

    public String getIconPath();

    public Drawable getEmoticonDrawable(String emoji);

    public int indexOfEmoticon(String emoticon);

    public String getEmoticonName(int index);

    public String getEmoticonKey(int index);

    public int getCount();

    public Drawable getEmoticonIcon(int index);

    public String getDeleteTag();

    public boolean isDeletable();
}
