/*
 * Screen for creating or editing one customer record, which holds a region and an organization
 * name. It takes an optional CustomerInfo from the "data" extra. An empty id means add mode,
 * otherwise update mode, and the same test picks both the title and the API call on submit.
 * Depending on a stored setting checked in initView, the region comes either from a free-text
 * field or from a read-only label filled by AddressSelectActivity through an RxBus event. Users
 * with only the "ro" permission get all three fields disabled and no submit button.
 */
package com.syrorix.pms.view.activity.sa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrorix.base.manager.RxBus;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sa.CustomerInfo;
import com.syrorix.pms.core.model.sa.DistrictInfo;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AddCustomerActivity extends AppBaseActivity implements View.OnClickListener {
    private TextView textView1;
    private EditText editText;
    private EditText editText1;
    /**
     * Record being edited. It is set in initData, is never null after that, and doSubmit changes
     * it in place before sending it.
     */
    private CustomerInfo ci = null;

    /**
     * Reads the region from whichever field initView made visible, so text in the hidden field is
     * ignored. The region is checked before the organization, so only the first missing value is
     * reported. Both values are written into ci before the id check, which then picks addCustomer
     * with createBy or updateCustomer with modifyBy.
     */
    private void doSubmit() {
        String address = "";
        if (textView1.getVisibility() == View.VISIBLE) {
            address = textView1.getText().toString().trim();
        } else {
            address = editText.getText().toString().trim();
        }
        String org = editText1.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            showError(getString(R.string.pms_please_select_xingzhengquhua));
            return;
        }
        if (TextUtils.isEmpty(org)) {
            showError(getString(R.string.pms_please_input_danwei_name));
            return;
        }
        ci.setRegion(address);
        ci.setOrganization(org);
        if (TextUtils.isEmpty(ci.getId())) {
            ci.setCreateBy(userId);
            subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).
                    addCustomer(ci), false);
        } else {
            ci.setModifyBy(userId);
            subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).
                    updateCustomer(ci), false);
        }
    }

    /**
     * Opens the region picker and passes this screen's TAG under "TAG". The RxBus listener in
     * onCreate only accepts results whose tag equals TAG.
     */
    private void showAddress() {
        Intent intent = new Intent();
        intent.setClass(this, AddressSelectActivity.class);
        intent.putExtra("TAG", TAG);
        startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        // With no "data" extra, as when CustomerListActivity's button opens this screen, ci starts
        // empty and the screen is in add mode.
        ci = (CustomerInfo) getIntent().getSerializableExtra("data");
        if (ci == null) {
            ci = new CustomerInfo();
        }
        if (TextUtils.isEmpty(ci.getId())) {
            setTitle(getString(R.string.pms_add_customer));
        } else {
            setTitle(getString(R.string.pms_update_customer));
        }
        if (!TextUtils.isEmpty(ci.getRegion())) {
            // Depends on initView having already decided which region field is visible.
            if (textView1.getVisibility() == View.VISIBLE) {
                textView1.setText(ci.getRegion());
            } else {
                editText.setText(ci.getRegion());
            }
        }
        if (!TextUtils.isEmpty(ci.getOrganization())) {
            editText1.setText(ci.getOrganization());
            editText1.setSelection(editText1.getText().length());
        }
        // Fields are locked only for "ro" without "admin" or "sa". A user holding none of the
        // three keeps editable fields and the submit button.
        if (!permissions.contains("admin") && !permissions.contains("sa")) {
            if (permissions.contains("ro")) {
                textView1.setEnabled(false);
                textView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                editText.setEnabled(false);
                editText1.setEnabled(false);
                findViewById(R.id.subButton).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initView() {
        textView1 = findViewById(R.id.textView1);
        editText = findViewById(R.id.editText);
        editText1 = findViewById(R.id.editText1);
        // If the stored "content_path" contains "test", the region is typed freely. Otherwise it
        // is a label that opens the picker, and only in that branch does textView1 get a click
        // listener.
        if (SharedPreferenceUtils.get(this, "content_path", "").contains("test")) {
            editText.setVisibility(View.VISIBLE);
            textView1.setVisibility(View.GONE);
        } else {
            editText.setVisibility(View.GONE);
            textView1.setVisibility(View.VISIBLE);
            textView1.setOnClickListener(this);
        }
        findViewById(R.id.subButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that DoubleClickUtils reports as a double click are dropped, so a quick second tap
        // cannot submit twice.
        if (DoubleClickUtils.isDoubleClick()) {
            return;
        }
        // Hides the keyboard before opening the picker or showing an error snackbar.
        KeyBoardUtils.closeKeyboard(this, editText1);
        int id = v.getId();
        if (id == R.id.textView1) {
            showAddress();
        } else if (id == R.id.subButton) {
            doSubmit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_activity_add_customer);
        setDisplayHomeAsUpEnabled(true);
        // initView must come before initData, because initData reads the region fields' visibility
        // that initView sets.
        initView();
        initData();
        // The subscription is registered through markDisposable. Events are observed on the main
        // thread because onNext writes to a view.
        RxBus.get().toObservable(RxBusPostInfo.class).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RxBusPostInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                markDisposable(d);
            }

            @Override
            public void onNext(RxBusPostInfo rxBusPostInfo) {
                if (TAG.equalsIgnoreCase(rxBusPostInfo.tag) && "ACTION_SELECT".equalsIgnoreCase(rxBusPostInfo.action)) {
                    DistrictInfo di = (DistrictInfo) rxBusPostInfo.getData();
                    // Joins the parent path and the picked name. For example, pName "A/B" and name
                    // "C" give "A/B/C", while an empty pName gives just "C".
                    String address = TextUtils.isEmpty(di.getpName()) ? di.getName() : di.getpName() + "/" + di.getName();
                    textView1.setText(address);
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
     * Writes the given tag into ci's id and returns setId's result. Once that id is non-empty, the
     * next submit takes the update branch.
     */
    @Override
    public Object getRxBusData(String tag) {
        return ci.setId(tag);
    }

    /**
     * Error snackbars are anchored to the organization field.
     */
    @Override
    public void showError(String msg) {
        SnackBarUtils.errorShort(editText1, msg);
    }
}
