/*
 * Displays one user's profile card, whose id comes from the "id" intent extra, using the
 * person-detail record stored locally. Duty, job description, mobile, telephone and email rows
 * open EditBusinessCardActivity with request code 1, for any user. A RESULT_OK reply to that
 * request reloads the card from the local store. Only when the id matches the logged-in user do
 * the sex and birthday rows respond; they edit in place through a dialog. updateDetail then sends
 * that single field to the server and, on success, copies it into the stored record. No row reacts
 * until a stored record exists, because onClick requires card to be non-null.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.SexType;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.SexTypeBuilder;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.util.NetworkUtils;

import com.androidquery.AQuery;
import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.HashMap;
import java.util.Map;

import retrofit2.converter.gson.NoBodyEntity;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 个人名片，性别和生日只有查看自己的名片时可编辑
 */
public class BusinessCardActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * Created in onCreate before initViews, which relies on it for every view lookup.
     */
    public AQuery query;
    /**
     * Null when the local store has no detail for userId, which disables every clickable row in
     * onClick.
     */
    public PersonDetailEntity card;//名片数据
    public String userId;
    public boolean isSelf = false;


    /**
     * Returns the full display width in pixels; initViews gives half of it to each of the three
     * long text fields.
     */
    public final int getScreenWidth() {

        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public final void initViews() {
        setTitle(R.string.title_business_card);
        userId = getIntent().getStringExtra("id");
        if (PmApp.getInstance().getLoginUserId().equals(userId)) {
            isSelf = true;
        }
        int width_j = getScreenWidth() / 2;
        query.find(R.id.work_txt).getTextView().setWidth(width_j);
        query.find(R.id.address_txt).getTextView().setWidth(width_j);
        query.find(R.id.email_txt).getTextView().setWidth(width_j);
        query.find(R.id.work_layout).clicked(this);
        query.find(R.id.address_layout).clicked(this);
        query.find(R.id.phone_layout).clicked(this);

        query.find(R.id.phone_vatc_layout).clicked(this);
        query.find(R.id.email_layout).clicked(this);
        // Only the viewer's own card gets sex and birthday listeners. Other cards instead hide the
        // arrows that suggest editing.
        if (isSelf) {
            query.find(R.id.birthday_layout).clicked(this);
            query.find(R.id.sex_layout).clicked(this);
        } else {
            //隐藏不能编辑的参数
            query.find(R.id.sex_img_arrow).gone();
            query.find(R.id.birthday_img_arrow).gone();
        }
        loadCardInfo();
    }

    /**
     * Reads the birthday back from the displayed text, expected as year-month-day. For example
     * "1985-07-23" gives 1985, 7, 23. Text with fewer than three dash-separated parts, including
     * an empty field, falls back to 2000-01-01. Years before 1900 are raised to 1900.
     */
    public final void showBirthdayPicker() {
        String timeStr = query.find(R.id.birthday_txt).getText().toString()
                .trim();
        String[] timeStrs = timeStr.split("-");
        int year = 2000;
        int month = 1;
        int day = 1;
        if (timeStrs.length >= 3) {
            year = Integer.parseInt(timeStrs[0]);
            month = Integer.parseInt(timeStrs[1]);
            day = Integer.parseInt(timeStrs[2]);

        }
        if (year < 1900)
            year = 1900;
        showDatePicker(year, month, day);
    }

    /**
     * Request code 1 is the code onActivityResult checks to decide whether to reload the card.
     */
    public final void startEditActivity(String title, String message, EditBusinessCardActivity.VcardType vcardType) {
        Intent intent = new Intent(this, EditBusinessCardActivity.class);
        intent.putExtra("id", userId);
        intent.putExtra("message", message);
        intent.putExtra("VcardType", vcardType);
        intent.putExtra("title", title);
        startActivityForResult(intent, 1);

    }

    public final void showSexDialog() {
        // Entries are matched by index to R.array.sex_array, the same array the dialog lists, so
        // the chosen index "which" picks the matching key.
        final SexType[] sexTypes = new SexTypeBuilder().buildSexTypesFromResources(this, R.array.sex_array, R.array.sex_type_array);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sex);
        builder.setItems(R.array.sex_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When offline the choice is dropped and neither the display nor the server
                // changes.
                if (!NetworkUtils.ensureNetworkAvailable(getApplicationContext())) {
                    return;
                }
                // The label is updated before the request is sent, so it shows the new value even
                // if the server call later fails.
                query.find(R.id.sex_txt).text(sexTypes[which].toString());
                PersonDetailEntity entity = new PersonDetailEntity();
                entity.setSex(sexTypes[which].getSexKey());
                updateDetail(entity, 10);//性别
            }
        });
        builder.create().show();
    }

    /**
     * The name is set from the contact helper even when there is no stored record. The other
     * fields are only filled once card is loaded.
     */
    public final void loadCardInfo() {
        query.find(R.id.name_txt).text(
                ContactNameHelper.getUserDisplayName(userId));
        card = AppClient.getInstance().getPersonDetailManager().getPersonDetail(userId);
        if (card == null) {
            return;
        }

        // Stored sex codes map as "1" to male and "0" to female. Any other value, including null,
        // shows unknown.
        if ("1".equals(card.getSex())) {
            query.find(R.id.sex_txt).text(R.string.male);
        } else if ("0".equals(card.getSex())) {
            query.find(R.id.sex_txt).text(R.string.female);
        } else {
            query.find(R.id.sex_txt).text(R.string.unknown);
        }

        query.find(R.id.birthday_txt).text(card.getBirthday());
        query.find(R.id.work_txt).text(card.getDuty());
        query.find(R.id.address_txt).text(card.getJobDesc());
        query.find(R.id.mobile_txt).text(card.getPhone1());
        query.find(R.id.telephone_txt).text(card.getPhone3());
        query.find(R.id.email_txt).text(card.getEmail());
    }

    /**
     * DatePickerDialog uses zero-based months, so the one-based month is passed as month - 1 and m
     * + 1 is added back on return. For example, picking 5 January 1990 gives m = 0, which is
     * written as "1990-01-05".
     */
    public final void showDatePicker(final int year, final int month, int day) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                if (!NetworkUtils.ensureNetworkAvailable(getApplicationContext())) {
                    return;
                }
                query.find(R.id.birthday_txt).text(String.format("%04d-%02d-%02d", y, m + 1, d));
                PersonDetailEntity entity = new PersonDetailEntity();
                // The birthday is taken back from the view, so the value sent matches the
                // zero-padded text just shown.
                entity.setBirthday(query.find(R.id.birthday_txt).getText().toString());
                updateDetail(entity, 11);//生日
            }
        }, year, month - 1, day).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 1 reloads the card. Cancelled edits and other
        // codes leave the screen as it is.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case 1: {
                        loadCardInfo();
                    }
                    break;
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // header_back_txt passes this guard but matches no case below, so in effect rows respond
        // only once card is non-null. That also keeps the getters below from running on null.
        if (v.getId() == R.id.header_back_txt || card != null) {
            switch (v.getId()) {
                case R.id.work_layout: {//职务
                    startEditActivity(ResourcesUtil.getString(R.string.duty), card.getDuty(), EditBusinessCardActivity.VcardType.DUTY);
                }
                break;
                case R.id.address_layout: {//工作描述
                    startEditActivity(ResourcesUtil.getString(R.string.work_address), card.getJobDesc(), EditBusinessCardActivity.VcardType.JOBDESC);
                }
                break;
                case R.id.phone_layout: {//手机
                    startEditActivity(ResourcesUtil.getString(R.string.mobile), card.getPhone1(), EditBusinessCardActivity.VcardType.MOBILE);
                }
                break;
                case R.id.phone_vatc_layout: {//固定电话
                    startEditActivity(ResourcesUtil.getString(R.string.telephone), card.getPhone3(), EditBusinessCardActivity.VcardType.PHONE);
                }
                break;
                case R.id.email_layout: {//email
                    startEditActivity(ResourcesUtil.getString(R.string.email), card.getEmail(), EditBusinessCardActivity.VcardType.EMAIL);
                }
                break;
                case R.id.sex_layout: { //性别
                    showSexDialog();
                }
                break;
                case R.id.birthday_layout: {//生日
                    showBirthdayPicker();
                }
                break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card);
        // Must come before initViews, which uses query on its first view lookup.
        query = new AQuery(this);
        initViews();
    }

    /**
     * 推送修改
     */
    public final void updateDetail(final PersonDetailEntity card, final int fieldType) {
        Map<String, String> reqFields = new HashMap<>();
        reqFields.put("userId", PmApp.currentUserId());
        switch (fieldType) {
            case 10:
                reqFields.put("sex", card.getSex());
                break;
            case 11:
                reqFields.put("birthday", card.getBirthday());
                break;
        }
        AppClient.getInstance().getPersonDetailManager().changeDetail(reqFields)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The wait dialog opens when the subscription starts and is hidden in
                        // onCompleted.
                        showWaitDialog(R.string.wait_submit_change);
                    }

                    @Override
                    public void onNext(NoBodyEntity str) {
                        super.onNext(str);
                        // Re-reads the stored record and copies over only the one changed field,
                        // so other stored fields are kept when it is saved back.
                        final PersonDetailEntity localCard = AppClient.getInstance().getPersonDetailManager().getPersonDetail(userId);
                        switch (fieldType) {
                            case 10:
                                localCard.setSex(card.getSex());
                                break;
                            case 11:
                                localCard.setBirthday(card.getBirthday());
                                break;
                        }
                        AppClient.getInstance().getPersonDetailManager().saveDetail(localCard);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }
                });
    }
}
