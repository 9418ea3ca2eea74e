/*
 * Lets the user pick group members to receive an SMS reminder, then sends the reminder and reports
 * the result. The parent picker class drives selection through the overridden hooks: every member
 * is preselected except the current user, whose row cannot be checked. On commit, the code first
 * checks the socket connection and then asks for confirmation. Only after confirmation does
 * sendSmsRemind post the chosen ids. Its response goes to showRemindResult, and that dialog closes
 * the activity when it is dismissed. The static do* helpers only forward to the instance methods.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.protocol.api.RemindApi;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.protocol.bean.SMSRemindResultEntity;
import cn.com.obmenix.pm.ui.adapter.PickerMembersAdapter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class SMSRemindMembersActivity extends XPickerGroupMembersActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_send_sms_remind);
    }

    @Override
    public int getMaxCanSelectSize(List<RosterNode> originalData) {
        List<RosterNode> n = new ArrayList<>();
        for (RosterNode node: originalData) {
            if (!TextUtils.equals(node.id(), PmApp.currentUserId())) {
                n.add(node);
            }
        }
        return n.size();
    }

    @Override
    public boolean canSelect(RosterNode item) {
        // The current user is excluded, so nobody can send a reminder to themselves. SMSAdapter
        // uses the same check to disable that row's checkbox.
        return !TextUtils.equals(item.id(), PmApp.currentUserId());
    }

    @Override
    public boolean selectAllInit() {
        return true;
    }

    @Override
    public boolean isSingleMode() {
        return false;
    }

    @Override
    public PickerMembersAdapter getAdapter() {
        return new SMSAdapter(this);
    }

    @Override
    public void onCommit(final List<RosterNode> nodes) {
        // Nothing is sent and no dialog is built while the socket is down. The user only sees the
        // network message.
        if (!PmApp.getInstance().isSocketConnected()) {
            dialogMessage(R.string.abnormal_network);
            return;
        }

        // The request is sent only from the positive button. Cancelling leaves the selection in
        // place on the screen.
        new MaterialDialog.Builder(this)
                .title(R.string.title_dialog)
                .content(R.string.label_send_remind_to_check)
                .positiveText(R.string.action_yes)
                .onPositive((dialog, which) -> doSendSmsRemind(this, nodes))
                .negativeText(R.string.action_cancel)
                .show();
    }

    /**
     * Row adapter that shows the avatar, the name and a checkbox, with the secondary text line
     * hidden.
     */
    public class SMSAdapter extends PickerMembersAdapter {
        public SMSAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, RosterNode node) {
            MembersVH vh = (MembersVH) holder;
            vh.subView.setVisibility(View.GONE);

            GlideUtil.loadAvatar(node.id(), vh.avatarView);
            vh.checkBox.setChecked(selectedMembers.contains(node));
            // The checkbox state is taken from selectedMembers, and the enabled flag comes from
            // the activity's canSelect. This means the current user's row shows as disabled.
            vh.checkBox.setEnabled(SMSRemindMembersActivity.this.canSelect(node));
            vh.nameView.setText(node.name());
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = inflater.inflate(R.layout.vist_member, parent, false);
            return new MembersVH(view);
        }

        public class MembersVH extends RecyclerView.ViewHolder {
            public ImageView avatarView;
            public TextView nameView;
            public TextView subView;
            public AppCompatCheckBox checkBox;
            public MembersVH(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatar_view);
                nameView = itemView.findViewById(R.id.name_view);
                subView = itemView.findViewById(R.id.sub_view);
                checkBox = itemView.findViewById(R.id.checkbox);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The members fragment gets the first chance to handle Back. The activity closes only when
        // the fragment does not consume it.
        if (!membersFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public final void sendSmsRemind(final List<RosterNode> nodes) {
        // Ids are collected in the same order as the nodes and joined with commas, so 3 nodes
        // become "id1,id2,id3". The sender's id is passed as a separate argument.
        List<String> userIds = new ArrayList<>();
        for (RosterNode node: nodes) {
            userIds.add(node.id());
        }
        PmApp.getInstance().getRetrofit()
                .create(RemindApi.class)
                .smsRemind(TextUtils.join(",", userIds), PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<SMSRemindResultEntity>() {
                    @Override
                    public boolean toastError() {
                        return true;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The wait dialog shown here is hidden again in onCompleted once the
                        // stream ends.
                        SMSRemindMembersActivity.this.showWaitDialog(R.string.updating);
                    }

                    @Override
                    public void onNext(SMSRemindResultEntity entity) {
                        super.onNext(entity);
                        // nodes.size() is passed as the total so the result dialog can work out
                        // how many succeeded.
                        doShowRemindResult(SMSRemindMembersActivity.this, entity, nodes.size());
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        super.onApiError(code, message);
                        // An API error shows a generic failure toast on top of whatever the base
                        // subscriber does, which has toastError set to true.
                        SMSRemindMembersActivity.this.toastMessage(R.string.send_remind_failed);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        SMSRemindMembersActivity.this.hideWaitDialog();
                    }
                });
    }

    public final void showRemindResult(SMSRemindResultEntity entity, int total) {
        // A fail count of zero means every recipient got the reminder, and only the total is
        // shown.
        if (entity.getFailNum() == 0) {
            new MaterialDialog.Builder(this)
                    .title(R.string.title_dialog)
                    .content(R.string.notify_all_send_remind_successful, total)
                    .positiveText(R.string.action_ok)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissing either result dialog, by button or otherwise, closes the
                            // picker.
                            finish();
                        }
                    })
                    .show();
        } else {
            // Each failed id is turned into a display name so the dialog can list who missed the
            // reminder.
            List<String> userNames = new ArrayList<>();
            for (String id: entity.getFailUserIds()) {
                userNames.add(ContactNameHelper.getUserDisplayName(id));
            }
            // The succeeded count is total minus failures. For example, 5 recipients with 2
            // failures shows 3 succeeded and 2 failed, followed by the 2 names joined with "、".
            new MaterialDialog.Builder(this)
                    .title(R.string.title_dialog)
                    .content(R.string.format_send_remind_result,
                            total - entity.getFailNum(),
                            entity.getFailNum(),
                            TextUtils.join("、", userNames)
                    )
                    .positiveText(R.string.action_ok)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Static entry point used by the confirm dialog's callback. It simply calls sendSmsRemind on
     * the given activity.
     */
    public static void doSendSmsRemind(SMSRemindMembersActivity activity, final List<RosterNode> nodes) {
        activity.sendSmsRemind(nodes);
    }

    public static void doShowRemindResult(SMSRemindMembersActivity activity, SMSRemindResultEntity entity, int total) {
        activity.showRemindResult(entity, total);
    }
}
