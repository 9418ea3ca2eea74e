/*
 * Builds the pages of an emoji keyboard and draws emoji inside text. buildPageSetAdapter passes
 * three emoji categories to addEmojiPage, which finds a drawable for each emoji and wraps the list
 * in a page set. Pages in that set are built lazily by the listener from createPageViewListener.
 * That listener creates an adapter class by reflection and attaches the display listener, which
 * binds icons and forwards taps to a click listener such as the one from createEditTextListener.
 * applyEmoji and appendEmojiText turn stored text into spans, and the content's creation time
 * decides which rendering path runs.
 */
package cn.com.obmenix.moments.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.obmenix.util.DateTimeUtils;

import com.syrorix.emoij.EmojiParser;
import com.syrorix.emoij.EmojiUtil;
import com.syrorix.emoij.Emojicon;
import com.syrorix.emoij.Nature;
import com.syrorix.emoij.Objects;
import com.syrorix.emoij.People;
import com.syrorix.ext.android.emoji.EmojiDisplay;
import com.keyboard.view.R;
import com.yuyh.library.utils.StringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;

import sj.keyboard.EmotionsConstants;
import sj.keyboard.adpater.EmoticonsAdapter;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.EmoticonDisplayListener;
import sj.keyboard.interfaces.PageViewInstantiateListener;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.utils.imageloader.ImageBase;
import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonSpan;

public class SimpleEmoijUtils {
    /**
     * Changes the passed Emojicon objects in place by setting their icons, then adds one page set
     * to pageSetAdapter. emojiCateName becomes the drawable URI of the set's icon, and every emoji
     * is bound through createDisplayListener with clickListener.
     */
    public static void addEmojiPage(Context context,Emojicon[] emojiSets, String emojiCateName,PageSetAdapter pageSetAdapter,EmoticonClickListener<Object> clickListener){
        ArrayList<Emojicon> emoticons = new ArrayList<Emojicon>();
        Collections.addAll(emoticons, emojiSets);
        for (Emojicon emoticon:emoticons){
            byte[] bytes = emoticon.getEmoji().getBytes();
            try {
                String emoij = new String(bytes,Charset.forName("UTF-8"));
                // 按表情首个码点的十六进制查找对应的drawable资源
                String codePointHex = Integer.toHexString(emoij.codePointAt(0));
                // The resource name is built from the lowercase hex of the first code point, so an
                // emoji starting at 0x1F600 looks up drawable "emoji_1f600". getIdentifier returns
                // 0 when no such drawable exists, so the icon is then left as it was.
                int resId = context.getResources().getIdentifier("emoji_"+codePointHex, "drawable",context.getPackageName());
                if(resId>0){
                    emoticon.setIcon(resId);
                }

            }catch (Exception e){
                // A failure on one emoji is only printed, and the loop continues with the next.
                e.printStackTrace();
            }
        }

        // setRow(7) is later used as the grid's column count in createPageViewListener. The delete
        // button is placed in the last slot of each page.
        EmoticonPageSetEntity peoplePageSetEntity = new EmoticonPageSetEntity.Builder()
                .setLine(4)
                .setRow(7)
                .setEmoticonList(emoticons)
                .setIPageViewInstantiateItem(createDefaultPageViewListener(EmoticonsAdapter.class,createDisplayListener(clickListener)))
                .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST)
                .setIconUri(ImageBase.Scheme.DRAWABLE.toUri(emojiCateName))
                .build();
        pageSetAdapter.add(peoplePageSetEntity);
    }


    /**
     * Sends a single key-down DEL event to the EditText, so the widget's own key handling deletes
     * text the way a delete key would.
     */
    public static void pressDelete(EditText etContent) {
        KeyEvent kEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        etContent.onKeyDown(KeyEvent.KEYCODE_DEL, kEventDown);
    }


    /**
     * Adds the People, Objects and Nature sets in that order. All three share the same
     * "icon_emoji" set icon and the same click listener.
     */
    public static PageSetAdapter buildPageSetAdapter(Context context,EmoticonClickListener<Object> emoticonClickListener){
        // 创建PageSetAdapter对象
        PageSetAdapter pageSetAdapter = new PageSetAdapter();

        SimpleEmoijUtils.addEmojiPage(context,People.DATA, "icon_emoji", pageSetAdapter,emoticonClickListener);
        SimpleEmoijUtils.addEmojiPage(context,Objects.DATA, "icon_emoji", pageSetAdapter,emoticonClickListener);
        SimpleEmoijUtils.addEmojiPage(context,Nature.DATA, "icon_emoji", pageSetAdapter,emoticonClickListener);

        return pageSetAdapter;
    }

    /**
     * Calls the public constructor at position index in clazz.getConstructors() with args. Any
     * reflection or constructor exception goes to the caller.
     */
    public static Object newInstance2(Class clazz, int index, Object... args) throws Exception {
        return clazz.getConstructors()[index].newInstance(args);
    }

    /**
     * Returns a spanned copy of the text. Content created before a fixed cutoff gets only default
     * emoji replacement. Newer content, and any createTime of 0 or below, is parsed first and then
     * gets bracket-keyword emoticon spans added on top.
     */
    public static Spannable applyEmoji(TextView textView,Spannable spannable,long createTime){

        // 2017-05-26之前创建的内容只做默认表情替换
        long emojLimt=DateTimeUtils.parseDate("2017-05-26", "yyyy-MM-dd");
        if (createTime>0 && createTime<emojLimt){
            // Default replacement runs on the raw text, with no parsing or bracket spans.
            return EmojiDisplay.replaceEmojisWithDefaults(textView.getContext(),spannable,spannable.toString(), EmoticonsKeyboardUtils.getFontHeight(textView));
        }

        // Span offsets in the scan below refer to this parsed string, not to the original
        // spannable's text.
        String parsedStr =  EmojiParser.parse(spannable.toString());

        Spannable baseEmojiDisplay = EmojiDisplay.replaceEmojisWithDefaults(textView.getContext(),spannable,parsedStr, EmoticonsKeyboardUtils.getFontHeight(textView));

        // The bracket scan runs only when the parsed text holds a '['. Otherwise only the default
        // replacement is returned.
        if (!StringUtils.isEmpty(parsedStr) && parsedStr.contains("[") && parsedStr.contains("[")) {

            // The font height sets both the width and height of each inline emoticon drawable.
            int i=EmoticonsKeyboardUtils.getFontHeight(textView);

            int start=0;
            int end=0;
            // flag is true while characters between a '[' and its closing ']' are being collected.
            Boolean flag=false;//判断表情逻辑开始标识
            StringBuilder matchKey=new StringBuilder();

            int length =parsedStr.length();
            if(length<0){
                return baseEmojiDisplay;
            }


            // For "a[smile]b", the '[' at index 1 sets start to 1, and the seven characters
            // "[smile]" raise end to 7. At the ']', end becomes 1+7=8 and key becomes "smile", so
            // the span covers indices 1 to 8.
            for(int j=start;j<length;j++){
                String tmpStr=  parsedStr.substring(j,j+1);
                // A '[' that appears while flag is already set is collected as text. For example,
                // "[a[b]" yields the key "a[b".
                if(!flag && tmpStr.equals("[")){
                    matchKey=new StringBuilder();
                    flag=true;
                    start=j;
                    end=0;
                }
                if(flag){
                    matchKey.append(tmpStr);
                    end++;
                    if (tmpStr.equals("]"))
                    {
                        String matchStr=matchKey.toString();
                        // Turns the character count into the exclusive end index of the bracketed
                        // run.
                        end=start+end;
                        String key=matchStr.substring(1,matchStr.length()-1);
                        Drawable emotionDrawable = EmojiUtil.getDrawable(textView.getContext(),key);
                        // When no drawable matches the key, no span is set, and the bracket text
                        // stays visible.
                        if(emotionDrawable!=null){
                            emotionDrawable.setBounds(0, 0, i, i);
                            baseEmojiDisplay.setSpan(new EmoticonSpan(emotionDrawable), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }

                        // Clearing flag lets the next '[' start a new match. A trailing '[' with
                        // no ']' is never turned into a span.
                        flag=false;
                    }

                }
            }
        }

        return baseEmojiDisplay;

    }

    /**
     * 将文本内容追加到text中。
     */
    public static void appendEmojiText(TextView textView, String textStr,long createTime){

        // Wraps the string so applyEmoji can attach spans, and the result is appended to the
        // TextView rather than replacing its text.
        Spannable spannable = new SpannableStringBuilder(textStr);

        spannable = applyEmoji(textView,spannable,createTime);

        textView.append(spannable);

    }


    /**
     * Returns a listener that edits etContent. The delete button triggers pressDelete. An emoji
     * tap inserts the emoji's string at the selection start and leaves any selected text in place.
     */
    public static EmoticonClickListener<Object> createEditTextListener(EditText etContent) {
        return  new EmoticonClickListener<Object>() {

            @Override
            public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {

                if(isDelBtn){

                    SimpleEmoijUtils.pressDelete(etContent);

                }else {
                    // Null payloads for non-delete taps are ignored.
                    if (o == null) {
                        return;
                    }

                    // Only EMOTICON_CLICK_EMOJI taps insert text. Other action types do nothing.
                    if(actionType== EmotionsConstants.EMOTICON_CLICK_EMOJI){
                        Emojicon emoticon = (Emojicon) o;
                        int index = etContent.getSelectionStart();
                        Editable editable = etContent.getText();
                        editable.insert(index, emoticon.getEmoji());
                    }

                }
            }
        };
    }


    /**
     * Binds each grid cell to an Emojicon or to the delete button and forwards taps to
     * emoticonClickListener. The same listener instance is used for every cell.
     */
    public static  EmoticonDisplayListener<Object> createDisplayListener(EmoticonClickListener<Object> emoticonClickListener){
       return new EmoticonDisplayListener<Object>() {
            @Override
            public void onBindView(int position, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder, Object o, final boolean isDelBtn) {
                final Emojicon emoticon = (Emojicon) o;
                // A null item that is not the delete button is skipped, so its cell keeps whatever
                // it showed before.
                if(emoticon==null && !isDelBtn){
                    return;
                }

                viewHolder.ly_root.setBackgroundResource(R.drawable.bg_emoticon);

                if(isDelBtn){
                    viewHolder.iv_emoticon.setImageResource(cn.com.obmenix.moments.R.drawable.icon_emoij_del);
                }else{
                    // Shows the resource id that addEmojiPage set, if one was found.
                    viewHolder.iv_emoticon.setImageResource(emoticon.getIcon());
                }

                // Both emoji cells and the delete button report EMOTICON_CLICK_EMOJI. Receivers
                // tell them apart by isDelBtn, and for the delete cell the emoticon may be null.
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(emoticonClickListener!=null){
                            emoticonClickListener.onEmoticonClick(emoticon, EmotionsConstants.EMOTICON_CLICK_EMOJI, isDelBtn);
                        }
                    }
                });
            }
        };
    }


    /**
     * Returns a listener that builds a grid page the first time each page entity is shown. clazz
     * is instantiated through newDefaultInstance with (Context, EmoticonPageEntity, click
     * listener), so its first public constructor must accept those arguments.
     */
    public static PageViewInstantiateListener<EmoticonPageEntity> createPageViewListener(final Class clazz, final EmoticonClickListener emoticonClickListener, final EmoticonDisplayListener<Object> emoticonDisplayListener){

            PageViewInstantiateListener<EmoticonPageEntity> pageViewInstantiateListener = new PageViewInstantiateListener<EmoticonPageEntity>() {
                @Override
                public View instantiateItem(ViewGroup container, int position, EmoticonPageEntity pageEntity) {
                    // The built view is stored on pageEntity, so later calls reuse it instead of
                    // rebuilding the grid.
                    if(pageEntity.getRootView()==null){
                        EmoticonPageView pageView = new EmoticonPageView(container.getContext());
                        pageView.setNumColumns(pageEntity.getRow());
                        // The root view is stored before the adapter is created. If creation
                        // fails, the page stays as an empty grid and is not retried.
                        pageEntity.setRootView(pageView);
                        try {
                            EmoticonsAdapter adapter = (EmoticonsAdapter) SimpleEmoijUtils.newDefaultInstance(clazz, container.getContext(), pageEntity, emoticonClickListener);
                            // A null display listener leaves the adapter's own binding in place.
                            if(emoticonDisplayListener!=null){
                                adapter.setOnDisPlayListener(emoticonDisplayListener);
                            }
                            pageView.getEmoticonsGridView().setAdapter(adapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                return pageEntity.getRootView();
                }
            };

      return pageViewInstantiateListener;
    }


    /**
     * Passes a null click listener, so taps are handled only by the display listener's own click
     * forwarding.
     */
    public static PageViewInstantiateListener<EmoticonPageEntity> createDefaultPageViewListener(final Class clazz, final EmoticonDisplayListener<Object> emoticonDisplayListener){
             return createPageViewListener(clazz,null,emoticonDisplayListener);
    }

    /**
     * Uses constructor index 0 of the class's public constructors.
     */
    public static Object newDefaultInstance(Class clazz, Object... args)
            throws Exception {
        return newInstance2(clazz, 0, args);
    }

}
