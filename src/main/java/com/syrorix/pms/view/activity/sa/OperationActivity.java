/*
 * Creates or edits one operation record: a contact way chosen from six checkable chips, a contact,
 * a project, free text, an address and photos. When the "data" extra holds an OperationInfo, the
 * screen edits that record, and it becomes read-only unless userId matches the record's creator.
 * The address, contact and project pickers are separate activities, and their picks arrive over
 * RxBus, filtered by TAG and the ACTION_SELECT action. Photos are compressed and uploaded as soon
 * as they are added. While editing, each add or delete is recorded as an action on the record's
 * photo list, and submit sends these actions with the add or update call.
 */
package com.syrorix.pms.view.activity.sa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.syrorix.base.manager.RxBus;
import com.syrorix.im.component.SyrorixMap;
import com.syrorix.im.component.SyrorixMapListener;
import com.syrorix.im.component.MapPoiInfo;
import com.syrorix.net.http.ExceptionHandler;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.photo.activity.NetPhotoInfo;
import com.syrorix.photo.view.NetPhotoView;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sa.ContactsInfo;
import com.syrorix.pms.core.model.sa.OperationDTO;
import com.syrorix.pms.core.model.sa.OperationInfo;
import com.syrorix.pms.core.model.sa.PartnerInfo;
import com.syrorix.pms.core.model.sa.PhotoDTO;
import com.syrorix.pms.core.model.sa.PhotoInfo;
import com.syrorix.pms.core.model.sa.ProjectSaInfo;
import com.syrorix.pms.core.util.DialogUtil;
import com.syrorix.pms.view.activity.sign.PickAddressActivity;
import com.syrorix.util.DensityUtils;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;
import com.syrorix.util.TelephoneUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import top.zibin.luban.Luban;

public class OperationActivity extends AppBaseActivity {

    /**
     * Holds the six way chips, with ids 0 to 5 in the order initData adds them; submit reads them
     * in the same child order.
     */
    private ChipGroup chipGroup;
    private TextView contacts;
    private EditText content;
    private TextView project;
    private NetPhotoView netPhotoView;
    /**
     * The record being edited, or null for a new record. Photo actions and a newly picked address
     * are written into this object in place, so submit sends them.
     */
    private OperationInfo info;

    /**
     * Says which DTO field gets the selected contact id: 0 for a customer contact, 1 for a
     * cooperator contact, 2 for a partner. It stays -1 until a contact is known.
     */
    private int type = -1;

    /**
     * Compression runs on an io thread and is followed by the upload; the result is handled on the
     * main thread. On a 200 result, the callback gets the server url and id, and in edit mode an
     * "a" action is also recorded on the record.
     */
    private void addPhoto(NetPhotoInfo info, NetPhotoView.NetPhotoAddCallBack callBack) {
        // This is a one-element array because a lambda can only capture effectively final locals.
        // The flatMap stores the compressed file here so the observer can delete it afterwards.
        File[] file = new File[1];
        Observable
                .fromCallable(() -> Luban.with(OperationActivity.this).load(info.getFilePath())
                        .get(info.getFilePath()))
                .flatMap(file1 -> {
                    File file0 = new File(info.getFilePath());
                    if (file0.exists()) {
                        file0.deleteOnExit();
                    }
                    file[0] = file1;
                    // Only the compressed file is uploaded; the two trailing arguments are passed
                    // as null.
                    return RetrofitClient.getInstance().upload("api/operations/attachments", new File[]{file1}, null, null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                        showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        // 200 is the only result code treated as success. The data is read as a
                        // map with "photoUrl" and "id" keys.
                        if (result.getRet() == 200) {
                            Map map = (Map) result.getData();
                            String photoUrl = (String) map.get("photoUrl");
                            String id = (String) map.get("id");
                            callBack.addPhoto(info.setHasPhoto(true).setPhotoUrl(photoUrl).setId(id));
                            // For a new record, info is null and nothing is recorded here. Submit
                            // then collects the ids from the photo view instead.
                            if (OperationActivity.this.info != null) {
                                OperationActivity.this.info.getPhotos().add(new PhotoInfo()
                                        .setId(id)
                                        .setUrl(photoUrl)
                                        .setAction("a")
                                );
                            }
                        } else {
                            // The progress indicator is not dismissed on this branch because
                            // onComplete follows onNext in both cases.
                            showError(result.getMsg());
                        }
                        // Runs on both success and a non-200 result, so the compressed copy is
                        // always removed. A small picture is not compressed but handed back as
                        // it is, and that original stays.
                        for (File file1 : file) {
                            if (file1 != null && !file1.equals(new File(info.getFilePath()))) {
                                file1.delete();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onComplete does not run after onError, so the progress indicator has to
                        // be dismissed here.
                        loadingProgressDismiss();
                        e.printStackTrace();
                        // A throwable with no message shows a fixed string; all others are turned
                        // into text by ExceptionHandler.
                        if (e.getMessage() == null) {
                            showError(getString(R.string.pms_weizhiyichang));
                        } else {
                            showError(ExceptionHandler.handle(e));
                        }
                        // the compressed file is missing when compression itself failed
                        for (File file1 : file) {
                            if (file1 != null && !file1.equals(new File(info.getFilePath()))) {
                                file1.delete();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        loadingProgressDismiss();
                    }
                });
    }

    /**
     * In edit mode, every stored photo whose id matches case-insensitively gets the action "d",
     * but the entry stays in the list so submit sends the delete. A photo added in this session
     * goes from "a" to "d". For a new record, only the view drops it, and submit no longer sees
     * it.
     */
    private void deletePhoto(NetPhotoInfo info, NetPhotoView.NetPhotoDeleteCallBack callBack) {
        if (this.info != null) {
            for (PhotoInfo photo : this.info.getPhotos()) {
                if (info.getId().equalsIgnoreCase(photo.getId())) {
                    photo.setAction("d");
                }
            }
        }
        callBack.deletePhoto(info);
    }

    /**
     * Builds a checkable chip 36dp high with no checked icon. The chip is disabled when an
     * existing record was created by someone other than userId.
     */
    private Chip initChip(String text, int id) {
        Chip chip = new Chip(this);
        if (this.info != null) {
            if (!userId.equalsIgnoreCase(this.info.getCreateBy())) {
                chip.setEnabled(false);
            }
        }
        ChipGroup.LayoutParams layoutParams = new ChipGroup.LayoutParams(ChipGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(this, 36.0F));
        chip.setLayoutParams(layoutParams);
        chip.setId(id);
        chip.setText(text);
        chip.setTextColor(ContextCompat.getColorStateList(this, R.color.pms_chip_textcolor));
        chip.setCheckedIconVisible(false);
        chip.setChipBackgroundColorResource(R.color.pms_chip_background);
        chip.setChipStrokeColorResource(R.color.pms_colorPrimary);
        chip.setChipStrokeWidth(2.0F);

        chip.setRippleColorResource(R.color.pms_colorPrimary);
        chip.setCheckable(true);
        return chip;
    }

    /**
     * The chip is checked when the stored way contains getZhWay of its label. For example, a
     * stored way of "电话，微信" would check the chips with ids 1 and 2 if getZhWay returns those
     * labels unchanged.
     */
    private void initSectionChip(ChipGroup chipGroup, String text, int id) {
        chipGroup.addView(initChip(text, id));
        if (info == null) {
            return;
        }
        if (TextUtils.isEmpty(info.getWay())) {
            return;
        }
        if (info.getWay().contains(getZhWay(text))) {
            chipGroup.check(id);
        }
    }

    /**
     * This method depends on initView having found the views. Chip ids 0 to 5 follow the order of
     * the calls below, and that order is also the order in which submit joins the checked ways.
     */
    @Override
    public void initData() {
        super.initData();
        info = (OperationInfo) getIntent().getSerializableExtra("data");
        setTitle(getString(R.string.pms_operation));
        initSectionChip(chipGroup, getWayI18nText("见面"), 0);
        initSectionChip(chipGroup, getWayI18nText("电话"), 1);
        initSectionChip(chipGroup, getWayI18nText("微信"), 2);
        initSectionChip(chipGroup, getWayI18nText("QQ"), 3);
        initSectionChip(chipGroup, getWayI18nText("企讯通"), 4);
        initSectionChip(chipGroup, getWayI18nText("邮件"), 5);
        if (info != null) {
            if (!TextUtils.isEmpty(info.getAddress())) {
                addressTv.setText(info.getAddress());
            }
            // Type is taken from whichever linked object the record carries, checked in the order
            // customer, cooperator, partner. Only the partner case sets the contact text and tag
            // here.
            if (info.getCustomer() != null) {
                type = 0;
            } else if (info.getCooperator() != null) {
                type = 1;
            } else if (info.getPartner() != null) {
                contacts.setText(info.getPartner().getName());
                contacts.setTag(info.getPartner().getId());
                type = 2;
            }
            // When present, getContacts supplies the shown contact and its id, overriding the
            // partner values set above.
            if (info.getContacts() != null) {
                contacts.setText(info.getContacts().getName());
                contacts.setTag(info.getContacts().getId());
            }
            // The project is filled only when both id and name are non-empty. The tag carries the
            // id that submit reads.
            if (!TextUtils.isEmpty(info.getProjectId()) && !TextUtils.isEmpty(info.getProjectName())) {
                project.setText(info.getProjectName());
                project.setTag(info.getProjectId());
            }
            if (!TextUtils.isEmpty(info.getContent())) {
                content.setText(info.getContent());
                // Puts the cursor after the loaded text.
                content.setSelection(content.getText().length());
            }
            // Stored photos are shown with their ids. Their PhotoInfo entries keep an empty action
            // until an add or delete here, so submit skips them.
            ArrayList<NetPhotoInfo> netPhotoInfos = new ArrayList<>();
            for (PhotoInfo photoInfo : info.getPhotos()) {
                netPhotoInfos.add(new NetPhotoInfo()
                        .setHasPhoto(true)
                        .setId(photoInfo.getId())
                        .setPhotoUrl(photoInfo.getUrl())
                );
            }
            netPhotoView.setPhotoInfos(netPhotoInfos);
            // This compare ignores case. When the user is not the creator, every input is
            // disabled, its picker arrow drawable is removed, and the submit button is hidden.
            if (!userId.equalsIgnoreCase(info.getCreateBy())) {
                addressTv.setEnabled(false);
                addressTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                contacts.setEnabled(false);
                contacts.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                content.setEnabled(false);
                project.setEnabled(false);
                project.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                netPhotoView.setEnabled(false);
                findViewById(R.id.subButton).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initView() {
        // addressTv has to be set before the map fragment is built, because both the location
        // callback and the catch block write to it.
        addressTv = findViewById(R.id.address);
        try {
            // The map fragment is hidden (isHideMap returns true) and is used only for its
            // location callbacks.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frameLayout, SyrorixMap.getMapFactory().buildMapFragment(new SyrorixMapListener() {
                        @Override
                        public boolean isHideMap() {
                            return true;
                        }

                        @Override
                        public void onCurrentLocation(MapPoiInfo mapPoiInfo) {
                            // While editing, the stored address stays shown.
                            if (OperationActivity.this.info != null) {
                                return;
                            }
                            // Only the first point is kept. Once a point exists, whether from an
                            // earlier callback or an RxBus pick, later locations just redisplay
                            // its name.
                            if (pointInfo == null) {
                                pointInfo = mapPoiInfo;
                            }
                            addressTv.setText(pointInfo.getName());
                        }

                        @Override
                        public void onMapPoiClick(MapPoiInfo mapPoiInfo) {

                        }
                    }))
                    .commit();
        } catch (Exception e) {
            // When building the map fragment throws, a fixed point at latitude and longitude 0
            // with a fixed name is used. A new record therefore still passes the address check in
            // submit.
            pointInfo = new MapPoiInfo();
            pointInfo.setLat(0.0);
            pointInfo.setLng(0.0);
            pointInfo.setName("测试地点");
            addressTv.setText(pointInfo.getName());
        }
        addressTv.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            Intent intent = new Intent();
            // Picks come back as RxBus posts, and the subscriber in onCreate accepts only posts
            // whose tag equals this TAG.
            intent.putExtra("TAG", TAG);
            intent.setClass(OperationActivity.this, PickAddressActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        chipGroup = findViewById(R.id.chipGroup);
        contacts = findViewById(R.id.contacts);
        content = findViewById(R.id.content);
        project = findViewById(R.id.project);
        netPhotoView = findViewById(R.id.netPhotoView);
        contacts.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            // The three keys are passed to DictionaryActivity as its fragment list. The onCreate
            // subscriber handles the PartnerInfo and ContactsInfo posts that come back.
            ArrayList<String> list = new ArrayList<>();
            list.add("CUSTOMER_CONTACTS");
            list.add("COOPERATOR_CONTACTS");
            list.add("partner");
            Intent intent = new Intent();
            intent.setClass(OperationActivity.this, DictionaryActivity.class);
            intent.putExtra("TAG", TAG);
            intent.putExtra("FRAGMENTS", list);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        project.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            // The single "projects" key is sent, and the onCreate subscriber handles a
            // ProjectSaInfo post.
            ArrayList<String> list = new ArrayList<>();
            list.add("projects");
            Intent intent = new Intent();
            intent.setClass(OperationActivity.this, DictionaryActivity.class);
            intent.putExtra("TAG", TAG);
            intent.putExtra("FRAGMENTS", list);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        findViewById(R.id.subButton).setOnClickListener(v -> {
            submit();
        });
        // Starts with an empty photo list; initData replaces it when a record is being edited.
        netPhotoView.setPhotoInfos(new ArrayList<>());
        netPhotoView.setPhotoChangedListener(new NetPhotoView.NetPhotoChangedListener() {
            @Override
            public void addPhoto(NetPhotoInfo netPhotoInfo, NetPhotoView.NetPhotoAddCallBack callBack) {
                OperationActivity.this.addPhoto(netPhotoInfo, callBack);
            }

            @Override
            public void deletePhoto(NetPhotoInfo netPhotoInfo, NetPhotoView.NetPhotoDeleteCallBack callBack) {
                OperationActivity.this.deletePhoto(netPhotoInfo, callBack);
            }
        });
    }

    /**
     * Builds the way string, then checks address, project, contact and way in that order. The
     * first failure shows its message and stops. It then sends an add call for a new record or an
     * update call for an existing one.
     */
    private void submit() {
        if (DoubleClickUtils.isDoubleClick()) {
            return;
        }
        String projectId = (String) project.getTag();
        String contactsId = (String) contacts.getTag();
        // The values for the checked chips are joined with a full-width comma, and the trailing
        // one is cut off. Values X and Y give "X，Y，" and then "X，Y"; with none checked, the string
        // stays empty and the way check fails.
        String string = "";
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            Chip chip = (Chip) chipGroup.getChildAt(i);
            if (chip.isChecked()) {
                string += getZhWay(chip.getText().toString()) + "，";
            }
        }
        if (!TextUtils.isEmpty(string)) {
            string = string.substring(0, string.length() - 1);
        }
        // Editing has the stored address, or the one picked for it, so only a new record needs a
        // point.
        if (this.info == null && this.pointInfo == null) {
            showError(getString(R.string.pms_please_select_address));
            return;
        }
        if (TextUtils.isEmpty(projectId)) {
            showError(getString(R.string.pms_please_select_project));
            return;
        }
        if (TextUtils.isEmpty(contactsId)) {
            showError(getString(R.string.pms_please_select_man));
            return;
        }
        if (TextUtils.isEmpty(string)) {
            showError(getString(R.string.pms_please_select_way));
            return;
        }
        OperationDTO dto = new OperationDTO();
        dto.setContent(content.getText().toString().trim());
        // Type decides which of the three id fields carries contactsId. At -1, none of them is
        // set.
        if (type == 0) {
            dto.setCustomerContactsId(contactsId);
        } else if (type == 1) {
            dto.setCooperatorContactsId(contactsId);
        } else if (type == 2) {
            dto.setPartnerId(contactsId);
        }
        dto.setProjectId(projectId);
        dto.setWay(string);
        dto.setImei(TelephoneUtils.getImei(this));
        // For a new record, pointInfo is non-null here because of the check above. Every view
        // entry that has a photo is sent with the action "a".
        if (info == null) {
            dto.setCreateBy(userId);
            for (NetPhotoInfo netPhotoInfo : netPhotoView.getPhotoInfos()) {
                if (netPhotoInfo.hasPhoto()) {
                    dto.getPhotos().add(new PhotoDTO().setId(netPhotoInfo.getId()).setAction("a"));
                }
            }
            dto.setAddress(pointInfo.getName());
            dto.setLat(String.valueOf(pointInfo.getLat()));
            dto.setLon(String.valueOf(pointInfo.getLng()));
            subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).addOperation(dto), false);
        } else {
            // Update: only photos with a non-empty action are sent, and address and coordinates
            // are the stored ones, or the ones picked while editing.
            dto.setId(info.getId());
            for (PhotoInfo photo : info.getPhotos()) {
                if (!TextUtils.isEmpty(photo.getAction())) {
                    dto.getPhotos().add(new PhotoDTO().setId(photo.getId()).setAction(photo.getAction()));
                }
            }
            dto.setAddress(info.getAddress());
            dto.setLat(info.getLat());
            dto.setLon(info.getLon());
            dto.setModifyBy(userId);
            subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).updateOperation(dto), false);
        }
    }

    /**
     * Every activity result is also passed on to the photo view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        netPhotoView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back does not call super, so the screen closes only through the yes button. The no button
     * has no action and leaves the screen open.
     */
    @Override
    public void onBackPressed() {
        DialogUtil
                .create(this)
                .setMessage(getString(R.string.pms_sa_edit_w))
                .setButton1(getString(R.string.pms_yes), this::finish)
                .setButton2(getString(R.string.pms_no), null)
                .show();
    }

    /**
     * Order matters: the layout comes before initView, which finds the views, and initView comes
     * before initData, which fills them. The RxBus subscription starts last and stays until its
     * disposable is released.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_sa_activity_operation);
        initView();
        initData();
        request();
        RxBus.get().toObservable(RxBusPostInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxBusPostInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(RxBusPostInfo rxBusPostInfo) {
                        // Posts meant for other screens or actions are ignored.
                        if (!TAG.equalsIgnoreCase(rxBusPostInfo.tag)) {
                            return;
                        }
                        if (!"ACTION_SELECT".equalsIgnoreCase(rxBusPostInfo.action)) {
                            return;
                        }
                        if (rxBusPostInfo.getData() instanceof PartnerInfo) {
                            PartnerInfo info = (PartnerInfo) rxBusPostInfo.getData();
                            contacts.setText(info.getName());
                            contacts.setTag(info.getId());
                            type = 2;
                        } else if (rxBusPostInfo.getData() instanceof ContactsInfo) {
                            ContactsInfo info = (ContactsInfo) rxBusPostInfo.getData();
                            // A contact with neither a customer id nor a cooperator id is ignored,
                            // leaving the current contact and type as they were.
                            if (!TextUtils.isEmpty(info.getCustomerId())) {
                                type = 0;
                            } else if (!TextUtils.isEmpty(info.getCooperatorId())) {
                                type = 1;
                            } else {
                                return;
                            }
                            contacts.setTag(info.getId());
                            contacts.setText(info.getName());
                        } else if (rxBusPostInfo.getData() instanceof ProjectSaInfo) {
                            ProjectSaInfo info = (ProjectSaInfo) rxBusPostInfo.getData();
                            project.setText(info.getName());
                            project.setTag(info.getId());
                        } else if (rxBusPostInfo.getData() instanceof MapPoiInfo) {
                            // A picked address replaces the current-location point, and later
                            // location callbacks keep it. While editing, it replaces the stored
                            // address that submit sends.
                            pointInfo = (MapPoiInfo) rxBusPostInfo.getData();
                            addressTv.setText(((MapPoiInfo) rxBusPostInfo.getData()).getName());
                            if (OperationActivity.this.info != null) {
                                OperationActivity.this.info.setAddress(pointInfo.getName()).setLat(String.valueOf(pointInfo.getLat())).setLon(String.valueOf(pointInfo.getLng()));
                            }
                        }
                    }

                    // Errors from the bus are swallowed, which ends this subscription silently.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The error snackbar is anchored to addressTv, so it needs initView to have run.
     */
    @Override
    public void showError(String error) {
        SnackBarUtils.errorShort(addressTv, error);
    }
}
