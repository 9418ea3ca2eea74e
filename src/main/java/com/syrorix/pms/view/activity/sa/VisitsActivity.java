/*
 * Shows a form for recording a new sales visit or, when a VisitsInfo arrives as the "data" extra,
 * for viewing and editing that visit. onCreate builds the views in initView, fills them from the
 * stored visit in initData, then listens on RxBus for choices made in the picker activities it
 * starts, which are given this screen's TAG. Those choices are kept in view tags, the type field,
 * pointInfo and the product list. submit reads them back, checks them, and sends either a full add
 * request or an update that carries only the product and photo changes. Photos are compressed and
 * uploaded as soon as they are added, so the visit refers to them only by server id.
 */
package com.syrorix.pms.view.activity.sa;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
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
import com.syrorix.pms.core.model.sa.CooperatorInfo;
import com.syrorix.pms.core.model.sa.CustomerInfo;
import com.syrorix.pms.core.model.sa.PartnerInfo;
import com.syrorix.pms.core.model.sa.PhotoDTO;
import com.syrorix.pms.core.model.sa.PhotoInfo;
import com.syrorix.pms.core.model.sa.ProductDTO;
import com.syrorix.pms.core.model.sa.ProductInfo;
import com.syrorix.pms.core.model.sa.ProjectSaInfo;
import com.syrorix.pms.core.model.sa.VisitsDTO;
import com.syrorix.pms.core.model.sa.VisitsInfo;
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
import java.util.Locale;
import java.util.Map;

import top.zibin.luban.Luban;

/**
 * The info field decides once whether the screen is for a new visit or an edit, and most methods
 * branch on it being null. A visit whose creator differs from userId is shown read-only.
 */
public class VisitsActivity extends AppBaseActivity {

    /**
     * Products currently chosen for the visit. The list is handed to productAdapter and passed to
     * the product picker as its starting selection. submit reads it for the non-empty check and to
     * build the add and delete lists.
     */
    private ArrayList<ProductInfo> products = new ArrayList<>();
    public CommonRVAdapter<ProductInfo> productAdapter = null;
    private ChipGroup chipGroup;
    private LinearLayout linearLayout;
    private TextView contacts;
    private TextView project;
    private TextView object;
    private TextView productTv;
    private EditText department;
    private EditText content;
    private RecyclerView product;
    private NetPhotoView netPhotoView;
    /**
     * The visit being edited, from the "data" extra, and null for a new visit. Its photo list also
     * serves as a change log: addPhoto appends entries marked "a", deletePhoto marks existing ones
     * "d", and only entries with an action are sent on update. A picked address is written into it
     * as well.
     */
    private VisitsInfo info;
    /**
     * Stays -1 until a visit object is set, either from the stored visit or from a picker event.
     * Values 0 and 1 make a contact required in submit and choose which contact field is filled.
     * Value 2 sends the object id as the partner id.
     */
    private int type = -1;//0客户，1合作方，2合作伙伴

    /**
     * Compresses the picked image with Luban off the main thread, then uploads the result. The
     * server reply's map supplies the photo's url and id, which go back to netPhotoView through
     * callBack. The loading indicator is shown on subscribe and hidden in onComplete or onError.
     */
    private void addPhoto(NetPhotoInfo info, NetPhotoView.NetPhotoAddCallBack callBack) {
        // A one-slot holder so the observer callbacks can reach the compressed file created inside
        // the lambda chain. It stays null if compression fails.
        File[] files = new File[1];
        Observable.fromCallable(() -> Luban.with(VisitsActivity.this).load(info.getFilePath()).get(info.getFilePath())).flatMap(file -> {
            File old = new File(info.getFilePath());
            // The original is only marked for deletion when the JVM exits; it is not removed now.
            if (old.exists()) {
                old.deleteOnExit();
            }
            files[0] = file;
            return RetrofitClient.getInstance().upload("api/visits/attachments", new File[]{file}, null, null);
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
                        // Only ret 200 counts as success. The data is then read as a string map
                        // with photoUrl and id keys.
                        if (result.getRet() == 200) {
                            Map<String, String> map = (Map<String, String>) result.getData();
                            String photoUrl = map.get("photoUrl");
                            String id = map.get("id");
                            callBack.addPhoto(info.setHasPhoto(true).setPhotoUrl(photoUrl).setId(id));
                            // For an edit, the new photo is logged with action "a" so that submit
                            // sends it. A new visit instead collects the ids from netPhotoView at
                            // submit time.
                            if (VisitsActivity.this.info != null) {
                                VisitsActivity.this.info.getPhotos().add(new PhotoInfo().setId(id).setUrl(photoUrl).setAction("a"));
                            }
                        } else {
                            showError(result.getMsg());
                        }
                        // The compressed copy is removed on both success and failure. A small
                        // picture is not compressed but handed back as it is, and that original
                        // stays.
                        for (File file : files) {
                            if (!file.equals(new File(info.getFilePath()))) {
                                file.delete();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingProgressDismiss();
                        e.printStackTrace();
                        // A throwable with no message gets the generic pms_weizhiyichang text
                        // instead of the handler's output.
                        if (e.getMessage() == null) {
                            showError(getString(R.string.pms_weizhiyichang));
                        } else {
                            showError(ExceptionHandler.handle(e));
                        }
                        // The null check covers failures during compression, which happen before
                        // files[0] is set.
                        for (File file : files) {
                            if (file != null && !file.equals(new File(info.getFilePath()))) {
                                file.delete();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // onNext does not hide the loader; it is hidden here after the single
                        // upload result.
                        loadingProgressDismiss();
                    }
                });
    }

    /**
     * Removing a photo never drops it from info. Instead, the matching stored entry is marked "d"
     * (ids are compared ignoring case) so the update request can ask the server to delete it. The
     * view is then told to remove it through callBack. For a new visit nothing is recorded,
     * because submit reads the remaining photos from netPhotoView.
     */
    private void deletePhoto(NetPhotoInfo info, NetPhotoView.NetPhotoDeleteCallBack callBack) {
        if (this.info != null) {
            for (PhotoInfo photoInfo : this.info.getPhotos()) {
                if (info.getId().equalsIgnoreCase(photoInfo.getId())) {
                    photoInfo.setAction("d");
                }
            }
        }
        callBack.deletePhoto(info);
    }

    /**
     * Builds one checkable contact-way chip with a 36dp height. The id is the chip's position in
     * the group, which lets initSectionChip check it. Chips are disabled when the visit belongs to
     * another user.
     */
    private Chip initChip(String s, int id) {
        Chip chip = new Chip(this);
        if (info != null) {
            if (!userId.equalsIgnoreCase(info.getCreateBy())) {
                chip.setEnabled(false);
            }
        }
        ViewGroup.LayoutParams lp = new ChipGroup.LayoutParams(ChipGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(this, 36));
        chip.setLayoutParams(lp);
        chip.setId(id);
        chip.setText(s);
        chip.setTextColor(ContextCompat.getColorStateList(this, R.color.pms_chip_textcolor));
        chip.setCheckedIconVisible(false);
        chip.setChipBackgroundColorResource(R.color.pms_chip_background);
        chip.setChipStrokeColorResource(R.color.pms_colorPrimary);
        chip.setChipStrokeWidth(2);
        chip.setRippleColorResource(R.color.pms_colorPrimary);
        chip.setCheckable(true);
        return chip;
    }

    /**
     * Adds a chip and, for a stored visit, checks it when the stored way string contains the
     * chip's text mapped by getZhWay. This is a substring test on the joined list that submit
     * writes: for example, a stored way of X，Y checks the chips whose mapped text is X or Y.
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

    @Override
    public void initData() {
        super.initData();
        // info decides new versus edit for the rest of the screen, so it must be read before the
        // chips are built; initChip and initSectionChip both read it.
        info = (VisitsInfo) getIntent().getSerializableExtra("data");
        setTitle(getString(R.string.pms_visits));
        // The six chips get ids 0 to 5, matching their child index in chipGroup, which submit
        // walks in order.
        initSectionChip(chipGroup, getWayI18nText("见面"), 0);
        initSectionChip(chipGroup, getWayI18nText("电话"), 1);
        initSectionChip(chipGroup, getWayI18nText("微信"), 2);
        initSectionChip(chipGroup, getWayI18nText("QQ"), 3);
        initSectionChip(chipGroup, getWayI18nText("企讯通"), 4);
        initSectionChip(chipGroup, getWayI18nText("邮件"), 5);
        // A new visit only needs the product count set to zero; every other field starts blank.
        if (info == null) {
            productTv.setText(String.format(Locale.CHINA, getString(R.string.pms_product_count_d), 0));
        } else {
            if (!TextUtils.isEmpty(info.getAddress())) {
                addressTv.setText(info.getAddress());
            }
            // Only one of customer, cooperator or partner is used, in that priority. It sets type
            // the same way a picker event would, and the contact row container is hidden for
            // partners.
            if (info.getCustomer() != null) {
                object.setText(info.getCustomer().getOrganization());
                object.setTag(info.getCustomer().getId());
                type = 0;
                linearLayout.setVisibility(View.VISIBLE);
            } else if (info.getCooperator() != null) {
                object.setText(info.getCooperator().getName());
                object.setTag(info.getCooperator().getId());
                type = 1;
                linearLayout.setVisibility(View.VISIBLE);
            } else if (info.getPartner() != null) {
                object.setText(info.getPartner().getName());
                object.setTag(info.getPartner().getId());
                type = 2;
                linearLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(info.getDepartment())) {
                department.setText(info.getDepartment());
                department.setSelection(department.getText().length());
            }
            if (info.getContacts() != null) {
                contacts.setText(info.getContacts().getName());
                contacts.setTag(info.getContacts().getId());
            }
            // The project is shown only when both id and name are present, because submit sends
            // the tag as the project id.
            if (!TextUtils.isEmpty(info.getProjectId()) && !TextUtils.isEmpty(info.getProjectName())) {
                project.setText(info.getProjectName());
                project.setTag(info.getProjectId());
            }
            // Stored products are added through productAdapter, and the count label is refreshed
            // from its item count. submit later compares products with info.getProducts().
            if (info.getProducts() != null) {
                for (ProductInfo item : info.getProducts()) {
                    productAdapter.add(item);
                }
                productTv.setText(String.format(Locale.CHINA, getString(R.string.pms_product_count_d), productAdapter.getItemCount()));
            }
            if (!TextUtils.isEmpty(info.getContent())) {
                content.setText(info.getContent());
                content.setSelection(content.getText().length());
            }
            // The stored photos are shown with their server ids so that deletePhoto can match them
            // back to info's photo entries.
            ArrayList<NetPhotoInfo> list = new ArrayList<>();
            for (PhotoInfo item : info.getPhotos()) {
                list.add(new NetPhotoInfo().setHasPhoto(true).setId(item.getId()).setPhotoUrl(item.getUrl()));
            }
            netPhotoView.setPhotoInfos(list);
            // A visit created by another user becomes read-only: pickers and text fields are
            // disabled, their arrow icons are removed, and the add-product and submit buttons are
            // hidden.
            if (!userId.equalsIgnoreCase(info.getCreateBy())) {
                addressTv.setEnabled(false);
                addressTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                object.setEnabled(false);
                object.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                department.setEnabled(false);
                contacts.setEnabled(false);
                contacts.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                content.setEnabled(false);
                project.setEnabled(false);
                project.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                netPhotoView.setEnabled(false);
                findViewById(R.id.addProduct).setVisibility(View.GONE);
                findViewById(R.id.subButton).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the views and wires every picker and button. onCreate calls it before initData, which
     * reads chipGroup, productAdapter and the other fields set here.
     */
    @Override
    public void initView() {
        addressTv = (TextView) findViewById(R.id.address);
        try {
            // The map fragment is used only for location: isHideMap returns true, and the point it
            // reports becomes the default address of a new visit.
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, SyrorixMap.getMapFactory().buildMapFragment(new SyrorixMapListener() {
                @Override
                public boolean isHideMap() {
                    return true;
                }

                @Override
                public void onCurrentLocation(MapPoiInfo poiInfo) {
                    // The first location fix is kept only if no point has been picked yet. Later
                    // fixes just show the kept point's name again. An edited visit keeps showing
                    // its stored address.
                    if (VisitsActivity.this.info != null) {
                        return;
                    }
                    if (pointInfo == null) {
                        pointInfo = poiInfo;
                    }
                    addressTv.setText(pointInfo.getName());
                }

                @Override
                public void onMapPoiClick(MapPoiInfo poiInfo) {

                }
            })).commit();
        } catch (Exception e) {
            // If building or committing the map fragment throws, the address falls back to a point
            // at 0.0, 0.0 with a fixed name. This lets a new visit still pass the address check in
            // submit.
            pointInfo = new MapPoiInfo();
            pointInfo.setLat(0.0);
            pointInfo.setLng(0.0);
            pointInfo.setName("测试地点");
            addressTv.setText(pointInfo.getName());
        }
        // The address picker is given TAG. A MapPoiInfo that later comes back on RxBus with this
        // tag replaces pointInfo.
        addressTv.setOnClickListener(view -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("TAG", TAG);
            intent.setClass(this, PickAddressActivity.class);
            startActivity(intent);
        });
        chipGroup = (ChipGroup) findViewById(R.id.chipGroup);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        object = (TextView) findViewById(R.id.object);
        department = (EditText) findViewById(R.id.department);
        contacts = (TextView) findViewById(R.id.contacts);
        content = (EditText) findViewById(R.id.content);
        project = (TextView) findViewById(R.id.project);
        productTv = (TextView) findViewById(R.id.productTv);
        product = (RecyclerView) findViewById(R.id.product);
        netPhotoView = (NetPhotoView) findViewById(R.id.netPhotoView);
        // The product picker receives the current products list as its starting selection.
        findViewById(R.id.addProduct).setOnClickListener(view -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, ProductListActivity.class);
            intent.putExtra("TAG", TAG);
            intent.putExtra("data", products);
            startActivity(intent);
        });
        // One picker serves the visit object, offering customer, cooperator and partner lists; the
        // chosen item returns as an RxBus event.
        object.setOnClickListener(view -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            ArrayList<String> fragments = new ArrayList<>();
            fragments.add("CUSTOMER");
            fragments.add("cooperator");
            fragments.add("partner");
            Intent intent = new Intent();
            intent.setClass(this, DictionaryActivity.class);
            intent.putExtra("TAG", TAG);
            intent.putExtra("FRAGMENTS", fragments);
            startActivity(intent);
        });
        // Contacts depend on the chosen object, so its tag must be set first. The same id and name
        // are sent under both the customer and cooperator keys, and type picks which contact list
        // is shown. For a partner (type 2) the fragment list stays empty.
        contacts.setOnClickListener(view -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            String customerId = (String) object.getTag();
            String customerName = object.getText().toString();
            if (TextUtils.isEmpty(customerId)) {
                showError(getString(R.string.pms_please_select_customer));
                return;
            }
            ArrayList<String> fragments = new ArrayList<>();
            if (type == 0) {
                fragments.add("CUSTOMER_CONTACTS");
            } else if (type == 1) {
                fragments.add("COOPERATOR_CONTACTS");
            }
            Intent intent = new Intent();
            intent.setClass(this, DictionaryActivity.class);
            intent.putExtra("TAG", TAG);
            intent.putExtra("customerId", customerId);
            intent.putExtra("customerName", customerName);
            intent.putExtra("cooperatorId", customerId);
            intent.putExtra("cooperatorName", customerName);
            intent.putExtra("FRAGMENTS", fragments);
            startActivity(intent);
        });
        project.setOnClickListener(view -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            ArrayList<String> fragments = new ArrayList<>();
            fragments.add("projects");
            Intent intent = new Intent();
            intent.setClass(this, DictionaryActivity.class);
            intent.putExtra("TAG", TAG);
            intent.putExtra("FRAGMENTS", fragments);
            startActivity(intent);
        });
        findViewById(R.id.subButton).setOnClickListener(view -> {
            submit();
        });
        // Tapping the count label folds or unfolds the product list and swaps the arrow icon to
        // match.
        productTv.setOnClickListener(view -> {
            if (product.getVisibility() == View.VISIBLE) {
                product.setVisibility(View.GONE);
                productTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.pms_ic_keyboard_arrow_right_gray_24dp, 0, 0, 0);
            } else {
                product.setVisibility(View.VISIBLE);
                productTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.pms_ic_keyboard_arrow_down_gray_24dp, 0, 0, 0);
            }
        });
        int margins = DensityUtils.dp2px(this, 16);
        // Rows of a visit owned by another user hide the delete icon and return before any click
        // listener is set. Otherwise, delete removes the row at the holder's current adapter
        // position rather than the bound position, so it stays correct after earlier rows were
        // removed; the count label is then refreshed.
        productAdapter = new CommonRVAdapter<ProductInfo>(this, products, R.layout.pms_sa_activity_add_project_list_item) {
            @Override
            public void convert(final int position, final CommonRVViewHolder holder, ProductInfo data) {
                holder.setText(R.id.name, data.getName());
                if (VisitsActivity.this.info != null) {
                    if (!userId.equalsIgnoreCase(VisitsActivity.this.info.getCreateBy())) {
                        holder.setVisibility(R.id.delImg, View.GONE);
                        return;
                    }
                }
                holder.setOnClickListener(R.id.delImg, view -> {
                    if (DoubleClickUtils.isDoubleClick()) {
                        return;
                    }
                    productAdapter.remove(holder.getAdapterPosition());
                    productTv.setText(String.format(Locale.CHINA, getString(R.string.pms_product_count_d), productAdapter.getItemCount()));
                });
            }
        };
        product.setAdapter(productAdapter);
        product.setLayoutManager(new LinearLayoutManager(this));
        product.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .margin(margins, margins)
                .color(Color.parseColor("#dddddd"))
                .size(1)
                .showLastDivider()
                .build());
        // The photo view starts empty here and is refilled by initData for a stored visit. Its add
        // and delete requests go to addPhoto and deletePhoto.
        netPhotoView.setPhotoInfos(new ArrayList<NetPhotoInfo>());
        netPhotoView.setPhotoChangedListener(new NetPhotoView.NetPhotoChangedListener() {
            @Override
            public void addPhoto(NetPhotoInfo info, NetPhotoView.NetPhotoAddCallBack callBack) {
                VisitsActivity.this.addPhoto(info, callBack);
            }

            @Override
            public void deletePhoto(NetPhotoInfo info, NetPhotoView.NetPhotoDeleteCallBack callBack) {
                VisitsActivity.this.deletePhoto(info, callBack);
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: address (new visit only), object,
     * contact for customers and cooperators, at least one product, and at least one way.
     */
    private void submit() {
        if (DoubleClickUtils.isDoubleClick()) {
            return;
        }
        String cId = (String) object.getTag();
        String ctId = (String) contacts.getTag();
        String projectId = (String) project.getTag();
        String way = "";
        // Checked chips are mapped back with getZhWay and joined with a full-width comma, then the
        // last separator is cut off. For example, with chips 1 and 3 checked the loop yields A，B，
        // and the substring keeps A，B, where A and B are the mapped texts.
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            Chip child = (Chip) chipGroup.getChildAt(i);
            if (child.isChecked()) {
                way += getZhWay(child.getText().toString()) + "，";
            }
        }
        if (!TextUtils.isEmpty(way)) {
            way = way.substring(0, way.length() - 1);
        }
        // An address is required only for a new visit. An edit resends the stored address, lat and
        // lon, or the ones picked while editing.
        if (info == null) {
            if (pointInfo == null) {
                showError(getString(R.string.pms_please_select_address));
                return;
            }
        }
        if (TextUtils.isEmpty(cId)) {
            showError(getString(R.string.pms_please_select_baifangduixiang));
            return;
        }
        // Partners (type 2) need no contact.
        if (type == 0 || type == 1) {
            if (TextUtils.isEmpty(ctId)) {
                showError(getString(R.string.pms_please_select_baifangrenyuan));
                return;
            }
        }
        if (products.size() == 0) {
            showError(getString(R.string.pms_please_select_product));
            return;
        }
        if (TextUtils.isEmpty(way)) {
            showError(getString(R.string.pms_please_select_way));
            return;
        }
        VisitsDTO visitsDTO = new VisitsDTO();
        visitsDTO.setContent(content.getText().toString().trim());
        // For customers and cooperators only the contact id is sent; for a partner the object id
        // itself is sent.
        if (type == 0) {
            visitsDTO.setCustomerContactsId(ctId);
        } else if (type == 1) {
            visitsDTO.setCooperatorContactsId(ctId);
        } else if (type == 2) {
            visitsDTO.setPartnerId(cId);
        }
        visitsDTO.setDepartment(department.getText().toString().trim());
        visitsDTO.setProjectId(projectId);
        visitsDTO.setWay(way);
        visitsDTO.setImei(TelephoneUtils.getImei(this));
        // A new visit sends every product and every uploaded photo, all marked "a", together with
        // the address, lat and lon from pointInfo.
        if (info == null) {
            visitsDTO.setCreateBy(userId);
            for (ProductInfo item : products) {
                visitsDTO.getProducts().add(new ProductDTO().setId(item.getId()).setAction("a"));
            }
            for (NetPhotoInfo item : netPhotoView.getPhotoInfos()) {
                if (item.hasPhoto()) {
                    visitsDTO.getPhotos().add(new PhotoDTO().setId(item.getId()).setAction("a"));
                }
            }
            visitsDTO.setAddress(pointInfo.getName());
            visitsDTO.setLat(String.valueOf(pointInfo.getLat()));
            visitsDTO.setLon(String.valueOf(pointInfo.getLng()));
            subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).addVisit(visitsDTO), false);
        } else {
            // An update sends only changes. For example, stored products A and B with current
            // products B and C sends C with "a" and A with "d", and B is not sent. Matching uses
            // contains, so it follows ProductInfo's equals.
            visitsDTO.setId(info.getId());
            for (ProductInfo item : products) {
                if (info.getProducts() == null || !info.getProducts().contains(item)) {
                    visitsDTO.getProducts().add(new ProductDTO().setId(item.getId()).setAction("a"));
                }
            }
            if (info.getProducts() != null) {
                for (ProductInfo item : info.getProducts()) {
                    if (!products.contains(item)) {
                        visitsDTO.getProducts().add(new ProductDTO().setId(item.getId()).setAction("d"));
                    }
                }
            }
            // Photos come from the action log kept in info's photo list. Entries without an action
            // were untouched and are left out.
            for (PhotoInfo item : info.getPhotos()) {
                if (!TextUtils.isEmpty(item.getAction())) {
                    visitsDTO.getPhotos().add(new PhotoDTO().setId(item.getId()).setAction(item.getAction()));
                }
            }
            visitsDTO.setAddress(info.getAddress());
            visitsDTO.setLat(info.getLat());
            visitsDTO.setLon(info.getLon());
            visitsDTO.setModifyBy(userId);
            subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).updateVisit(visitsDTO), false);
        }
    }

    /**
     * Every result is passed on to netPhotoView; requestCode is not filtered here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        netPhotoView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back always asks before leaving, and only the first button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        DialogUtil.create(this)
                .setMessage(getString(R.string.pms_sa_edit_w))
                .setButton1(getString(R.string.pms_yes), () -> finish())
                .setButton2(getString(R.string.pms_no), null)
                .show();
    }

    /**
     * The RxBus subscription below is registered through markDisposable, like the upload in
     * addPhoto.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_sa_activity_visits);
        initView();
        initData();
        request();
        // Picker results arrive here. An event is handled only when its tag equals TAG and its
        // action is ACTION_SELECT, both compared ignoring case, and the class of its data decides
        // which field changes.
        RxBus.get()
                .toObservable(RxBusPostInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxBusPostInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(RxBusPostInfo rxBusPostInfo) {
                        if (TAG.equalsIgnoreCase(rxBusPostInfo.tag)) {
                            if ("ACTION_SELECT".equalsIgnoreCase(rxBusPostInfo.action)) {
                                // Picking a new object clears the contact and department, because
                                // a contact chosen for the previous object would not belong to it.
                                // type and the contact row's visibility follow the object kind.
                                if (rxBusPostInfo.getData() instanceof CustomerInfo) {
                                    CustomerInfo customerInfo = (CustomerInfo) rxBusPostInfo.getData();
                                    object.setText(customerInfo.getOrganization());
                                    object.setTag(customerInfo.getId());
                                    contacts.setText("");
                                    contacts.setTag(null);
                                    department.setText("");
                                    type = 0;
                                    linearLayout.setVisibility(View.VISIBLE);
                                } else if (rxBusPostInfo.getData() instanceof CooperatorInfo) {
                                    CooperatorInfo cooperatorInfo = (CooperatorInfo) rxBusPostInfo.getData();
                                    object.setText(cooperatorInfo.getName());
                                    object.setTag(cooperatorInfo.getId());
                                    contacts.setText("");
                                    contacts.setTag(null);
                                    department.setText("");
                                    type = 1;
                                    linearLayout.setVisibility(View.VISIBLE);
                                } else if (rxBusPostInfo.getData() instanceof PartnerInfo) {
                                    PartnerInfo partnerInfo = (PartnerInfo) rxBusPostInfo.getData();
                                    object.setText(partnerInfo.getName());
                                    object.setTag(partnerInfo.getId());
                                    contacts.setText("");
                                    contacts.setTag(null);
                                    department.setText("");
                                    type = 2;
                                    linearLayout.setVisibility(View.GONE);
                                } else if (rxBusPostInfo.getData() instanceof ContactsInfo) {
                                    ContactsInfo contactsInfo = (ContactsInfo) rxBusPostInfo.getData();
                                    contacts.setText(contactsInfo.getName());
                                    contacts.setTag(contactsInfo.getId());
                                } else if (rxBusPostInfo.getData() instanceof ProjectSaInfo) {
                                    ProjectSaInfo projectInfo = (ProjectSaInfo) rxBusPostInfo.getData();
                                    project.setText(projectInfo.getName());
                                    project.setTag(projectInfo.getId());
                                } else if (rxBusPostInfo.getData() instanceof ArrayList) {
                                    ArrayList<Object> products = (ArrayList<Object>) rxBusPostInfo.getData();
                                    if (products.size() > 0) {
                                        if (products.get(0) instanceof ProductInfo) {
                                            productAdapter.clear();
                                            for (Object item : products) {
                                                productAdapter.add((ProductInfo) item);
                                            }
                                            productTv.setText(String.format(Locale.CHINA, getString(R.string.pms_product_count_d), productAdapter.getItemCount()));
                                            productTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.pms_ic_keyboard_arrow_down_gray_24dp, 0, 0, 0);
                                            product.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else if (rxBusPostInfo.getData() instanceof MapPoiInfo) {
                                    pointInfo = ((MapPoiInfo) rxBusPostInfo.getData());
                                    addressTv.setText(((MapPoiInfo) rxBusPostInfo.getData()).getName());
                                    // While editing, it replaces the stored address that submit
                                    // sends.
                                    if (VisitsActivity.this.info != null) {
                                        VisitsActivity.this.info.setAddress(pointInfo.getName()).setLat(String.valueOf(pointInfo.getLat())).setLon(String.valueOf(pointInfo.getLng()));
                                    }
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

    /**
     * Errors are shown as a short snackbar anchored on the address view.
     */
    @Override
    public void showError(String errorMessage) {
        SnackBarUtils.errorShort(addressTv, errorMessage);
    }
}
