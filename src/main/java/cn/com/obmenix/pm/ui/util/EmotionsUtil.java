/*
 * Builds the emoticon keyboard's PageSetAdapter and the callbacks that render its pages. Provider
 * sets are added first, then the favorites set, then three asset sets only for a Chinese locale.
 * Each set carries a PageViewInstantiateListener that builds an EmoticonPageView the first time
 * its page is shown, caches it on the page entity with setRootView, and returns the cached view
 * afterwards. Taps reach the caller's EmoticonClickListener either through the adapter or through
 * a display listener, with a constant telling which kind of emoticon was tapped.
 */
package cn.com.obmenix.pm.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cpiz.android.bubbleview.BubbleFrameLayout;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.emoitions.DefEmoitions;
import cn.com.obmenix.pm.content.emoitions.FavoriteEmotions;
import cn.com.obmenix.pm.content.emoitions.FavoriteManager;
import cn.com.obmenix.pm.content.msg.EmotionProvider;
import cn.com.obmenix.pm.manager.EmotionsManager;
import cn.com.obmenix.pm.ui.adapter.BigEmoticonsAdapter;

import com.common.util.LanguageUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import sj.keyboard.EmotionsConstants;
import sj.keyboard.adpater.EmoticonsAdapter;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.EmoticonDisplayListener;
import sj.keyboard.interfaces.PageViewInstantiateListener;
import sj.keyboard.utils.imageloader.ImageBase;
import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonsEditText;

/**
 * 表情处理工具类
 */
public class EmotionsUtil {

    /**
     * Page sets are added in a fixed order: provider sets, favorites, then the worker, tuanzi and
     * police sets. The context is used only for the locale check.
     */
    public static PageSetAdapter createEmoticonPageSetAdapter(Context context, final EmoticonClickListener<Object> listener) {
        PageSetAdapter pageSetAdapter = new PageSetAdapter();

        //PM默认表情
        addProviderPageSets(pageSetAdapter, listener);
        //收藏表情
        addFavoritePageSet(pageSetAdapter, listener);

        if (LanguageUtil.isChinese(context)) {
            // Each asset set pairs the entries parsed by DefEmoitions with the folder they live
            // in, and uses a cover image from that folder as the tab icon.
            ArrayList<EmoticonEntity> workerEmotions = DefEmoitions.parseEmoticons(DefEmoitions.workerEmoticons, "emoji/workers");
            addAssetPageSet(pageSetAdapter, workerEmotions, listener, "emoji/workers/emoji_workers_cover.png");

            //团子表情
            ArrayList<EmoticonEntity> tuanEmotions = DefEmoitions.parseEmoticons(DefEmoitions.tuanziEmoticons, "emoji/tuanziworkers");
            addAssetPageSet(pageSetAdapter, tuanEmotions, listener, "emoji/tuanziworkers/emoji_tuanziworkers_cover.png");

            //警察表情
            ArrayList<EmoticonEntity> policeEmotions = DefEmoitions.parseEmoticons(DefEmoitions.policeEmoticons, "emoji/police");
            addAssetPageSet(pageSetAdapter, policeEmotions, listener, "emoji/police/emoji_police_cover.png");
        }

        return pageSetAdapter;
    }

    /**
     * 添加收藏表情
     *
     * @param emoticonPageSetAdapter pageSetAdapter
     * @param listener               listener
     */
    public static void addFavoritePageSet(PageSetAdapter emoticonPageSetAdapter, EmoticonClickListener listener) {
        EmoticonPageSetEntity.Builder builder = new EmoticonPageSetEntity.Builder();
        ArrayList<EmoticonEntity> list = new ArrayList<>();
        List<FavoriteEmotions> emotions = FavoriteManager.getInstance().getFavorites();

        // The first entry is always an "add" tile with id -1 that points at a drawable through an
        // android.resource URI. Favorites follow as file URIs named after their files. With no
        // favorites the set holds only this tile.
        EmoticonEntity addEntity = new EmoticonEntity(-1L, String.format("android.resource://%s/%d", PmApp.getInstance().getPackageName(), R.drawable.dec), "add");
        list.add(addEntity);
        if (emotions != null && !emotions.isEmpty()) {
            for (FavoriteEmotions facor : emotions) {
                File file = new File(facor.getPath());
                list.add(new EmoticonEntity(Uri.fromFile(file).toString(), file.getName()));
            }
        }
        builder.setEmoticonList(list);
        // The row value is passed to setNumColumns when a page is built, so this gives 2 lines of
        // 4 columns.
        builder.setLine(2);
        builder.setRow(4);
        builder.setShowIndicator(true);
        builder.setShowDelBtn(EmoticonPageEntity.DelBtnStatus.GONE);
        EmoticonPageSetEntity p = builder.build();
        if (p == null) return;
        // Only line, row and list are copied from p into the second builder, which also receives
        // the BigEmoticonsAdapter page listener and the tab icon.
        emoticonPageSetAdapter.add(new EmoticonPageSetEntity.Builder()
                .setLine(p.getLine())
                .setRow(p.getRow())
                .setEmoticonList(p.getEmoticonList())
                .setIPageViewInstantiateItem(createAdapterPageListener(BigEmoticonsAdapter.class, listener))
                .setIconUri(ImageBase.Scheme.DRAWABLE.toUri("dec"))
                .build());
    }

    /**
     * 添加提供的表情包
     *
     * @param emoticonPageSetAdapter
     * @param listener
     */
    public static void addProviderPageSets(PageSetAdapter emoticonPageSetAdapter, EmoticonClickListener<Object> listener) {
        // Each provider becomes one set of 4 lines by 7 columns with the delete key in the last
        // slot, and its category name serves as the tab icon URI. No click listener is given to
        // the adapter, so taps are handled by the display listener from
        // createEmojiDisplayListener.
        for (EmotionProvider provider : EmotionsManager.getEmotionProviders()) {
            emoticonPageSetAdapter.add(new EmoticonPageSetEntity.Builder()
                    .setLine(4)
                    .setRow(7)
                    .setEmoticonList(provider.getEmoticonEntities())
                    .setIPageViewInstantiateItem(createDisplayPageListener(EmoticonsAdapter.class, createEmojiDisplayListener(listener, provider)))
                    .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST)
                    .setIconUri(provider.getCategoryName())
                    .build());

        }
    }

    public static void addAssetPageSet(PageSetAdapter pageSetAdapter, final ArrayList<EmoticonEntity> emotions, final EmoticonClickListener emoticonClickListener, final String assetPath) {
        // Unlike the other sets, this listener builds the EmoticonsAdapter directly and installs a
        // display listener that shows a large animated preview on long press.
        PageViewInstantiateListener<EmoticonPageEntity> pageViewInstantiateItem = new PageViewInstantiateListener<EmoticonPageEntity>() {
            @Override
            public View instantiateItem(ViewGroup container, int position, EmoticonPageEntity pageEntity) {
                // The view is built once per page entity; later calls return the cached root view,
                // so the adapter and its listeners are set up once per page.
                if (pageEntity.getRootView() == null) {
                    EmoticonPageView pageView = new EmoticonPageView(container.getContext());
                    pageView.setNumColumns(pageEntity.getRow());
                    pageEntity.setRootView(pageView);

                    // If adapter setup throws, the error is printed and the page view is still
                    // returned, without a grid adapter.
                    try {
                        final EmoticonsAdapter adapter = new EmoticonsAdapter(container.getContext(), pageEntity, emoticonClickListener);
                        adapter.setItemHeight(DimenUtils.dpToPx(55));
                        adapter.setOnDisPlayListener(new EmoticonDisplayListener<Object>() {
                            // 长按弹出的大图气泡
                            private BubblePopupWindow popupWindow;

                            @Override
                            public void onBindView(int position, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder, Object object, final boolean isDelBtn) {
                                if (object == null) {
                                    return;
                                }
                                final EmoticonEntity emoticonEntity = (EmoticonEntity) object;

                                // The grid cell shows a static bitmap; the animated version
                                // appears only in the long-press bubble.
                                Glide.with(parent.getContext())
                                        .asBitmap()
                                        .load(Uri.parse(emoticonEntity.getIconUri()))
                                        .into(viewHolder.iv_emoticon);

                                viewHolder.iv_content.setVisibility(View.VISIBLE);
                                viewHolder.iv_content.setText(emoticonEntity.getContent());
                                viewHolder.rootView.setBackgroundResource(R.drawable.bg_emoticon);
                                viewHolder.rootView.setOnTouchListener(new View.OnTouchListener() {
                                    int lastX;
                                    int lastY;
                                    int downX;
                                    int downY;

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        // Raw screen coordinates are used, so the distance from
                                        // the press point is measured in screen pixels.
                                        lastX = (int) event.getRawX();
                                        lastY = (int) event.getRawY();

                                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                            downX = (int) event.getRawX();
                                            downY = (int) event.getRawY();
                                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                            if (popupWindow != null && popupWindow.isShowing()) {
                                                popupWindow.dismiss();
                                            }
                                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                            if (popupWindow != null && popupWindow.isShowing()) {
                                                popupWindow.dismiss();
                                            }
                                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                            // Dragging 20 pixels or more from the press point on
                                            // either axis closes the preview. For example, a press
                                            // at (100, 200) followed by a move to (100, 221)
                                            // dismisses it.
                                            if (Math.abs(downX - lastX) >= 20 || Math.abs(downY - lastY) >= 20) {
                                                if (popupWindow != null && popupWindow.isShowing()) {
                                                    popupWindow.dismiss();
                                                }
                                            }
                                        }

                                        // Returning false leaves the event to the view, so its
                                        // click and long-click listeners still fire.
                                        return false;
                                    }
                                });

                                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Asset emoticons are reported with
                                        // EMOTICON_CLICK_DEF_EMOJI and never as the delete key.
                                        if (emoticonClickListener != null)
                                            emoticonClickListener.onEmoticonClick(emoticonEntity, EmotionsConstants.EMOTICON_CLICK_DEF_EMOJI, false);
                                    }
                                });

                                viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        // The bubble is inflated with the application context and
                                        // no parent, so each long press builds a fresh one.
                                        BubbleFrameLayout bubbleView = (BubbleFrameLayout) LayoutInflater.from(AppUtils.getAppContext()).inflate(R.layout.item_big_emoticons, null);
                                        ImageView bigImageView = (ImageView) bubbleView.findViewById(R.id.item_big_emoticons_image);

                                        Glide.with(v.getContext())
                                                .asGif()
                                                .load(Uri.parse(emoticonEntity.getIconUri()))
                                                .into(bigImageView);

                                        popupWindow = new BubblePopupWindow(bubbleView, bubbleView);
                                        popupWindow.setCancelOnTouch(true);
                                        popupWindow.setCancelOnTouchOutside(true);

                                        RelativePos relativePos = new RelativePos(0, 1);
                                        // The bubble is anchored to the pressed cell with a
                                        // vertical offset of -10dp.
                                        popupWindow.showArrowTo(v, relativePos, 0, -DimenUtils.dpToPx(10));
                                        // Returning true consumes the long press, so no click is
                                        // delivered when the finger lifts.
                                        return true;
                                    }
                                });

                            }
                        });
                        pageView.getEmoticonsGridView().setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return pageEntity.getRootView();
            }
        };

        // The set has 2 lines by 4 columns and no delete key; its tab icon is the cover image
        // loaded from assets.
        pageSetAdapter.add(new EmoticonPageSetEntity.Builder()
                .setLine(2)
                .setRow(4)
                .setEmoticonList(emotions)
                .setIPageViewInstantiateItem(pageViewInstantiateItem)
                .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.GONE)
                .setIconUri(ImageBase.Scheme.ASSETS.toUri(assetPath))
                .build());
    }

    /**
     * Delegates with no display listener, so the adapter binds cells its own way and taps go to
     * listener.
     */
    public static PageViewInstantiateListener<EmoticonPageEntity> createAdapterPageListener(Class clazz, EmoticonClickListener listener) {
        return createPageViewInstantiateListener(clazz, listener, null);
    }

    /**
     * Creates the adapter class by reflection with (Context, EmoticonPageEntity, listener). The
     * class must be an EmoticonsAdapter whose first public constructor takes those arguments.
     */
    public static PageViewInstantiateListener<EmoticonPageEntity> createPageViewInstantiateListener(final Class clazz, final EmoticonClickListener listener, final EmoticonDisplayListener<Object> emoticonDisplayListener) {
        return new PageViewInstantiateListener<EmoticonPageEntity>() {
            @Override
            public View instantiateItem(ViewGroup container, int position, EmoticonPageEntity pageEntity) {

                if (pageEntity.getRootView() == null) {
                    EmoticonPageView pageView = new EmoticonPageView(container.getContext());
                    pageView.setNumColumns(pageEntity.getRow());
                    pageEntity.setRootView(pageView);

                    // A failed reflective construction is printed, and the page view is returned
                    // without an adapter.
                    try {
                        EmoticonsAdapter adapter = (EmoticonsAdapter) newInstance3(clazz, container.getContext(), pageEntity, listener);
                        // When a display listener is given, it takes over the binding of each
                        // cell.
                        if (emoticonDisplayListener != null) {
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

    }

    /**
     * On the delete slot the entity may be null: binding then shows the delete icon, and a tap
     * passes that entity on with isDelBtn true. Other null entries are skipped.
     */
    public static EmoticonDisplayListener<Object> createEmojiDisplayListener(final EmoticonClickListener<Object> emoticonClickListener, final EmotionProvider provider) {
        return new EmoticonDisplayListener<Object>() {
            @Override
            public void onBindView(int position, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder, Object object, final boolean isDelBtn) {
                final EmoticonEntity emoticonEntity = (EmoticonEntity) object;
                if (emoticonEntity == null && !isDelBtn) {
                    return;
                }
                viewHolder.ly_root.setBackgroundResource(R.drawable.bg_emoticon);
                if (isDelBtn) {
                    viewHolder.iv_emoticon.setImageResource(R.drawable.bg_del_emoticon_page);
                } else {
                    // The provider turns the icon URI into a drawable, so each provider decides
                    // how its own icons are loaded.
                    final Drawable emoticonDrawable = provider.getEmoticonDrawable(emoticonEntity.getIconUri());
                    viewHolder.iv_emoticon.setImageDrawable(emoticonDrawable);
                }

                // The click listener is set on every bind, so a reused cell reports the emoticon
                // it currently shows.
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (emoticonClickListener != null)
                            emoticonClickListener.onEmoticonClick(emoticonEntity, EmotionsConstants.EMOTICON_CLICK_PM_EMOJI, isDelBtn);
                    }
                });
            }
        };
    }


    public static PageViewInstantiateListener<EmoticonPageEntity> createDisplayPageListener(Class clazz, final EmoticonDisplayListener<Object> displayListener) {
        // Passes a null click listener; taps are delivered only through displayListener.
        return createPageViewInstantiateListener(clazz, null, displayListener);
    }

    //使用第一个构造方法实例化一个对象
    public static Object newInstance3(Class clazz, Object... initargs) throws Exception {
        // Index 0 of getConstructors is used, and that array's order is not specified, so this is
        // predictable only for a class with a single public constructor.
        return newInstanceAt(clazz, 0, initargs);
    }

    //获取构造方法数组中第几个构造方法，并实例化一个对象
    public static Object newInstanceAt(Class clazz, int at, Object... initargs) throws Exception {
        Constructor cons[] = clazz.getConstructors();
        // An index past the end throws ArrayIndexOutOfBoundsException, and arguments that do not
        // fit the constructor throw IllegalArgumentException; all such exceptions reach the
        // caller.
        Object ret = cons[at].newInstance(initargs);
        return ret;
    }

    /**
     * 删除一个字符
     */
    public static void deleteOneChar(EmoticonsEditText etvContent) {
        // Sends only a key-down DEL event, letting the view handle it as one backspace press.
        etvContent.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

}
