/*
 * Lets the user compose a moment from emoticon text and photos, then send it through
 * MomentsManager.publishMoment. onCreate reads "extra_type": type 1 hides the photo grid, and any
 * other type opens the camera or the picker at once, depending on "extra_camera". Photos come back
 * through onActivityResult, from the picker or preview (request 1) or the camera (request 1000),
 * and land in the nine-photo grid. The send button only exists once onCreateOptionsMenu has run,
 * so every send-state check first tests it for null. Sending calls setLoading, which swaps the
 * button for a spinner and locks editing until the request ends.
 */
package cn.com.obmenix.pm.moments.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;
import cn.com.obmenix.moments.ui.custom.MaterialProgressDrawable;
import cn.com.obmenix.moments.util.SimpleEmoijUtils;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.R2;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.moments.MomentsManager;
import cn.com.obmenix.pm.moments.entity.Moment;
import cn.com.obmenix.pm.util.StatusBarCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.syrorix.emoij.EmojiInputFilter;
import com.syrorix.library.picker.GLPicturePickerActivity;
import com.syrorix.library.picker.GLPicturePreviewActivity;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.photo.TUriParse;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.functions.Action1;

import sj.keyboard.CommonEmojiFilter;
import sj.keyboard.EmoticonsKeyBoardPopWindow;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.widget.EmoticonsEditText;

import timber.log.Timber;

/**
 * Screen for composing a moment from emoticon text and photos. The send button stays disabled
 * while StringUtils.isEmpty holds for the text and the photo grid is empty. The same check is repeated
 * after text changes, after menu creation and after returned results.
 */
public class MomentsPublishActivity extends ToolbarActivity implements BGASortableNinePhotoLayout.Delegate, EasyPermissions.PermissionCallbacks {
    /**
     * Used both by openPicker, which passes the literal 1, and by the preview screen, so their
     * results share one branch in onActivityResult.
     */
    private static final int REQUEST_CODE_PHOTO = 1;
    /**
     * Matches the literal 1000 that onCamera passes to startActivityForResult.
     */
    public static final int REQUEST_CODE_CAMERA = 1000;

    /**
     * Filled by MomentsPublishActivity_ViewBinding from the view with id bga, along with the two
     * fields below.
     */
    @BindView(R2.id.bga)
    public BGASortableNinePhotoLayout bgaSortableNinePhotoLayout;
    @BindView(R2.id.et_text)
    public EmoticonsEditText emoticonsEditText;
    @BindView(R2.id.iv_face)
    public ImageView ivFace;

    /**
     * Absolute path of the file the camera app was asked to write. onCamera sets it and
     * onActivityResult reads it and may clear it.
     */
    public String cameraPhotoPath;
    /**
     * Read from "extra_type", with 1 as the default. The value 1 means text only, with the photo
     * grid hidden.
     */
    public int publishType = 1;

    public final void initEditText() {

        // setFilters replaces the whole filter array, so the EmojiInputFilter is the only
        // InputFilter on the field.
        emoticonsEditText.setFilters(new InputFilter[]{new EmojiInputFilter(this)});
        emoticonsEditText.addEmoticonFilter(new CommonEmojiFilter());
        emoticonsEditText.setFocusable(true);
        emoticonsEditText.setFocusableInTouchMode(true);
        // Focus is requested so the cursor is in the text box when the screen opens.
        emoticonsEditText.requestFocus();

    }

    /**
     * 初始化表情布局
     */
    public final void initEmoticonKeyboard() {
        // Built lazily on the first tap of the face icon, not in onCreate.
        emoticonPopWindow = new EmoticonsKeyBoardPopWindow(this);
        // The listener writes clicked emoticons into emoticonsEditText.
        EmoticonClickListener<Object> onEmoticonClickListener = SimpleEmoijUtils.createEditTextListener(emoticonsEditText);
        emoticonPopWindow.setAdapter(SimpleEmoijUtils.buildPageSetAdapter(this, onEmoticonClickListener));
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // An ordinary denial does nothing. Only a permanent ("don't ask again") denial sends the
        // user to the app settings dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding the result lets EasyPermissions call the callbacks above and the annotated
        // onCamera.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void openPicker() {

        Intent intent = new Intent(this, GLPicturePickerActivity.class);
        intent.putExtra("extra_selects", bgaSortableNinePhotoLayout.getData());
        intent.putExtra("extra_only_show_picture", true);
        intent.putExtra("extra_show_original", false);
        intent.putExtra("extra_show_camera", false);
        // The picker gets only the free slots: for example, with a maximum of 9 and 4 photos
        // already in the grid, it allows 5 more.
        intent.putExtra("extra_max_selected_pics", bgaSortableNinePhotoLayout.getMaxItemCount() - bgaSortableNinePhotoLayout.getItemCount());
        intent.putExtra("extra_action_text", ResourcesUtil.getString(cn.com.obmenix.pm.R.string.activity_moments_publish_menu));
        // The literal 1 equals REQUEST_CODE_PHOTO.
        startActivityForResult(intent, 1);

    }

    /**
     * 125 is the same request code passed in the permission request below, so a grant re-invokes
     * this method.
     */
    @AfterPermissionGranted(125)
    public void onCamera() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            try {
                Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The current time in milliseconds names the file in the external cache directory.
                File photoFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".png");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = TUriParse.getUriForFile(photoFile);
                    intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intentPhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intentPhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
                // Stored before launch so onActivityResult can find the picture afterwards.
                cameraPhotoPath = photoFile.getAbsolutePath();
                startActivityForResult(intentPhoto, 1000);
            } catch (Exception e) {
                // Failures are only logged and no photo is added.
                Timber.tag(MomentsPublishActivity.class.getSimpleName()).e(e);
            }
        } else {
            // Without the permission, the user is asked with the rationale text. A grant comes
            // back through onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, "图库需要拍照权限", 125, Manifest.permission.CAMERA);
        }
    }


    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Item 0 ("拍摄") starts the camera and any other item opens the gallery picker.
        new MaterialDialog.Builder(this).items("拍摄", "从相册选择").itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                if (which == 0) {
                    onCamera();
                } else {
                    openPicker();
                }
            }
        }).show();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        bgaSortableNinePhotoLayout.removeItem(position);
        // Removing a photo can only take content away, so this only ever disables the button, and
        // only when the text is also empty.
        if (sendButton != null && StringUtils.isEmpty(emoticonsEditText.getText().toString()) && bgaSortableNinePhotoLayout.getItemCount() == 0) {
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // The preview receives the grid's current list both as the source and as the selection.
        // Its result comes back under REQUEST_CODE_PHOTO, where it may replace the grid's data.
        startActivityForResult(new ActivityBuilder(GLPicturePreviewActivity.class)
                .set("extra_max_selected_pics", 9)
                .set("extra_source", bgaSortableNinePhotoLayout.getData())
                .set("extra_from_picker_home", false)
                .set("extra_show_original", false)
                .set("extra_action_text", ResourcesUtil.getString(R.string.activity_moments_publish_menu))
                .set("extra_selects", bgaSortableNinePhotoLayout.getData())
                .buildIntent(), REQUEST_CODE_PHOTO);
    }

    /**
     * Reordering keeps the photo count the same, so the send state needs no update.
     */
    @Override
    public void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_publish);
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        publishType = getIntent().getIntExtra("extra_type", 1);
        // Any value other than 1 starts photo capture before the text field is even set up.
        if (publishType == 1) {
            bgaSortableNinePhotoLayout.setVisibility(View.GONE);
        } else {
            if (getIntent().getBooleanExtra("extra_camera", false)) {
                onCamera();
            } else {
                openPicker();
            }
        }
        bgaSortableNinePhotoLayout.setDelegate(this);
        // Re-evaluates the send state after each text change. The button is enabled when there is
        // text or at least one photo.
        RxTextView.afterTextChangeEvents(emoticonsEditText).subscribe(new Action1<TextViewAfterTextChangeEvent>() {
            @Override
            public void call(TextViewAfterTextChangeEvent event) {
                // Text events can arrive before the options menu has created the button.
                // onCreateOptionsMenu then makes the first evaluation itself.
                if (sendButton == null) return;
                if (StringUtils.isEmpty(event.editable().toString()) && bgaSortableNinePhotoLayout.getItemCount() == 0) {
                    sendButton.setEnabled(false);
                    return;
                }
                sendButton.setEnabled(true);
            }
        });
        setTitle("");
        RxView.clicks(ivFace).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The face icon toggles the emoticon popup, creating it first when it does not yet
                // exist.
                if (emoticonPopWindow != null && emoticonPopWindow.isShowing()) {
                    emoticonPopWindow.dismiss();
                } else {
                    if (emoticonPopWindow == null) {
                        initEmoticonKeyboard();
                    }
                    emoticonPopWindow.showPopupWindow();
                }
            }
        });
        initEditText();
    }


    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.setBackgroundColor(Color.BLACK);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(cn.com.obmenix.pm.R.menu.menu_moments_publish, menu);
        MenuItem sendMenuItem = menu.findItem(cn.com.obmenix.pm.R.id.menu_send);
        View sendView = sendMenuItem.getActionView();
        // One action view holds both the progress image and the send button, so setLoading can
        // swap between them in place.
        progressImageView = sendView.findViewById(cn.com.obmenix.pm.R.id.iv_progress);
        progressDrawable = new MaterialProgressDrawable(this, sendView);
        progressDrawable.setAlpha(255);
        progressImageView.setImageDrawable(progressDrawable);
        sendButton = sendView.findViewById(cn.com.obmenix.pm.R.id.btn_send);
        // throttleFirst drops taps for 600 ms after an accepted one, which prevents double
        // submissions.
        RxView.clicks(sendButton).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                publishMoment();
            }
        });
        // If the bound views are missing, the button keeps its default enabled state.
        if (emoticonsEditText == null || bgaSortableNinePhotoLayout == null) {
            return true;
        }
        String text = emoticonsEditText.getText().toString();

        // This is the first send-state check, because text events and results may have arrived
        // before the button existed.
        if (StringUtils.isEmpty(text) && bgaSortableNinePhotoLayout.getItemCount() == 0) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // With neither text nor photos there is nothing to lose, so the screen closes without
        // asking.
        if (emoticonsEditText.getText().length() <= 0 && bgaSortableNinePhotoLayout.getItemCount() <= 0) {
            super.onBackPressed();
        } else {
            // The keyboard is hidden so it does not cover the confirmation dialog.
            hideSoftInput();
            new MaterialDialog.Builder(this)
                    .content(ResourcesUtil.getString(R.string.activity_moments_publish_back_message) + "\n\n")
                    .positiveText(R.string.activity_moments_publish_back_button)
                    .positiveColor(Color.RED)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Only the positive button discards the draft. Cancel keeps the screen
                            // open.
                            finish();
                        }
                    }).negativeText(R.string.cancel)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, including a cancelled camera, change nothing, and cameraPhotoPath is
        // left as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_PHOTO) {
            // When "extra_from_preview_send" is true, the returned list replaces the grid's data.
            // Otherwise the list goes through addMoreData.
            boolean fromPicker = data.getBooleanExtra("extra_from_preview_send", false);
            if (!fromPicker) {
                bgaSortableNinePhotoLayout.addMoreData(data.getStringArrayListExtra("extra_selects"));
            } else {
                bgaSortableNinePhotoLayout.setData(data.getStringArrayListExtra("extra_selects"));
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // In the usual case the camera wrote the file: photoExist is true, this block is
            // skipped, and the check below sets path to cameraPhotoPath.
            boolean photoExist = cameraPhotoPath != null && new File(cameraPhotoPath).exists();
            String path = null;
            // Some camera apps ignore the output extra and return the picture as a content Uri instead
            if (!photoExist && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // Resolves the returned content Uri to a file path. If that fails, or the file
                    // is missing, it falls back to cameraPhotoPath.
                    path = TUriParse.parseOwnUri(this, uri);
                    if (path == null || !new File(path).exists()) {
                        path = cameraPhotoPath;
                    }
                } else {
                    path = cameraPhotoPath;
                }
                // Cleared here so the later fallback check cannot pick the same path again.
                cameraPhotoPath = null;
            }
            if (path == null && cameraPhotoPath != null && new File(cameraPhotoPath).exists()) {
                path = cameraPhotoPath;
            }
            // Nothing is added when StringUtils.isEmpty holds for the path.
            if (StringUtils.isEmpty(path)) {
                return;
            }
            // A camera photo is appended after the existing grid items.
            bgaSortableNinePhotoLayout.addLastItem(path);
        }
        // The button may not exist yet, for example when a result arrives before the menu is
        // created.
        if (sendButton == null) return;

        if (StringUtils.isEmpty(emoticonsEditText.getText().toString()) && bgaSortableNinePhotoLayout.getItemCount() == 0) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    public MaterialProgressDrawable progressDrawable;
    public Button sendButton;
    public ImageView progressImageView;
    public EmoticonsKeyBoardPopWindow emoticonPopWindow;

    public final void publishMoment() {
        // Sends the current text together with the grid's list of photo paths.
        MomentsManager.getInstance()
                .publishMoment(emoticonsEditText.getText().toString()
                        , bgaSortableNinePhotoLayout.getData())
                .subscribe(new RxHttpSubscriber<Moment>() {
                    @Override
                    public void onNext(Moment data) {
                        super.onNext(data);
                        // The spinner is reset before finish, and the success toast is shown.
                        setLoading(false);
                        toastMessage(R.string.common_send_success);
                        finish();
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        super.onApiError(code, message);
                        // The server's message is shown to the user.
                        toastMessage(message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setLoading(false);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs when subscribing, before the request goes out, so the
                        // spinner appears at once.
                        setLoading(true);
                    }
                });

    }

    /**
     * Requires progressImageView, sendButton and progressDrawable from onCreateOptionsMenu. This
     * holds because only a send-button click calls publishMoment.
     */
    public final void setLoading(boolean loading) {
        progressImageView.setVisibility(loading ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(loading ? View.GONE : View.VISIBLE);

        if (loading) {
            progressDrawable.start();
        } else {
            progressDrawable.stop();
        }
        // While loading, the text and the photo grid are locked so the content cannot change
        // mid-request.
        emoticonsEditText.setEnabled(!loading);
        bgaSortableNinePhotoLayout.setEditable(!loading);
    }
}
