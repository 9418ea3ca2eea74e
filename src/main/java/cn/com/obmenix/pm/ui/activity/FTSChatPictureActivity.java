/*
 * Shows a chat's photos and videos in a four-column grid split into month sections, and opens an
 * image browser over all of them when a cell is tapped. injectDependencies reads the contact, and
 * loadData asks FTSChatFilePresenter.loadPhotosAndVideos for its messages. setData turns each
 * message's first attachment into a SimpleEntity with a thumbnail uri, a display url, a month key
 * and, for auto-play videos stored locally, a duration. SimplePicListAdapter.swapItems then
 * rebuilds the month sections and the flat list of urls the browser pages through, and pads each
 * section to a multiple of four cells.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity;
import cn.com.obmenix.pm.content.ChatAttachmentNgixManager;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.mvpview.FTSChatFileView;
import cn.com.obmenix.pm.ui.presenter.FTSChatFilePresenter;
import cn.com.obmenix.pm.util.FileOperation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.sectionedrecyclerview.HeaderViewHolder;
import com.common.sectionedrecyclerview.SectionedSpanSizeLookup;
import com.common.sectionedrecyclerview.SimpleSectionedAdapter;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FTSChatPictureActivity extends ToolbarMvpLceActivity<List<Message>, FTSChatFileView, FTSChatFilePresenter> implements FTSChatFileView {

    /**
     * Filled in by FTSChatPictureActivity_ViewBinding from R.id.recycler_view.
     */
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    public Contact contact;
    public SimplePicListAdapter picAdapter;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);

        contact = getIntent().getParcelableExtra("extra_contact");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_fts_file);

        setTitle(R.string.pic_and_video);

        // The span lookup is given the adapter, so the adapter has to be created before the layout
        // manager is configured.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        picAdapter = new SimplePicListAdapter();
        gridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(picAdapter, gridLayoutManager));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setBackgroundColor(Color.BLACK);

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(Color.TRANSPARENT);
        // A transparent 1dp stroke acts as spacing between cells rather than as a visible line.
        itemDecoration.setDivideMode(2);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(1.0f));
        itemDecoration.showHeaderDecoration(true);
        itemDecoration.showFooterDecoration(true);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(picAdapter);

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every visible cell each time the screen resumes, which reloads their thumbnails.
        if (picAdapter != null) {
            picAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public FTSChatFilePresenter createPresenter() {
        return new FTSChatFilePresenter();
    }

    @Override
    public void setData(List<Message> files) {
        List<SimpleEntity> entities = new ArrayList<>();

        for (Message message : files) {
            SimpleEntity entity = new SimpleEntity();
            Message.Attachment attachment = message.attachments.get(0);
            // fileUri always points at the local path and is what the grid thumbnail loads, even
            // when the file is absent.
            entity.fileUri = "file://" + attachment.absoluteFile();
            entity.month = com.yuyh.library.utils.DateUtils.formatDate(message.time(), "yyyy-MM");

            // url, used by the browser, is the local file when it exists. Otherwise it is the
            // first source that applies: thumb_baseurl plus original/ and the remote path, the
            // attachment download url when http_download_enabled is "1", or the decoded attachment
            // url. The first two sources get ?mid= with the message id.
            File file = new File(attachment.absoluteFile());
            if (!file.exists()) {
                if (!StringUtils.isEmpty(attachment.remotePath) && !StringUtils.isEmpty(PmApp.getInstance().getConfigValue("thumb_baseurl"))) {
                    entity.url = PmApp.getInstance().getConfigValue("thumb_baseurl") + "original/" + attachment.remotePath + "?mid=" + message.id;
                } else if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("http_download_enabled"))) {
                    entity.url = ChatAttachmentNgixManager.buildDownloadUrl(message, attachment) + "?mid=" + message.id;
                } else {
                    entity.url = Uri.decode(attachment.toUrl());
                }
            } else {
                entity.url = "file://" + attachment.absoluteFile();
            }

            // For auto-play videos on disk, the duration is read by preparing a MediaPlayer on the
            // file; if that throws, the duration stays null.
            entity.videoAutoPlay = attachment.isAutoVideoPlay();

            if (entity.videoAutoPlay && file.exists()) {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();

                    int durationMs = mediaPlayer.getDuration();
                    String duration = MessageTimeHelper.formatDuration(durationMs);
                    entity.duration = duration;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Released in finally, so the player is freed whether prepare succeeds or
                    // throws.
                    mediaPlayer.release();
                }
            }

            entities.add(entity);
        }

        // Replaces all items at once; swapItems rebuilds the sections before notifying.
        picAdapter.swapItems(entities);
    }

    @Override
    public void loadData() {
        presenter.loadPhotosAndVideos(String.format("%s#%s", contact.id, contact.type.toString()));
    }

    /**
     * Data for one grid cell, built only in setData through the private constructor; month is the
     * yyyy-MM section key.
     */
    public static class SimpleEntity {
        public String month;
        public String fileUri;
        public String url;
        public boolean videoAutoPlay;
        public String duration;

        private SimpleEntity() {}
    }

    public class SimplePicListAdapter extends SimpleSectionedAdapter<CacheViewHolder> {

        // RecyclerView列表填充的内容
        public List<SimpleEntity> entities = new ArrayList<>();
        /**
         * Urls of all entities in list order, which give the image browser its pages and the start
         * index for a tapped cell.
         */
        public ArrayList<String> paths = new ArrayList<>();

        /**
         * Maps a section index, numbered from 0 in list order, to that month's entities;
         * sectionTitles holds the month string for the same index.
         */
        public SparseArray<List<SimpleEntity>> sections = new SparseArray<>();
        public SparseArray<String> sectionTitles = new SparseArray<>();

        /**
         * Computed as (value from ScreenUtils.getScreenWidth − 6dp) / 4 with integer division. 1080 and 18 give
         * 265.
         */
        public int itemSize;

        public SimplePicListAdapter() {
            itemSize = (ScreenUtils.getScreenWidth(FTSChatPictureActivity.this) - DimenUtils.dpToPx(6.0f)) / 4;
        }

        public void swapItems(List<SimpleEntity> items) {
            // The given list is kept as it is, not copied.
            entities = items;

            buildSections();

            notifyDataSetChanged();
        }

        /**
         * Starts a new section each time the month differs from the previous entity's, so months
         * A, A, B, A give three sections: A with two items, then B, then A again. Entities must be
         * sorted by month to get one section per month.
         */
        public final void buildSections() {
            String lastMonth = null;
            int section = -1;

            paths.clear();
            sections.clear();
            sectionTitles.clear();

            for (SimpleEntity entity : entities) {
                paths.add(entity.url);

                if (!TextUtils.equals(lastMonth, entity.month)) {
                    lastMonth = entity.month;

                    section++;
                    sections.put(section, new ArrayList<>());
                    sectionTitles.put(section, lastMonth);
                }

                sections.get(section).add(entity);
            }
        }

        @Override
        public int getSectionCount() {
            return sections.size();
        }

        @Override
        public String getSectionHeaderTitle(int i) {
            return sectionTitles.get(i);
        }

        @Override
        public void onBindSectionHeaderViewHolder(HeaderViewHolder sectionViewHolder, int sectionIndex) {
            super.onBindSectionHeaderViewHolder(sectionViewHolder, sectionIndex);

            sectionViewHolder.itemView.setBackgroundColor(Color.BLACK);
            sectionViewHolder.getTitleView().setTextColor(Color.WHITE);
        }

        @Override
        public void onBindItemViewHolder(CacheViewHolder holder, int sectionIndex, int itemIndex) {
            // Slots added by getItemCountForSection() beyond the real items are hidden placeholders.
            if (itemIndex > sections.get(sectionIndex).size() - 1) {
                holder.itemView.setVisibility(View.GONE);
                return;
            }

            SimpleEntity entity = sections.get(sectionIndex).get(itemIndex);

            holder.itemView.setVisibility(View.VISIBLE);
            // The url is stored on the view so the shared click listener can look it up in paths
            // to find the start index.
            holder.itemView.setTag(entity.url);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String) v.getTag();
                    // indexOf returns the first match, so when urls are duplicated the browser
                    // opens at the first occurrence.
                    FileOperation.openImageBrowser(paths, paths.indexOf(url), AppUtils.getAppContext());
                }
            });

            ImageView imageView = holder.imageView(R.id.image_item);
            View play = holder.view(R.id.image_video_play);
            TextView durationView = holder.textView(R.id.photo_time_text);

            // The duration label shows for every auto-play video and stays empty when no duration
            // was read, for example when the file is not on disk.
            durationView.setVisibility(entity.videoAutoPlay ? View.VISIBLE : View.GONE);
            durationView.setText(entity.duration);

            RequestOptions options = new RequestOptions()
                    .placeholder(entity.videoAutoPlay ? R.drawable.chat_msg_video_def : R.drawable.chat_msg_picture_def)
                    .error(entity.videoAutoPlay ? R.drawable.chat_msg_video_def : R.drawable.chat_msg_picture_def);

            // The thumbnail loads from the local fileUri; if the file is missing, the picture or
            // video placeholder drawable stays as the error image.
            Glide.with(AppUtils.getAppContext()).load(entity.fileUri)
                    .apply(options)
                    .into(imageView);

            if (entity.videoAutoPlay) {
                play.setVisibility(View.VISIBLE);
            } else {
                play.setVisibility(View.GONE);
            }
        }

        @Override
        public CacheViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.item_section_fts_pic, parent, false);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // Each cell is a square of itemSize pixels, so four fit across the screen width after
            // the 6dp of spacing.
            params.width = params.height = itemSize;
            layout.setLayoutParams(params);

            return new CacheViewHolder(layout);
        }

        /**
         * Rounds the count up to a multiple of four so that every section fills whole rows: 5
         * items give 5 % 4 = 1, so 5 + 3 = 8 cells, while 8 items stay 8.
         */
        @Override
        public int getItemCountForSection(int section) {
            int count = sections.get(section).size();
            int leftItems = count % 4;
            if (leftItems == 0) {
                return count;
            } else {
                return count + (4 - leftItems);
            }
        }
    }
}
