package cn.com.obmenix.pm.content.msg;

import android.graphics.drawable.Drawable;

import com.syrorix.emoij.Emojicon;
import com.syrorix.emoij.EmojiUtil;
import com.syrorix.emoij.Nature;
import com.syrorix.emoij.Objects;
import com.syrorix.emoij.People;
import com.yuyh.library.AppUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import sj.keyboard.data.EmoticonEntity;

/**
 * The app's own emoji (the People, Nature and Objects tables). An emoji is written into the text
 * as itself, so its key, its name and its text are the emoji; messages and the input box find
 * them with the delete tag, a pattern matching any of them.
 */
public class PmEmojiProvider implements EmotionProvider {
    public final ArrayList<Emojicon> emojicons = new ArrayList<>();
    public final ArrayList<EmoticonEntity> entities = new ArrayList<>();
    public final String deleteTag;

    public PmEmojiProvider() {
        StringBuilder tag = new StringBuilder();
        for (Emojicon[] table : new Emojicon[][]{People.DATA, Nature.DATA, Objects.DATA}) {
            for (Emojicon emojicon : table) {
                emojicons.add(emojicon);
                entities.add(new EmoticonEntity(emojicon.getEmoji(), emojicon.getEmoji()));
                if (tag.length() > 0) tag.append('|');
                tag.append(Pattern.quote(emojicon.getEmoji()));
            }
        }
        deleteTag = tag.toString();
    }

    @Override
    public ArrayList<EmoticonEntity> getEmoticonEntities() {
        return entities;
    }

    /** The tab of this set shows its first emoji. */
    @Override
    public String getCategoryName() {
        return emojicons.get(0).getEmoji();
    }

    /** Nothing surrounds an emoji in the text. */
    @Override
    public String getIconPath() {
        return "";
    }

    @Override
    public Drawable getEmoticonDrawable(String emoji) {
        return EmojiUtil.getDrawable(AppUtils.getAppContext(), emoji);
    }

    @Override
    public int indexOfEmoticon(String emoticon) {
        for (int i = 0; i < emojicons.size(); i++) {
            if (emojicons.get(i).getEmoji().equals(emoticon)) return i;
        }
        return -1;
    }

    @Override
    public String getEmoticonName(int index) {
        return emojicons.get(index).getEmoji();
    }

    @Override
    public String getEmoticonKey(int index) {
        return emojicons.get(index).getEmoji();
    }

    @Override
    public int getCount() {
        return emojicons.size();
    }

    @Override
    public Drawable getEmoticonIcon(int index) {
        return getEmoticonDrawable(emojicons.get(index).getEmoji());
    }

    @Override
    public String getDeleteTag() {
        return deleteTag;
    }

    /** Not a "/key" shortcut set: its emoji are found by the delete tag only. */
    @Override
    public boolean isDeletable() {
        return false;
    }
}
