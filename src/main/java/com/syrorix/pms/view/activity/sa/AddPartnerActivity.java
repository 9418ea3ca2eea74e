/*
 * Screen for creating or editing a partner contact with a name and a phone number. An optional
 * PartnerInfo arrives in the "data" extra. An empty id selects add mode and addPartners; otherwise
 * it selects update mode and updatePartners. The phone row can fill both fields from the device
 * contacts: request asks for READ_CONTACTS and opens the contact picker with request code 1, then
 * onActivityResult runs the result through PmsUtil.getContactInfo into setContact. The call row
 * hands the typed number to the dialer, and users with only "ro" rights get locked fields with no
 * picker and no submit button.
 */
package com.syrorix.pms.view.activity.sa;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.sa.PartnerInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;
import com.syrorix.util.VibrateUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AddPartnerActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Record being edited. It is never null after initData, and submit copies the field values
     * into it before sending.
     */
    private PartnerInfo data;
    private EditText editText1;
    private EditText editText2;

    @Override
    public void initData() {
        super.initData();
        data = (PartnerInfo) getIntent().getSerializableExtra("data");
        if (data == null) {
            data = new PartnerInfo();
        }
        if (TextUtils.isEmpty(data.getId())) {
            setTitle(getString(R.string.pms_add_hezuogeren));
        } else {
            setTitle(getString(R.string.pms_update_hezuogeren));
        }
        if (!TextUtils.isEmpty(data.getName())) {
            editText1.setText(data.getName());
            editText1.setSelection(editText1.getText().length());
        }
        if (!TextUtils.isEmpty(data.getPhoneNumber())) {
            editText2.setText(data.getPhoneNumber());
            editText2.setSelection(editText2.getText().length());
        }
        // Locking happens only for "ro" without "admin" or "sa". The call row is never hidden, so
        // a read-only user can still dial the stored number.
        if (!permissions.contains("admin") && !permissions.contains("sa")) {
            if (permissions.contains("ro")) {
                editText1.setEnabled(false);
                editText2.setEnabled(false);
                findViewById(R.id.phone_ll).setVisibility(View.GONE);
                findViewById(R.id.subButton).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initView() {
        editText1 = findViewById(R.id.editText1);
        editText2 = findViewById(R.id.editText2);
        findViewById(R.id.phone_ll).setOnClickListener(this);
        findViewById(R.id.call_ll).setOnClickListener(this);
        findViewById(R.id.subButton).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the contact pick started in request. Any other code, including the
            // settings screen opened with 0, goes to the superclass.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    setContact(PmsUtil.getContactInfo(this, data));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickUtils.isDoubleClick()) {
            return;
        }
        // Each click that passes the double-click guard vibrates for 100 ms before it is handled.
        VibrateUtils.vibrate(this, 100L);
        int id = v.getId();
        if (id == R.id.phone_ll) {
            request();
        } else if (id == R.id.call_ll) {
            // An empty number shows a toast instead of opening the dialer.
            if (TextUtils.isEmpty(editText2.getText().toString())) {
                Toast.makeText(this, getString(R.string.pms_please_input_phone), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL only fills the number into the dialer, so the user still places the
            // call.
            intent.setData(Uri.parse("tel:" + editText2.getText()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.subButton) {
            // Trimmed values are stored on data before validation, so they stay on the record even
            // when a check below returns early. The name is checked before the phone, so only the
            // first missing value is reported.
            data.setName(editText1.getText().toString().trim());
            data.setPhoneNumber(editText2.getText().toString().trim());
            if (TextUtils.isEmpty(data.getName())) {
                showError(getString(R.string.pms_please_input_contacts_name));
                return;
            }
            if (TextUtils.isEmpty(data.getPhoneNumber())) {
                showError(getString(R.string.pms_please_input_phone));
                return;
            }
            // An empty id means the record has not been saved yet, so it is created with createBy.
            // Otherwise it is updated with modifyBy.
            if (TextUtils.isEmpty(data.getId())) {
                data.setCreateBy(userId);
                subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).
                        addPartners(data), false);
            } else {
                data.setModifyBy(userId);
                subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).
                        updatePartners(data), false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_activity_add_partner);
        setDisplayHomeAsUpEnabled(true);
        // initView must run first, because initData writes into the fields that initView looks up.
        initView();
        initData();
    }

    @Override
    public void request() {
        // The contacts permission is requested each time the phone row is tapped.
        new RxPermissions(this)
                .request(Manifest.permission.READ_CONTACTS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(aBoolean -> {
                    // On denial, a dialog that cannot be cancelled offers the app settings screen
                    // or closing this activity. Returning false drops the item, so onNext does not
                    // open the picker.
                    if (!aBoolean) {
                        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.pms_permissions_msg)).
                                setPositiveButton(getString(R.string.pms_setting), (dialog1, which) -> {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 0);
                                }).setNegativeButton(getString(R.string.pms_exit), (dialog12, which) -> {
                                    finish();
                                }).create();
                        dialog.setCancelable(false);
                        dialog.show();
                        return aBoolean;
                    }
                    // Permission granted: the item passes on to onNext.
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Opens the system contact list. The chosen contact comes back in
                        // onActivityResult under request code 1.
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, 1);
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
     * Expects at least two entries: the phone number at index 0 and the name at index 1. A null or
     * shorter array changes nothing, and an empty entry leaves its field unchanged.
     */
    public void setContact(String[] result) {
        if (result != null && result.length >= 2) {
            if (!TextUtils.isEmpty(result[0])) {
                editText2.setText(result[0]);
                editText2.setSelection(editText2.getText().length());
            }
            if (!TextUtils.isEmpty(result[1])) {
                editText1.setText(result[1]);
                editText1.setSelection(editText1.getText().length());
            }
        }
    }

    /**
     * Stores the given tag as the record id and returns setId's result. With a non-empty id, the
     * next submit updates instead of adding.
     */
    @Override
    public Object getRxBusData(String tag) {
        return data.setId(tag);
    }

    /**
     * Error snackbars are anchored to the name field.
     */
    @Override
    public void showError(String msg) {
        SnackBarUtils.errorShort(editText1, msg);
    }
}
