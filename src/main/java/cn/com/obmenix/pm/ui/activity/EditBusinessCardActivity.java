/*
 * Edits a single business-card field whose kind, current text, card id and title arrive in the
 * intent. loadIntentData makes the field editable only when the login user owns the card and the
 * kind is not DEPART; otherwise the text is shown read-only and selectable. The editable flag
 * decides whether the submit menu item appears and whether back asks for confirmation. doSubmit
 * maps the field kind to one request key and sends changeDetail. On success it writes the text
 * into the cached PersonDetailEntity, saves it, returns RESULT_OK and finishes. originalText is
 * the baseline throughout: if the text is unchanged, the screen closes without a request.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.util.VerifyUtil;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.HashMap;
import java.util.Map;

import retrofit2.converter.gson.NoBodyEntity;

import rx.android.schedulers.AndroidSchedulers;

// 只有登陆的用户id和卡片的id相同才能修改属性
public class EditBusinessCardActivity extends ToolbarActivity {

    /**
     * Assigned in loadIntentData before supportInvalidateOptionsMenu, so the rebuilt menu sees the
     * final value.
     */
    private boolean editable = false;
    private String cardId;
    private AQuery query;
    private EditText editText;
    /**
     * Never null after loadIntentData; a missing extra becomes "" so equals comparisons are safe
     * to make.
     */
    private String originalText;
    /**
     * Replaced by the "VcardType" extra in loadIntentData.
     */
    private VcardType vcardType = VcardType.MESSAGE;

    /**
     * Each kind selects a length limit and input type in loadIntentData and a request key and
     * setter in doSubmit.
     */
    public static enum VcardType {
        MESSAGE, DUTY, AREA, EMAIL, JOBDESC, MOBILE, OTHERMOBILE, PHONE, DEPART

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492917);
        query = new AQuery(this);
        // Runs after setContentView because it looks up views in the layout.
        loadIntentData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without edit rights the menu stays empty, so doSubmit can be reached only through
        // confirmExit's dialog, and that path also needs editable.
        if (editable) {
            getMenuInflater().inflate(2131558426, menu);
            menu.findItem(R.id.action_ok).setTitle(R.string.submit);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            doSubmit();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always goes through confirmExit instead of closing directly.
        confirmExit();
    }

    /**
     * Read-only screens and unchanged text close at once. Otherwise a dialog offers confirm, which
     * submits, or cancel, which discards. Example: original "abc", typed "abcd", leads to the
     * dialog.
     */
    private void confirmExit() {
        if (!editable) {
            finish();
            return;
        }

        hideKeyboard();
        String currentText = editText.getText().toString();
        if (TextUtils.isEmpty(currentText)) {
            currentText = "";
        }

        if (originalText.equals(currentText)) {
            finish();
            return;
        }

        new MaterialDialog.Builder(this)
                .title(R.string.tips_title)
                .content(R.string.system_info_change_with_tip)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        doSubmit();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finish();
            }
        }).show();

    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide call is made only when the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 2);
        }
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        // Extras read are "id", "message", "VcardType" and "title".
        cardId = intent.getStringExtra("id");
        originalText = intent.getStringExtra("message");
        if (TextUtils.isEmpty(originalText)) {
            originalText = "";
        }

        vcardType = (VcardType) getIntent().getSerializableExtra("VcardType");

        editText = query.find(R.id.editText).getEditText();
        if (cn.com.obmenix.pm.PmApp.getInstance().getLoginUserId().equals(cardId)) {

            // DEPART stays read-only even on the user's own card. TYPE_NULL and a null key
            // listener block typing, while setTextIsSelectable keeps the text copyable.
            if (vcardType == VcardType.DEPART) {
                query.find(R.id.editText).getEditText().setInputType(InputType.TYPE_NULL);
                query.find(R.id.editText).getEditText().setTextIsSelectable(true);
                editText.setKeyListener(null);
                editable = false;
                supportInvalidateOptionsMenu();
                setTitle(intent.getStringExtra("title"));
                query.find(R.id.editText).text(originalText);
                // Puts the cursor after the last character.
                editText.setSelection(originalText.length());
            } else {

                editable = true;
                supportInvalidateOptionsMenu();
                // Limits are MESSAGE 100, DUTY 20, AREA 60, EMAIL 60, JOBDESC 100 and 20 for the
                // three phone kinds; EMAIL and the phone kinds also switch the keyboard type.
                switch (vcardType) {
                    case MESSAGE:
                        setInputLimit(100);
                        break;
                    case DUTY:
                        setInputLimit(20);
                        break;
                    case AREA:
                        setInputLimit(60);
                        break;
                    case EMAIL:
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        setInputLimit(60);
                        break;
                    case JOBDESC:
                        setInputLimit(100);
                        break;
                    case MOBILE:
                        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_PHONE);
                        setInputLimit(20);
                        break;
                    case OTHERMOBILE:
                        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_PHONE);
                        setInputLimit(20);
                        break;
                    case PHONE:
                        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_PHONE);
                        setInputLimit(20);
                        break;
                    case DEPART:
                        setInputLimit(100);
                        break;
                    default:
                        break;
                }
                setTitle(intent.getStringExtra("title"));
                query.find(R.id.editText).text(originalText);
                editText.setSelection(originalText.length());
            }

        } else {
            // Another user's card is shown read-only in the same way as DEPART.
            query.find(R.id.editText).getEditText().setInputType(InputType.TYPE_NULL);
            query.find(R.id.editText).getEditText().setTextIsSelectable(true);
            editText.setKeyListener(null);
            editable = false;
            supportInvalidateOptionsMenu();
            setTitle(intent.getStringExtra("title"));
            query.find(R.id.editText).text(originalText);
            editText.setSelection(originalText.length());
        }
    }

    /**
     * Shows the formatted maximum next to the field and replaces the field's filters with a
     * LengthFilter. Example: with a limit of 20, a 21st character is dropped.
     */
    private void setInputLimit(int limit) {
        query.find(R.id.business_card_input_limit).text(ResourcesUtil.getString(R.string.system_input_text_max_fmt, limit));
        InputFilter[] filters = {new InputFilter.LengthFilter(limit)};
        editText.setFilters(filters);
    }

    private void doSubmit() {
        String inputText = editText.getText().toString();
        if (TextUtils.isEmpty(inputText)) inputText = "";
        // Unchanged text closes without a request; the comparison uses the untrimmed input.
        if (originalText.equals(inputText)) {
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Sends the logged-in user's id; editing is reachable only when that id equals cardId.
        params.put("userId", PmApp.currentUserId());
        switch (vcardType) {
            case MESSAGE:
                params.put("message", inputText);
                break;
            case DUTY:
                params.put("duty", inputText);
                break;
            case AREA:
                params.put("area", inputText);
                break;
            case EMAIL:
                params.put("email", inputText);
                // An invalid email shows an error dialog and returns before any request, leaving
                // the screen open for correction.
                if (!VerifyUtil.isEmail(inputText)) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.tips_title)
                            .content(R.string.email_valid_failed)
                            .positiveText(R.string.close)
                            .show();
                    return;
                }
                break;
            case JOBDESC:
                params.put("jobDesc", inputText);
                break;
            case MOBILE:
                params.put("phone1", inputText);
                break;
            case OTHERMOBILE:
                params.put("phone2", inputText);
                break;
            case PHONE:
                params.put("phone3", inputText);
                break;
            default:
                break;
        }

        AppClient.getInstance().getPersonDetailManager()
                .changeDetail(params)
                .compose(this.<NoBodyEntity>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity body) {
                        super.onNext(body);
                        // The cached value is the trimmed text.
                        String currentText = editText.getText().toString().trim();
                        // The cached detail for this card is updated in the field matching
                        // vcardType and then saved.
                        PersonDetailEntity detail = AppClient.getInstance().getPersonDetailManager().getPersonDetail(cardId);
                        switch (vcardType) {
                            case MESSAGE:
                                detail.setMessage(currentText);
                                break;
                            case DUTY:
                                detail.setDuty(currentText);
                                break;
                            case AREA:
                                detail.setArea(currentText);
                                break;
                            case EMAIL:
                                detail.setEmail(currentText);
                                break;
                            case JOBDESC:
                                detail.setJobDesc(currentText);
                                break;
                            case MOBILE:
                                detail.setPhone1(currentText);
                                break;
                            case OTHERMOBILE:
                                detail.setPhone2(currentText);
                                break;
                            case PHONE:
                                detail.setPhone3(currentText);
                                break;
                            default:
                                break;
                        }
                        AppClient.getInstance().getPersonDetailManager().saveDetail(detail);
                        ToastUtil.showShortResource(EditBusinessCardActivity.this, R.string.post_success);
                        // RESULT_OK tells the caller the field changed.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The wait dialog shows from subscription until onCompleted hides it.
                        showWaitDialog(R.string.committing_);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }
                });
    }
}
