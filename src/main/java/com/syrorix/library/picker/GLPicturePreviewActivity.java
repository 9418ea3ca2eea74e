/*
 * Shows a full-screen pager over local image and video paths, lets the user tick items up to a
 * limit and edit still images, then returns the choice to the caller. onCreate reads the paths,
 * the selection, the limits and earlier edits from the launching intent, and initViews then wires
 * the ImageViewer pager, the select check box, the strip of selected thumbnails and the toolbar.
 * The check box listener, the send button and the thumbnail adapter all read selectedPaths.
 * editorMap links each source path to its edited copy, so pages, thumbnails and the send result
 * use the edited file. Edits run through IMGEditActivity with request code 777.
 */
package com.syrorix.library.picker;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.util.GsonUtil;
import com.common.util.JumpUtils;
import com.common.util.MediaScanner;
import com.common.util.MediaUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.piasy.biv.indicator.progresspie.ProgressPieIndicator;
import com.github.piasy.biv.view.ImageViewFactory;
import com.google.gson.reflect.TypeToken;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.liyi.viewer.ImageLoader;
import com.liyi.viewer.ViewData;
import com.liyi.viewer.listener.OnImageChangedListener;
import com.liyi.viewer.widget.ImageViewer;
import com.liyi.viewer.widget.ScaleImageView;
import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.kareluo.imaging.IMGEditActivity;

import timber.log.Timber;

/**
 * 功能：显示大图(预览)<br/>
 */
public class GLPicturePreviewActivity extends GLPBasePickerActivity {

    /**
     * Intent keys used when reading the launch extras and, for the selected list and the original
     * flag, when writing the result intent back to the caller.
     */
    private static final String EXTRA_SOURCE = "extra_source";
    private static final String EXTRA_SOURCE_IN_HOLDER = "extra_source_in_holder";
    private static final String EXTRA_SELECTED = "extra_selects";
    private static final String EXTRA_ORIGINAL = "extra_original";
    private static final String EXTRA_POSITION = "extra_position";
    private static final String EXTRA_MAX_SELECTED = "extra_max_selected_pics";
    private static final String EXTRA_FROM_PREVIEW_SEND = "extra_from_preview_send";
    private static final String EXTRA_ACTION_TEXT = "extra_action_text";
    private static final String EXTRA_EDITOR_MAP = "extra_editor_map";
    private static final String EXTRA_SHOW_ORIGINAL = "extra_show_original";
    private static final String EXTRA_FROM_PICKER_HOME = "extra_from_picker_home";

    public ImageViewer imageViewer;

    public Toolbar toolbar;
    public TextView titleView;
    public TextView sendButton;
    public View bottomLayout;

    /**
     * Index into sourcePaths of the page shown at start; page changes after that are tracked
     * through the viewer and currentPath, not this field.
     */
    public int currentPosition;
    public List<ViewData> viewDataList;
    public List<String> sourcePaths;
    /**
     * Paths the user has ticked, in the order they were ticked; the send button, the thumbnail
     * strip and both result intents read this list.
     */
    public List<String> selectedPaths;

    public boolean originalChecked;
    public RadioButton originalButton;

    public CheckBox selectCheckBox;
    public int maxSelectedCount;
    public PreviewSelectedAdapter selectedAdapter;
    public ImageView videoFileView;
    /**
     * Path of the page on screen; the thumbnail adapter compares against it to frame the current
     * item, and the video button opens it.
     */
    public String currentPath;
    public Drawable playIcon;
    /**
     * Set while a page change moves the check box to that page's state, so the change listener
     * ignores that programmatic setChecked instead of adding or removing a path.
     */
    public boolean suppressCheckChange;
    public boolean fromPickerHome;
    public String actionText;
    public View editView;
    /**
     * Source path of the image being edited and the file the editor was told to save into; both
     * are set on the edit click and read back in onActivityResult.
     */
    public String editingPath;
    public File editedFile;
    /**
     * Maps a source path to the path of its latest edited copy; keys stay the source paths even
     * after repeated edits, so a lookup by source path reaches the newest copy.
     */
    public Map<String, String> editorMap = new HashMap<>();
    public boolean showOriginalOption;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_picture_preview);

        // When the holder flag is set, the paths come from the GLPickerDataHolder singleton
        // instead of the intent's string list.
        if (getIntent().getBooleanExtra(EXTRA_SOURCE_IN_HOLDER, false)) {
            sourcePaths = GLPickerDataHolder.getInstance().getPaths();
        } else {
            sourcePaths = getIntent().getStringArrayListExtra(EXTRA_SOURCE);
        }
        // 是否显示去原图
        showOriginalOption = getIntent().getBooleanExtra(EXTRA_SHOW_ORIGINAL, true);
        currentPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // A missing or empty list becomes an empty one, but initViews still reads the entry at
        // currentPosition, so callers must pass at least one path.
        if (CheckUtils.isEmpty(sourcePaths)) {
            sourcePaths = new ArrayList<>();
        }
        selectedPaths = getIntent().getStringArrayListExtra(EXTRA_SELECTED);
        if (CheckUtils.isEmpty(selectedPaths)) {
            selectedPaths = new ArrayList<>();
        }
        originalChecked = getIntent().getBooleanExtra(EXTRA_ORIGINAL, false);
        fromPickerHome = getIntent().getBooleanExtra(EXTRA_FROM_PICKER_HOME, true);
        // Defaults when the extras are absent: up to 9 selections, launched from the picker home
        // screen, and the original-size option shown.
        maxSelectedCount = getIntent().getIntExtra(EXTRA_MAX_SELECTED, 9);
        actionText = getIntent().getStringExtra(EXTRA_ACTION_TEXT);
        if (StringUtils.isEmpty(actionText)) {
            actionText = getString(R.string.picker_send);
        }
        // Edits from an earlier session arrive as a JSON object of source path to edited path;
        // without that extra, editorMap stays the empty map from its initializer.
        String editorJson = getIntent().getStringExtra(EXTRA_EDITOR_MAP);
        if (!StringUtils.isEmpty(editorJson)) {
            editorMap = (Map<String, String>) GsonUtil.fromJsonType(editorJson, new TypeToken<HashMap<String, String>>() {}.getType());
        }
        initViews();
    }

    public final void initViews() {
        editView = findViewById(R.id.view_edit_photo);
        // One ViewData per source path, so the viewer's data list lines up index for index with
        // sourcePaths.
        viewDataList = new ArrayList<>();
        playIcon = ResourcesUtil.getDrawable(R.drawable.ic_gl_play_circle);
        for (String path : sourcePaths) {
            ViewData data = new ViewData();
            viewDataList.add(data);
        }
        imageViewer = (ImageViewer) findViewById(R.id.view_pic_preview_imagepreivew);
        toolbar = (Toolbar) findViewById(R.id.view_pic_preview_toolbar);
        titleView = (TextView) findViewById(R.id.text_view_toolbar_title);
        sendButton = (TextView) findViewById(R.id.send_bt);
        bottomLayout = findViewById(R.id.bottom_layout);
        originalButton = (RadioButton) findViewById(R.id.orizge_check_bt);
        originalButton.setVisibility(showOriginalOption ? View.VISIBLE : View.GONE);
        selectCheckBox = (CheckBox) findViewById(R.id.view_gl_select_ck);
        videoFileView = (ImageView) findViewById(R.id.view_gl_video_file_imageview);
        RecyclerView selectedRecyclerView = (RecyclerView) findViewById(R.id.view_gl_select_recycler);

        // 如果只有一张图片，并且是单选，不显示选择框
        if (sourcePaths.size() == 1 && maxSelectedCount == 1) {
            selectCheckBox.setVisibility(View.GONE);
        }

        // Throws IndexOutOfBoundsException if the start position lies outside sourcePaths.
        currentPath = sourcePaths.get(currentPosition);
        originalButton.setChecked(originalChecked);
        selectCheckBox.setChecked(selectedPaths.contains(sourcePaths.get(currentPosition)));
        // This first title is replaced further down in this method with the one-based count.
        titleView.setText(String.format(Locale.getDefault(), "%d/%d", currentPosition, sourcePaths.size()));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setContentInsetStartWithNavigation(0);
        // The toolbar back arrow goes through onBackPressed, so it returns the same result as the
        // system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sendButton.setText(actionText);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the result from selectedPaths and puts in an edited copy wherever
                // editorMap has one; a ticked a.jpg that was edited into b.jpg is returned as
                // b.jpg, and unedited paths pass through unchanged.
                ArrayList<String> selects = new ArrayList<>();
                for (String path : selectedPaths) {
                    String editPath = editorMap.get(path);
                    selects.add(StringUtils.isEmpty(editPath) ? path : editPath);
                }
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_SELECTED, selects);
                data.putExtra(EXTRA_ORIGINAL, originalButton.isChecked());
                // EXTRA_FROM_PREVIEW_SEND is set only here, which lets the caller tell a send
                // apart from the result of onBackPressed.
                data.putExtra(EXTRA_FROM_PREVIEW_SEND, true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        imageViewer.setImageData(sourcePaths);
        imageViewer.setImageLoader(new ImageLoader<String>() {
            @Override
            public void displayImage(final int position, String path, final ScaleImageView scaleImageView) {
                scaleImageView.setFailureImage(ResourcesUtil.getDrawable(R.drawable.ic_no_photo));
                scaleImageView.setProgressIndicator(new ProgressPieIndicator());
                // Each page loads from its edited copy when editorMap has one, and from its source
                // path otherwise, as a file URI.
                String editPath = editorMap.get(path);
                scaleImageView.showImage(StringUtils.isEmpty(editPath)
                        ? Uri.parse("file://" + path) : Uri.parse("file://" + editPath));
                // BigImageViewer 1.8.1 makes the animated view first and loads the file into it
                // afterwards, so the PhotoView is made in createAnimatedImageView and filled by
                // Glide in loadAnimatedContent. Other files get the still view, which
                // loadSillContent fills.
                scaleImageView.setImageViewFactory(new ImageViewFactory() {
                    @Override
                    protected View createAnimatedImageView(Context context, int imageType,
                            int initScaleType) {
                        return new PhotoView(context);
                    }

                    @Override
                    public void loadAnimatedContent(View view, int imageType, File imageFile) {
                        Timber.tag(GLPicturePreviewActivity.class.getSimpleName())
                                .d("imageType: " + imageType + "  imageFile: " + imageFile.getAbsolutePath());
                        Glide.with(GLPicturePreviewActivity.this)
                                .load(Uri.parse("file://" + path))
                                .apply(new RequestOptions().error(R.drawable.ic_no_photo))
                                .into((PhotoView) view);
                    }

                    @Override
                    public void loadSillContent(View view, Uri uri) {
                        // Video files get a PhotoView filled by Glide from the file, in the still
                        // view's place. Every other type uses the factory's default view.
                        String mimeType = MediaUtils.getMimeType(path);
                        if (MediaUtils.isVideoMime(mimeType)) {
                            PhotoView photoView = new PhotoView(view.getContext());
                            Glide.with(GLPicturePreviewActivity.this)
                                    .load(Uri.parse("file://" + path))
                                    .apply(new RequestOptions().error(R.drawable.ic_no_photo))
                                    .into(photoView);
                            // The still view is hidden and the PhotoView is added to the same
                            // parent at full size, so it takes the still view's place.
                            view.setVisibility(View.GONE);
                            ((ViewGroup) view.getParent()).addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                        } else {
                            super.loadSillContent(view, uri);
                        }
                    }
                });
            }
        });
        // Turns off the index overlay, drag to dismiss, and the enter and exit animations.
        imageViewer.showIndex(false);
        imageViewer.doDrag(false);
        imageViewer.doEnterAnim(false);
        imageViewer.doExitAnim(false);
        // A tap on any page shows or hides the toolbar and the bottom bar.
        imageViewer.setOnItemClickListener(new com.liyi.viewer.listener.OnItemClickListener() {
            @Override
            public boolean onItemClick(int position, View item) {
                toggleBarVisibility();
                return true;
            }
        });

        videoFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the current video path through JumpUtils, using the tapped view for the
                // transition and passing no extra parameters.
                JumpUtils.jumpWithTransition(GLPicturePreviewActivity.this, v, currentPath, new HashMap<>());
            }
        });

        imageViewer.setOnImageChangedListener(new OnImageChangedListener() {
            @Override
            public void onImageChanged(int position, ScaleImageView scaleImageView) {
                suppressCheckChange = true;
                // The tag records which page index the check box stands for; the check change
                // listener reads it to find the path to add or remove.
                selectCheckBox.setTag(position);
                titleView.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, sourcePaths.size()));
                selectCheckBox.setChecked(selectedPaths.contains(sourcePaths.get(position)));
                currentPath = sourcePaths.get(position);
                if (selectedAdapter != null) {
                    // Rebinding every thumbnail moves the highlight frame to the new currentPath.
                    selectedAdapter.notifyDataSetChanged();
                }
                // Videos get the play icon over the page and the video button, and the edit button
                // is hidden; GIFs also hide edit; other images show edit and clear the icon.
                if (MediaUtils.isVideoMime(MediaUtils.getMimeType(currentPath))) {
                    videoFileView.setVisibility(View.VISIBLE);
                    scaleImageView.setForeground(playIcon);
                    scaleImageView.setForegroundGravity(Gravity.CENTER);
                    // 视频暂不可编辑
                    editView.setVisibility(View.GONE);
                } else {
                    if (BitmapUtils.isGif(currentPath)) {
                        editView.setVisibility(View.GONE);
                    } else {
                        editView.setVisibility(View.VISIBLE);
                    }
                    scaleImageView.setForeground(null);
                    scaleImageView.setForegroundGravity(Gravity.CENTER);
                    videoFileView.setVisibility(View.GONE);
                }
                // Cleared only after every setChecked call above, so none of them reach the
                // selection logic.
                suppressCheckChange = false;
            }
        });

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page index comes from the viewer, because currentPosition holds only the
                // start page.
                editingPath = sourcePaths.get(imageViewer.getCurrentPosition());
                // A second edit starts from the previous edited copy, while editingPath keeps the
                // source path as the map key.
                String previewPath = editorMap.get(editingPath);
                if (StringUtils.isEmpty(previewPath)) {
                    previewPath = editingPath;
                }
                // The output goes into a fixed folder on external storage, created on first use,
                // with a millisecond timestamp as the file name.
                String saveRoot = Environment.getExternalStorageDirectory().getPath() + "/examplecorp/pm/PM/";
                File saveRootFile = new File(saveRoot);
                if (!saveRootFile.exists()) {
                    saveRootFile.mkdirs();
                }
                editedFile = new File(saveRoot, System.currentTimeMillis() + ".jpg");
                // Request code 777 is the code onActivityResult handles.
                new ActivityBuilder(IMGEditActivity.class)
                        .set("IMAGE_URI", Uri.fromFile(new File(previewPath)))
                        .set("IMAGE_SAVE_PATH", editedFile.getAbsolutePath())
                        .startForResult(GLPicturePreviewActivity.this, 777);
            }
        });

        selectCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressCheckChange) {
                    return;
                }
                // The tag is an Integer page index, set before any user action by the setup below
                // and updated on each page change.
                int pos = (int) selectCheckBox.getTag();
                String path = sourcePaths.get(pos);
                // The contains checks keep duplicates out of the list and make a repeated event
                // with the same state do nothing.
                if (isChecked && !selectedPaths.contains(path)) {
                    // Ticking past the limit shows the toast and unticks the box; that
                    // setChecked(false) runs this listener again, and since the path is absent,
                    // neither branch acts.
                    if (isSelectionFull()) {
                        showMaxSelectedToast();
                        buttonView.setChecked(false);
                        return;
                    }
                    selectedPaths.add(path);
                    updateSendButton();
                    if (selectedAdapter != null) {
                        selectedAdapter.addItemNotify(path);
                    }
                } else if (!isChecked && selectedPaths.contains(path)) {
                    selectedPaths.remove(path);
                    updateSendButton();
                    if (selectedAdapter != null) {
                        selectedAdapter.removeNotify(path);
                    }
                }
            }
        });

        // The send label, the viewer's start page and the page data are all set before show()
        // displays the pager.
        updateSendButton();
        imageViewer.setStartPosition(currentPosition);
        imageViewer.setViewData(viewDataList);
        imageViewer.show();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecyclerView.setLayoutManager(linearLayoutManager);
        selectedAdapter = new PreviewSelectedAdapter(this, selectedPaths);
        // Tapping a thumbnail jumps the pager to that path's index in sourcePaths; a path not
        // found there gives -1, which is ignored.
        RecyclerAdapterWithHF headerAndFooterAdapter = new RecyclerAdapterWithHF(selectedAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                String path = selectedAdapter.getItem(position);
                int index = sourcePaths.indexOf(path);
                if (index >= 0) {
                    imageViewer.setCurrentPosition(index);
                }
            }
        };
        // Initial tag and one-based title for the start page; position 0 of 5 reads 1/5.
        selectCheckBox.setTag(currentPosition);
        titleView.setText(String.format(Locale.getDefault(), "%d/%d", currentPosition + 1, sourcePaths.size()));
        selectedRecyclerView.setAdapter(headerAndFooterAdapter);

        // Applies the same video, GIF and still-image handling as onImageChanged to the start
        // page.
        if (MediaUtils.isVideoMime(MediaUtils.getMimeType(currentPath))) {
            videoFileView.setVisibility(View.VISIBLE);
            ScaleImageView scaleImageView = (ScaleImageView) imageViewer.getCurrentView();
            scaleImageView.setForeground(playIcon);
            scaleImageView.setForegroundGravity(Gravity.CENTER);
            // 视频暂不可编辑
            editView.setVisibility(View.GONE);
        } else {
            if (BitmapUtils.isGif(currentPath)) {
                editView.setVisibility(View.GONE);
            } else {
                editView.setVisibility(View.VISIBLE);
            }
            ScaleImageView scaleImageView = (ScaleImageView) imageViewer.getCurrentView();
            scaleImageView.setForeground(null);
            scaleImageView.setForegroundGravity(Gravity.CENTER);
            videoFileView.setVisibility(View.GONE);
        }
    }

    /**
     * True when one more selection would pass the limit: with maxSelectedCount 9 and 9 ticked, 9 +
     * 1 > 9 refuses a tenth tick, while 8 ticked still allows one.
     */
    public final boolean isSelectionFull() {
        return selectedPaths.size() + 1 > maxSelectedCount;
    }

    /**
     * The limit is put into the string resource's format argument.
     */
    public final void showMaxSelectedToast() {
        Toast.makeText(this, getString(R.string.selected_pic_arrive_max, maxSelectedCount), Toast.LENGTH_SHORT).show();
    }

    /**
     * The toolbar's visibility decides the direction for both bars. Hiding slides the toolbar up
     * and the bottom bar down by their own heights over 500 ms. Showing slides them back from
     * those offsets over 400 ms.
     */
    public final void toggleBarVisibility() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            TranslateAnimation topAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            topAnim.setDuration(500);
            toolbar.startAnimation(topAnim);
            toolbar.setVisibility(View.GONE);

            TranslateAnimation bottomAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            bottomAnim.setDuration(500);
            bottomLayout.startAnimation(bottomAnim);
            bottomLayout.setVisibility(View.GONE);
        } else {
            TranslateAnimation topAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            topAnim.setDuration(400);
            toolbar.startAnimation(topAnim);
            toolbar.setVisibility(View.VISIBLE);

            TranslateAnimation bottomAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            bottomAnim.setDuration(400);
            bottomLayout.startAnimation(bottomAnim);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With nothing ticked, the button is disabled and shows only the action text. Otherwise it
     * shows a count, such as Send(3/9) for 3 ticked under a limit of 9. The single-item,
     * single-choice case keeps the plain text.
     */
    public final void updateSendButton() {
        if (CheckUtils.isEmpty(selectedPaths)) {
            sendButton.setText(actionText);
            sendButton.setEnabled(false);
        } else {
            if (sourcePaths.size() == 1 && maxSelectedCount == 1) {
                sendButton.setText(actionText);
            } else {
                sendButton.setText(String.format(Locale.getDefault(), "%s(%d/%d)", actionText, selectedPaths.size(), maxSelectedCount));
            }
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled edit, leaves editorMap and the page
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 777:
                // Records the edit under the source path, shows the new file on the current page,
                // and adds the file to the media store. It then rebinds the thumbnails so they
                // load the edited copy, and posts the source and edited paths as a two-element
                // array on the tag_image_editor_change RxBus key.
                if (editedFile != null) {
                    editorMap.put(editingPath, editedFile.getAbsolutePath());
                    ScaleImageView scaleImageView = (ScaleImageView) imageViewer.getCurrentView();
                    scaleImageView.showImage(Uri.fromFile(editedFile));
                    MediaScanner.scanMediaFile(AppUtils.getAppContext(), editedFile.getAbsolutePath());
                    selectedAdapter.swapItemsNotify(selectedPaths);
                    String[] tag = new String[2];
                    tag[0] = editingPath;
                    tag[1] = editedFile.getAbsolutePath();
                    RxBus.get().withKey("tag_image_editor_change").send(tag);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the activity was not launched from the picker home screen, it finishes without
        // setting a result.
        if (!fromPickerHome) {
            finish();
            return;
        }
        // Returns the selected source paths as they are, without the edited-copy swap the send
        // button makes, along with the original-size flag.
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_SELECTED, (ArrayList<String>) selectedPaths);
        data.putExtra(EXTRA_ORIGINAL, originalButton.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 底部预览页底部的缩略图适配器<br/>
     */
    public class PreviewSelectedAdapter extends BaseViewAdapter<String> {

        public PreviewSelectedAdapter(Context context, List<String> data) {
            super(context, data);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.list_item_preview_selected));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            String path = getItem(position);
            if (TextUtils.equals(currentPath, path)) {
                holder.view(R.id.view_preview_selected_frame).setBackgroundResource(R.drawable.gl_preview_image_selected_shape);
            } else {
                // Resource 0 clears the frame background, so a recycled holder does not keep the
                // highlight from another item.
                holder.view(R.id.view_preview_selected_frame).setBackgroundResource(0);
            }
            String filterPath = editorMap.get(path);
            holder.view(R.id.view_pic_filter).setVisibility(StringUtils.isEmpty(filterPath) ? View.GONE : View.VISIBLE);
            Glide.with(GLPicturePreviewActivity.this)
                    .load(Uri.parse("file://" + (StringUtils.isEmpty(filterPath) ? path : filterPath)))
                    .apply((new RequestOptions()
                            .error(R.drawable.ic_no_photo))
                            .centerCrop())
                    .into(holder.imageView(R.id.view_preview_selected_imageview));
        }
    }
}
