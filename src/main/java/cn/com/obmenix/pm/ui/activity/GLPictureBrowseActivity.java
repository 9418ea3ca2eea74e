package cn.com.obmenix.pm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.event.WithdrawEvent;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.view.GLProgressIndicator;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.QRCodeUtils;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.DateTimeUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.qrcode.QRCodeDecoder;
import com.common.util.CommonExecutor;
import com.common.util.JumpUtils;
import com.common.util.MediaScanner;
import com.common.util.MediaUtils;
import com.github.piasy.biv.view.GlideImageViewFactory;
import com.liyi.viewer.ImageLoader;
import com.liyi.viewer.ViewData;
import com.liyi.viewer.listener.OnImageChangedListener;
import com.liyi.viewer.listener.OnItemLongClickListener;
import com.liyi.viewer.widget.ImageViewer;
import com.liyi.viewer.widget.ScaleImageView;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.photo.TUriParse;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.Utils;
import com.yuyh.library.utils.data.NumberUtils;
import com.yuyh.library.utils.io.BitmapUtils;
import com.yuyh.library.utils.io.FileUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.kareluo.imaging.IMGEditActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Registers itself with ChatAttachmentManager in onCreate and unregisters in onDestroy, so
 * attachment state callbacks arrive only while the activity is alive.
 */
public class GLPictureBrowseActivity extends BaseActivity implements
        ChatAttachmentManager.ChatAttachmentStateListener {

    /**
     * Looked up in onCreate before initViewer runs; the loader and listeners installed there
     * assume these views are non-null.
     */
    public ImageViewer imageViewer;
    public ImageView playButton;
    public ImageView mediaThumbnail;
    public TextView loadHint;

    public List<String> sourceUrls;
    /**
     * Tracks the page the play button and load hint describe; the page-change listener updates it,
     * and updatePlayButton and updateLoadHint ignore any other position.
     */
    public int currentIndex;
    /**
     * Holds one empty ViewData per source entry; its size is the bound used to reject an
     * out-of-range start position.
     */
    public List<ViewData> viewDataList;
    /**
     * Keys are the message id cast to int, so only its low 32 bits count. A present key stops
     * displayImage from starting a second download; a FAIL callback removes it.
     */
    public SparseArray<Integer> pendingMsgPositions = new SparseArray<>();// key:
    // msg
    // id
    // value:
    // file
    // url
    // position
    // in
    // viewer
    public List<Long> withdrawnMsgIds = new ArrayList<>();
    /**
     * Read from the extra_secret intent flag; when true, long presses open no action menu.
     */
    public boolean secretMode = false;
    public Map<String, Message> messageCache = new HashMap<>();// msgurl-Message的缓存

    /**
     * Sets inJustDecodeBounds so BitmapFactory reads only the header dimensions into options and
     * allocates no pixels; the returned pair is (width, height).
     */
    public static Pair<Integer, Integer> getImageSize(String absolutePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absolutePath, options);
        return new Pair<>(options.outWidth, options.outHeight);
    }

    /**
     * Kept in a field so the background QR probe started after show() can append an item to the
     * list while the dialog is still open.
     */
    public MaterialDialog actionDialog;
    /**
     * Loaded once in onCreate and reused each time a video page shows the play button.
     */
    public Drawable playDrawable;

    /**
     * Overrides the base hook with an empty body, so this screen draws nothing for it.
     */
    @Override
    public void showWaterMark() {

    }

    /**
     * Set just before the editor is launched and read back in onActivityResult to find the edited
     * output.
     */
    public File editedImageFile;// 图片编辑后保存路径

    /**
     * Decodes the image on CommonExecutor and delivers the result on the main thread, bound to
     * DESTROY. With stat true (user asked), it shows a wait dialog, toasts when nothing is found,
     * and on success hands the text to QRCodeUtils and closes. With stat false it is a silent
     * probe that only appends the recognise item to an open actionDialog.
     */
    public final void scanQrCode(File currentImageFile, final boolean stat) {
        Observable.just(currentImageFile.getAbsolutePath())
                .subscribeOn(Schedulers.from(CommonExecutor.EXECUTOR))
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return QRCodeDecoder.decode(s);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                        // An empty decode result means no code was found; the silent probe says
                        // nothing in that case.
                        if (StringUtils.isEmpty(s)) {
                            if (stat) {
                                ToastUtil.showShortResource(GLPictureBrowseActivity.this,
                                        R.string.not_scan_qr_code);
                            }
                        } else {
                            if (stat) {
                                QRCodeUtils.handleScanResult(s);
                                finish();
                            } else {
                                // The item is appended, and the adapter is told the new last index
                                // so the open list redraws. The selection handler matches this
                                // item by its text, because its index depends on how many items
                                // came before it.
                                if (actionDialog != null && actionDialog.isShowing()) {
                                    actionDialog.getItems().add(
                                            ResourcesUtil.getString(R.string.discern_qr_code));
                                    actionDialog.notifyItemInserted(actionDialog.getItems().size() - 1);
                                }
                            }
                        }
                    }

                    // The wait dialog appears only for an explicit scan; the silent probe runs
                    // without UI.
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (stat) showWaitDialog(R.string.tip_loading);
                    }

                    // Pairs with onStart: the dialog shown for an explicit scan is hidden here
                    // once the stream completes.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (stat) hideWaitDialog();
                    }
                });
    }

    public final boolean isInvalidLink(int index) {
        String url = sourceUrls.get(index);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Map<String, String> paramValueMap = QRCodeUtils.parseQueryParams(url);
            if (CheckUtils.isEmptyMap(paramValueMap)) return true;
            long msgId = NumberUtils.parseLong(paramValueMap.get("mid"), -1);
            if (msgId < 0) return true;
        }
        return false;
    }

    /**
     * Records the id first so any page of that message is blocked the next time it loads. Only
     * when the page being viewed is that file, compared as a file Uri string against
     * event.fileUri, does it show a notice and close the activity on dismiss.
     */
    public final void onMessageWithdrawn(WithdrawEvent event) {
        withdrawnMsgIds.add(event.msgId);
        File currentImageFile = getCurrentImageFile();
        if (currentImageFile != null) {
            String eUri = Uri.fromFile(currentImageFile).toString();
            if (TextUtils.equals(eUri, event.fileUri)) {
                new MaterialDialog.Builder(this)
                        .title(R.string.tip)
                        .content(R.string.apply_withdraw_message,
                                ContactNameHelper.getUserDisplayName(event.sender))
                        .positiveText(R.string.confirm)
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        }).show();
            }
        }
    }

    /**
     * Reads the extras, builds the page lists, installs the loader and the click, page-change and
     * long-press listeners, then shows the viewer at currentIndex. Must run after the views are
     * bound in onCreate.
     */
    public final void initViewer() {
        this.sourceUrls = getIntent().getStringArrayListExtra("extra_source");
        secretMode = getIntent().getBooleanExtra("extra_secret", false);

        // A missing or empty list becomes an empty list. The start index then fails the bounds
        // check below (0 >= 0), and the activity closes.
        if (CheckUtils.isEmptyList(sourceUrls))
            sourceUrls = new ArrayList<>();

        this.currentIndex = getIntent().getIntExtra("extra_position", 0);
        viewDataList = new ArrayList<>();
        // Creates one placeholder per URL so viewDataList.size() matches sourceUrls.size().
        for (String ignored : sourceUrls) {
            ViewData viewData = new ViewData();
            viewDataList.add(viewData);
        }

        // Tapping play hands the current page's string to JumpUtils; an empty entry is ignored.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(sourceUrls.get(currentIndex)))
                    return;
                JumpUtils.jump(GLPictureBrowseActivity.this, view,
                        sourceUrls.get(currentIndex), new HashMap<>());
            }
        });

        imageViewer.setImageData(sourceUrls);

        // Called for each page, this picks one of four paths by the form of the URL: pmfile
        // attachments, /small/ thumbnail URLs, other http(s) URLs, and anything else treated as a
        // local Uri.
        imageViewer.setImageLoader(new ImageLoader<String>() {
            @Override
            public void displayImage(final int position, String url,
                                     final ScaleImageView viewer) {
                // Sets the failure image, progress indicator and Glide image factory on the view
                // before any branch loads into it.
                viewer.setFailureImage(ResourcesUtil
                        .getDrawable(R.drawable.error_img_person));
                viewer.setProgressIndicator(new GLProgressIndicator());
                viewer.setImageViewFactory(new GlideImageViewFactory());

                // Only the path is used later, for the /small/ test. A string java.net.URL rejects
                // leaves path null, so that branch cannot match.
                String path = null;
                try {
                    URL url1 = new URL(url);
                    path = url1.getPath();
                    Timber.tag(GLPictureBrowseActivity.class.getSimpleName()).d(url1.getPath());
                    Timber.tag(GLPictureBrowseActivity.class.getSimpleName()).d(url1.getAuthority());
                    Timber.tag(GLPictureBrowseActivity.class.getSimpleName()).d(url1.getProtocol());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // For a pmfile attachment, a complete local file is shown directly and its entry
                // rewritten. Otherwise a download is started once, and the position is recorded
                // for onAttachmentStateChange.
                if (url.startsWith("pmfile")) {
                    try {
                        URL attachmentUrl = Message.Attachment.parseUrl(
                                GLPictureBrowseActivity.this, url);
                        Message.Attachment attachment = Message.Attachment.fromUrl(GLPictureBrowseActivity.this, attachmentUrl);
                        if (checkWithdrawn(attachment.msgId)) {
                            return;
                        }
                        File file = new File(attachment.absoluteFile());
                        // A file counts as complete only when its length equals attachment.size.
                        // For example, 1024 bytes on disk against a size of 2048 goes on to
                        // download.
                        if (file.exists() && attachment.size == file.length()) {
                            sourceUrls.set(position, "file://"
                                    + file.getAbsolutePath());
                            updatePlayButton(position);
                            viewer.showImage(Uri.fromFile(file));
                            return;
                        }
                        // A page already waiting on this message is not downloaded again when the
                        // user swipes back to it.
                        if (pendingMsgPositions.indexOfKey((int) attachment.msgId) >= 0) {
                            return;
                        }
                        // Puts the view into its loading state; onAttachmentStateChange later
                        // drives progress, failure or the final image.
                        viewer.onStart();
                        Message msg = AppClient.getInstance().getMessageManager()
                                .getMessage(attachment.msgId);
                        AppClient.getInstance().getAttachmentManager().download(msg);
                        pendingMsgPositions.put((int) attachment.msgId,
                                position);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                } else if (path != null && path.startsWith("/small/")) {
                    Map<String, String> paramValueMap = QRCodeUtils.parseQueryParams(url);
                    if (CheckUtils.isEmptyMap(paramValueMap)) {
                        viewer.showImage(Uri.parse(url));
                        return;
                    }

                    long msgId = NumberUtils.parseLong(paramValueMap.get("mid"), -1);
                    if (msgId < 0) {
                        viewer.showImage(Uri.parse(url));
                        return;
                    }
                    if (checkWithdrawn(msgId)) {
                        return;
                    }

                    Message msg = AppClient.getInstance().getMessageManager().getMessage(msgId);
                    Message.Attachment attachment = msg.attachments.get(0);

                    File file = new File(attachment.absoluteFile());
                    if (file.exists() && attachment.size == file.length()) {
                        sourceUrls.set(position, "file://"
                                + file.getAbsolutePath());
                        viewer.showImage(Uri.fromFile(file));
                        updatePlayButton(position);
                        return;
                    }
                    // Must be cached before updatePlayButton runs, because updateLoadHint looks
                    // this URL up in messageCache to decide whether to show the retry hint.
                    messageCache.put(url, msg);
                    updatePlayButton(position);
                    // Recorded as pending without starting a download, so state callbacks for this
                    // message still reach this page.
                    pendingMsgPositions.put((int) attachment.msgId, position);
                    if ("gif".equalsIgnoreCase(attachment.format)) {
                        viewer.showImage(Uri
                                .parse(url.replace("/small/", "/original/")));
                    } else {
                        try {
                            URL url1 = new URL(url);
                            viewer.showImage(Uri.parse(String.format("%s://%s%s", url1.getProtocol(), url1.getAuthority(), url1.getPath())));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (url.startsWith("http://")
                        || url.startsWith("https://")) {
                    Map<String, String> paramValueMap = QRCodeUtils.parseQueryParams(url);
                    if (CheckUtils.isEmptyMap(paramValueMap)) {
                        viewer.showImage(Uri.parse(url));
                        return;
                    }
                    long msgId = NumberUtils.parseLong(paramValueMap.get("mid"), -1);

                    if (msgId < 0) {
                        viewer.showImage(Uri.parse(url));
                        return;
                    }
                    if (checkWithdrawn(msgId)) {
                        return;
                    }
                    Message msg = AppClient.getInstance().getMessageManager().getMessage(msgId);
                    Message.Attachment attachment = msg.attachments.get(0);
                    File file = new File(attachment.absoluteFile());
                    if (file.exists() && attachment.size == file.length()) {
                        sourceUrls.set(position, "file://"
                                + file.getAbsolutePath());
                        updatePlayButton(position);
                        viewer.showImage(Uri.fromFile(file));
                        return;
                    }
                    if (pendingMsgPositions.indexOfKey((int) attachment.msgId) >= 0)
                        return;

                    viewer.onStart();
                    ChatAttachmentManager.autoDownload(msg);

                    pendingMsgPositions.put((int) attachment.msgId, position);
                } else {
                    String localPath = Uri.parse(url).getPath();
                    if (BitmapUtils.shouldConvertToPng(localPath)) {
                        String desPath = localPath.substring(0, localPath.lastIndexOf(".")) + ".png";
                        BitmapUtils.saveBitmap(BitmapFactory.decodeFile(localPath), desPath);
                        updatePlayButton(position);
                        viewer.showImage(Uri.fromFile(new File(desPath)));
                    } else {
                        updatePlayButton(position);
                        viewer.showImage(Uri.parse(url));
                    }
                }
                // Tapping a page closes the browser. Only paths that reach this point get the
                // listener; the branches that return early above skip it.
                viewer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });

        // currentIndex is updated before updatePlayButton, because that method acts only when its
        // position equals currentIndex.
        imageViewer.setOnImageChangedListener(new OnImageChangedListener() {
            @Override
            public void onImageChanged(int position, ScaleImageView child) {
                currentIndex = position;
                updatePlayButton(position);
            }
        });
        // Builds the action menu for the page under the finger. The file is resolved from the
        // viewer's current position, not from the callback's position.
        imageViewer.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final int position, View view) {
                // Secret mode disables the menu entirely.
                if (secretMode) {
                    return;
                }
                // Both checks stop an empty list or a stale position from indexing past
                // sourceUrls.
                final int currentPosition = imageViewer.getCurrentPosition();
                if (CheckUtils.isEmptyList(sourceUrls)) {
                    return;
                }
                if (!(currentPosition < sourceUrls.size())) {
                    return;
                }

                final File currentImageFile = getCurrentImageFile();
                List<CharSequence> items = new ArrayList<>();

                // With no local file, only thumbnail http(s) URLs get a menu, and its share and
                // save entries fetch the full image through Glide. Other pages get no menu.
                if (currentImageFile == null || !currentImageFile.exists()) {
                    String s = sourceUrls.get(imageViewer.getCurrentPosition());
                    if (s.contains("/small/") && (s.startsWith("http://") || s.startsWith("https://"))) {
                        items.add(ResourcesUtil.getString(R.string.share_so_and_so));
                        items.add(ResourcesUtil.getString(R.string.save_to_phone));
                    } else {
                        return;
                    }
                } else {
                    items.add(ResourcesUtil.getString(R.string.share_so_and_so));
                    items.add(ResourcesUtil.getString(R.string.save_to_phone));
                    items.add(ResourcesUtil.getString(R.string.view_by_other_app));
                    items.add(ResourcesUtil.getString(R.string.view_image_properties));
                    // Editing is offered only for non-video files that BitmapUtils does not flag
                    // as not editable.
                    if (!MediaUtils.isVideo(MediaUtils.getMimeType(currentImageFile.getAbsolutePath()))
                            && !BitmapUtils.isNotEditable(currentImageFile.getAbsolutePath()))
                        items.add(ResourcesUtil.getString(R.string.edit));
                }

                // Stored in actionDialog before the QR probe starts, so the probe's result can
                // find this dialog.
                actionDialog = new MaterialDialog.Builder(GLPictureBrowseActivity.this)
                        .items(items).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Share: thumbnail URLs are fetched without their query and shared
                                // as a timestamped copy; local files are shared with stat from
                                // isInvalidLink.
                                if (which == 0) {
                                    String s = sourceUrls.get(imageViewer.getCurrentPosition());
                                    // downloadOnly gives Glide's cached file; it is shared with
                                    // stat true, so a copy in shareTempDir goes out. A failed load
                                    // shows a network error toast.
                                    if (s.contains("/small/") && (s.startsWith("http://") || s.startsWith("https://"))) {
                                        try {
                                            URL url = new URL(s);
                                            Glide.with(GLPictureBrowseActivity.this).downloadOnly()
                                                    .load(String.format("%s://%s%s", url.getProtocol(), url.getAuthority(), url.getPath()))
                                                    .into(new SimpleTarget<File>() {
                                                        @Override
                                                        public void onLoadFailed(Drawable errorDrawable) {
                                                            super.onLoadFailed(errorDrawable);
                                                            ToastUtil.showShortResource(GLPictureBrowseActivity.this, R.string.tip_network_error);
                                                        }

                                                        @Override
                                                        public void onResourceReady(File resource, Transition<? super File> transition) {
                                                            shareImage(resource, true);
                                                        }
                                                    });
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Here stat is true only for http(s) pages without a
                                        // usable mid, so message attachments are shared without a
                                        // renamed copy.
                                        shareImage(currentImageFile, isInvalidLink(position));
                                    }
                                } else if (which == 1) {
                                    // Save follows the same split as share: fetch the stripped
                                    // thumbnail URL through Glide, or copy the local file.
                                    String s = sourceUrls.get(imageViewer.getCurrentPosition());
                                    if (s.contains("/small/") && (s.startsWith("http://") || s.startsWith("https://"))) {
                                        try {
                                            URL url = new URL(s);
                                            Glide.with(GLPictureBrowseActivity.this).downloadOnly()
                                                    .load(String.format("%s://%s%s", url.getProtocol(), url.getAuthority(), url.getPath()))
                                                    .into(new SimpleTarget<File>() {
                                                        @Override
                                                        public void onLoadFailed(Drawable errorDrawable) {
                                                            super.onLoadFailed(errorDrawable);
                                                            ToastUtil.showShortResource(GLPictureBrowseActivity.this, R.string.tip_network_error);
                                                        }

                                                        @Override
                                                        public void onResourceReady(File resource, Transition<? super File> transition) {
                                                            save(resource, true);
                                                        }
                                                    });
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        save(currentImageFile, isInvalidLink(position));
                                    }
                                } else if (which == 2) {
                                    // Indexes 2 and 3 exist only in the full menu, which is built
                                    // only when currentImageFile exists.
                                    viewWithOtherApp(currentImageFile);
                                } else if (which == 3) {
                                    viewImageProperties(currentImageFile);
                                } else if (TextUtils.equals(ResourcesUtil.getString(R.string.discern_qr_code), text.toString())) {
                                    scanQrCode(currentImageFile, true);
                                } else if (TextUtils.equals(ResourcesUtil.getString(R.string.edit), text.toString())) {
                                    // Gives the editor a fresh jpg path in imageSaveDir named by
                                    // the current millisecond; 767 is the request code
                                    // onActivityResult matches.
                                    editedImageFile = new File(PmApp.imageSaveDir, System.currentTimeMillis() + ".jpg");
                                    new ActivityBuilder(IMGEditActivity.class)
                                            .set("IMAGE_URI", Uri.fromFile(currentImageFile))
                                            .set("IMAGE_SAVE_PATH", editedImageFile.getAbsolutePath())
                                            .startForResult(GLPictureBrowseActivity.this, 767);
                                }
                            }
                        }).show();

                // 检查图片中是否有二维码，有则追加识别选项
                if (currentImageFile != null) {
                    // Starts only after show(), so actionDialog already refers to this dialog; a
                    // page with a null file gets no recognise item.
                    scanQrCode(currentImageFile, false);
                }
            }
        });
        // Turns off the page index, drag gesture and enter and exit animations.
        imageViewer.showIndex(false);
        imageViewer.doDrag(false);
        imageViewer.doEnterAnim(false);
        imageViewer.doExitAnim(false);
        // The start index comes straight from the intent, so an index past the last page closes
        // the activity before anything is shown.
        if (currentIndex >= viewDataList.size()) {
            finish();
            return;
        }
        imageViewer.setStartPosition(currentIndex);
        imageViewer.setViewData(viewDataList);
        imageViewer.show();
        // Sets the play button and load hint for the start page directly, without waiting for a
        // page-change event.
        updatePlayButton(currentIndex);
    }

    /**
     * With stat true, the file is first copied into shareTempDir as yyyy_MM_dd_HH:mm:ss plus the
     * original extension, or .png when it has none. The chosen file is sent through ACTION_SEND as
     * a content Uri with read permission, and the MIME type is picked from the original file's
     * path.
     */
    public final void shareImage(File currentImageFile, boolean stat) {
        File shareFile = currentImageFile;
        if (stat) {
            String s = FileUtils.getExtension(currentImageFile.getAbsolutePath());
            File destFile = new File(
                    PmApp.shareTempDir,
                    DateTimeUtils.formatTime(System.currentTimeMillis(), "yyyy_MM_dd_HH:mm:ss")
                            + (StringUtils.isEmpty(s) ? ".png" : "." + s));
            FileUtils.copyFile(currentImageFile, destFile);
            shareFile = destFile;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Intent.EXTRA_STREAM, TUriParse.getUriForFile(shareFile));

        if (FileOperation.isImage(currentImageFile.getAbsolutePath()))
            shareIntent.setType("image/*");
        else
            shareIntent.setType("*/*");

        startActivity(shareIntent);
    }

    /**
     * Shows a notice and returns true for a recorded id; callers then return without loading the
     * page.
     */
    public final boolean checkWithdrawn(long msgId) {
        if (withdrawnMsgIds.contains(msgId)) {
            new MaterialDialog.Builder(this).title(R.string.tip)
                    .content("消息已经被撤回").positiveText(R.string.confirm).show();
            return true;
        }
        return false;
    }

    /**
     * Maps the viewer's current position to a File. A pmfile entry gives its attachment's file,
     * and an http(s) entry with a usable mid gives its message's first attachment file, which may
     * not exist yet. Other http(s) entries give the file the current view holds, and anything else
     * gives the Uri path. Returns null for an empty list, an out-of-range position or an
     * unparseable pmfile.
     */
    public File getCurrentImageFile() {
        if (sourceUrls.size() <= 0 || imageViewer.getCurrentPosition() >= sourceUrls.size())
            return null;
        String url = sourceUrls.get(imageViewer.getCurrentPosition());
        File currentImageFile;
        if (url.startsWith("pmfile")) {
            try {
                Message.Attachment attachment = Message.Attachment.fromUrl(this, Message.Attachment.parseUrl(this, url));
                currentImageFile = new File(attachment.absoluteFile());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            Map<String, String> paramValueMap = QRCodeUtils.parseQueryParams(url);
            if (CheckUtils.isEmptyMap(paramValueMap)) {
                // Without query parameters there is no message to look up, so the view's own
                // loaded file is used.
                currentImageFile = ((ScaleImageView) imageViewer.getCurrentView()).getCurrentImageFile();
            } else {
                long msgId = NumberUtils.parseLong(paramValueMap.get("mid"), -1);
                if (msgId < 0) {
                    currentImageFile = ((ScaleImageView) imageViewer.getCurrentView()).getCurrentImageFile();
                } else {
                    Message msg = AppClient.getInstance().getMessageManager().getMessage(msgId);
                    Message.Attachment attachment = msg.attachments.get(0);
                    currentImageFile = new File(attachment.absoluteFile());
                }
            }
        } else {
            Uri uri = Uri.parse(url);
            currentImageFile = new File(uri.getPath());
        }
        return currentImageFile;
    }

    /**
     * Acts only for the current page and only for http(s) /small/ URLs with a cached message that
     * is not a GIF. The retry hint with the attachment size is shown for FAIL, UNSTART, or SUCCESS
     * with the file gone, and hidden for INPROGRESS or an existing file. Any other state leaves
     * the visibility unchanged.
     */
    public final void updateLoadHint(int position) {
        if (currentIndex != position) {
            return;
        }
        String url = sourceUrls.get(position);
        if (CheckUtils.isEmptyText(url)) {
            loadHint.setVisibility(View.GONE);
            return;
        } else if (!((url.startsWith("http://") || url.startsWith("https://")) && url.contains("/small/"))) {
            loadHint.setVisibility(View.GONE);
            return;
        }
        Message msg = messageCache.get(url);
        if (msg == null) {
            loadHint.setVisibility(View.GONE);
            return;
        }
        Message.Attachment attachment = msg.attachments.get(0);
        if ("gif".equalsIgnoreCase(attachment.format)) {
            loadHint.setVisibility(View.GONE);
            return;
        }
        Message.Attachment.FtResult ftResult = attachment.ftresult;
        if (ftResult == Message.Attachment.FtResult.FAIL) {
            loadHint.setVisibility(View.VISIBLE);
            loadHint.setText(getString(R.string.load_image_fail_check_network_retry_click_later, FileUtils.formatSize(attachment.size)));
        } else if (ftResult == Message.Attachment.FtResult.INPROGRESS) {
            loadHint.setVisibility(View.GONE);
        } else if (ftResult == Message.Attachment.FtResult.SUCCESS) {
            File file = new File(attachment.absoluteFile());
            if (!file.exists()) {
                //如果文件已经不存在
                loadHint.setVisibility(View.VISIBLE);
                loadHint.setText(getString(R.string.load_image_fail_check_network_retry_click_later, FileUtils.formatSize(attachment.size)));
            } else {
                loadHint.setVisibility(View.GONE);
            }
        } else if (ftResult == Message.Attachment.FtResult.UNSTART) {
            loadHint.setVisibility(View.VISIBLE);
            loadHint.setText(getString(R.string.load_image_fail_check_network_retry_click_later, FileUtils.formatSize(attachment.size)));
        }
    }

    /**
     * Acts only for the current page and refreshes the load hint first. A video MIME type guessed
     * from the URL shows the play button plus a Glide thumbnail loaded from the same string; any
     * other type hides both.
     */
    public final void updatePlayButton(int position) {
        if (currentIndex != position) {
            return;
        }
        updateLoadHint(position);
        String s = sourceUrls.get(currentIndex);
        if (MediaUtils.isVideo(MediaUtils.getMimeType(s))) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageDrawable(playDrawable);
            mediaThumbnail.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(s, mediaThumbnail);
        } else {
            playButton.setVisibility(View.GONE);
            mediaThumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters: views are bound, and the attachment listener registered, before
     * initViewer installs the loader that reads the views and may start downloads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        imageViewer = findViewById(R.id.image_viewer);
        playButton = findViewById(R.id.ic_play);
        mediaThumbnail = findViewById(R.id.media_thumbnail);
        loadHint = findViewById(R.id.load_hint);
        playDrawable = ResourcesUtil.getDrawable(R.drawable.ic_play_normal);
        // Tapping the hint starts or retries the download for the current page's cached message
        // and records it as pending. Without a cached message the tap does nothing.
        loadHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = sourceUrls.get(currentIndex);
                if (CheckUtils.isEmptyText(url)) {
                    loadHint.setVisibility(View.GONE);
                    return;
                }
                Message msg = messageCache.get(url);
                if (msg == null) {
                    return;
                }
                loadHint.setVisibility(View.GONE);
                ScaleImageView viewer = (ScaleImageView) imageViewer.getCurrentView();
                viewer.onStart();
                // The key here is msg.id cast to int, the same key onAttachmentStateChange looks
                // up.
                pendingMsgPositions.put((int) msg.id, currentIndex);
                ChatAttachmentManager.autoDownload(msg);
            }
        });

        // init IM listener
        ChatAttachmentManager.addListener(this);

        // Runs after the attachment listener is registered, so downloads the loader starts already
        // report back here.
        initViewer();

        // Delivers withdraw events on the main thread under a key bound to this activity;
        // onDestroy releases them through RxDisposableManager.
        RxBusBuilder.create(WithdrawEvent.class)
                .withBound(this)
                .withKey("tag_msg_withdraw")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<WithdrawEvent>() {
                    @Override
                    public void accept(WithdrawEvent s) throws Exception {
                        onMessageWithdrawn(s);
                    }
                });
    }

    /**
     * Undoes both registrations made in onCreate, so no attachment callback or bus event reaches a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatAttachmentManager.removeListener(this);
        RxDisposableManager.unsubscribe(this);
    }

    /**
     * Copies into imageSaveDir, creating it if needed. The file keeps its name unless stat is
     * true, in which case it gets the same timestamp pattern as shareImage. The copy is then
     * media-scanned and a toast shows the destination; a null or missing file only gets the
     * can-not-view toast.
     */
    public void save(File currentImageFile, boolean stat) {
        if (currentImageFile != null && currentImageFile.exists()) {
            String name = currentImageFile.getName();
            FileOperation.createDirectoryAt(PmApp.imageSaveDir);
            File destFile = new File(PmApp.imageSaveDir, name);
            if (stat) {
                String s = FileUtils.getExtension(currentImageFile.getAbsolutePath());
                destFile = new File(PmApp.imageSaveDir, DateTimeUtils.formatTime(System.currentTimeMillis(), "yyyy_MM_dd_HH:mm:ss")
                        + (StringUtils.isEmpty(s) ? ".png" : "." + s));
            }
            FileUtils.copyFile(currentImageFile, destFile);
            MediaScanner.scan(AppUtils.getContext(), destFile.getAbsolutePath());
            Toast.makeText(this, getString(R.string.saved_to, destFile),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.can_not_view_image),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the absolute path, a formatted byte size and the header dimensions from getImageSize.
     * For example, a 1920 by 1080 image reads Resolution:1920x1080.
     */
    public void viewImageProperties(File currentImageFile) {
        if (currentImageFile != null && currentImageFile.exists()) {
            String filePath = currentImageFile.getAbsolutePath();
            String fileSize = Utils.formatFileSize(new File(filePath).length());
            Pair<Integer, Integer> imageSize = getImageSize(filePath);
            String width = String.valueOf(imageSize.first);
            String height = String.valueOf(imageSize.second);

            new MaterialDialog.Builder(this)
                    .title(R.string.photo_properties)
                    .content(filePath + "\n" + "\n" + "Size:" + fileSize + "\n"
                            + "Resolution:" + width + "x" + height + "\n")
                    .show();
        } else {
            // Passes the absolute path, or the text null, as the format argument of the
            // can-not-view string.
            Toast.makeText(
                    this,
                    getString(
                            R.string.can_not_view_image,
                            currentImageFile == null ? "null" : currentImageFile
                                    .getAbsoluteFile()), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void viewWithOtherApp(File currentImageFile) {
        if (currentImageFile != null && currentImageFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setDataAndType(TUriParse.getUriForFile(currentImageFile),
                            "image/*");
            startActivity(Intent.createChooser(intent,
                    null));
        } else {
            Toast.makeText(this,
                    getString(R.string.can_not_view_image),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ignores messages without attachments or not waiting on any page. A FAIL drops the pending
     * entry so a later load or hint tap can retry, while SUCCESS keeps it. Only when the pending
     * page is the one shown does the view get failure, progress or the finished file.
     */
    @Override
    public void onAttachmentStateChange(Message msg) {
        if (!msg.hasAttachments())
            return;
        if (pendingMsgPositions.indexOfKey((int) msg.id) < 0)
            return;
        int pos = pendingMsgPositions.get((int) msg.id);
        // Re-caches the message under the page's current string, so updateLoadHint below sees the
        // fresh ftresult.
        messageCache.put(sourceUrls.get(pos), msg);
        if (msg.attachments.get(0).ftresult == Message.Attachment.FtResult.FAIL)
            pendingMsgPositions.remove((int) msg.id);
        if (pos != imageViewer.getCurrentPosition())
            return;

        Message.Attachment attachment = msg.attachments.get(0);
        ScaleImageView view = (ScaleImageView) imageViewer.getCurrentView();
        updateLoadHint(pos);
        Message.Attachment.FtResult ftResult = attachment.ftresult;
        if (ftResult == Message.Attachment.FtResult.FAIL) {
            view.onFail(new Exception());
            view.onFinish();
        } else if (ftResult == Message.Attachment.FtResult.INPROGRESS) {
            view.onProgress(attachment.progress);
        } else if (ftResult == Message.Attachment.FtResult.SUCCESS) {
            view.onFinish();
            // pos equals the viewer's current position here; the page's entry becomes the file URL
            // so later menu actions resolve the local file.
            sourceUrls.set(currentIndex, "file://" + attachment.absoluteFile());
            view.showImage(Uri.fromFile(new File(attachment.absoluteFile())));
            updatePlayButton(currentIndex);
        }
    }

    /**
     * Ignores any result other than RESULT_OK. For the editor's request code, the edited file is
     * shared as is, without a renamed copy, and media-scanned so galleries list it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 767: {
                if (editedImageFile != null) {
                    shareImage(editedImageFile, false);
                    MediaScanner.scan(AppUtils.getContext(),
                            editedImageFile.getAbsolutePath());
                }
                break;
            }
        }
    }

}
