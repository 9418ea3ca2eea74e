/*
 * Edits one ContactsInfo record that belongs to either a customer or a cooperator, and saves it
 * through the matching customer or cooperator contact endpoint. onCreate binds the views, then
 * initData builds the record from the intent extras and fills the form. A parent picked in
 * DictionaryActivity comes back over RxBus and rewrites the parent fields of the shared data
 * object. The phone row asks for READ_CONTACTS, opens the system contact picker and copies the
 * result back through onActivityResult and setContact. Submit copies the form into data, validates
 * it, and chooses add or update by whether data has an id.
 */
package com.syrorix.pms.view.activity.sa;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.syrorix.base.manager.RxBus;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sa.ContactsInfo;
import com.syrorix.pms.core.model.sa.CooperatorInfo;
import com.syrorix.pms.core.model.sa.CustomerInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;
import com.syrorix.util.VibrateUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class AddContactsActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Shows the parent name, either a customer's organization or a cooperator's name; tapping it
     * opens the picker unless initData has disabled it.
     */
    private TextView textView1;
    /**
     * Name, phone number and position, in that order; editText2's text is also what the call
     * button dials and where an imported number lands.
     */
    private EditText editText1, editText2, editText3;
    /**
     * The record being edited. initData creates it, and afterwards the parent picker and submit
     * change it in place, so it must exist before either of them runs.
     */
    private ContactsInfo data;

    @Override
    public void initData() {
        super.initData();
        // A contact passed as "data" means edit mode; the pId, pName and pType extras only matter
        // when it is absent.
        data = (ContactsInfo) getIntent().getSerializableExtra("data");
        String pId = getIntent().getStringExtra("pId");
        String pName = getIntent().getStringExtra("pName");
        int pType = getIntent().getIntExtra("pType", -1);
        if (data == null) {
            data = new ContactsInfo();
            // All three extras must be present (pType not -1, its default) to lock the parent to
            // the caller's choice; the picker is then disabled and its icon removed so the user
            // cannot change it.
            if (!TextUtils.isEmpty(pName) && !TextUtils.isEmpty(pId) && pType != -1) {
                textView1.setText(pName);
                textView1.setEnabled(false);
                textView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                // 0: customer, 1: cooperator
                if (pType == 0) {
                    // pType 0 fills the customer pair and blanks the cooperator pair, so submit
                    // later chooses exactly one endpoint; pType 1 does the reverse, and any other
                    // value sets neither pair.
                    data.setCustomerId(pId);
                    data.setOrganization(pName);
                    data.setCooperatorId("");
                    data.setCooperatorName("");
                } else if (pType == 1) {
                    data.setCustomerId("");
                    data.setOrganization("");
                    data.setCooperatorId(pId);
                    data.setCooperatorName(pName);

                }
            }
        }
        // An empty id means a new record. An existing record keeps its parent fixed, so the picker
        // is disabled in update mode even without the parent extras.
        if (TextUtils.isEmpty(data.getId())) {
            setTitle(getString(R.string.pms_add_contacts));
        } else {
            setTitle(getString(R.string.pms_update_contacts));
            textView1.setEnabled(false);
            textView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The cooperator name is applied second, so it wins when both are set: organization "A"
        // with cooperatorName "B" shows "B".
        if (!TextUtils.isEmpty(data.getOrganization()))
            textView1.setText(data.getOrganization());
        if (!TextUtils.isEmpty(data.getCooperatorName()))
            textView1.setText(data.getCooperatorName());

        // Each field is filled only when the record has a value, and the cursor is moved to the
        // end of the text.
        if (!TextUtils.isEmpty(data.getName())) {
            editText1.setText(data.getName());
            editText1.setSelection(editText1.getText().length());
        }
        if (!TextUtils.isEmpty(data.getPhoneNumber())) {
            editText2.setText(data.getPhoneNumber());
            editText2.setSelection(editText2.getText().length());
        }

        if (!TextUtils.isEmpty(data.getPosition())) {
            editText3.setText(data.getPosition());
            editText3.setSelection(editText3.getText().length());
        }


        // Read-only mode needs "ro" and neither "admin" nor "sa", so a user with both "ro" and
        // "sa" can still edit. It locks every input and hides the contact-import row and the
        // submit button, so nothing can be saved.
        if (!permissions.contains("admin") && !permissions.contains("sa")) {
            if (permissions.contains("ro")) {
                textView1.setEnabled(false);
                textView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                editText1.setEnabled(false);
                editText2.setEnabled(false);
                editText3.setEnabled(false);
                findViewById(R.id.phone_ll).setVisibility(View.GONE);
                findViewById(R.id.subButton).setVisibility(View.GONE);
            }
        }

    }


    /**
     * Looks up the views and routes the picker, import, call and submit clicks to onClick; it must
     * run before initData, which writes into these views.
     */
    @Override
    public void initView() {
        textView1 = findViewById(R.id.textView1);
        editText1 = findViewById(R.id.editText1);
        editText2 = findViewById(R.id.editText2);
        editText3 = findViewById(R.id.editText3);

        textView1.setOnClickListener(this);
        findViewById(R.id.phone_ll).setOnClickListener(this);
        findViewById(R.id.call_ll).setOnClickListener(this);
        findViewById(R.id.subButton).setOnClickListener(this);

    }

    /**
     * Request code 1 is the contact pick started in request(), and a cancelled pick changes
     * nothing. Other codes, including 0 from the settings screen opened on denial, go to the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String[] strings = PmsUtil.getContactInfo(this, data);
                setContact(strings);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {

        // Taps that DoubleClickUtils reports as double clicks are ignored before any action,
        // submit included.
        if (DoubleClickUtils.isDoubleClick()) {
            return;
        }

        VibrateUtils.vibrate(this, 100);

        switch (view.getId()) {

            case R.id.textView1:
                // The picker gets this activity's TAG and the list names it should offer. It is
                // started without a result, so the choice arrives through the RxBus subscription
                // in onCreate, matched by the same TAG.
                ArrayList<String> list = new ArrayList<>();
                list.add("CUSTOMER");
                list.add("cooperator");
                Intent intent = new Intent();
                intent.setClass(AddContactsActivity.this, DictionaryActivity.class);
                intent.putExtra("TAG", TAG);
                intent.putExtra("FRAGMENTS", list);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.phone_ll:
                request();
                break;

            case R.id.call_ll:
                // Dialing needs a number, and the raw, untrimmed field text is used. ACTION_DIAL
                // only opens the dialer with the number filled in, so no call permission is
                // requested.
                if (TextUtils.isEmpty(editText2.getText().toString())) {
                    Toast.makeText(AddContactsActivity.this, getString(R.string.pms_please_input_phone), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_DIAL);
                intent1.setData(Uri.parse("tel:" + editText2.getText()));
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;

            case R.id.subButton:
                // Form values are trimmed before validation, so a name made only of spaces counts
                // as empty.
                data.setName(editText1.getText().toString().trim());
                data.setPhoneNumber(editText2.getText().toString().trim());
                data.setPosition(editText3.getText().toString().trim());

                // Checks run in the order parent, name, phone; the first failure shows its message
                // and nothing is sent.
                if (TextUtils.isEmpty(data.getCustomerId()) && TextUtils.isEmpty(data.getCooperatorId())) {
                    showError(getString(R.string.pms_please_select_kehu_hezuogongsi));
                    return;
                }

                if (TextUtils.isEmpty(data.getName())) {
                    showError(getString(R.string.pms_please_input_contacts_name));
                    return;
                }

                if (TextUtils.isEmpty(data.getPhoneNumber())) {
                    showError(getString(R.string.pms_please_input_phone));
                    return;
                }

                // With no id the record is created and createBy is stamped; otherwise it is
                // updated and modifyBy is stamped. The customer id is tested first, so a record
                // with both ids set would go to the customer endpoint.
                if (TextUtils.isEmpty(data.getId())) {

                    data.setCreateBy(userId);
                    if (!TextUtils.isEmpty(data.getCustomerId())) {

                        subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).addCustomerContacts(data), false);

                    } else if (!TextUtils.isEmpty(data.getCooperatorId())) {

                        subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).addCooperatorContacts(data), false);

                    }
                } else {
                    data.setModifyBy(userId);

                    if (!TextUtils.isEmpty(data.getCustomerId())) {

                        subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).updateCustomerContacts(data), false);

                    } else if (!TextUtils.isEmpty(data.getCooperatorId())) {

                        subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).updateCooperatorContacts(data), false);

                    }

                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_activity_add_contacts);

        setDisplayHomeAsUpEnabled(true);

        // initView must come first, because initData writes into the views it looks up.
        initView();
        initData();

        // Listens for picker selections while the activity lives; the subscription is handed to
        // the base class through markDisposable.
        RxBus.get().toObservable(RxBusPostInfo.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxBusPostInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(RxBusPostInfo rxBusPostInfo) {
                        // Handles only events whose tag equals this activity's TAG (ignoring case)
                        // and whose action is ACTION_SELECT. A CustomerInfo or CooperatorInfo
                        // payload sets that parent and blanks the other pair, which keeps the two
                        // exclusive; any other payload is ignored.
                        if (TAG.equalsIgnoreCase(rxBusPostInfo.tag)) {
                            if ("ACTION_SELECT".equalsIgnoreCase(rxBusPostInfo.action)) {
                                if (rxBusPostInfo.getData() instanceof CustomerInfo) {
                                    CustomerInfo type = (CustomerInfo) rxBusPostInfo.getData();
                                    textView1.setText(type.getOrganization());
                                    data.setCustomerId(type.getId());
                                    data.setOrganization(type.getOrganization());
                                    data.setCooperatorId("");
                                    data.setCooperatorName("");
                                } else if (rxBusPostInfo.getData() instanceof CooperatorInfo) {
                                    CooperatorInfo type = (CooperatorInfo) rxBusPostInfo.getData();
                                    textView1.setText(type.getName());
                                    data.setCustomerId("");
                                    data.setOrganization("");
                                    data.setCooperatorId(type.getId());
                                    data.setCooperatorName(type.getName());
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
    public void request() {
        // Asks for READ_CONTACTS. The filter shows a denial dialog and lets only a grant through,
        // so onNext opens the picker only after permission is given.
        new RxPermissions(this)
                .request(Manifest.permission.READ_CONTACTS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(granted -> {
                    if (!granted) {
                        // On denial, a dialog that cannot be dismissed by cancelling offers two
                        // choices: the positive button opens this app's system settings page under
                        // request code 0, and the negative button closes the activity.
                        Dialog dialog = new AlertDialog.Builder(AddContactsActivity.this).setMessage(getString(R.string.pms_permissions_msg)).setPositiveButton(getString(R.string.pms_setting), (dialog1, which) -> {
                            Intent intent1 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent1.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(intent1, 0);
                        }).setNegativeButton(getString(R.string.pms_exit), (arg0, arg1) -> finish()).create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    return granted;
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {
                markDisposable(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // Opens the system contact picker; its result returns to onActivityResult under
                // request code 1.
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
     * Applies the result of PmsUtil.getContactInfo: index 0 goes into the phone field and index 1
     * into the name field. A null array or one with fewer than two entries is ignored, and an
     * empty entry leaves its field unchanged.
     */
    public void setContact(String[] strings) {
        if (strings != null && strings.length >= 2) {
            if (!TextUtils.isEmpty(strings[0])) {
                editText2.setText(strings[0]);
                editText2.setSelection(editText2.getText().length());
            }
            if (!TextUtils.isEmpty(strings[1])) {
                editText1.setText(strings[1]);
                editText1.setSelection(editText1.getText().length());
            }
        }
    }

    /**
     * Stores action as the record's id and returns whatever setId returns.
     */
    @Override
    public Object getRxBusData(String action) {
        return data.setId(action);
    }

    @Override
    public void showError(String msg) {
        // Errors show as a short snackbar anchored on the name field.
        SnackBarUtils.errorShort(editText1, msg);
    }

}
