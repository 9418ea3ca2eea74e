/*
 * Runs the screen that creates or edits a sales project, and submits only what changed. It starts
 * from a ProjectSaInfo passed in the intent, or a new one when none is passed, and fills the form
 * and three editable lists (products, partners, cooperator companies) from it. Customer, leader,
 * contact and list selections are made in other activities and come back through RxBus events,
 * which are routed by tag and data type. On submit it checks the input, then builds a ProjectSaDTO
 * whose budget, status and list entries hold only the differences from the loaded data. A project
 * with no id is sent to the add call, and one with an id to the update call.
 */
package com.syrorix.pms.view.activity.sa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sa.ContactsInfo;
import com.syrorix.pms.core.model.sa.CooperatorInfo;
import com.syrorix.pms.core.model.sa.CustomerInfo;
import com.syrorix.pms.core.model.sa.PartnerInfo;
import com.syrorix.pms.core.model.sa.ProductDTO;
import com.syrorix.pms.core.model.sa.ProductInfo;
import com.syrorix.pms.core.model.sa.ProjectSaDTO;
import com.syrorix.pms.core.model.sa.ProjectSaInfo;
import com.syrorix.util.DensityUtils;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SnackBarUtils;
import com.syrorix.util.VibrateUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 项目立项申请
 */
public class AddProjectActivity extends AppBaseActivity {

    private ChipGroup chipGroup;
    /**
     * Holds the close (id 2) and pause (id 3) chips, while chipGroup holds won (id 0) and
     * potential (id 1); submit reads this group only when chip 1 is checked.
     */
    private ChipGroup chipGroup1;
    /**
     * Section made visible only while chip 1 is checked in chipGroup; see the listener in
     * initView.
     */
    private LinearLayout linearLayout;
    private EditText remark;
    /**
     * A progress of 0 counts as no rating chosen, and submit rejects it for potential projects.
     */
    private AppCompatRatingBar reliability;

    /**
     * Working copy of the project: picker results write customer, leader and contact ids into it,
     * and its product, partner and cooperator lists are the baseline that submit compares against.
     */
    private ProjectSaInfo data;
    private EditText name;

    private TextView customer;
    private TextView leader;

    private TextView contacter;

    private EditText totalHardware;
    private EditText totalSoftware;
    private EditText totalService;
    private EditText aboutUsHardware;
    private EditText aboutUsSoftware;
    private EditText aboutUsService;

    private TextView productTv;
    private RecyclerView product;
    /**
     * Current product selection. It backs productAdapter, and submit compares it with
     * data.getProducts() to find additions and removals.
     */
    private ArrayList<ProductInfo> products = new ArrayList<>();

    private TextView partnerTv;
    private RecyclerView partner;
    private ArrayList<PartnerInfo> partners = new ArrayList<>();

    private TextView cooperatorTv;
    private RecyclerView cooperator;
    private ArrayList<CooperatorInfo> cooperators = new ArrayList<>();

    /**
     * Builds one checkable status chip with the given text and view id, and styles it from the pms
     * colour resources.
     */
    private Chip initChip(String text, int id) {

        Chip chip = new Chip(this);

        // Read-only role test, used the same way across the screen: permissions contain "ro" but
        // neither "admin" nor "sa". For example ["ro"] disables the chip, while ["ro","sa"] and an
        // empty set leave it enabled.
        if (!permissions.contains("admin")&&!permissions.contains("sa")&&permissions.contains("ro")){
            chip.setEnabled(false);
        }


        //设置chip
        chip.setLayoutParams(new ChipGroup.LayoutParams(ChipGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dp2px(this, 36)));
        // The small ids 0 to 3 set here are the values that getCheckedChipId later returns and
        // that submit maps to status ids.
        chip.setId(id);
        chip.setText(text);
        //字体颜色
        chip.setTextColor(ContextCompat.getColor(this, R.color.pms_chip_textcolor));//chip中的文本在选中状态及未选中状态下的颜色
        // The check icon is hidden, so the chip's colour resources alone show the checked state.
        chip.setCheckedIconVisible(false);
        //背景色
        chip.setChipBackgroundColorResource(R.color.pms_chip_background);//chip在未选中及选中状态下的背景色，
        //边框色，宽度
        chip.setChipStrokeColorResource(R.color.pms_colorPrimary);//chip的边框在其未选中及其选中状态下的颜色
        chip.setChipStrokeWidth(2f);//chip边框的宽度。
        chip.setRippleColorResource(R.color.pms_colorPrimary);//chip在未选中及其选中状态下的色波纹
        // Must be checkable for group.check in initSectionChip to select it.
        chip.setCheckable(true);

        return chip;
    }

    /**
     * Adds a chip to the group and checks it when the project's first status matches. Every chip
     * must be added before check can find it by id.
     */
    private void initSectionChip(ChipGroup group, String text, int id) {
        group.addView(initChip(text, id));

        // A project with no statuses, such as a new one, leaves every chip unchecked, so submit
        // will ask for a type.
        if (data.getStatuses().size() == 0) {
            return;
        }
        // Trace: a first status id of 2 checks chip 1 (because 2 != 0) and chip 2, so both
        // "potential" and "close" show as selected. An id of 0 checks only chip 0, and an id of 1
        // checks only chip 1.
        switch (id) {
            case 0:
                if (data.getStatuses().get(0).getId() == 0) {
                    group.check(id);
                }
                break;
            case 1:
                if (data.getStatuses().get(0).getId() != 0) {
                    group.check(id);
                }
                break;
            case 2:
                if (data.getStatuses().get(0).getId() == 2) {
                    group.check(id);
                }
                break;
            case 3:
                if (data.getStatuses().get(0).getId() == 3) {
                    group.check(id);
                }
                break;
        }
    }

    @SuppressLint("ResourceType")
    private void submit() {

        //重复点击
        if (DoubleClickUtils.isDoubleClick()) {
            return;
        }

        ProjectSaDTO projectSaDTO = new ProjectSaDTO();
        // An empty id here means a new project, and it later selects the add call over the update
        // call.
        projectSaDTO.setId(data.getId());
        projectSaDTO.setName(name.getText().toString().trim());
        // The trimmed name is written back into data before the checks below run, so a rejected
        // submit still leaves it stored there.
        data.setName(name.getText().toString().trim());
        projectSaDTO.setCustomerId(data.getCustomerId());
        projectSaDTO.setAreaId(data.getAreaId());
        // The seller is always the current user, whatever the loaded project holds.
        projectSaDTO.setSellerId(userId);
        projectSaDTO.setLeaderId(data.getLeaderId());
        projectSaDTO.setContacterId(data.getContacterId());

        // -1 means no chip is checked in chipGroup.
        if (chipGroup.getCheckedChipId() == -1) {
            showError(getString(R.string.pms_please_select_type));
            return;
        }

        // A potential project needs a reliability rating above 0.
        if (chipGroup.getCheckedChipId() == 1 && reliability.getProgress() == 0) {
            showError(getString(R.string.pms_please_select_kekaodengji));
            return;
        }

        // A remark is required only when the project is potential and a close or pause chip is
        // also checked.
        if (chipGroup.getCheckedChipId() == 1 && chipGroup1.getCheckedChipId() != -1 && TextUtils.isEmpty(remark.getText().toString().trim())) {
            showError(getString(R.string.pms_please_input_zanting_or_close_remark));
            return;
        }

        if (TextUtils.isEmpty(projectSaDTO.getName())) {
            showError(getString(R.string.pms_please_input_project_name));
            return;
        }

        if (TextUtils.isEmpty(projectSaDTO.getCustomerId())) {
            showError(getString(R.string.pms_please_select_customer));
            return;
        }

        if (TextUtils.isEmpty(projectSaDTO.getContacterId())) {
            showError(getString(R.string.pms_please_select_duijieren));
            return;
        }

        // At least one product must stay selected. This reads the products list, not the adapter.
        if (products.size() == 0) {
            showError(getString(R.string.pms_please_select_product));
            return;
        }


        // Compares against the first stored budget. With none stored, a new Budget is compared
        // against instead.
        ProjectSaInfo.Budget budget;
        if (data.getBudgets() != null && data.getBudgets().size() > 0) {
            budget = data.getBudgets().get(0);
        } else {
            budget = new ProjectSaInfo.Budget();
        }
        // Any field differing from the stored value sends all six fields. Empty or unparsable
        // fields read as 0, so a stored 0 (which initData leaves blank) still compares equal. For
        // example, stored hardware 100.0 and input "100" match, while input "120" sends the whole
        // budget.
        if (budget.getTotalHardware() != getFloat(totalHardware) ||
                budget.getTotalSoftware() != getFloat(totalSoftware) ||
                budget.getTotalService() != getFloat(totalService) ||
                budget.getAboutUsHardware() != getFloat(aboutUsHardware) ||
                budget.getAboutUsSoftware() != getFloat(aboutUsSoftware) ||
                budget.getAboutUsService() != getFloat(aboutUsService)) {

            projectSaDTO.getBudget().setTotalHardware(getFloat(totalHardware));
            projectSaDTO.getBudget().setTotalSoftware(getFloat(totalSoftware));
            projectSaDTO.getBudget().setTotalService(getFloat(totalService));

            projectSaDTO.getBudget().setAboutUsHardware(getFloat(aboutUsHardware));
            projectSaDTO.getBudget().setAboutUsSoftware(getFloat(aboutUsSoftware));
            projectSaDTO.getBudget().setAboutUsService(getFloat(aboutUsService));

        } else {
            // With nothing changed, the budget is left out of the request.
            projectSaDTO.setBudget(null);
        }


        //中标
        if (chipGroup.getCheckedChipId() == (0)) {
            // Won maps to status id 0. No remark or reliability is attached for it.
            projectSaDTO.getStatus().setId(0);
        }
        //潜在
        else if (chipGroup.getCheckedChipId() == (1)) {
            // Potential starts as status id 1, and a checked close (2) or pause (3) chip in
            // chipGroup1 replaces it.
            projectSaDTO.getStatus().setId(1);

            //关闭
            if (chipGroup1.getCheckedChipId() == (2)) {
                projectSaDTO.getStatus().setId(2);
            }
            //暂停
            else if (chipGroup1.getCheckedChipId() == (3)) {
                projectSaDTO.getStatus().setId(3);
            }
            // Remark and reliability are attached only for potential, close or pause.
            projectSaDTO.getStatus().setRemark(remark.getText().toString().trim());
            projectSaDTO.getStatus().setReliability(reliability.getProgress());

        }

        // Drops the status from the request when it matches the stored first status. That is the
        // case when both are won, or when the id, the case-insensitive remark and the reliability
        // are all equal.
        if (data.getStatuses() != null && data.getStatuses().size() > 0) {
            ProjectSaInfo.Status status = data.getStatuses().get(0);

            //没有变化
            if (((status.getId() == 0 && projectSaDTO.getStatus().getId() == 0)) ||

                    //其他的 潜在
                    (status.getId() == projectSaDTO.getStatus().getId()
                            && status.getRemark().equalsIgnoreCase(projectSaDTO.getStatus().getRemark())
                            && status.getReliability() == projectSaDTO.getStatus().getReliability())
            ) {
                projectSaDTO.setStatus(null);
            }

        }


        //添加
        for (ProductInfo productInfo : products) {
            // Entries selected now but not stored are sent with action "a", and stored entries no
            // longer selected go with "d". Unchanged ones are not sent. For example, stored [A,B]
            // and current [B,C] give C "a" and A "d". Matching uses contains, so it depends on the
            // info classes' equals.
            if (!data.getProducts().contains(productInfo)) {
                projectSaDTO.getProducts().add(
                        new ProductDTO().setId(productInfo.getId()).setAction("a")
                );
            }
        }
        //删除
        for (ProductInfo productInfo : data.getProducts()) {
            // Removal pass for products, matching the removal passes for partners and cooperators
            // below.
            if (!products.contains(productInfo)) {
                projectSaDTO.getProducts().add(
                        new ProductDTO().setId(productInfo.getId()).setAction("d")
                );
            }
        }

        //添加
        for (PartnerInfo partnerInfo : partners) {
            // Same add/remove diff as for products, for partner individuals.
            if (!data.getPartners().contains(partnerInfo)) {
                projectSaDTO.getPartners().add(
                        new ProjectSaDTO.PartnerDTO().setId(partnerInfo.getId()).setAction("a")
                );
            }
        }
        //删除
        for (PartnerInfo partnerInfo : data.getPartners()) {
            if (!partners.contains(partnerInfo)) {
                projectSaDTO.getPartners().add(
                        new ProjectSaDTO.PartnerDTO().setId(partnerInfo.getId()).setAction("d")
                );
            }
        }

        //添加
        for (CooperatorInfo cooperatorInfo : cooperators) {
            // Same add/remove diff, for cooperator companies.
            if (!data.getCooperators().contains(cooperatorInfo)) {
                projectSaDTO.getCooperators().add(
                        new ProjectSaDTO.CooperatorDTO().setId(cooperatorInfo.getId()).setAction("a")
                );
            }
        }
        //删除
        for (CooperatorInfo cooperatorInfo : data.getCooperators()) {
            if (!cooperators.contains(cooperatorInfo)) {
                projectSaDTO.getCooperators().add(
                        new ProjectSaDTO.CooperatorDTO().setId(cooperatorInfo.getId()).setAction("d")
                );
            }
        }


        //添加
        if (TextUtils.isEmpty(data.getId())) {
            // A new project records the current user as creator and goes to addProjectsBySa.
            projectSaDTO.setCreateBy(userId);
            subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).addProjectsBySa(projectSaDTO), false);
        }
        //修改
        else {
            // An existing project records the current user as modifier and goes to
            // updateProjectsBySa.
            projectSaDTO.setModifyBy(userId);
            subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).updateProjectsBySa(projectSaDTO), false);
        }


    }

    @Override
    public void initData() {
        super.initData();

        // The project to edit comes in as the serializable extra "data", and a missing extra
        // starts a blank project.
        data = (ProjectSaInfo) getIntent().getSerializableExtra("data");
        if (data == null) {
            data = new ProjectSaInfo();
        }

        // The title depends only on whether the project has an id.
        if (TextUtils.isEmpty(data.getId())) {
            setTitle(getString(R.string.pms_addproject));
        } else {
            setTitle(getString(R.string.pms_update_project));
        }

        //状态
        initSectionChip(chipGroup, getString(R.string.pms_project_type_zhongbiao), 0);
        initSectionChip(chipGroup, getString(R.string.pms_project_type_qianzai), 1);
        initSectionChip(chipGroup1, getString(R.string.pms_project_type_close), 2);
        initSectionChip(chipGroup1, getString(R.string.pms_project_type_zanting), 3);

        // Remark and reliability are restored from the first status when one exists.
        if (data.getStatuses().size() != 0) {
            remark.setText(data.getStatuses().get(0).getRemark());
            remark.setSelection(remark.getText().length());
            reliability.setProgress(data.getStatuses().get(0).getReliability());
        }

        name.setText(data.getName());
        // Puts the cursor after the loaded text.
        name.setSelection(name.getText().length());

        customer.setText(data.getOrganization());
        leader.setText(data.getLeaderName());
        contacter.setText(data.getContacterName());

        // Only the first budget is shown, and zero values are left blank rather than showing 0.
        if (data.getBudgets().size() > 0) {
            if (data.getBudgets().get(0).getTotalHardware() != 0) {
                totalHardware.setText(String.valueOf(data.getBudgets().get(0).getTotalHardware()));
            }
            if (data.getBudgets().get(0).getTotalSoftware() != 0) {
                totalSoftware.setText(String.valueOf(data.getBudgets().get(0).getTotalSoftware()));
            }
            if (data.getBudgets().get(0).getTotalService() != 0) {
                totalService.setText(String.valueOf(data.getBudgets().get(0).getTotalService()));
            }
            if (data.getBudgets().get(0).getAboutUsHardware() != 0) {
                aboutUsHardware.setText(String.valueOf(data.getBudgets().get(0).getAboutUsHardware()));
            }
            if (data.getBudgets().get(0).getAboutUsSoftware() != 0) {
                aboutUsSoftware.setText(String.valueOf(data.getBudgets().get(0).getAboutUsSoftware()));
            }
            if (data.getBudgets().get(0).getAboutUsService() != 0) {
                aboutUsService.setText(String.valueOf(data.getBudgets().get(0).getAboutUsService()));
            }
        }

        // Moves each budget field's cursor to the end of any loaded value.
        totalHardware.setSelection(totalHardware.getText().length());
        totalSoftware.setSelection(totalSoftware.getText().length());
        totalService.setSelection(totalService.getText().length());
        aboutUsHardware.setSelection(aboutUsHardware.getText().length());
        aboutUsSoftware.setSelection(aboutUsSoftware.getText().length());
        aboutUsService.setSelection(aboutUsService.getText().length());

        //产品
        for (ProductInfo productInfo : data.getProducts()) {
            // Loads the stored selections into the adapters. These adapters are created in
            // initView, which is why onCreate must call initView first.
            productAdapter.add(productInfo);
        }

        //合作人
        for (PartnerInfo partnerInfo : data.getPartners()) {
            partnerAdapter.add(partnerInfo);
        }

        //合作公司
        for (CooperatorInfo cooperatorInfo : data.getCooperators()) {
            cooperatorAdapter.add(cooperatorInfo);
        }

        // The three header counts come from the adapters' item counts.
        productTv.setText(String.format(Locale.CHINA, getString(R.string.pms_product_count_d), productAdapter.getItemCount()));
        partnerTv.setText(String.format(Locale.CHINA, getString(R.string.pms_hezuogeren_count_d), partnerAdapter.getItemCount()));
        cooperatorTv.setText(String.format(Locale.CHINA, getString(R.string.pms_hezuogongsi_count_d), cooperatorAdapter.getItemCount()));


        // For the read-only role every input is disabled, the add links and submit button are
        // hidden, and the picker drawables are removed, so the screen becomes a view-only display.
        if (!permissions.contains("admin")&&!permissions.contains("sa")&&permissions.contains("ro")){
            findViewById(R.id.addProduct).setVisibility(View.GONE);
            findViewById(R.id.addPartner).setVisibility(View.GONE);
            findViewById(R.id.addCooperator).setVisibility(View.GONE);
            reliability.setEnabled(false);
            remark.setEnabled(false);
            name.setEnabled(false);
            customer.setEnabled(false);
            customer.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
            leader.setEnabled(false);
            leader.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
            contacter.setEnabled(false);
            contacter.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
            totalHardware.setEnabled(false);
            totalSoftware.setEnabled(false);
            totalService.setEnabled(false);
            aboutUsHardware.setEnabled(false);
            aboutUsSoftware.setEnabled(false);
            aboutUsService.setEnabled(false);

            findViewById(R.id.subButton).setVisibility(View.GONE);
        }

    }


    @Override
    public void initView() {

        // Binds every view field. initData and the picker callbacks rely on these bindings being
        // set first.
        chipGroup = findViewById(R.id.chipGroup);
        chipGroup1 = findViewById(R.id.chipGroup1);

        linearLayout = findViewById(R.id.linearLayout);
        remark = findViewById(R.id.remark);
        reliability = findViewById(R.id.reliability);

        name = findViewById(R.id.name);
        customer = findViewById(R.id.customer);
        leader = findViewById(R.id.leader);
        contacter = findViewById(R.id.contacter);

        totalHardware = findViewById(R.id.totalHardware);
        totalSoftware = findViewById(R.id.totalSoftware);
        totalService = findViewById(R.id.totalService);

        aboutUsHardware = findViewById(R.id.aboutUsHardware);
        aboutUsSoftware = findViewById(R.id.aboutUsSoftware);
        aboutUsService = findViewById(R.id.aboutUsService);

        productTv = findViewById(R.id.productTv);
        TextView addProduct = findViewById(R.id.addProduct);
        product = findViewById(R.id.product);

        partnerTv = findViewById(R.id.partnerTv);
        TextView addPartner = findViewById(R.id.addPartner);
        partner = findViewById(R.id.partner);

        cooperatorTv = findViewById(R.id.cooperatorTv);
        TextView addCooperator = findViewById(R.id.addCooperator);
        cooperator = findViewById(R.id.cooperator);


        //状态
        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            VibrateUtils.vibrate(this, 100L);
            KeyBoardUtils.closeKeyboard(this, group);
            if (checkedId == 1) {
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
            }
        });


        //客户
        customer.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            ArrayList<String> fragments = new ArrayList<>();
            fragments.add("CUSTOMER");
            Intent intent = new Intent();
            intent.setClass(this, DictionaryActivity.class);
            intent.putExtra("TAG", TAG);
            intent.putExtra("FRAGMENTS", fragments);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });


        // 负责人
        leader.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            if (TextUtils.isEmpty(data.getCustomerId())) {
                showError(getString(R.string.pms_please_select_customer));
                return;
            }

            ArrayList<String> fragments = new ArrayList<>();
            fragments.add("CUSTOMER_CONTACTS");
            Intent intent = new Intent();
            intent.setClass(this, DictionaryActivity.class);
            intent.putExtra("TAG", TAG + "1");
            //客户ID
            intent.putExtra("customerId", data.getCustomerId());
            intent.putExtra("customerName", data.getOrganization());
            intent.putExtra("FRAGMENTS", fragments);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        //对接人
        contacter.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }

            if (TextUtils.isEmpty(data.getCustomerId())) {
                showError(getString(R.string.pms_please_select_customer));
                return;
            }

            ArrayList<String> fragments = new ArrayList<>();
            fragments.add("CUSTOMER_CONTACTS");
            Intent intent = new Intent();
            intent.setClass(this, DictionaryActivity.class);
            intent.putExtra("TAG", TAG + "2");
            //客户ID
            intent.putExtra("customerId", data.getCustomerId());
            intent.putExtra("FRAGMENTS", fragments);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        //查看所有产品
        productTv.setOnClickListener(v -> {
            // Header click toggles the list's visibility and swaps the arrow icon between right
            // and down.
            if (product.getVisibility() == View.VISIBLE) {
                product.setVisibility(View.GONE);
                productTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.pms_ic_keyboard_arrow_right_gray_24dp, 0, 0, 0);
            } else {
                product.setVisibility(View.VISIBLE);
                productTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.pms_ic_keyboard_arrow_down_gray_24dp, 0, 0, 0);
            }
        });
        //选择所有产品
        addProduct.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, ProductListActivity.class);
            intent.putExtra("TAG", TAG);
            intent.putExtra("data", products);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        //查看所有合作人
        partnerTv.setOnClickListener(v -> {
            if (partner.getVisibility() == View.VISIBLE) {
                partner.setVisibility(View.GONE);
                partnerTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.pms_ic_keyboard_arrow_right_gray_24dp, 0, 0, 0);
            } else {
                partner.setVisibility(View.VISIBLE);
                partnerTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.pms_ic_keyboard_arrow_down_gray_24dp, 0, 0, 0);
            }
        });
        //选择合作人
        addPartner.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, PartnerListActivity.class);
            intent.putExtra("isSingleSelect", false);
            intent.putExtra("TAG", TAG);
            intent.putExtra("data", partners);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        //查看所有合作公司
        cooperatorTv.setOnClickListener(v -> {
            if (cooperator.getVisibility() == View.VISIBLE) {
                cooperator.setVisibility(View.GONE);
                cooperatorTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.pms_ic_keyboard_arrow_right_gray_24dp, 0, 0, 0);
            } else {
                cooperator.setVisibility(View.VISIBLE);
                cooperatorTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.pms_ic_keyboard_arrow_down_gray_24dp, 0, 0, 0);
            }
        });
        //选择合作公司
        addCooperator.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, CooperatorListActivity.class);
            intent.putExtra("isSingleSelect", false);
            intent.putExtra("TAG", TAG);
            intent.putExtra("data", cooperators);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        //提交
        findViewById(R.id.subButton).setOnClickListener(v -> {
            // All checks and request building happen in submit.
            submit();
        });


        //绑定适配器
        int padding = DensityUtils.dp2px(this, 16);

        // Each row shows the item name. The delete icon is hidden for the read-only role and
        // otherwise removes the row and updates the header count.
        productAdapter = new CommonRVAdapter<ProductInfo>(this, products, R.layout.pms_sa_activity_add_project_list_item) {
            @Override
            public void convert(int position, final CommonRVViewHolder holder, ProductInfo item) {
                holder.setText(R.id.name, item.getName());

            if (!permissions.contains("admin")&&!permissions.contains("sa")&&permissions.contains("ro")){
                holder.setVisibility(R.id.delImg,View.GONE);
            }else{
                holder.setOnClickListener(R.id.delImg, v -> {
                    if (DoubleClickUtils.isDoubleClick()) {
                        return;
                    }
                    // Reads the holder's current adapter position at click time, not the bound
                    // position, so earlier removals do not shift which row is deleted.
                    productAdapter.remove(holder.getAdapterPosition());
                    productTv.setText(String.format(Locale.CHINA, getString(R.string.pms_product_count_d), productAdapter.getItemCount()));
                });
            }
            }
        };
        product.setAdapter(productAdapter);
        product.setLayoutManager(new LinearLayoutManager(this));
        // Thin #dddddd divider inset by the padding on both sides, also drawn after the last row.
        product.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .margin(padding, padding)
                .color(Color.parseColor("#dddddd"))
                .size(1)
                .showLastDivider()
                .build());


        // Same row binding and delete behaviour as products, for partners.
        partnerAdapter = new CommonRVAdapter<PartnerInfo>(this, partners, R.layout.pms_sa_activity_add_project_list_item) {
            @Override
            public void convert(int position, final CommonRVViewHolder holder, PartnerInfo item) {
                holder.setText(R.id.name, item.getName());



                if (!permissions.contains("admin")&&!permissions.contains("sa")&&permissions.contains("ro")){
                    holder.setVisibility(R.id.delImg,View.GONE);
                }else{
                    holder.setOnClickListener(R.id.delImg, v -> {
                        if (DoubleClickUtils.isDoubleClick()) {
                            return;
                        }
                        // Current position at click time, as in the product list.
                        partnerAdapter.remove(holder.getAdapterPosition());
                        partnerTv.setText(String.format(Locale.CHINA, getString(R.string.pms_hezuogeren_count_d), partnerAdapter.getItemCount()));
                    });
                }


            }
        };
        partner.setAdapter(partnerAdapter);
        partner.setLayoutManager(new LinearLayoutManager(this));
        partner.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .margin(padding, padding)
                .color(Color.parseColor("#dddddd"))
                .size(1)
                .showLastDivider()
                .build());

        // Same row binding and delete behaviour, for cooperator companies.
        cooperatorAdapter = new CommonRVAdapter<CooperatorInfo>(this, cooperators, R.layout.pms_sa_activity_add_project_list_item) {
            @Override
            public void convert(int position, final CommonRVViewHolder holder, CooperatorInfo item) {
                holder.setText(R.id.name, item.getName());


                if (!permissions.contains("admin")&&!permissions.contains("sa")&&permissions.contains("ro")){
                    holder.setVisibility(R.id.delImg,View.GONE);
                }else{
                    holder.setOnClickListener(R.id.delImg, v -> {
                        if (DoubleClickUtils.isDoubleClick()) {
                            return;
                        }
                        // Current position at click time, as in the product list.
                        cooperatorAdapter.remove(holder.getAdapterPosition());
                        cooperatorTv.setText(String.format(Locale.CHINA, getString(R.string.pms_hezuogongsi_count_d), cooperatorAdapter.getItemCount()));
                    });
                }



            }
        };
        cooperator.setAdapter(cooperatorAdapter);
        cooperator.setLayoutManager(new LinearLayoutManager(this));
        // Same divider styling as the other two lists.
        cooperator.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .margin(padding, padding)
                .color(Color.parseColor("#dddddd"))
                .size(1)
                .showLastDivider()
                .build());
    }

    /**
     * Assigned in initView and null before it. initData and the RxBus handler call these, so both
     * must run after initView.
     */
    public CommonRVAdapter<PartnerInfo> partnerAdapter = null;
    public CommonRVAdapter<CooperatorInfo> cooperatorAdapter = null;
    public CommonRVAdapter<ProductInfo> productAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_activity_add_project);
        setDisplayHomeAsUpEnabled(true);

        // Views and adapters must exist before initData fills them.
        initView();

        // The RxBus subscription below runs the bus on the io scheduler and delivers events on the
        // main thread, because the handler changes views.
        initData();

        //从其他activty获取传来的值
        RxBus.get()
                .toObservable(RxBusPostInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxBusPostInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Hands the subscription to the base class's markDisposable.
                        markDisposable(d);
                    }

                    // Routes picker results by tag: TAG carries a customer or a list, TAG + "1"
                    // the leader, and TAG + "2" the contact. Only "ACTION_SELECT" events are
                    // handled, with tag and action compared ignoring case.
                    @Override
                    public void onNext(RxBusPostInfo postInfo) {
                        //客户
                        if (TAG.equalsIgnoreCase(postInfo.tag) && "ACTION_SELECT".equalsIgnoreCase(postInfo.action)) {
                            // A customer pick replaces the customer on the form and in data.
                            if (postInfo.getData() instanceof CustomerInfo) {
                                CustomerInfo customerInfo = (CustomerInfo) postInfo.getData();
                                // Picking the same customer again changes nothing and keeps the
                                // leader and contact.
                                if (customerInfo.getId().equalsIgnoreCase(data.getCustomerId())) {
                                    return;
                                }
                                customer.setText(customerInfo.getOrganization());
                                data.setCustomerId(customerInfo.getId());
                                data.setOrganization(customerInfo.getOrganization());
                                data.setRegion(customerInfo.getRegion());

                                // Leader and contact are contacts of the previous customer, so
                                // both are cleared and must be picked again.
                                leader.setText("");
                                data.setLeaderId("");
                                data.setLeaderName("");

                                contacter.setText("");
                                data.setContacterId("");
                                data.setContacterName("");

                            }
                            //产品、合作人、合作公司
                            else if (postInfo.getData() instanceof ArrayList) {
                                // List results are sorted by the type of their first element.
                                ArrayList arrayList = (ArrayList) postInfo.getData();
                                // An empty list is ignored, so the current items stay as they are.
                                if (arrayList.size() > 0) {
                                    if (arrayList.get(0) instanceof ProductInfo) {
                                        // Clears the adapter and refills it, so the returned list
                                        // replaces the old selection rather than adding to it.
                                        productAdapter.clear();
                                        for (Object object : arrayList) {
                                            productAdapter.add((ProductInfo) object);
                                        }

                                        productTv.setText(String.format(Locale.CHINA, getString(R.string.pms_product_count_d), productAdapter.getItemCount()));
                                        productTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.pms_ic_keyboard_arrow_down_gray_24dp, 0, 0, 0);
                                        // Expands the list and sets the arrow to down, so the new
                                        // selection shows right away.
                                        product.setVisibility(View.VISIBLE);

                                    } else if (arrayList.get(0) instanceof PartnerInfo) {
                                        // Same replace-and-expand steps, for partners.
                                        partnerAdapter.clear();
                                        for (Object object : arrayList) {
                                            partnerAdapter.add((PartnerInfo) object);
                                        }
                                        partnerTv.setText(String.format(Locale.CHINA, getString(R.string.pms_hezuogeren_count_d), partnerAdapter.getItemCount()));
                                        partnerTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.pms_ic_keyboard_arrow_down_gray_24dp, 0, 0, 0);
                                        partner.setVisibility(View.VISIBLE);
                                    } else if (arrayList.get(0) instanceof CooperatorInfo) {
                                        // Same replace-and-expand steps, for cooperators.
                                        cooperatorAdapter.clear();
                                        for (Object object : arrayList) {
                                            cooperatorAdapter.add((CooperatorInfo) object);
                                        }
                                        cooperatorTv.setText(String.format(Locale.CHINA, getString(R.string.pms_hezuogongsi_count_d), cooperatorAdapter.getItemCount()));
                                        cooperatorTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.pms_ic_keyboard_arrow_down_gray_24dp, 0, 0, 0);
                                        cooperator.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                        }
                        //负责人
                        if ((TAG + "1").equalsIgnoreCase(postInfo.tag) && "ACTION_SELECT".equalsIgnoreCase(postInfo.action)) {
                            // Only the leader's id and name are stored. The customer and contact
                            // are left as they are.
                            if (postInfo.getData() instanceof ContactsInfo) {
                                ContactsInfo contactsInfo = (ContactsInfo) postInfo.getData();
                                leader.setText(contactsInfo.getName());
                                data.setLeaderId(contactsInfo.getId());
                                data.setLeaderName(contactsInfo.getName());
                            }
                        }
                        //对接人
                        else if ((TAG + "2").equalsIgnoreCase(postInfo.tag) && "ACTION_SELECT".equalsIgnoreCase(postInfo.action)) {
                            // Contact pick, stored the same way as the leader pick.
                            if (postInfo.getData() instanceof ContactsInfo) {
                                ContactsInfo contactsInfo = (ContactsInfo) postInfo.getData();
                                contacter.setText(contactsInfo.getName());
                                data.setContacterId(contactsInfo.getId());
                                data.setContacterName(contactsInfo.getName());
                            }
                        }

                    }

                    // Errors are swallowed. In RxJava an error ends the subscription, so later
                    // picker results would no longer arrive.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Parses the trimmed text as a float and returns 0 when parsing fails. For example "" and
     * "abc" give 0.0, "12.5" gives 12.5 and "1e3" gives 1000.0.
     */
    private float getFloat(EditText editText) {
        float total = 0.0f;
        String number = editText.getText().toString().trim();
        try {
            total = Float.valueOf(number);

        } catch (Exception e) {
        }

        return total;
    }

    @Override
    public Object getRxBusData(String id) {
        // Sets the given id on the working project and returns what data.setId returns. Submit
        // then treats the project as existing and uses the update call.
        return data.setId(id);
    }

    @Override
    public void showError(String error) {
        // Errors show as a short snackbar anchored on the status chip group.
        SnackBarUtils.errorShort(chipGroup, error);
    }
}
