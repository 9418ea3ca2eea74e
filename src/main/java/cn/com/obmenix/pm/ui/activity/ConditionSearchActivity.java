/*
 * Lets the user search for other users by nickname, real name, company and sex. initViews wires
 * the buttons and builds a sex-choice dialog; the picked index is kept in selectedSex and its text
 * shown in sex_tv. search reads the fields and rejects an all-empty form or a missing network. It
 * then calls searchUsers2 through an Rx subscriber bound to the activity's lifetime, which shows a
 * wait dialog and routes the result to a single profile, a result list or a toast. A separate
 * button opens the subscription-account search.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.LTSearchRosterResult;
import cn.com.obmenix.pm.bean.SexType;
import cn.com.obmenix.pm.content.SexTypeBuilder;
import cn.com.obmenix.pm.manager.AnalysisManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.NetworkUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.data.PatternUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 条件搜索
 */
public class ConditionSearchActivity extends ToolbarActivity implements View.OnClickListener {

    public AQuery query;

    /**
     * Built once in initViews and reused on every tap of the sex row.
     */
    public AlertDialog sexDialog;

    /**
     * Index into sexTypes of the last dialog choice; it stays 0 until the user picks, and search
     * reads it only when sex_tv has text.
     */
    public int selectedSex;

    /**
     * Indexed with the same positions as the sex_search_array dialog items, so both must list
     * sexes in the same order.
     */
    public SexType[] sexTypes;

    /**
     * 隐藏键盘
     */
    public final void hideKeyboard() {
        // peekDecorView returns null when the window's decor has not been created yet; then there
        // is no keyboard to hide and nothing is done.
        View vkeyboard = this.getWindow().peekDecorView();
        if (vkeyboard != null) {
            InputMethodManager vinputmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            vinputmanager.hideSoftInputFromWindow(vkeyboard.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_search:
                search();
                break;
            case R.id.change_sex_container:
                hideKeyboard();
                sexDialog.show();
                break;
            //会员帐号搜索
            case R.id.subscription_button:
                openSubscriptionSearch();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.condition_search);
        initViews();
    }

    public final void initViews() {
        query = new AQuery(this);
        setTitle(R.string.condition_search);
        //搜索按钮添加事件
        query.find(R.id.btn_search).clicked(this);
        //选择性别
        query.find(R.id.change_sex_container).clicked(this);
        //选择会员帐号搜索
        query.find(R.id.subscription_button).clicked(this);

        // Only the exact value "1" hides the subscription search button; any other value leaves it
        // visible.
        if (TextUtils.equals("1", pmApp.getConfigValue("subscription_disabled"))) {
            query.find(R.id.subscription_button).gone();
        }


        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        DisplayMetrics outDimension = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outDimension);


        sexTypes = new SexTypeBuilder().buildSexTypes(this);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.select_sex_title);
        dialog.setItems(R.array.sex_search_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item's position; search later uses it, and the non-empty
                // sex_tv text tells search that a sex was chosen.
                selectedSex = which;
                query.find(R.id.sex_tv).text(sexTypes[which].toString());
            }
        });
        sexDialog = dialog.create();

    }

    public final void openSubscriptionSearch() {
        Intent intent = new Intent(this, SearchSubscriptionActivity.class);
        startActivity(intent);
    }

    public final void search() {
        hideKeyboard();

        String nickname = query.find(R.id.edit_nickname).getText().toString();
        String realname = query.find(R.id.edit_realname).getText().toString();
        String company = query.find(R.id.edit_company).getText().toString();
        String sex = query.find(R.id.sex_tv).getText().toString();

        // Sex takes no part in this check: nickname, real name and company all "" with a sex
        // picked still counts as empty and shows the sex-only prompt.
        boolean allEmpty = TextUtils.isEmpty(nickname);
        allEmpty = allEmpty && TextUtils.isEmpty(realname);
        allEmpty = allEmpty && TextUtils.isEmpty(company);

        if (allEmpty) {
            // 只选了性别与全部为空的提示不同
            new MaterialDialog.Builder(this)
                    .title(R.string.title_tip)
                    .content(TextUtils.isEmpty(sex) ? R.string.empty_cs_fields : R.string.empty_cs_fields_sex_only)
                    .positiveText(R.string.ok)
                    .show();
            return;
        }

        // 检查网络
        if (!NetworkUtils.isActiveNetworkAvailable(this)) {
            ToastUtil.showLongResource(this, R.string.error_network);
            return;
        }

        // Reported only once the form and network checks have passed.
        AnalysisManager.getInstance().reportEvent("searchContact");
        //组装查询条件
        // The server's user search takes one name: the nickname, else the real name.
        if (TextUtils.isEmpty(nickname)) nickname = realname;
        // Whitespace is stripped, and the stripped text is sent only if PatternUtils accepts it as
        // a keyword; otherwise the text goes as typed. Example: "ab c" is sent as "abc" when that
        // is valid. Company text only takes part in the emptiness check and is not passed on.
        String trimmed = StringUtils.deleteWhitespace(nickname);
        String name = PatternUtils.isValidKeyword(trimmed) ? trimmed : nickname;
        // Sex is null when sex_tv is empty, otherwise the key of the chosen SexType.
        AppClient.getInstance().getMyContactsManager()
                .searchUsers2(name, TextUtils.isEmpty(sex) ? null : sexTypes[selectedSex].getSexKey(), null, 1)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<LTSearchRosterResult>() {
                    @Override
                    public void onNext(LTSearchRosterResult ltSearchRosterResult) {
                        super.onNext(ltSearchRosterResult);
                        hideWaitDialog();
                        // Checked in order: a failed result, then an empty one, then a single
                        // match. A single match opens that user's introduction with the user id
                        // under "id"; two or more pass the whole result object to the list screen
                        // under "searchResult".
                        if (!ltSearchRosterResult.isOk()) {
                            ToastUtil.showLongResource(ConditionSearchActivity.this, R.string.msg_service_error);
                        } else if (!ltSearchRosterResult.hasUsers()) {
                            ToastUtil.showLongResource(ConditionSearchActivity.this, R.string.msg_no_user);
                        } else if (ltSearchRosterResult.onlyOneResult()) {
                            Intent intent = new Intent(ConditionSearchActivity.this, IntroductionActivity.class);
                            intent.putExtra("id", ltSearchRosterResult.getFirstResult().getUserId());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ConditionSearchActivity.this, SearchUserResultActivity.class);
                            intent.putExtra("searchResult", ltSearchRosterResult);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // onNext and onError both hide the wait dialog shown in onStart, so it
                        // closes on either outcome.
                        hideWaitDialog();
                        ToastUtil.showLongResource(ConditionSearchActivity.this, R.string.msg_service_error);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.message_search);
                    }
                });

    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard and finishes directly instead of calling super.onBackPressed.
        hideKeyboard();
        finish();
    }
}
