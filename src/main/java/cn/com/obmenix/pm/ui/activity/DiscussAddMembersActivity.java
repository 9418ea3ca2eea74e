/*
 * Contact picker that either adds the selected people to an existing discussion or creates a new
 * discussion or group call from them, chosen by type. The static start methods build the picker
 * intent: multi-select, persons only, the given contacts disabled, and a selection cap of the
 * app's maximum discussion size minus the disabled count. onConfirm validates the selection, then
 * type 0 runs addMembers, type 1 runs createDiscuss (first asking DiscussNameActivity for a name
 * if none is set, resuming in onActivityResult), and other types open a name dialog leading to
 * createGroupWithName. Both network flows collect the selected contact ids on CommonExecutor, call
 * the discussion manager, deliver on the main thread and disable the confirm button while running.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AnalysisManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.DiscussAddUsersResult;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.util.CommonExecutor;
import com.syrorix.pms.R;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 创建讨论组 添加人员
 */
public class DiscussAddMembersActivity extends NewContactsPickerActivity {

    /**
     * Id of the discussion receiving new members in add mode; addMembers loads the local
     * discussion by it to get its member token.
     */
    public String discussId;

    /**
     * Read from extra_min with a default of 3, and checked only in the creation modes.
     */
    public int minMembers;

    /**
     * 0 : 添加人员
     * 1 : 创建讨论组
     * 2 : 创建组电话
     */
    public int type = 0;

    /**
     * Name for a new discussion; set from DiscussNameActivity's result or by createGroupWithName.
     * When already non-empty, type 1 skips the naming screen.
     */
    public String discussName;


    /**
     * Opens the picker to add members to an existing discussion. For example, if the app's maximum
     * were 50 and three contacts are disabled, at most 47 could be picked.
     */
    public static void start(ArrayList<Contact> ignoreContacts, int type, String tile, String discussId) {

        Intent intent = new Intent(AppUtils.getAppContext(), DiscussAddMembersActivity.class);
        // Required because the activity is started from AppUtils.getAppContext() rather than from an Activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra("extra_disable_contacts", ignoreContacts);
        intent.putExtra("extra_single_mode", false);
        intent.putExtra("extra_only_person", true);
        intent.putExtra("extra_title", tile);

        intent.putExtra("extra_type", type);
        intent.putExtra("extra_discussid", discussId);

        // The disabled contacts are counted as existing members; a null or empty list counts as
        // zero.
        int realMembers = 0;

        if (!CheckUtils.isEmpty(ignoreContacts)) {

            realMembers = ignoreContacts.size();
        }

        intent.putExtra("extra_max_select", PmApp.getInstance().getMaxDiscussMemberCount() - realMembers);
        intent.putExtra("extra_hidden_group_ck", false);

        AppUtils.getAppContext().startActivity(intent);

    }

    /**
     * Opens the picker to create a discussion or group call, passing preselected contacts and the
     * minimum member count instead of a discussion id.
     */
    public static void start(ArrayList<Contact> ignoreContacts, int type, String tile, ArrayList<Contact> contacts, int minMambers) {

        Intent intent = new Intent(AppUtils.getAppContext(), DiscussAddMembersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra("extra_disable_contacts", ignoreContacts);

        intent.putExtra("extra_single_mode", false);
        intent.putExtra("extra_only_person", true);
        intent.putExtra("extra_title", tile);
        intent.putParcelableArrayListExtra("extra_contacts", contacts);
        intent.putExtra("extra_type", type);

        //最小成员个数
        intent.putExtra("extra_min", minMambers);
        int realMembers = 0;

        if (!CheckUtils.isEmpty(ignoreContacts)) {

            realMembers = ignoreContacts.size();
        }

        intent.putExtra("extra_max_select", PmApp.getInstance().getMaxDiscussMemberCount() - realMembers);

        intent.putExtra("extra_hidden_group_ck", false);

        AppUtils.getAppContext().startActivity(intent);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the mode, target discussion id and minimum from the intent; a missing type means add
     * mode (0).
     */
    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);


        type = intent.getIntExtra("extra_type", 0);
        discussId = intent.getStringExtra("extra_discussid");
        minMembers = intent.getIntExtra("extra_min", 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }


        // Request code 1 is the naming screen started in onConfirm; its name arrives under
        // "disname" and creation continues. Cancelled results return above without creating
        // anything.
        if (requestCode == 1) {

            discussName = data.getStringExtra("disname");

            createDiscuss();

        }
    }

    @Override
    public void onConfirm() {

        // An empty selection is rejected in every mode.
        if (CheckUtils.isEmpty(selectedContacts)) {

            toastMessage(R.string.discuss_create_miss_member);
            return;
        }

        // Add mode skips the minimum-member check and goes straight to the request.
        if (type == 0) {
            addMembers();
            return;
        }

        int checkedCount = selectedContacts.size();

        // For example, with minMembers 3 and two contacts selected, the user is told at least
        // three are needed.
        if (checkedCount < minMembers) {

            toastMessage(ResourcesUtil.getString(R.string.discuss_create_miss_least_member, minMembers));
            return;
        }

        // Hides the keyboard and clears search focus before the naming screen, dialog or request.
        KeyboardUtil.hide(this);

        searchView.clearFocus();

        if (type == 1) {

            // Without a name, the naming screen is opened for result and creation resumes in
            // onActivityResult.
            if (StringUtils.isEmpty(discussName)) {

                startActivityForResult(new Intent(this, DiscussNameActivity.class), 1);
            } else {

                AnalysisManager.getInstance().reportEvent("createGroup");
                createDiscuss();
            }
        } else {


            // Any type other than 0 or 1 (the group call, 2) asks for a name through a dialog.
            showNameDialog();

        }
    }


    /**
     * Collects selected ids off the main thread, then calls addUsers2 with the discussion id,
     * current user id, those ids, the stored member token and 0. On success a tip dialog is shown
     * and dismissing it finishes the activity.
     */
    public final void addMembers() {

        Observable
                .fromCallable(new Callable<List<String>>() {
                    @Override
                    public List<String> call() throws Exception {

                        List<String> result = new ArrayList<>();

                        for (Contact contact : selectedContacts) {

                            result.add(contact.id);
                        }

                        return result;
                    }
                })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .flatMap(new Func1<List<String>, Observable<DiscussAddUsersResult>>() {
                    @Override
                    public Observable<DiscussAddUsersResult> call(List<String> strings) {

                        // Loaded from the local discussion store so its member token can be sent
                        // with the request.
                        DiscussEntity discuss = AppClient.getInstance().getNewDiscussManager().getDiscuss(discussId);

                        return AppClient.getInstance().getNewDiscussManager().addUsers2(discussId,
                                PmApp.currentUserId(), strings, discuss.getMembertoken(), 0);


                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<DiscussAddUsersResult>() {

                    @Override
                    public void onNext(DiscussAddUsersResult result) {
                        super.onNext(result);

                        new MaterialDialog.Builder(DiscussAddMembersActivity.this)
                                .title(R.string.discuss_create_tips)
                                .content(R.string.discuss_create_add_memeber_tips)
                                .positiveText(R.string.i_know)
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                        finish();
                                    }
                                })
                                .show();

                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                        // Shows a wait dialog and disables confirm so the request cannot be sent
                        // twice; onCompleted re-enables it.
                        showWaitDialog(R.string.update_or_add_memeber);
                        confrimBt.setEnabled(false);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();

                        hideWaitDialog();
                        confrimBt.setEnabled(true);
                    }

                    @Override
                    public void onOtherError(Throwable throwable) {

                        // Failures not handled by the base subscriber show a generic add-member
                        // error.
                        toastMessage(R.string.add_member_error);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                });

    }

    /**
     * Collects selected ids off the main thread and creates a discussion named discussName with
     * them. On success a tip dialog is shown, and dismissing it opens the new discussion's chat
     * and finishes this screen.
     */
    public final void createDiscuss() {

        Observable
                .fromCallable(new Callable<List<String>>() {
                    @Override
                    public List<String> call() throws Exception {
                        List<String> result = new ArrayList<>();

                        for (Contact contact : selectedContacts) {

                            result.add(contact.id);
                        }

                        return result;
                    }
                })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .flatMap(new Func1<List<String>, Observable<SyncDiscussEntity>>() {
                    @Override
                    public Observable<SyncDiscussEntity> call(List<String> ids) {


                        return AppClient.getInstance().getNewDiscussManager().createDiscuss2(discussName, ids);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxHttpSubscriber<SyncDiscussEntity>() {

                    @Override
                    public void onNext(SyncDiscussEntity syncResult) {
                        super.onNext(syncResult);

                        String msg;

                        // The success text differs for a group call (type 2) and a regular
                        // discussion.
                        if (type == 2) {

                            msg = getString(R.string.create_conference_succeed);
                        } else {

                            msg = getString(R.string.create_discuss_succeed, ResourcesUtil.getString(R.string.yi_xin));
                        }

                        new MaterialDialog.Builder(DiscussAddMembersActivity.this)
                                .title(R.string.discuss_create_tips)
                                .content(msg)
                                .positiveText(R.string.i_know)
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                        Intent intent = new Intent(DiscussAddMembersActivity.this, ChatsActivity.class);

                                        // The new discussion id is passed as a string with the
                                        // discuss contact type; launch_inter_phone is true only
                                        // for type 2.
                                        intent.putExtra("id", String.valueOf(syncResult.getDiscuss().getDiscussId()));
                                        intent.putExtra("type", Contact.Type.discuss.toString());
                                        intent.putExtra("launch_inter_phone", type == 2);
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                        String title;

                        // The wait dialog title also follows the mode.
                        if (type == 2) {

                            title = getString(R.string.create_conference);
                        } else {

                            title = getString(R.string.create_discuss);
                        }

                        showWaitDialog(title);
                        confrimBt.setEnabled(false);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();

                        hideWaitDialog();
                        confrimBt.setEnabled(true);
                    }

                    @Override
                    public void onOtherError(Throwable throwable) {

                        String title;

                        // The error toast wording matches the mode, as in the success and waiting
                        // texts.
                        if (type == 2) {

                            title = getString(R.string.create_conference_error);
                        } else {

                            title = getString(R.string.create_discuss_error);
                        }

                        toastMessage(title);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                });


    }

    /**
     * Stores the given name, or builds one from the first up to two selected contacts' display
     * names, then creates the discussion. For example, selecting A, B and C with no name gives
     * "A，B"; selecting only A gives "A".
     */
    public final void createGroupWithName(String name) {

        discussName = name;

        // without a name, build one from the first two members
        if (TextUtils.isEmpty(discussName)) {

            int members = Math.min(2, selectedContacts.size());

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < members; i++) {

                builder.append(ContactNameHelper.getUserDisplayName(selectedContacts.get(i).id));


                // The full-width comma goes only between names, never after the last.
                if (i != members - 1) {

                    builder.append("，");
                }
            }

            discussName = builder.toString();
        }
        createDiscuss();

    }


    /**
     * Asks for a group name capped at 10 characters. Confirm uses the typed text, so empty input
     * falls back to the generated name; the neutral group-chat button always generates one; cancel
     * does nothing.
     */
    public final void showNameDialog() {


        View view = LayoutInflater.from(this).inflate(R.layout.view_input_group_name, null);
        final EditText nameEdit = (EditText) view.findViewById(R.id.nameEdit);
        // The length filter limits typed input to ten characters.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        nameEdit.setHint(R.string.hint_group_name);

        new MaterialDialog.Builder(this)
                .title(R.string.title_enter_group_name)
                .customView(view, false)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        createGroupWithName(nameEdit.getText().toString());
                    }
                })
                .negativeText(R.string.cancel)
                .neutralText(R.string.group_chat)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // Passing null forces createGroupWithName to build the name from members.
                        createGroupWithName(null);

                    }
                })
                .show();
    }


}
