/*
 * Shows one friend request in detail and lets the user accept or refuse it. The request arrives as
 * a parcelable intent extra. refreshViews then renders the counterpart's avatar and name, the
 * request and reply messages, and either the accept and refuse buttons or a status line chosen
 * from the request's action. The activity stays registered as a roster listener from onCreate to
 * onDestroy, so a change to the stored requests re-reads this request by session id and redraws
 * it. Accepting hands off to AddFriendActivity, while refusing asks for a reason in a dialog and
 * sends a refuse action through the contacts manager.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syrorix.im.component.conference.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.LTFriendRequest;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.common.http.RxHttpSubscriber;
import com.trello.rxlifecycle.android.ActivityEvent;

import retrofit2.converter.gson.NoBodyEntity;

public class FriendReqDetailActivity extends ToolbarActivity
        implements MyContactsManager.LTRostersActionListener, View.OnClickListener {
    /**
     * Set from the intent, then replaced by the manager's copy whenever the request list changes.
     * Every view method reads it and expects it to be non-null.
     */
    public LTFriendRequest request;

    @Override
    public void onRosterRequestNew(LTFriendRequest request) {
    }

    @Override
    public void onRosterRequestRefuse(LTFriendRequest request) {
    }

    @Override
    public void onRosterRequestAccept(LTFriendRequest request) {
    }

    @Override
    public void onRosterNew(FriendEntity entity) {
    }

    @Override
    public void onRosterDelete(FriendEntity entity) {
    }

    @Override
    public void onRosterRequestsChanged(int action) {
        // This is the only callback with a body. Any change looks the request up again by its
        // session id, and if the manager no longer has it, the old copy stays on screen unchanged.
        LTFriendRequest changedRequest = AppClient.getInstance().getMyContactsManager().getRequestBySessionId(this.request.getSessionId());
        if (changedRequest != null) {
            this.request = changedRequest;
            this.refreshViews();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_friend_req_detail);
        this.init();
        // Registered after init, so the first render always comes from the intent copy. The
        // matching removal in onDestroy stops the manager from calling back into a destroyed
        // activity.
        AppClient.getInstance().getMyContactsManager().addRosterListener(this);
    }

    @Override
    public void onDestroy() {
        AppClient.getInstance().getMyContactsManager().removeRosterListener(this);
        super.onDestroy();
    }

    public final void loadRequestFromIntent() {
        Intent intent = this.getIntent();
        if (intent == null)
            this.finish();
        else {
            // A missing extra also ends the activity, but finish() only schedules that, so the
            // caller must still check for null.
            this.request = (LTFriendRequest) intent.getParcelableExtra("friendevent");
            if (this.request == null)
                this.finish();

        }
    }

    public final void init() {
        this.loadRequestFromIntent();
        // finish() does not stop this call, so there is nothing to show without a request
        if (this.request == null)
            return;
        this.refreshViews();
    }

    public final void refreshViews() {
        AQuery aq = new AQuery(this);
        // True when the logged-in user is the request's recipient (toId). It picks the title, the
        // status strings, and whose avatar and name are shown.
        boolean isFromMe = TextUtils.equals(pmApp.getLoginUserId(), this.request.getToId());
        this.setTitle(isFromMe ? R.string.title_friendReqDetailFrom : R.string.title_friendReqDetailTo);
        // Shows the other side: the sender when the user received the request, otherwise the
        // recipient.
        GlideUtil.loadAvatar(isFromMe ? this.request.getFromId() : this.request.getToId(), aq.find(R.id.avatar_iv).getImageView());
        aq.find(R.id.tv_name).text(ContactNameHelper.getUserDisplayName(isFromMe ? this.request.getFromId() : this.request.getToId()));
        // The remarks block is hidden only when both the request message and the reply are empty.
        if (TextUtils.isEmpty(this.request.getMessage()) && TextUtils.isEmpty(this.request.getReplyMsg())) {
            (aq.find(R.id.remarksLabel)).gone();
            (aq.find(R.id.remarksTv)).gone();
        } else {
            (aq.find(R.id.remarksLabel)).visible();
            (aq.find(R.id.remarksTv)).visible();
            // Each present part becomes a "name：text" line with a full-width colon. For example,
            // message "hi" from A and reply "ok" from B give "A：hi\nB：ok", while a message alone
            // keeps its trailing newline.
            String sb = "";
            if (!TextUtils.isEmpty(this.request.getMessage()))
                sb = sb + String.format("%s：%s\n", this.request.getFromName(), this.request.getMessage());
            if (!TextUtils.isEmpty(this.request.getReplyMsg()))
                sb += String.format("%s：%s", this.request.getToName(), this.request.getReplyMsg());
            (aq.find(R.id.remarksTv)).text(sb);
        }

        this.updateActionButtons(aq, isFromMe);
    }

    public final void updateActionButtons(AQuery aq, boolean isFromMe) {
        // A refused or accepted request hides the action row and shows who acted. Any other action
        // value leaves the layout's visibility as it is and only wires the accept and refuse
        // buttons to onClick.
        if (MyContactsManager.RosterAction.REFUSE == MyContactsManager.RosterAction.fromValue(this.request.getAction())) {
            (aq.find(R.id.actionLayout)).gone();
            (aq.find(R.id.requestStatusTv)).visible();
            (aq.find(R.id.requestStatusTv)).text(isFromMe ? R.string.refuse_by_me : R.string.refuse_by_you);
        } else if (MyContactsManager.RosterAction.ACCEPT == MyContactsManager.RosterAction.fromValue(this.request.getAction())) {
            (aq.find(R.id.actionLayout)).gone();
            (aq.find(R.id.requestStatusTv)).visible();
            (aq.find(R.id.requestStatusTv)).text(isFromMe ? R.string.accept_by_me : R.string.accept_by_you);
        } else {
            (aq.find(R.id.acceptBt)).clicked(this);
            (aq.find(R.id.refuseBt)).clicked(this);
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.acceptBt)
            this.onAccept();
        else if (i == R.id.refuseBt)
            this.showRefuseDialog();

    }

    public final void onAccept() {
        // Accepting is not sent from here. AddFriendActivity receives the sender's id and the
        // whole request, and it is started with the new-task flag.
        Intent addFriendIntent = new Intent(this, AddFriendActivity.class);
        addFriendIntent.putExtra("id", this.request.getFromId());
        addFriendIntent.putExtra("extra_friend_event", this.request);
        addFriendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(addFriendIntent);
    }

    /**
     * The input callback does nothing. The typed text is read from the dialog's edit field only
     * when the positive button is pressed, so cancelling sends nothing and an empty field sends an
     * empty reason.
     */
    public final void showRefuseDialog() {
        (new MaterialDialog.Builder(this)).title(R.string.title_friendReqDetailFrom).input(R.string.hint_YourGroupRemarksName, 0, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
            }
        }).positiveText(R.string.ok).positiveColor(Color.RED).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                FriendReqDetailActivity.this.refuseRequest(dialog.getInputEditText().getText().toString());
            }
        }).negativeText(R.string.cancel).show();
    }

    public final void refuseRequest(String reason) {
        // Sends a REFUSE action carrying the request's sender, recipient, session and group ids
        // plus the typed reason. The subscription is bound to the DESTROY event, so it ends if the
        // activity is destroyed first.
        AppClient.getInstance().getMyContactsManager().sendRosterRequest2(
                this.request.getFromId(),
                this.request.getToId(), MyContactsManager.RosterAction.REFUSE,
                reason, this.request.getSessionId(),
                this.request.getGroupId(), null).compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public boolean toastError() {
                        return false;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The wait dialog opens when the subscription starts and is hidden in
                        // onCompleted.
                        FriendReqDetailActivity.this.showWaitDialog(R.string.refusing);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed send shows a long toast and leaves the buttons in place for
                        // another try.
                        ToastUtil.showLongResource(FriendReqDetailActivity.this, R.string.refuse_fail);
                    }

                    @Override
                    public void onNext(NoBodyEntity nobody) {
                        super.onNext(nobody);
                        // On success the screen switches to the refused-by-me state directly,
                        // without waiting for the roster listener to redraw it.
                        AQuery find = new AQuery(FriendReqDetailActivity.this);
                        (find.find(R.id.actionLayout)).gone();
                        (find.find(R.id.requestStatusTv)).visible();
                        (find.find(R.id.requestStatusTv)).text(R.string.refuse_by_me);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        FriendReqDetailActivity.this.hideWaitDialog();
                    }
                });
    }
}
