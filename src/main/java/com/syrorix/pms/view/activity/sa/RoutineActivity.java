/*
 * Activity for creating a daily work entry or for viewing and editing one passed in as the "data"
 * extra; a null info means a new entry. onCreate runs initView, then initData, then request, and
 * subscribes to RxBus for the address chosen in PickAddressActivity. Photos are compressed and
 * uploaded as soon as they are added, so submit sends only photo ids with an action flag. The type
 * comes from the checked chip and the text from the edit field, and submit calls addRoutine or
 * updateRoutine depending on info. Entries created by another user are shown read-only.
 */
package com.syrorix.pms.view.activity.sa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.syrorix.pms.core.model.sa.PhotoDTO;
import com.syrorix.pms.core.model.sa.PhotoInfo;
import com.syrorix.pms.core.model.sa.RoutineDTO;
import com.syrorix.pms.core.model.sa.RoutineInfo;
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

/**
 * 日常工作填报页面
 */
public class RoutineActivity extends AppBaseActivity {

    private ChipGroup chipGroup;

    private EditText content;

    private NetPhotoView netPhotoView;

    /**
     * Entry being edited, or null for a new one. Its photo list also records pending photo
     * changes: "a" for added and "d" for deleted.
     */
    private RoutineInfo info;

    @Override
    public void initData() {
        super.initData();
        // info must be read before the chips are built, because initChip and initSectionChip use
        // it to disable chips and to pre-check the stored type.
        info = (RoutineInfo) getIntent().getSerializableExtra("data");
        setTitle(getString(R.string.pms_routine));
        // Chip ids 0 to 4 follow the order of these calls. initSectionChip checks a chip by the
        // same id.
        initSectionChip(chipGroup, getRoutineTypeI18nText("\u5e02\u573a\u8d22\u52a1"), 0);
        initSectionChip(chipGroup, getRoutineTypeI18nText("\u4e2a\u4eba\u62a5\u9500"), 1);
        initSectionChip(chipGroup, getRoutineTypeI18nText("\u5e02\u573a\u6838\u7b97"), 2);
        initSectionChip(chipGroup, getRoutineTypeI18nText("\u56e2\u961f\u5efa\u8bbe"), 3);
        initSectionChip(chipGroup, getRoutineTypeI18nText("\u5b66\u4e60\u57f9\u8bad"), 4);

        if (info != null) {
            if (!TextUtils.isEmpty(info.getAddress())) {
                addressTv.setText(info.getAddress());
            }
            if (!TextUtils.isEmpty(info.getContent())) {
                content.setText(info.getContent());
                content.setSelection(content.getText().length());
            }
            ArrayList<NetPhotoInfo> photoInfos = new ArrayList<>();
            // Stored photos are marked as already uploaded and keep their server id, so
            // deletePhoto can match them by id.
            for (PhotoInfo pi : info.getPhotos()) {
                photoInfos.add(new NetPhotoInfo().setHasPhoto(true).setId(pi.getId())
                        .setPhotoUrl(pi.getUrl()));
            }
            netPhotoView.setPhotoInfos(photoInfos);
            // When the current user did not create the entry, every input is disabled and the
            // submit button is hidden, so nothing can be sent.
            if (!userId.equalsIgnoreCase(info.getCreateBy())) {
                addressTv.setEnabled(false);
                addressTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                content.setEnabled(false);
                netPhotoView.setEnabled(false);
                findViewById(R.id.subButton).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initView() {
        addressTv = (TextView) findViewById(R.id.address);
        try {
            // The map fragment is kept hidden, since isHideMap returns true. It is used only to
            // obtain the current location.
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, SyrorixMap.getMapFactory().
                    buildMapFragment(new SyrorixMapListener() {
                        @Override
                        public void onCurrentLocation(MapPoiInfo info) {
                            // Only the first location reported is kept, and it is not replaced
                            // once an address has been picked. The text is shown only for new
                            // entries, so an edited entry keeps its stored address.
                            if (pointInfo == null) {
                                pointInfo = info;
                            }
                            if (RoutineActivity.this.info == null) {
                                addressTv.setText(pointInfo.getName());
                            }
                        }

                        @Override
                        public void onMapPoiClick(MapPoiInfo info) {

                        }

                        @Override
                        public boolean isHideMap() {
                            return true;
                        }
                    })).commit();
        } catch (Exception e) {
            // If the map fragment cannot be created, a fixed name at latitude 0 and longitude 0 is
            // used, so the address check in submit still passes for new entries.
            pointInfo = new MapPoiInfo();
            pointInfo.setLat(0d);
            pointInfo.setLng(0d);
            pointInfo.setName("测试地点");
            addressTv.setText(pointInfo.getName());
        }
        addressTv.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            Intent intent3 = new Intent();
            // PickAddressActivity gets this screen's TAG. The RxBus handler in onCreate accepts a
            // selection only when the posted tag matches it.
            intent3.putExtra("TAG", TAG);
            intent3.setClass(this, PickAddressActivity.class);
            intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent3);
        });
        chipGroup = (ChipGroup) findViewById(R.id.chipGroup);
        content = (EditText) findViewById(R.id.content);

        netPhotoView = (NetPhotoView) findViewById(R.id.netPhotoView);
        findViewById(R.id.subButton).setOnClickListener(v -> {
            submit();
        });
        // The view starts with an empty list. initData, which runs after this, replaces it with
        // the stored photos when editing.
        netPhotoView.setPhotoInfos(new ArrayList<>());
        netPhotoView.setPhotoChangedListener(new NetPhotoView.NetPhotoChangedListener() {
            @Override
            public void addPhoto(NetPhotoInfo netPhotoInfo, NetPhotoView.NetPhotoAddCallBack callBack) {
                RoutineActivity.this.addPhoto(netPhotoInfo, callBack);
            }

            @Override
            public void deletePhoto(NetPhotoInfo netPhotoInfo, NetPhotoView.NetPhotoDeleteCallBack callBack) {
                RoutineActivity.this.deletePhoto(netPhotoInfo, callBack);
            }

        });
    }

    private void addPhoto(NetPhotoInfo netPhotoInfo, NetPhotoView.NetPhotoAddCallBack callBack) {
        // Holds the compressed file so that onNext and onError can delete it after the upload.
        final File[] file = new File[1];
        // Compression runs on the io scheduler. Luban returns the compressed file, which is then
        // uploaded as the only file in the request.
        Observable.fromCallable(() -> {
            File compressedImageFile = Luban.with(RoutineActivity.this).
                    load(netPhotoInfo.getFilePath()).get(netPhotoInfo.getFilePath());
            return compressedImageFile;
        }).flatMap(file12 -> {
            File netFile = new File(netPhotoInfo.getFilePath());
            if (netFile.exists()) {
                netFile.deleteOnExit();
            }
            file[0] = file12;
            return RetrofitClient.getInstance().
                    upload("api/routines/attachments", new File[]{file12}, null, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        RoutineActivity.this.markDisposable(d);
                        showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result fileResult) {
                        // A ret of 200 means success. The data is then read as a map holding the
                        // server "id" and "photoUrl" of the uploaded photo.
                        if (fileResult.getRet() == 200) {
                            Map<String, String> map = (Map<String, String>) fileResult.getData();
                            String photoUrl = map.get("photoUrl");
                            String routinePhotoId = map.get("id");
                            callBack.addPhoto(netPhotoInfo.
                                    setHasPhoto(true).setPhotoUrl(photoUrl).setId(routinePhotoId));
                            // When editing, the new photo is recorded with action "a" so
                            // updateRoutine links it. A new entry collects its photos from
                            // netPhotoView at submit instead.
                            if (info != null) {
                                info.getPhotos().add(new PhotoInfo().setId(routinePhotoId).setUrl(photoUrl).setAction("a"));
                            }
                        } else {
                            showError(fileResult.getMsg());
                        }

                        // The compressed copy is deleted after the upload result
                        // arrives, whether or not the upload succeeded. A small picture is not
                        // compressed but handed back as it is, and that original stays.
                        for (File file1 : file) {
                            if (!file1.equals(new File(netPhotoInfo.getFilePath()))) {
                                file1.delete();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress indicator is dismissed here because onComplete is not
                        // called after an error.
                        loadingProgressDismiss();
                        e.printStackTrace();
                        if (e.getMessage() == null) {
                            showError(getString(R.string.pms_weizhiyichang));
                        } else {
                            showError(ExceptionHandler.handle(e));
                        }

                        // the compressed file is not set when compression itself failed
                        for (File file1 : file) {
                            if (file1 != null && !file1.equals(new File(netPhotoInfo.getFilePath()))) {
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
     * The photo stays in info's list with action "d" so the update sends the removal. For example,
     * stored p1 deleted and new p2 added sends [p1 "d", p2 "a"]. A photo added and then deleted
     * while editing ends as "d". For a new entry, only the view callback runs, so the photo is
     * simply left out.
     */
    private void deletePhoto(NetPhotoInfo netPhotoInfo, NetPhotoView.NetPhotoDeleteCallBack callBack) {
        if (info != null) {
            for (PhotoInfo photoInfo : info.getPhotos()) {
                if (netPhotoInfo.getId().equalsIgnoreCase(photoInfo.getId())) {
                    photoInfo.setAction("d");
                }
            }
        }
        callBack.deletePhoto(netPhotoInfo);
    }

    private Chip initChip(String text, int id) {
        Chip chip = new Chip(this);
        // Chips are locked under the same condition that disables the other inputs in initData.
        if (info != null && !userId.equalsIgnoreCase(info.getCreateBy())) {
            chip.setEnabled(false);
        }
        ChipGroup.LayoutParams layoutParams = new ChipGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dp2px(this, 36.0F));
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

    private void initSectionChip(ChipGroup chipGroup, String text, int id) {
        chipGroup.addView(initChip(text, id));
        if (info == null) {
            return;
        }
        if (TextUtils.isEmpty(info.getType())) {
            return;
        }
        // The display text is mapped back with getZhRoutineType and compared case-insensitively
        // with the stored type. A null info or an empty type leaves every chip unchecked.
        if (info.getType().equalsIgnoreCase(getZhRoutineType(text))) {
            chipGroup.check(id);
        }
    }

    private void submit() {
        if (DoubleClickUtils.isDoubleClick()) {
            return;
        }
        String contentStr = content.getText().toString().trim();
        String type = "";
        // If more than one chip is checked, the last one in child order sets the type. If none is
        // checked, type stays empty and validation stops.
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            Chip chip = (Chip) chipGroup.getChildAt(i);
            if (chip.isChecked()) {
                type = getZhRoutineType(chip.getText().toString());
            }
        }
        // An address is required only for a new entry. Updates send the stored address and
        // coordinates, or the ones picked while editing.
        if (info == null && pointInfo == null) {
            // The checks run in a fixed order: address (new entries only), then type, then
            // content. Only the first failure is shown.
            showError(getString(R.string.pms_please_select_address));
            return;
        }
        if (TextUtils.isEmpty(type)) {
            showError(getString(R.string.pms_please_select_work_type));
            return;
        }
        if (TextUtils.isEmpty(contentStr)) {
            showError(getString(R.string.pms_please_input_content));
            return;
        }
        RoutineDTO routineDTO = new RoutineDTO();
        routineDTO.setContent(contentStr);
        routineDTO.setType(type);
        routineDTO.setImei(TelephoneUtils.getImei(this));
        // A new entry sends the current or picked location and the creator id, plus every photo
        // the view holds as uploaded, each with action "a".
        if (info == null) {
            routineDTO.setAddress(pointInfo.getName());
            routineDTO.setLat(String.valueOf(pointInfo.getLat()));
            routineDTO.setLon(String.valueOf(pointInfo.getLng()));
            routineDTO.setCreateBy(userId);
            for (NetPhotoInfo photoInfo : netPhotoView.getPhotoInfos()) {
                if (photoInfo.hasPhoto()) {
                    routineDTO.getPhotos().add(new PhotoDTO().setId(photoInfo.getId()).setAction("a"));
                }
            }
            subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).addRoutine(routineDTO), false);
        } else {
            // An update sends info's address and coordinates, which the RxBus handler overwrites
            // after a new pick. Only photos with a recorded action are sent, so unchanged stored
            // photos are omitted.
            routineDTO.setId(info.getId());
            routineDTO.setAddress(info.getAddress());
            routineDTO.setLat(info.getLat());
            routineDTO.setLon(info.getLon());
            for (PhotoInfo photoInfo : info.getPhotos()) {
                if (!TextUtils.isEmpty(photoInfo.getAction())) {
                    routineDTO.getPhotos().add(new PhotoDTO().setId(photoInfo.getId()).setAction(photoInfo.getAction()));
                }
            }
            subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).updateRoutine(routineDTO), false);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_sa_activity_routine);
        // initView must run first, because initData uses chipGroup, content and netPhotoView,
        // which initView assigns.
        initView();
        initData();
        request();
        RxBus.get().toObservable(RxBusPostInfo.class).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<RxBusPostInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is registered through markDisposable along with the
                        // upload subscriptions.
                        RoutineActivity.this.markDisposable(d);
                    }

                    @Override
                    public void onNext(RxBusPostInfo rxBusPostInfo) {
                        // Only selections posted with this screen's TAG and action "ACTION_SELECT"
                        // are handled, and only when the data is a MapPoiInfo.
                        if (TAG.equalsIgnoreCase(rxBusPostInfo.tag) && "ACTION_SELECT".equalsIgnoreCase(rxBusPostInfo.action)) {
                            if (rxBusPostInfo.getData() instanceof MapPoiInfo) {
                                pointInfo = (MapPoiInfo) rxBusPostInfo.getData();
                                addressTv.setText(((MapPoiInfo) rxBusPostInfo.getData()).getName());
                                // While editing, the picked address replaces the stored one that
                                // submit sends.
                                if (info != null) {
                                    info.setAddress(pointInfo.getName()).setLat(String.valueOf(pointInfo.getLat())).setLon(String.valueOf(pointInfo.getLng()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from picking or capturing photos are passed to netPhotoView, which then calls
        // addPhoto through its listener.
        netPhotoView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showError(String errorInfo) {
        // Errors appear as a short snackbar anchored on the address view.
        SnackBarUtils.errorShort(addressTv, errorInfo);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. finish runs only when the first button of the
        // confirmation dialog is chosen.
        DialogUtil.create(this).setMessage(getString(R.string.pms_sa_edit_w)).
                setButton1(getString(R.string.pms_yes), () -> {
                    finish();
                }).setButton2(getString(R.string.pms_no), null).show();
    }
}
