/*
 * Shows one person's profile, chosen by the last path segment of a content Uri or by the "id"
 * extra. The logged-in user can edit their own sex, birthday, education, signature, phone, email,
 * avatar and job entries; other profiles offer call, SMS, mail, copy, add-to-contacts, chat and
 * friend actions. onCreate wires listeners in initView, paints the locally stored detail through
 * updateViewState, registers for roster events and starts loadData, whose network results feed
 * back into updateViewState or the job rows. Field edits go through updateProfileField, while
 * avatar changes run through onActivityResult as a camera or gallery step, then crop, compress and
 * upload.
 */
package cn.com.obmenix.pm.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.LTFriendRequest;
import cn.com.obmenix.pm.bean.SexType;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.SexTypeBuilder;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.databinding.IntroductionBinding;
import cn.com.obmenix.pm.databinding.LayoutProfileJobInfoItemBinding;
import cn.com.obmenix.pm.databinding.LayoutProfileJobInfoItemEditBinding;
import cn.com.obmenix.pm.databinding.VcardMenuBinding;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.Education;
import cn.com.obmenix.pm.protocol.bean.Job;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.MyLog;
import cn.com.obmenix.util.NetworkUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.theartofdev.edmodo.cropper.CropImage;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.photo.TException;
import com.yuyh.library.photo.TUriParse;
import com.yuyh.library.utils.ClipboardUtils;
import com.yuyh.library.utils.io.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import top.zibin.luban.Luban;

/**
 * 人员主要信息界面
 */
public class IntroductionActivity extends ToolbarActivity implements EasyPermissions.PermissionCallbacks, MyContactsManager.LTRostersActionListener {

    /**
     * Request codes passed to startActivityForResult for the camera and gallery and matched in
     * onActivityResult; they must not collide with the other codes handled there (0, 3, 7 and the
     * crop library's code).
     */
    private static final int REQUEST_CAMERA_IMAGE = 1;
    private static final int REQUEST_IMAGE = 2;

    /**
     * Mode values for updateProfileField; each selects the one field put into the request and
     * later written back into the local detail and its view.
     */
    private static final int PROFILE_UPDATE_SEX = 10;
    private static final int PROFILE_UPDATE_BIRTHDAY = 11;
    private static final int PROFILE_UPDATE_EDUCATION = 12;

    /**
     * id of contact
     */
    public String personId = null;

    /**
     * Created in onCreate and set to null in onDestroy, so late callbacks such as the
     * fetchUserByUid result check it before touching views.
     */
    public IntroductionBinding mainBinding;

    /**
     * Reloaded from the local store by updateViewState and by results 0 and 3; stays null until a
     * local record exists, and the sex, birthday and education handlers send nothing while it is
     * null.
     */
    public PersonDetailEntity personDetail = null;

    /**
     * Built on the first showMoreMenu call and reused, so its listeners are attached only once.
     */
    public PopupWindow menuPopupWindow;

    /**
     * Education dictionary, fetched only for the user's own profile; the picker's item index maps
     * straight into this list.
     */
    public List<Education> educations;
    /**
     * 职业/工作
     */
    public List<Job> jobs;
    /**
     * Binding of the job dialog currently open; set by showJobEditDialog and cleared by both
     * dialog buttons.
     */
    public LayoutProfileJobInfoItemEditBinding jobEditBinding;
    /**
     * Read by the job text watcher to enable or disable the positive button, so it must refer to
     * the dialog that is showing.
     */
    public AlertDialog editDialog = null;
    /**
     * 下拉刷新视图
     */
    public SwipeRefreshLayout refreshLayout;

    /**
     * 拍照输出文件路径
     */
    public String cameraImagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout root is itself the SwipeRefreshLayout, so refreshLayout and the content view
        // are the same object.
        super.onCreate(savedInstanceState);
        mainBinding = IntroductionBinding.inflate(getLayoutInflater());
        refreshLayout = mainBinding.getRoot();
        setContentView(mainBinding.getRoot());
        // Without a logged-in user the content view is set but no id, listeners or data are
        // loaded.
        if (pmApp.getLoginUserId() == null)
            return;
        FileOperation.createDirectoryAt(PmApp.cacheDir);
        setTitle(R.string.person_detail);
        //处理外部启动
        Intent intent = getIntent();
        // A content Uri supplies the person id as its last path segment; any other start falls
        // back to the "id" extra.
        Uri uri = intent.getData();
        //外部Uri启动
        if (uri != null && uri.getScheme().equals("content")) {
            // 获取关联数据的ID或LastPathSeg
            personId = uri.getLastPathSegment();
        } else {
            personId = intent.getStringExtra("id");
        }
        initView();
        // Runs before loadData so the cached local detail shows at once, before any network reply.
        updateViewState();//刷新状态
        // Lets onRosterNew and onRosterDelete refresh the buttons when this person's friendship
        // changes; the listener is removed in onDestroy.
        AppClient.getInstance().getMyContactsManager().addRosterListener(this);
        loadData();
    }

    /**
     * Adds one row per job: the description as the title, importance degree as the value and time
     * weight as the detail.
     */
    private void addJobView(Job job) {
        LayoutProfileJobInfoItemBinding binding = LayoutProfileJobInfoItemBinding.inflate(getLayoutInflater());
        binding.titleText.setText(job.getDesc());
        binding.valueText.setText(String.valueOf(job.getImportanceDegree()));
        binding.detailText.setText(String.valueOf(job.getTimeWeight()));
        mainBinding.infoLayout.jobContainer.addView(binding.getRoot());
    }

    /**
     * Called from onCreate and pull-to-refresh; the requests run independently with no ordering
     * between them, and only the own profile loads the education dictionary.
     */
    public final void loadData() {
        //self info
        if(isSelfProfile()){
            fetchEducations();
        }
        fetchPersonDetail();
        fetchJobs();
    }

    public final void fetchJobs() {
        //工作
        AppClient.getInstance().getPersonDetailManager()
                .getJobs(personId)
                .compose(this.<List<Job>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<List<Job>>() {
                    @Override
                    public void onNext(List<Job> ls) {
                        super.onNext(ls);
                        jobs = ls;
                        // A null or empty list leaves the job section's visibility and any rows
                        // already shown as they were.
                        if (jobs != null && !jobs.isEmpty()) {
                            mainBinding.infoLayout.jobLayout.setVisibility(View.VISIBLE);
                            //rebuild view
                            rebuildJobViews();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        toastMessage("获取工作描述失败：" + e.getMessage());
                    }

                });
    }

    public final void rebuildJobViews() {
        // Clearing first keeps repeated refreshes from stacking duplicate rows; jobs must be
        // non-null here.
        mainBinding.infoLayout.jobContainer.removeAllViews();
        jobs.forEach(job -> addJobView(job));
    }

    public final void fetchPersonDetail() {
        // The emitted entity is not bound directly; onNext calls updateViewState, which reads the
        // detail again through getLocalDetail.
        AppClient.getInstance().getPersonDetailManager()
                .loadDetail(personId)
                .compose(this.<PersonDetailEntity>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<PersonDetailEntity>() {
                    @Override
                    public void onNext(PersonDetailEntity it) {
                        super.onNext(it);
                        // The refresh spinner is stopped on both success and error so
                        // pull-to-refresh never stays stuck.
                        refreshLayout.setRefreshing(false);
                        updateViewState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                        super.onError(e);
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        super.onApiError(code, message);
                        ToastUtil.showLong(IntroductionActivity.this, getString(R.string.failed_try_late));
                    }

                });
    }

    public final void fetchEducations() {
        // Loads the dictionary that showEducationPicker needs; until it arrives the picker only
        // shows a "no data" toast.
        AppClient.getInstance().getPersonDetailManager().getEducations()
                .compose(this.<List<Education>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<List<Education>>() {
                    @Override
                    public void onNext(List<Education> ls) {
                        super.onNext(ls);
                        educations = ls;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        toastMessage("获取学历字典失败：" + e.getMessage());
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The more-menu entry appears only if this person is already a friend when the menu is
        // created.
        if (isFriend()) {
            getMenuInflater().inflate(R.menu.full_address, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so no roster callback reaches the activity after it is
        // destroyed; the binding is cleared last for the same reason.
        AppClient.getInstance().getMyContactsManager().removeRosterListener(this);
        super.onDestroy();
        mainBinding = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is consumed by returning true, whichever id it has.
        if (item.getItemId() == R.id.full) {
            showMoreMenu();
        }
        return true;
    }

    public final boolean isFriend() {
        return AppClient.getInstance().getMyContactsManager().hasFriend(personId);
    }

    public final boolean isSelfProfile(){
        return TextUtils.equals(personId,pmApp.getLoginUserId());
    }

    /**
     * 打开编辑个人信息工作界面
     *
     * @param title   标题
     * @param content 内容
     */
    public final void openEditCard(String title, String content, EditBusinessCardActivity.VcardType VcardType) {
        // Request code 0 brings the editor's result back to onActivityResult, which rereads the
        // local detail and rebinds without a network call.
        Intent intent = new Intent(this, EditBusinessCardActivity.class);
        intent.putExtra("id", personId);
        intent.putExtra("title", title);
        intent.putExtra("message", content);
        intent.putExtra("VcardType", VcardType);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanently denied permission leads to the settings dialog; an ordinary denial
        // does nothing here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // The array is sized to the list so toArray fills it in place for the rationale
            // message.
            String permissions[] = new String[perms.size()];
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.ask_again)
                    .setRationale(PmUtils.getPermissionSettingsMessage(this, perms.toArray(permissions)))
                    .build()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result lets EasyPermissions call the method marked
        // @AfterPermissionGranted(400), which is toCameraPhoto, once the camera is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onRosterNew(FriendEntity r) {
        // Events about other users are ignored; only a change to the shown person refreshes the
        // state.
        if (TextUtils.equals(personId, r.getFriendId())) {
            updateViewState();//更新状态
        }
    }

    @Override
    public void onRosterDelete(FriendEntity r) {
        if (TextUtils.equals(personId, r.getFriendId())) {
            updateViewState();//更新状态
        }
    }

    /**
     * Friend-request events need no change on this screen.
     */
    @Override
    public void onRosterRequestNew(LTFriendRequest r) {
    }

    @Override
    public void onRosterRequestAccept(LTFriendRequest r) {
    }

    @Override
    public void onRosterRequestRefuse(LTFriendRequest r) {
    }

    @Override
    public void onRosterRequestsChanged(int number) {
    }

    /**
     * Opens the friend-request input screen; its button is shown only when the person is neither
     * the user nor a friend.
     */
    private void openInputAuth(View v) {
        Intent intent = new Intent(this, InputAuthActivity.class);
        intent.putExtra("id", personId);
        startActivity(intent);
    }

    /**
     * 拨打电话
     */
    private void onDialClicked(View v) {
        // Dials the number shown in the phone row, not a value read from personDetail.
        launchPhoneIntent(mainBinding.infoLayout.phoneItem.valueText.getText().toString(), Intent.ACTION_DIAL, "tel:");
    }

    /**
     * Builds a Uri by joining the scheme and the number, for example "tel:" followed by the
     * digits; an empty number shows a toast, and a failing start, such as no handler app, is only
     * logged.
     */
    public final void launchPhoneIntent(String telNumber, String action, String scheme) {
        if (TextUtils.isEmpty(telNumber)) {
            toastMessage("手机号为空");
            return;
        }
        try {
            Intent dialInt = new Intent(action, Uri.parse(scheme + telNumber));
            startActivity(dialInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发短信
     */
    private void onSmsClicked(View v) {
        // Same path as dialing but with ACTION_SENDTO and "smsto:", which opens an SMS app to that
        // number.
        launchPhoneIntent(mainBinding.infoLayout.phoneItem.valueText.getText().toString(), Intent.ACTION_SENDTO, "smsto:");
    }

    /**
     * 修改所在组
     */
    private void openChangeGroup(View v) {
        // Opens group assignment for this person; reached from the first button of the more menu.
        Intent intent = new Intent(this, ChangeGroupActivity.class);
        intent.putExtra("id", personId);
        startActivity(intent);
    }

    /**
     * 删除好友菜单
     */
    private void showDeleteMenu(View v) {
        // Deletion runs only when the user confirms; the red positive button marks the step as
        // destructive.
        new MaterialDialog.Builder(this)
                .title(R.string.del_contact_ask)
                .content(R.string.once_deleted_note)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .positiveColor(Color.RED)
                .onPositive((m, a) -> deleteFriend()).show();
    }

    /**
     * 删除好友
     */
    public final void deleteFriend() {
        // Without a network nothing is sent.
        if (!NetworkUtils.ensureNetworkAvailable(this)) {
            return;
        }
        // onStart shows the wait dialog and onCompleted hides it; on success the screen returns
        // RESULT_OK and closes so the caller can refresh its list, and toastError returning true
        // asks the base subscriber to show errors.
        AppClient.getInstance().getMyContactsManager().deleteRoster2(personId)
                .compose(IntroductionActivity.this.<NoBodyEntity>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {

                    @Override
                    public void onNext(NoBodyEntity eNoBody) {
                        super.onNext(eNoBody);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.deleting);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                });
    }

    public void showMoreMenu() {
        if (menuPopupWindow == null) {
            VcardMenuBinding menu = VcardMenuBinding.inflate(LayoutInflater.from(this));
            View view = menu.getRoot();
            // The content view must be focusable to receive the back key through the key listener
            // set below.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            menuPopupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopupWindow.setFocusable(true); //设置焦点
            // Outside touches do not close the popup, so the back key is handled by hand.
            menuPopupWindow.setOutsideTouchable(false); //不允许外部点击
            // 返回键关闭弹窗
            view.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    menuPopupWindow.dismiss();
                    return true;
                }
                return false;
            });
            // set event
            menu.firstButton.setOnClickListener(v -> openChangeGroup(v));
            menu.secondButton.setOnClickListener(v -> showDeleteMenu(v));
        }
        // Anchored at the bottom of linearContainer, full width, each time the menu is opened.
        menuPopupWindow.showAtLocation(mainBinding.linearContainer, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Passes a small and a full image URL for this person, both built by ApiUrlBuilder, to the
     * viewer.
     */
    public final void openImageViewer() {
        Intent intent = new Intent(IntroductionActivity.this, ImageShowerActivity.class);
        intent.putExtra("extra_small_url", ApiUrlBuilder.buildApiUrl(1, personId));
        intent.putExtra("extra_url", ApiUrlBuilder.buildApiUrl(28, personId));
        startActivity(intent);
    }

    public final void initView() {
        if (isSelfProfile()) {
            // On the own profile the chat and friend-request buttons are hidden; updateViewState
            // applies the same rule again later.
            mainBinding.closeButton.setVisibility(View.GONE);
            mainBinding.backButton.setVisibility(View.GONE);
            mainBinding.infoLayout.signatureText.setHint(R.string.signature_input_hint);
            //sex
            mainBinding.avatarImage.setOnClickListener(v -> showSexPicker());
            mainBinding.infoLayout.signatureText.setOnClickListener(v -> openEditCard(ResourcesUtil.getString(R.string.signature), mainBinding.infoLayout.signatureText.getText().toString(), EditBusinessCardActivity.VcardType.MESSAGE));
            // Edit icons mark the rows that open editors; other users' rows get contact menus
            // instead.
            mainBinding.infoLayout.birthdayItem.editIcon.setVisibility(View.VISIBLE);
            mainBinding.infoLayout.educationItem.editIcon.setVisibility(View.VISIBLE);
            mainBinding.infoLayout.phoneItem.editIcon.setVisibility(View.VISIBLE);
            mainBinding.infoLayout.emailItem.editIcon.setVisibility(View.VISIBLE);
            //birthday
            mainBinding.infoLayout.birthdayItem.getRoot().setOnClickListener(v -> {
                pickBirthday(mainBinding.infoLayout.birthdayItem.valueText);
            });
            //education
            mainBinding.infoLayout.educationItem.getRoot().setOnClickListener(v -> {
                showEducationPicker();
            });

            //editable cell
            mainBinding.infoLayout.phoneItem.getRoot().setOnClickListener(v -> openEditCard(mainBinding.infoLayout.phoneItem.titleText.getText().toString(),
                    mainBinding.infoLayout.phoneItem.valueText.getText().toString(), EditBusinessCardActivity.VcardType.MOBILE));
            mainBinding.infoLayout.emailItem.getRoot().setOnClickListener(v -> openEditCard(mainBinding.infoLayout.emailItem.titleText.getText().toString(),
                    mainBinding.infoLayout.emailItem.valueText.getText().toString(), EditBusinessCardActivity.VcardType.EMAIL));
            mainBinding.infoLayout.textJobAdd.setVisibility(View.GONE);
            mainBinding.infoLayout.textJobAdd.setOnClickListener(v -> showJobEditDialog());
        } else {
            //contact cell
            mainBinding.infoLayout.phoneItem.getRoot().setOnClickListener(v -> showContactOptions(4, mainBinding.infoLayout.phoneItem.valueText.getText().toString()));
            mainBinding.infoLayout.emailItem.getRoot().setOnClickListener(v -> showContactOptions(2, mainBinding.infoLayout.emailItem.valueText.getText().toString()));
        }
        //Cell tile
        mainBinding.infoLayout.birthdayItem.titleText.setText(R.string.birthday);
        mainBinding.infoLayout.educationItem.titleText.setText(R.string.education);
        mainBinding.infoLayout.phoneItem.titleText.setText(R.string.chat_call_mobile_phone_number);
        mainBinding.infoLayout.emailItem.titleText.setText(R.string.email);
        mainBinding.infoLayout.departmentItem.titleText.setText(R.string.department);
        mainBinding.infoLayout.dutyItem.titleText.setText(R.string.duty);
        mainBinding.infoLayout.joinTimeItem.titleText.setText(R.string.entry_time);
        mainBinding.infoLayout.formalTimeItem.titleText.setText(R.string.be_formal_time);
        //avatar
        mainBinding.iconImage.setOnClickListener(v -> showAvatarMenu());
        //send message
        mainBinding.closeButton.setOnClickListener(v -> {
            RosterNode rosterNode = new RosterNode(ContactNameHelper.getUserDisplayName(personId),false);//联系人昵称
            rosterNode.id(personId);//头像唯一id
            pmApp.openChat(this, Contact.Type.user, rosterNode);
        });
        mainBinding.backButton.setOnClickListener(v -> openInputAuth(v));
        //call
        mainBinding.shareButton.setOnClickListener(v -> onDialClicked(v));
        mainBinding.menuButton.setOnClickListener(v -> onSmsClicked(v));

        //setup refresh
        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark, R.color.browser_actions_bg_grey,
                R.color.red_500);
        // Pull-to-refresh reruns loadData; fetchPersonDetail stops the spinner when its reply
        // arrives.
        refreshLayout.setOnRefreshListener(() -> onRefreshRequested());

    }

    public final void showAvatarMenu() {
        // Own profile: options in the order view, camera, album, matched by index in
        // onAvatarOptionSelected; other profiles go straight to the viewer.
        if(isSelfProfile())
        new AlertDialog.Builder(IntroductionActivity.this).setTitle(R.string.profile_photo).setItems(new String[]{
                getString(R.string.change_profile_photo), getString(R.string.take_photo), getString(R.string.album)}, this::onAvatarOptionSelected).show();
        else {
            openImageViewer();
        }
    }

    /**
     * The 400 here matches the request code on the permission request below, so the method runs
     * again after the camera is granted.
     */
    @AfterPermissionGranted(400)
    public void toCameraPhoto() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            // 跳转到系统照相机
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // set photo uri
            File tempFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".png");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, TUriParse.getUriForFile(this, tempFile));
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            }
            cameraImagePath = tempFile.getAbsolutePath();
            startActivityForResult(cameraIntent, REQUEST_CAMERA_IMAGE);
        } else {
            EasyPermissions.requestPermissions(this, PmUtils.getPermissionRequestMessage(this, Manifest.permission.CAMERA), 400, Manifest.permission.CAMERA);
        }
    }

    /**
     * 生日选择器
     */
    public final void pickBirthday(TextView tvBirth) {
        // Parses "yyyy-MM-dd" text; for example "1990-05-17" gives 1990, 5, 17. Text with fewer
        // than three parts, such as an empty row, defaults to 2000-01-01. A non-numeric part
        // throws NumberFormatException.
        String defaultDate = tvBirth.getText().toString().trim();
        // 初始化年月日
        int year;
        int monthOfYear;
        int dayOfMonth;
        // 分隔字符串
        String[] dates = defaultDate.split("-");
        if (dates.length >= 3) {
            year = Integer.parseInt(dates[0]);
            monthOfYear = Integer.parseInt(dates[1]);
            dayOfMonth = Integer.parseInt(dates[2]);
        } else {
            year = 2000;
            monthOfYear = 1;
            dayOfMonth = 1;
        }
        // Years before 1900 are raised to 1900; month and day stay unchanged.
        if (year < 1900) {
            year = 1900;
        }
        // The month is still 1-based here; showDatePickerDialog converts it.
        showDatePickerDialog(year, monthOfYear, dayOfMonth);
    }

    /**
     * 学历选择器
     */
    public final void showEducationPicker() {

        // The dictionary may not have loaded yet, or this may not be the own profile.
        if (educations == null || educations.isEmpty()) {
            toastMessage("没有学历数据");
            return;
        }
        // Item labels come from the same list in the same order, so the selected index is used
        // directly with educations.get.
        new android.app.AlertDialog.Builder(IntroductionActivity.this).setTitle(R.string.education).setItems(educations.stream().map(Education::getName).toArray(IntroductionActivity::createStringArray), this::onEducationSelected).show();
    }

    /**
     * 用户显示分类菜单
     *
     * @param kind      4 - phone，其他 - email
     * @param userValue 电话号码或邮箱地址
     */
    public final void showContactOptions(int kind, String userValue) {
        // No menu opens for an empty value.
        if (TextUtils.isEmpty(userValue))
            return;
        boolean isPhone = kind == 4;
        // The order of items is fixed: index 0 is call or mail, 1 is copy, 2 is add to contacts,
        // as onContactActionSelected expects.
        String[] menuContents = isPhone ?
                new String[]{getString(R.string.phone2), getString(R.string.copy_phone_number), getString(R.string.add_phone_contact)} :
                new String[]{getString(R.string.send_mail), getString(R.string.copy_contacts_info), getString(R.string.add_phone_contact)};
        new MaterialDialog.Builder(this).items(menuContents)
                .itemsCallback((dialog, itemView, which, text) -> onContactActionSelected(isPhone, userValue, dialog, itemView, which, text)).show();
    }

    /**
     * 发邮件
     */
    public final void sendEmail(String emailStr) {
        if (TextUtils.isEmpty(emailStr)) {
            toastMessage("邮箱地址为空");
            return;
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward mail apps; subject and body are left
        // empty.
        emailIntent.setType("message/rfc822");
        // 收件人
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailStr});
        // 邮件标题
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        // 邮件内容
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        // A failure to start the chooser is only logged.
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新视图状态
     */
    public final void updateViewState() {
        //from search page
        GlideUtil.loadAvatar(personId, mainBinding.iconImage, 3);
        //临时登录用户、好友界面
        boolean visible = isSelfProfile() || isFriend();
        mainBinding.backButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        //关闭按钮表示打开聊天窗口
        if (isSelfProfile()) {
            mainBinding.closeButton.setVisibility(View.GONE);
        } else {
            // A non-friend first gets no chat button; the server lookup below may turn it on.
            mainBinding.closeButton.setVisibility(isFriend() ? View.VISIBLE : View.GONE);
            if (!isFriend()) {
                //可能有请求，尝试获取是否已经是好友
                AppClient.getInstance().getNewOsManager().fetchUserByUid(personId, (success, message, organizationId, node, flag) -> {
                    if (success && node != null && mainBinding != null) {
                        mainBinding.closeButton.setVisibility(View.VISIBLE);
                    }

                });
            }
        }
        //获取本地详细信息
        personDetail = AppClient.getInstance().getPersonDetailManager().getLocalDetail(personId);
        // Phone buttons are adjusted only when a detail exists, and only from phone1.
        if (personDetail != null) {
            mainBinding.shareButton.setVisibility(TextUtils.isEmpty(personDetail.getPhone1()) ? View.GONE : View.VISIBLE);
            mainBinding.menuButton.setVisibility(TextUtils.isEmpty(personDetail.getPhone1()) ? View.GONE : View.VISIBLE);
        }

        // bindPersonDetail does nothing while the detail is null.
        bindPersonDetail();
    }

    /**
     * 绑定显示数据
     */
    public final void bindPersonDetail() {
        if (personDetail == null)
            return;
        // Falls back to the contact display name when the stored username is empty.
        mainBinding.titleText.setText(TextUtils.isEmpty(personDetail.getUsername()) ?
                ContactNameHelper.getUserDisplayName(personId) : personDetail.getUsername());
        //性别图标
        mainBinding.avatarImage.setImageResource(personDetail.getSexDrawable());

        //语录
        mainBinding.infoLayout.signatureText.setText(personDetail.getMessage());
        //生日
        mainBinding.infoLayout.birthdayItem.valueText.setText(personDetail.getBirthday());
        //学历
        mainBinding.infoLayout.educationItem.valueText.setText(personDetail.getEduName());
        //手机号
        mainBinding.infoLayout.phoneItem.valueText.setText(personDetail.getPhone1());
        //邮箱
        mainBinding.infoLayout.emailItem.valueText.setText(personDetail.getEmail());
        //部门
        mainBinding.infoLayout.departmentItem.valueText.setText(personDetail.getDepartAsString());
        //职务
        mainBinding.infoLayout.dutyItem.valueText.setText(personDetail.getDuty());
        //joinTime
        mainBinding.infoLayout.joinTimeItem.valueText.setText(personDetail.getJoinTime());
        //formalTime
        mainBinding.infoLayout.formalTimeItem.valueText.setText(personDetail.getFormalTime());
    }

    /**
     * handle onResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled crop or camera, is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA_IMAGE: {
                //调用剪裁
                startCrop(Uri.fromFile(new File(cameraImagePath)));
                break;
            }
            case REQUEST_IMAGE: {
                // The picked image is copied to a timestamped cache file that keeps its extension,
                // and cropping runs on the copy; a TException from path resolution is logged and
                // the flow stops.
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    try {
                        String path = TUriParse.getFilePathWithUri(uri, this);
                        File file = new File(path);
                        File cameraFile = new File(getExternalCacheDir(), System.currentTimeMillis() + "." + FileUtils.getExtension(file.getName()));
                        FileUtils.copyFile(file, cameraFile);
                        MyLog.debug("文件选择器返回值uri", uri.toString());
                        //调用剪裁
                        startCrop(Uri.fromFile(cameraFile));
                    } catch (TException e) {
                        e.printStackTrace();

                    }
                }
                break;
            }
            // Request code 7 reruns the full state refresh.
            case 7:
                updateViewState();
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                // The cropped image is compressed into the app cache (Luban leaves files at or
                // below the ignoreBy threshold uncompressed), then uploaded in one chain; on
                // success the state is refreshed so the new avatar loads, and the wait dialog
                // covers the whole chain.
                final Uri srcUri = CropImage.getActivityResult(data).getUri();
                Observable.fromCallable(new Callable<File>() {
                    @Override
                    public File call() throws Exception {
                        //由uri得到文件到缓存并进行压缩；
                        return Luban.with(IntroductionActivity.this).setTargetDir(PmApp.cacheDir).ignoreBy(2048).
                                get(TUriParse.getFileWithUri(srcUri, IntroductionActivity.this).getAbsolutePath());
                    }
                }).flatMap(new Func1<File, Observable<NoBodyEntity>>() {
                    @Override
                    public Observable<NoBodyEntity> call(File file) {
                        //上传文件;
                        return AppClient.getInstance().getPersonDetailManager().uploadPhoto(file);
                    }
                }).compose(Transformers.switchSchedulers()).compose(this.<NoBodyEntity>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new RxHttpSubscriber<NoBodyEntity>() {

                    @Override
                    public void onNext(NoBodyEntity aVoid) {
                        super.onNext(aVoid);
                        toastMessage(R.string.change_success);
                        updateViewState();
                    }

                    @Override
                    public void onApiError(int cold, String message) {
                        super.onApiError(cold, message);
                        toastMessage(R.string.change_failed);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.label_submiting);
                    }
                });
                break;
            }
            // Results from the card editor (code 0) and code 3 only reread the local detail and
            // rebind, with no network request.
            case 0: //编辑
            case 3:
                personDetail = AppClient.getInstance().getPersonDetailManager().getLocalDetail(personId);
                bindPersonDetail();
                break;

        }
    }

    public final void startCrop(Uri uri) {
        // Square crop at most 640 by 640, full quality, no rotation; the result comes back under
        // CropImage's own request code.
        CropImage.activity(uri).setOutputCompressQuality(100).setAllowRotation(false)
                .setAspectRatio(1, 1).setRequestedSize(640, 640).setCropMenuCropButtonIcon(com.syrorix.pms.R.drawable.base_ic_done_white_24dp).start(this);
    }

    private void onRefreshRequested() {
        // Logs the spinner state, then reloads all three data sets.
        Log.i(TAG, "onRefresh: mSwipeRefreshView.isRefreshing() = " + refreshLayout.isRefreshing());
        loadData();
    }

    /**
     * 提交工作
     */
    public final void submitJobInfo(String content, String degree, String days) {
        // Sent as content, importance and proportion; the job list is not fetched again here, so a
        // new entry shows after the next refresh.
        Map<String, String> childParams = new HashMap<>();
        childParams.put("content", content);
        childParams.put("importance", degree);
        childParams.put("proportion", days);
        AppClient.getInstance().getPersonDetailManager().addJob(childParams)
                .compose(this.<NoBodyEntity>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {

                    @Override
                    public void onNext(NoBodyEntity eNoBody) {
                        super.onNext(eNoBody);
                        toastMessage(R.string.record_success);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.label_save_waiting);
                    }
                });
    }

    public final void updateProfileField(PersonDetailEntity detail, int mode) {
        //我的信息
        Map<String, String> childParams = new HashMap<>();
        // Each request carries the current user id plus only the one field chosen by mode.
        childParams.put("userId", PmApp.currentUserId());
        switch (mode) {
            case PROFILE_UPDATE_EDUCATION:
                childParams.put("education", String.valueOf(detail.getEducation()));
                break;
            case PROFILE_UPDATE_BIRTHDAY:
                childParams.put("birthday", detail.getBirthday());
                break;
            case PROFILE_UPDATE_SEX:
                childParams.put("sex", detail.getSex());
                break;
        }

        AppClient.getInstance().getPersonDetailManager().changeDetail(childParams)
                .compose(this.<NoBodyEntity>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {

                    @Override
                    public void onNext(NoBodyEntity eNoBody) {
                        super.onNext(eNoBody);
                        // On success the stored local record is loaded, given the new value, shown
                        // in its row and saved back, so later reads of the local detail see the
                        // change.
                        final PersonDetailEntity entity = AppClient.getInstance().getPersonDetailManager().getLocalDetail(personId);
                        switch (mode) {
                            case PROFILE_UPDATE_EDUCATION:
                                entity.setEducation(detail.getEducation());
                                entity.setEduName(detail.getEduName());
                                mainBinding.infoLayout.educationItem.valueText.setText(entity.getEduName());
                                break;
                            case PROFILE_UPDATE_BIRTHDAY:
                                entity.setBirthday(detail.getBirthday());
                                mainBinding.infoLayout.birthdayItem.valueText.setText(entity.getBirthday());
                                break;
                            case PROFILE_UPDATE_SEX:
                                entity.setSex(detail.getSex());
                                mainBinding.avatarImage.setImageResource(entity.getSexDrawable());
                                break;
                        }
                        AppClient.getInstance().getPersonDetailManager().saveDetail(entity);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.label_save_waiting);
                    }
                });
    }

    /**
     * Serves as the IntFunction for Stream.toArray, creating a String array of the requested size.
     */
    public static String[] createStringArray(int size) {
        return new String[size];
    }

    private void onJobEditConfirmed(DialogInterface dialog, int which) {

        // Values come from the labels, which the seek bars keep current; a bar never moved leaves
        // the label at its layout text.
        String content = jobEditBinding.editText.getText().toString().trim();
        String degree = jobEditBinding.firstLabel.getText().toString().trim();
        String days = jobEditBinding.secondLabel.getText().toString().trim();
        submitJobInfo(content, degree, days);
        // Cleared after submitting so a later dialog starts from a fresh binding.
        jobEditBinding = null;
    }

    private void onJobEditCancelled(DialogInterface dialog, int which) {
        jobEditBinding = null;
    }

    public final void showJobEditDialog() {
        jobEditBinding = LayoutProfileJobInfoItemEditBinding.inflate(getLayoutInflater());
        // Taken from the freshly inflated field, so it is the layout's initial text; saving needs
        // text different from it.
        final String originalText = jobEditBinding.editText.getText().toString().trim();
        jobEditBinding.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String newText = s.toString();
                // Save is enabled only for non-empty text that differs from the original and has
                // at most 100 characters; editDialog is assigned before the user can type.
                editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(newText) && !newText.equals(originalText) && newText.length() <= 100);
            }
        });
        jobEditBinding.firstSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Importance is the bar position plus one: position 0 shows 1, position 4 shows 5.
                jobEditBinding.firstLabel.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        jobEditBinding.secondSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Time share goes in steps of five: position 0 shows 5, position 3 shows 20.
                jobEditBinding.secondLabel.setText(String.valueOf((progress + 1) * 5));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        editDialog = new AlertDialog.Builder(this).setTitle(R.string.job_info_edit)
                .setView(jobEditBinding.getRoot()).setPositiveButton(R.string.label_ok_text, this::onJobEditConfirmed)
                .setNegativeButton(R.string.cancel, this::onJobEditCancelled).show();
        // getButton returns the button only after show(), so it is disabled here; the text watcher
        // enables it later.
        editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Indexes follow the three labels built in showAvatarMenu.
     */
    private void onAvatarOptionSelected(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                openImageViewer();
                break;
            case 1:
                toCameraPhoto();
                break;
            case 2:
                // Both the action URI and the image MIME type are set so the picker offers only
                // images; the reply returns as REQUEST_IMAGE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
        }
    }

    private void onEducationSelected(DialogInterface dialog, int which) {
        //修改到服务器
        final Education education = educations.get(which);
        // Nothing is sent while the detail is unloaded or when the picked code equals the current
        // one.
        if (personDetail != null && education.getCode() != personDetail.getEducation()) {
            final PersonDetailEntity pe = new PersonDetailEntity();
            // A fresh entity carries just the education fields, which updateProfileField reads and
            // sends.
            pe.updateEducation(education);
            updateProfileField(pe, PROFILE_UPDATE_EDUCATION);
        }
    }

    private void onContactActionSelected(boolean isPhone, String content, MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            //发送邮件或拨打电话
            if (isPhone) {
                // Dialing reads the phone row again; it holds the same text that opened this menu.
                launchPhoneIntent(mainBinding.infoLayout.phoneItem.valueText.getText().toString(), Intent.ACTION_DIAL, "tel:");
            } else {
                sendEmail(content);
            }
        } else if (which == 1) {
            //拷贝内容到剪贴板
            ClipboardUtils.copyToClipboard(this, content);
            toastMessage(R.string.cpoy_done);
        } else {
            //添加到本地
            try {
                // Each setType call replaces the previous one, so raw_contact is the type the
                // intent ends up with.
                Intent saveintent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                saveintent.setType("vnd.android.cursor.item/person");
                saveintent.setType("vnd.android.cursor.item/contact");
                saveintent.setType("vnd.android.cursor.item/raw_contact");
                // Name and company come from personDetail; any failure in this block, including no
                // contacts app, shows the open_fail toast.
                saveintent.putExtra(ContactsContract.Intents.Insert.NAME, personDetail.getUsername());// 联系人name
                saveintent.putExtra(ContactsContract.Intents.Insert.COMPANY, personDetail.getOrganization());// 公司
                if (isPhone) {
                    saveintent.putExtra(ContactsContract.Intents.Insert.PHONE, content);
                } else {
                    saveintent.putExtra(ContactsContract.Intents.Insert.EMAIL, content);
                }
                startActivity(saveintent);
            } catch (Exception e) {
                toastMessage(R.string.open_fail);
            }
        }
    }

    public final void showSexPicker() {
        final SexTypeBuilder sexTypeBuilder = new SexTypeBuilder();
        // Built from two parallel arrays of labels and keys; the dialog lists the same label
        // array, so which indexes sexTypes directly.
        final SexType[] sexTypes = sexTypeBuilder
                .buildSexTypesFromResources(this,
                        R.array.sex_type_array_user_settings,
                        R.array.sex_type_key_array_user_settings);
        new AlertDialog.Builder(this).setTitle(R.string.sex).setItems(R.array.sex_type_array_user_settings, (dialog, which) -> onSexSelected(sexTypes, dialog, which)).show();
    }

    private void onSexSelected(SexType[] sexTypes, DialogInterface dialog, int which) {
        final String newSex = sexTypes[which].getSexKey();
        // Nothing is sent while the detail is unloaded or when the stored sex key is already the
        // one picked.
        if (personDetail != null && !newSex.equals(personDetail.getSex())) {
            final PersonDetailEntity pe = new PersonDetailEntity();
            pe.setSex(newSex);
            updateProfileField(pe, PROFILE_UPDATE_SEX);
        }
    }

    public final void showDatePickerDialog(int year, int month, int day) {
        // DatePickerDialog counts months from 0, so a 1-based 5 (May) is passed as 4.
        new DatePickerDialog(this,
                (datePickerView, yearLong, monthOfYear, dayOfMonth) -> onBirthdaySet(datePickerView, yearLong, monthOfYear, dayOfMonth), year, month - 1, day).show();
    }

    private void onBirthdaySet(DatePicker datePickerView, int yearLong, int monthOfYear, int dayOfMonth) {
        // Turns the 0-based month back to 1-based with zero padding, for example 1990, 4, 7 giving
        // "1990-05-07", so it matches the stored birthday format.
        final String birthdayStr = String.format("%04d-%02d-%02d",
                yearLong, monthOfYear + 1, dayOfMonth);
        if (personDetail != null && !birthdayStr.equals(personDetail.getBirthday())) {
            final PersonDetailEntity pe = new PersonDetailEntity();
            pe.setBirthday(birthdayStr);
            updateProfileField(pe, PROFILE_UPDATE_BIRTHDAY);
        }
    }

}
