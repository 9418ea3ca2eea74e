/*
 * Shows the device's images, and unless turned off its videos, in a grid grouped by parent folder
 * name, lets the user check up to a limit, and returns the chosen paths to the caller. onCreate
 * reads the intent extras, builds the views, then loadPictures queries MediaStore (plus an
 * optional video directory) and fills allPics, groupPics and groupNames before the adapter shows
 * currentGroup. selectedPics is the one selection state: checkboxes, the preview result and the
 * send button all read or rewrite it. editedPaths, filled from an RxBus key, swaps edited copies
 * in for display and sending, while the grid, preview and camera flows all pass through
 * openPreview, whose result comes back through onActivityResult.
 */
package com.syrorix.library.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.http.Transformers;
import com.common.util.GsonUtil;
import com.common.util.MediaUtils;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.photo.TUriParse;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;
import com.yuyh.library.utils.io.FileUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;

import timber.log.Timber;

/**
 * Also supplies group names, covers and counts to GLPictureGroupWindows through the
 * GroupCoverListener callbacks, and receives camera permission results through EasyPermissions.
 */
public class GLPicturePickerActivity extends GLPBasePickerActivity implements GLPictureGroupWindows.GroupCoverListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the preview screen; onActivityResult only acts on it together with
     * RESULT_OK.
     */
    private static final int REQ_IMAGE_CHOOSER = 1000;
    /**
     * Request code for camera capture; its result is processed whatever the result code is.
     */
    private static final int REQ_CAMERA = 1001;

    /**
     * Selected items, checked with contains and remove, so GLPictureData equality decides
     * membership.
     */
    public List<GLPictureData> selectedPics = new ArrayList<>();
    /**
     * Cap on selectedPics; onCreate overwrites it from extra_max_selected_pics, defaulting to 9.
     */
    public int maxSelected = 9;

    // 图片列表分组
    public String currentGroup = "全部图片";
    /**
     * Folder name to its items, plus the all-items label mapped to every item; filled once, in the
     * onNext of loadPictures.
     */
    public Map<String, List<GLPictureData>> groupPics = new HashMap<>();
    /**
     * Every loaded image and video sorted newest first; onActivityResult rebuilds the selection
     * from it by path.
     */
    public List<GLPictureData> allPics = new ArrayList<>();
    /**
     * Group labels with the all-items label first, then folders in the order first met; handed to
     * the group window.
     */
    public List<String> groupNames = new ArrayList<>();

    /**
     * When true, loadPictures skips both the MediaStore video query and the videoPath scan.
     */
    public boolean onlyShowPicture;

    /**
     * Optional directory scanned for extra videos whose names take the form video_<number>.
     */
    public String videoPath;

    public String actionText;

    /**
     * Directory where camera shots are written; defaults to the external cache dir.
     */
    public String cameraSavedPath;
    /**
     * Absolute path the camera was asked to write to; set just before launching capture and read
     * when its result arrives.
     */
    public String pendingCameraPath;
    /**
     * When true, the adapter puts a camera tile at grid position 0, shifting every picture
     * position by one.
     */
    public boolean showCamera;

    /**
     * Controls whether originalCheck is visible and is forwarded to the preview screen.
     */
    public boolean showOriginal;

    /**
     * Created on first use in showGroupWindow and reused afterwards.
     */
    public GLPictureGroupWindows groupWindow;

    public GridView gridView;
    public FrameLayout pickerFrame;
    /**
     * Shown while the group window is open and hidden again by the window's dismiss listener.
     */
    public FrameLayout coverFrame;

    public RelativeLayout bottomLayout;
    public Button groupButton;
    public RadioButton originalCheck;

    public TextView previewButton;

    public Toolbar toolbar;
    public TextView toolbarTitle;
    public TextView sendButton;

    /**
     * Original path to edited copy; lookups swap in the edited path for display and sending, while
     * selection stays keyed on the original path.
     */
    public Map<String, String> editedPaths = new HashMap<>();

    public GLPAutoGridAdapter gridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_picture_picker);
        // Must run before loadPictures, which uses currentGroup as the key of the all-items group.
        currentGroup = ResourcesUtil.getString(R.string.picker_whole_image);

        onlyShowPicture = getIntent().getBooleanExtra("extra_only_show_picture", false);
        showOriginal = getIntent().getBooleanExtra("extra_show_original", true);
        videoPath = getIntent().getStringExtra("extra_video_path");
        maxSelected = getIntent().getIntExtra("extra_max_selected_pics", 9);
        actionText = getIntent().getStringExtra("extra_action_text");

        showCamera = getIntent().getBooleanExtra("extra_show_camera", false);
        cameraSavedPath = getIntent().getStringExtra("extra_camera_saved_path");

        // When StringUtils.isEmpty holds for these extras, the send label falls back to picker_send and
        // camera shots go to the external cache dir.
        if (StringUtils.isEmpty(actionText)) {
            actionText = getString(R.string.picker_send);
        }
        if (StringUtils.isEmpty(cameraSavedPath)) {
            cameraSavedPath = getExternalCacheDir().getAbsolutePath();
        }

        // initViews has to come first because loadPictures ends in refreshGrid, which needs
        // gridAdapter.
        initViews();
        loadPictures();
        // Each event is expected to carry the original path at index 0 and the edited path at
        // index 1; the subscription is bound to this activity and dropped by
        // RxDisposableManager.unsubscribe in onDestroy.
        RxBusBuilder.create(String[].class).withKey("tag_image_editor_change").withMode(RxBusMode.Main).withBound(this).subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] strings) {
                Timber.tag("GLPicturePickerActivity").d("tag_image_editor_change: " + Arrays.toString(strings));
                editedPaths.put(strings[0], strings[1]);
                // Redraw so cells pick up the edited image and show the filter overlay.
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared holder that openPreview fills with preview paths.
        GLPickerDataHolder.getInstance().clear();
        RxDisposableManager.unsubscribe(this);
    }

    public final void initViews() {
        gridView = (GridView) findViewById(R.id.pic_grid);
        pickerFrame = (FrameLayout) findViewById(R.id.picker_frame);
        coverFrame = (FrameLayout) findViewById(R.id.cover_frame);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        groupButton = (Button) findViewById(R.id.group_bt);
        originalCheck = (RadioButton) findViewById(R.id.orizge_check_bt);
        // The checkbox is only hidden, so its state is still read when sending and previewing.
        originalCheck.setVisibility(showOriginal ? View.VISIBLE : View.GONE);
        previewButton = (TextView) findViewById(R.id.preview_bt);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.text_view_toolbar_title);
        sendButton = (TextView) findViewById(R.id.send_bt);

        // The title is set once to the all-items label; changePicGroup later updates groupButton's
        // text instead.
        toolbarTitle.setText(currentGroup);
        sendButton.setText(actionText);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden because toolbarTitle shows the text instead.
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gridAdapter = new GLPAutoGridAdapter();
        gridView.setAdapter(gridAdapter);

        groupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second tap on the group button closes an open window rather than reopening it.
                if (null != groupWindow && groupWindow.isShowing()) {
                    groupWindow.dismiss();
                    return;
                }
                showGroupWindow();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the result in selection order, swapping each path for its edited copy
                // when one exists; for example, with /a.jpg mapped to /a_e.jpg, a selection of
                // /a.jpg and /b.jpg sends /a_e.jpg and /b.jpg.
                ArrayList<String> selectPaths = new ArrayList<>();
                for (GLPictureData data : selectedPics) {
                    String newPath = editedPaths.get(data.getPath());
                    if (StringUtils.isEmpty(newPath))
                        newPath = data.getPath();
                    selectPaths.add(newPath);
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("extra_selects", selectPaths);
                // The caller receives both the paths and whether the original option was checked.
                intent.putExtra("extra_original", originalCheck.isChecked());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 1 is only the camera tile, so a tap there starts capture instead of a
                // preview.
                int itemViewType = gridAdapter.getItemViewType(position);
                if (itemViewType == 1) {
                    onCamera();
                    return;
                }

                // Previews the whole current group using original paths, with the list index
                // adjusted for the camera tile; with showCamera on, grid position 3 opens picture
                // index 2.
                List<GLPictureData> pictures = groupPics.get(currentGroup);

                ArrayList<String> pendingSources = new ArrayList<>();
                for (GLPictureData data : pictures) {
                    pendingSources.add(data.getPath());
                }
                ArrayList<String> selectedSource = new ArrayList<>();
                for (GLPictureData data : selectedPics) {
                    selectedSource.add(data.getPath());
                }

                openPreview(pendingSources, selectedSource, gridAdapter.getPicturePosition(position));
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previews only the selected items, starting at the first.
                ArrayList<String> paths = new ArrayList<>();
                ArrayList<String> selectedPaths = new ArrayList<>();
                for (GLPictureData data : selectedPics) {
                    paths.add(data.getPath());
                    selectedPaths.add(data.getPath());
                }
                openPreview(paths, selectedPaths, 0);
            }
        });

    }

    /**
     * 加载图片和视频，并按所在目录分组
     */
    public final void loadPictures() {
        // Results go into local collections first and are merged into the fields only in onNext.
        final Map<String, List<GLPictureData>> loadedGroups = new HashMap<>();
        final List<String> loadedNames = new ArrayList<>();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Only the file path and date-added columns are read from each row; the ID column
                // is requested but unused below.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED},
                        null, null, "date_added desc");

                // A fresh list each load, so a repeated call does not duplicate entries.
                allPics = new ArrayList<>();
                try {
                // A null cursor just yields no images; the finally block closes it even if a row
                // throws.
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long date_added = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    if (StringUtils.isEmpty(path)) {
                        continue;
                    }
                    File file = new File(path);
                    // Rows whose file is gone or zero bytes long are skipped.
                    if (!file.exists() || file.length() == 0 || StringUtils.isEmpty(path)) {
                        continue;
                    }

                    GLPictureData picture = new GLPictureData();
                    picture.path = path;
                    picture.size = file.length();
                    picture.date = date_added;
                    allPics.add(picture);
                }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (!onlyShowPicture) {
                    Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                                    MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION}, null, null, "date_added desc");

                    while (videoCursor != null && videoCursor.moveToNext()) {
                        String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        long date_added = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                        int duration = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        // Video rows with a zero date-added value are dropped before the file
                        // checks.
                        if (date_added == 0) {
                            continue;
                        }
                        File file = new File(path);
                        if (!file.exists() || file.length() == 0 || StringUtils.isEmpty(path)) {
                            continue;
                        }

                        GLPictureData picture = new GLPictureData();
                        picture.path = path;
                        picture.size = file.length();
                        picture.date = date_added;
                        picture.duration = duration;
                        picture.video = true;
                        allPics.add(picture);
                    }
                    // The video cursor is closed after the loop, outside any finally block.
                    if (null != videoCursor) {
                        videoCursor.close();
                    }

                    if (!StringUtils.isEmpty(videoPath)) {
                        final File videoFiles = new File(videoPath);
                        if (videoFiles.isDirectory()) {
                            // The filter callback is what adds entries to allPics; the name array
                            // list() returns is ignored.
                            videoFiles.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    // Strips the extension and splits on underscores; for example
                                    // video_12345678901.mp4 gives parts video and 12345678901,
                                    // which is cut to 1234567890 before parsing.
                                    final String ext = FileUtils.getExtension(name);
                                    String fileName = name;
                                    if (!StringUtils.isEmpty(ext)) {
                                        fileName = name.substring(0, name.length() - ext.length() - 1);
                                    }
                                    final String[] parts = fileName.split("_");
                                    // Names with any other prefix or with more or fewer
                                    // underscores are rejected.
                                    if (parts.length != 2 || !TextUtils.equals("video", parts[0])) {
                                        return false;
                                    }
                                    if (parts[1].length() > 10) {
                                        parts[1] = parts[1].substring(0, 10);
                                    }
                                    // A -1 fallback marks a number that could not be parsed, and
                                    // that file is skipped.
                                    long dateAdded = NumberUtils.parseLong(parts[1], -1L);
                                    if (dateAdded == -1) {
                                        return false;
                                    }
                                    File file = new File(videoPath, name);
                                    String path = file.getAbsolutePath();
                                    // Files whose MIME type is not a video are accepted by the
                                    // filter but add no entry.
                                    final String mineType = MediaUtils.getMimeType(path);
                                    if (MediaUtils.isVideo(mineType)) {
                                        // MediaPlayer.create returns null when the file cannot be
                                        // opened; the player is only used to read the duration and
                                        // is released right after.
                                        MediaPlayer mp = MediaPlayer.create(GLPicturePickerActivity.this, Uri.fromFile(file));
                                        if (null == mp) {
                                            return false;
                                        }
                                        GLPictureData picture = new GLPictureData();
                                        picture.path = file.getAbsolutePath();
                                        picture.size = file.length();
                                        picture.date = dateAdded;
                                        picture.duration = mp.getDuration();
                                        picture.video = true;
                                        mp.release();

                                        allPics.add(picture);
                                    }

                                    return true;
                                }
                            });
                        }
                    }

                }

                // Sorts images and videos together, newest first, using the sign of the long
                // difference rather than casting it to int, which could overflow.
                Collections.sort(allPics, new Comparator<GLPictureData>() {
                    @Override
                    public int compare(GLPictureData o1, GLPictureData o2) {
                        long k = o2.date - o1.date;
                        return k > 0 ? 1 : k < 0 ? -1 : 0;
                    }
                });
                List<GLPictureData> currentPictures = new ArrayList<>();
                // The all-items label goes first so it heads the group list.
                loadedNames.add(currentGroup);
                // 全部图片分组处理
                for (GLPictureData picture : allPics) {
                    if (StringUtils.isEmpty(picture.path))
                        continue;
                    File parentFile = new File(picture.path).getParentFile();
                    if (null == parentFile)
                        continue;
                    String groupName = parentFile.getName();
                    // 图片所属分组处理
                    if (!loadedGroups.containsKey(groupName)) {
                        List<GLPictureData> pictures = new ArrayList<>();
                        pictures.add(picture);
                        loadedGroups.put(groupName, pictures);
                        loadedNames.add(groupName);
                    } else {
                        loadedGroups.get(groupName).add(picture);
                    }
                    // Every kept item also goes into the all-items list, in sorted order.
                    currentPictures.add(picture);
                }

                loadedGroups.put(currentGroup, currentPictures);
                // data parsed
                return true;
            }
        }).compose(Transformers.switchSchedulers()).compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, leaving the grid empty.
                Timber.tag("GLPicturePickerActivity").e(e);
            }

            @Override
            public void onNext(Boolean hasImage) {
                // Publishes the loaded groups, then shows whichever group is current.
                groupNames.addAll(loadedNames);
                groupPics.putAll(loadedGroups);
                refreshGrid();
            }
        });

    }

    /**
     * Turns milliseconds into mm:ss, adding hours only when needed; 3725000 gives 01:02:05 and
     * 65000 gives 01:05.
     */
    public static String formatDuration(int duration) {
        int second = duration / 1000;
        int minute = second / 60;
        int hours = minute / 60;
        minute = minute % 60;
        second = second % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minute, second);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
        }
    }

    public final void refreshGrid() {
        // The adapter holds the very list from groupPics rather than a copy.
        gridAdapter.setPictures(groupPics.get(currentGroup));
    }

    /**
     * Returns false only when an addition is refused for being over the cap; an already-selected
     * item is not added twice, and the buttons are refreshed on every other path.
     */
    public final boolean setPictureSelected(GLPictureData picture, boolean selected) {
        if (selected) {
            if (isSelectionFull()) {
                showMaxToast();
                return false;
            }
            if (!containsSelected(picture)) {
                selectedPics.add(picture);
            }
        } else {
            selectedPics.remove(picture);
        }
        updateButtons();
        return true;
    }

    public final boolean isSelectionFull() {
        // Checked before containsSelected, so with 9 of 9 selected even re-checking a selected
        // item is refused, since 10 > 9.
        return selectedPics.size() + 1 > maxSelected;
    }

    public final boolean containsSelected(GLPictureData picture) {
        return selectedPics.contains(picture);
    }

    public final void showMaxToast() {
        Toast.makeText(GLPicturePickerActivity.this, getString(R.string.selected_pic_arrive_max, maxSelected), Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getSelectedGroup() {
        return currentGroup;
    }

    @Override
    public String getCoverPicture(String groupName) {
        // Lists are sorted newest first, so the cover is the newest item, and an empty group gives
        // null.
        List<GLPictureData> pictures = groupPics.get(groupName);
        // 默认显示最新的图片
        if (pictures.isEmpty()) {
            return null;
        }
        return pictures.get(0).getPath();
    }

    @Override
    public int getPicsInGroup(String groupName) {
        List<GLPictureData> pictures = groupPics.get(groupName);
        return pictures.size();
    }

    @Override
    public void changePicGroup(String groupName) {
        // Switching groups only repoints the adapter; the selection is kept across groups.
        currentGroup = groupName;
        groupButton.setText(currentGroup);
        refreshGrid();
    }

    public final void showGroupWindow() {
        // The window gets the groupNames list itself and is built only once.
        if (groupWindow == null) {
            groupWindow = new GLPictureGroupWindows(GLPicturePickerActivity.this, this, groupNames);
            // Height is the screen height less 170dp, and the window sits 45dp above the bottom of
            // pickerFrame.
            groupWindow.setHeight(ScreenUtils.getScreenHeight(this) - DimenUtils.dpToPx(170.0f));
            groupWindow.setOutsideTouchable(false);
            groupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    coverFrame.setVisibility(View.GONE);
                }
            });
        }
        groupWindow.showAtLocation(pickerFrame, Gravity.BOTTOM, 0, DimenUtils.dpToPx(45.0f));
        // The cover frame dims the grid until the dismiss listener hides it again.
        coverFrame.setVisibility(View.VISIBLE);
    }

    public final void openPreview(ArrayList<String> sources, ArrayList<String> selected, int position) {
        // 预览图片集合在GLPickerDataHolder中保持
        GLPickerDataHolder.getInstance().setPaths(sources);
        // Paths travel through GLPickerDataHolder, flagged by extra_source_in_holder, while the
        // selection, limit, original flag, start index and edited-path map (as JSON) travel as
        // extras.
        new ActivityBuilder(GLPicturePreviewActivity.class)
                .set("extra_source_in_holder", Boolean.TRUE)
                .putStringArrayListExtra("extra_selects", selected)
                .set("extra_max_selected_pics", maxSelected)
                .set("extra_show_original", showOriginal)
                .set("extra_original", originalCheck.isChecked())
                .set("extra_position", position)
                .set("extra_editor_map", GsonUtil.toJson2(editedPaths))
                .set("extra_action_text", actionText)
                .startForResult(this, REQ_IMAGE_CHOOSER);
    }

    public final void updateButtons() {
        // With actionText Send, 3 of 9 selected shows Send(3/9) and the preview label gets (3);
        // with none selected both buttons are disabled.
        if (CheckUtils.isEmpty(selectedPics)) {
            previewButton.setEnabled(false);
            sendButton.setText(actionText);
            sendButton.setEnabled(false);
            previewButton.setText(R.string.picker_preview);
        } else {
            previewButton.setEnabled(true);
            sendButton.setText(String.format(Locale.getDefault(), "%s(%d/%d)", actionText, selectedPics.size(), maxSelected));
            sendButton.setEnabled(true);
            previewButton.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.picker_preview), selectedPics.size()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_IMAGE_CHOOSER) {
            // When the preview screen sent directly, its intent is passed on unchanged as this
            // activity's result.
            if (data.getBooleanExtra("extra_from_preview_send", false)) {
                setResult(Activity.RESULT_OK, data);
                finish();
                return;
            }

            // Rebuilds the selection by scanning allPics, so the new order follows allPics order
            // (newest first), not the order the user picked in.
            ArrayList<String> selectPaths = data.getStringArrayListExtra("extra_selects");
            boolean original = data.getBooleanExtra("extra_original", false);
            originalCheck.setChecked(original);

            selectedPics.clear();
            for (GLPictureData data1 : allPics) {
                if (selectPaths.contains(data1.getPath())) {
                    selectedPics.add(data1);
                }
            }
            gridAdapter.notifyDataSetChanged();
            updateButtons();
        } else if (requestCode == REQ_CAMERA) {
            Timber.tag("GLPicturePickerActivity").d("picture path " + pendingCameraPath);
            // Prefers the pending file when it exists; otherwise tries the returned URI, then
            // falls back to the pending path and clears it.
            boolean exists = null != pendingCameraPath && new File(pendingCameraPath).exists();
            String filePath = null;
            if (!exists && null != data) {
                Uri uri = data.getData();
                if (null != uri) {
                    filePath = TUriParse.parseOwnUri(this, uri);
                    Timber.tag("GLPicturePickerActivity").d("resolved path = " + filePath);
                    if (null == filePath || !new File(filePath).exists()) {
                        filePath = pendingCameraPath;
                    }
                } else {
                    filePath = pendingCameraPath;
                }
                pendingCameraPath = null;
            }
            // Covers the case where the pending file exists and the block above was skipped.
            if (null == filePath && null != pendingCameraPath && new File(pendingCameraPath).exists()) {
                filePath = pendingCameraPath;
            }
            if (StringUtils.isEmpty(filePath))
                return;

            // Opens the preview with just the new shot, already selected.
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<String> selectedPaths = new ArrayList<>();
            paths.add(filePath);
            selectedPaths.add(filePath);
            openPreview(paths, selectedPaths, 0);
        }
    }

    /**
     * EasyPermissions calls this again once request 125 is granted, so the grant callback itself
     * stays empty.
     */
    @AfterPermissionGranted(125)
    public void onCamera() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file is named by the current time in milliseconds with a .png suffix.
                File cameraFile = new File(cameraSavedPath, System.currentTimeMillis() + ".png");
                // From Android N on, the camera gets a content URI from TUriParse plus read and
                // write grants; earlier versions get a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = TUriParse.getUriForFile(cameraFile);
                    // Granting temporary permission to the external app to use the content URI.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                }
                // Recorded before launching so onActivityResult can find the file even when the
                // returned intent is null.
                pendingCameraPath = cameraFile.getAbsolutePath();
                startActivityForResult(intent, REQ_CAMERA);
            } catch (Exception e) {
                Timber.tag("GLPicturePickerActivity").e(e);
            }
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, "图库需要拍照权限", 125, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {}

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the app settings dialog; an ordinary denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so EasyPermissions can call the callbacks and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Renders the grid for the current group's list, with an optional leading camera tile, and
     * keeps checkboxes in step with selectedPics.
     */
    public class GLPAutoGridAdapter extends BaseAdapter {
        public class ViewHolder {
            public ImageView picture;
            public ImageView filterView;
            public CheckBox checkBox;
            public TextView descText;
            public TextView durationText;
            public LinearLayout itemLayout;
            public View checkLayout;

            private ViewHolder() {}
        }

        // 防止选择图片时，回调执行setChecked多次
        public boolean selectionLocked;

        /**
         * Shares the list object held in groupPics; null until loadPictures finishes.
         */
        public List<GLPictureData> pictures;
        public int cameraBgColor = getResources().getColor(R.color.pic_camera_bg);

        /**
         * Four square cells per row, using integer division; a 1080 px screen with 6dp equal to 18
         * px gives (1080 - 18) / 4 = 265.
         */
        public final int itemSize = (ScreenUtils.getScreenWidth(GLPicturePickerActivity.this) - DimenUtils.dpToPx(6.0f)) / 4;


        public void setPictures(List<GLPictureData> pictures) {
            this.pictures = pictures;
            notifyDataSetChanged();
        }

        // 显示拍照项时，网格位置比图片位置多一
        public int getPicturePosition(int position) {
            // The camera tile itself maps to -1, which is why the click handler deals with type 1
            // before this is used.
            return showCamera ? position - 1 : position;
        }

        @Override
        public int getCount() {
            if (showCamera) {
                // With the camera on, the tile shows even before any pictures have loaded.
                return null == pictures ? 1 : pictures.size() + 1;
            } else {
                return null == pictures ? 0 : pictures.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // Shifts the index back by one to skip the camera tile, the same as
            // getPicturePosition.
            return showCamera ? pictures.get(position - 1) : pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep camera cells and picture cells in separate recycling pools.
            return showCamera ? 2 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New cells build their holder once and size the item layout to itemSize square.
            if (convertView == null) {
                convertView = View.inflate(GLPicturePickerActivity.this, R.layout.list_item_gl_pic, null);
                holder = new ViewHolder();
                holder.picture = (ImageView) convertView.findViewById(R.id.pic);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.ck);
                holder.descText = (TextView) convertView.findViewById(R.id.desc_tv);
                holder.durationText = (TextView) convertView.findViewById(R.id.duration_tv);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.lin_);
                holder.itemLayout.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
                holder.checkLayout = convertView.findViewById(R.id.ck_layout);
                holder.filterView = (ImageView) convertView.findViewById(R.id.view_pic_filter);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int itemViewType = getItemViewType(position);
            // The camera tile returns early, so it gets no image load, duration or checkbox
            // listener.
            if (itemViewType == 1) {
                holder.picture.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.picture.setBackgroundResource(R.drawable.picker_pic_camera);
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
                holder.descText.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(cameraBgColor);
                return convertView;
            } else {
                // Picture cells undo the camera tile's background and visibility settings.
                convertView.setBackgroundColor(Color.BLACK);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.descText.setVisibility(View.GONE);
            }

            final GLPictureData item = (GLPictureData) getItem(position);
            final String editedPath = editedPaths.get(item.getPath());
            // The filter overlay marks cells that have an edited copy, and Glide loads that copy
            // instead of the original.
            holder.filterView.setVisibility(StringUtils.isEmpty(editedPath) ? View.GONE : View.VISIBLE);
            Glide.with(GLPicturePickerActivity.this).load(Uri.parse("file://" + (StringUtils.isEmpty(editedPath) ? item.getPath() : editedPath)))
                    .apply(new RequestOptions().placeholder(R.drawable.aot).error(R.drawable.aot)).into(holder.picture);
            if (item.video) {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(formatDuration(item.duration));
            } else {
                holder.durationText.setVisibility(View.GONE);
            }

            final CheckBox checkBox = holder.checkBox;
            // Tapping the wider check area toggles the checkbox, which fires the listener below.
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });


            // The tag lets the listener tint this cell's image without a holder reference.
            holder.checkBox.setTag(holder.picture);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Skips selection changes caused by the bind-time setChecked below.
                    if (selectionLocked)
                        return;
                    boolean selected = setPictureSelected(item, isChecked);
                    // A refused addition unchecks the box; that re-enters this listener with
                    // false, which removes nothing and clears the tint.
                    if (isChecked && !selected) {
                        buttonView.setChecked(false);
                        return;
                    }

                    ImageView checkPic = (ImageView) buttonView.getTag();
                    if (null != checkPic) {
                        int color = isChecked ?
                                getResources().getColor(R.color.pic_pic_select_ft) : 0;
                        checkPic.setColorFilter(color);
                    }
                }
            });
            // The lock stops the bind-time setChecked from calling setPictureSelected through the
            // listener that was just attached.
            selectionLocked = true;
            boolean selected = containsSelected(item);
            holder.checkBox.setChecked(selected);
            selectionLocked = false;
            // The tint is set straight from the selection state, since the locked listener did not
            // run.
            holder.picture.setColorFilter(selected ?
                    getResources().getColor(R.color.pic_pic_select_ft) : 0);
            return convertView;
        }
    }

}
