/*
 * Creates or edits one CooperatorInfo record, which holds a type, name, phone, corporation,
 * chairman and manager, and saves it through addCooperators or updateCooperators. onCreate binds
 * the views, then initData takes the record from the "data" extra or starts a new one. It builds
 * three type chips whose view ids are the type values 0 to 2 and fills the form. The phone row
 * imports a number from the system contacts after a READ_CONTACTS grant. Submit copies the form
 * into the shared data object, validates it, and picks add or update by whether it has an id.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.sa.CooperatorInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.util.DensityUtils;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;
import com.syrorix.util.VibrateUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AddCooperatorActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Name, phone, corporation, chairman and manager, in that order; editText2 also feeds the call
     * button and receives imported numbers.
     */
    private EditText editText1, editText2, editText3, editText4, editText5;
    /**
     * Holds the type chips; the id of the checked chip is written straight into data's type.
     */
    private ChipGroup chipGroup;
    private CooperatorInfo data;

    /**
     * Builds one checkable type chip, 36dp tall, with no check icon and the app's chip colors. The
     * id passed in becomes the view id that the ChipGroup reports when the chip is checked. In
     * read-only mode ("ro" without "admin" or "sa") the chip is disabled so the type cannot
     * change.
     */
    private Chip initChip(String name, int id) {

        Chip chip;
        chip = new Chip(this);
        if (!permissions.contains("admin") && !permissions.contains("sa")) {
            if (permissions.contains("ro")) {
                chip.setEnabled(false);
            }
        }
        chip.setLayoutParams(new ChipGroup.LayoutParams(ChipGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(this, 36)));
        chip.setId(id);
        chip.setText(name);
        chip.setTextColor(ContextCompat.getColorStateList(this, R.color.pms_chip_textcolor));
        chip.setCheckedIconVisible(false);
        chip.setChipBackgroundColorResource(R.color.pms_chip_background);
        chip.setChipStrokeColorResource(R.color.pms_colorPrimary);
        chip.setChipStrokeWidth(2.0f);
        chip.setRippleColorResource(R.color.pms_colorPrimary);
        chip.setCheckable(true);
        return chip;
    }

    /**
     * Adds the chip and pre-checks it when its id equals the record's type, so a saved type of 2
     * shows the third chip selected; a type outside 0 to 2 checks no chip.
     */
    private void initSectionChip(String name, int id) {
        Chip chip = initChip(name, id);
        chipGroup.addView(chip);
        if (id == data.getType()) {
            chipGroup.check(id);
        }
    }

    @Override
    public void initData() {
        super.initData();
        data = (CooperatorInfo) getIntent().getSerializableExtra("data");
        // Without a passed record a new one is made; an empty id selects add mode here and again
        // at submit.
        if (data == null) data = new CooperatorInfo();
        if (TextUtils.isEmpty(data.getId())) {
            setTitle(getString(R.string.pms_add_kehu_hezuogongsi));
        } else {
            setTitle(getString(R.string.pms_update_kehu_hezuogongsi));
        }

        // Chip ids 0, 1 and 2 are the stored type values, so these calls fix the mapping between
        // chips and types. The listener is attached only afterwards, so pre-checking the saved
        // type neither vibrates nor rewrites it.
        initSectionChip(getString(R.string.pms_hezuogongsi), 0);
        initSectionChip(getString(R.string.pms_zongbaoshang), 1);
        initSectionChip(getString(R.string.pms_dailishang), 2);
        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            VibrateUtils.vibrate(this, 100);
            // Every check change overwrites data's type at once, before submit.
            data.setType(checkedId);
        });


        if (!TextUtils.isEmpty(data.getName())) {
            editText1.setText(data.getName());
            editText1.setSelection(editText1.getText().length());
        }

        if (!TextUtils.isEmpty(data.getTel())) {
            editText2.setText(data.getTel());
            editText2.setSelection(editText2.getText().length());
        }

        if (!TextUtils.isEmpty(data.getCorporation())) {
            editText3.setText(data.getCorporation());
            editText3.setSelection(editText3.getText().length());
        }

        if (!TextUtils.isEmpty(data.getChairman())) {
            editText4.setText(data.getChairman());
            editText4.setSelection(editText4.getText().length());
        }

        if (!TextUtils.isEmpty(data.getManager())) {
            editText5.setText(data.getManager());
            editText5.setSelection(editText5.getText().length());
        }

        // Read-only mode ("ro" without "admin" or "sa") locks the text fields and hides the import
        // row and the submit button; initChip has already disabled the chips.
        if (!permissions.contains("admin") && !permissions.contains("sa")) {
            if (permissions.contains("ro")) {
                editText1.setEnabled(false);
                editText2.setEnabled(false);
                editText3.setEnabled(false);
                editText4.setEnabled(false);
                editText5.setEnabled(false);
                findViewById(R.id.phone_ll).setVisibility(View.GONE);
                findViewById(R.id.subButton).setVisibility(View.GONE);
            }
        }

    }


    /**
     * Must run before initData, which fills these views and adds the chips to chipGroup.
     */
    @Override
    public void initView() {
        chipGroup = findViewById(R.id.chipGroup);
        editText1 = findViewById(R.id.editText1);
        editText2 = findViewById(R.id.editText2);
        editText3 = findViewById(R.id.editText3);
        editText4 = findViewById(R.id.editText4);
        editText5 = findViewById(R.id.editText5);

        findViewById(R.id.phone_ll).setOnClickListener(this);
        findViewById(R.id.call_ll).setOnClickListener(this);
        findViewById(R.id.subButton).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the contact pick from request(); other codes, such as 0 from the settings
        // screen, go to the base class.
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

            case R.id.phone_ll:
                request();
                break;

            case R.id.call_ll:
                // Dials the untrimmed phone field. ACTION_DIAL only opens the dialer, so no call
                // permission is needed.
                if (TextUtils.isEmpty(editText2.getText().toString())) {
                    Toast.makeText(AddCooperatorActivity.this, getString(R.string.pms_please_input_phone), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_DIAL);
                intent1.setData(Uri.parse("tel:" + editText2.getText()));
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;

            case R.id.subButton:
                // Every field is trimmed before the checks, so a name or phone made only of spaces
                // is treated as empty.
                data.setName(editText1.getText().toString().trim());
                data.setTel(editText2.getText().toString().trim());
                data.setCorporation(editText3.getText().toString().trim());
                data.setChairman(editText4.getText().toString().trim());
                data.setManager(editText5.getText().toString().trim());

                // Type -1 means no type is chosen. Checks run in the order type, name, phone; the
                // first failure shows its message and nothing is sent.
                if (data.getType() == -1) {
                    showError(getString(R.string.pms_please_select_type));
                    return;
                }

                if (TextUtils.isEmpty(data.getName())) {
                    showError(getString(R.string.pms_please_input_gongsi_name));
                    return;
                }

                if (TextUtils.isEmpty(data.getTel())) {
                    showError(getString(R.string.pms_please_input_phone));
                    return;
                }

                // With no id the record is created with createBy set; otherwise it is updated with
                // modifyBy set, both stamped with the current userId.
                if (TextUtils.isEmpty(data.getId())) {
                    data.setCreateBy(userId);
                    subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).addCooperators(data), false);
                } else {
                    data.setModifyBy(userId);
                    subSubscribe(RetrofitClient.getInstance().create(PmsApiService.class).updateCooperators(data), false);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_activity_add_cooperator);

        setDisplayHomeAsUpEnabled(true);

        // No RxBus listener is registered here, so only the chips and the fields feed data.
        initView();
        initData();
    }

    @Override
    public void request() {
        // Requests READ_CONTACTS. The filter shows a denial dialog and passes only grants, so the
        // contact picker opens only when permission is held.
        new RxPermissions(this)
                .request(Manifest.permission.READ_CONTACTS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(granted -> {
                    if (!granted) {
                        // The dialog cannot be dismissed by cancelling; it either opens this app's
                        // settings page under request code 0 or closes the activity.
                        Dialog dialog = new AlertDialog.Builder(AddCooperatorActivity.this).setMessage(getString(R.string.pms_permissions_msg)).setPositiveButton(getString(R.string.pms_setting), (dialog1, which) -> {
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
                // The picker's result returns to onActivityResult under request code 1.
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
     * Only the phone number at index 0 is used, yet the array must still have at least two
     * entries. An empty number leaves the field as it was, and the contact's name at index 1 is
     * not copied into the name field.
     */
    public void setContact(String[] strings) {
        if (strings != null && strings.length >= 2) {
            if (!TextUtils.isEmpty(strings[0])) {
                editText2.setText(strings[0]);
                editText2.setSelection(editText2.getText().length());
            }
        }
    }

    @Override
    public Object getRxBusData(String action) {
        // Stores action as the record's id and returns whatever setId returns.
        return data.setId(action);
    }

    @Override
    public void showError(String msg) {
        // Errors appear as a short snackbar anchored on the name field.
        SnackBarUtils.errorShort(editText1, msg);
    }

}
