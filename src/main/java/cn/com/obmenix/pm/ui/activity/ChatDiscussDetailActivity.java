/*
 * Shows the settings screen for one discussion group, identified by the inherited contact. From it
 * the user can browse members, toggle do-not-disturb, edit their card name, open the file,
 * announcement, name and QR screens, and leave or disband the group. loadData looks up the
 * DiscussEntity and keeps it in discuss and members. It then gives a preview of at most four
 * members to MembersReviewAdapter and hides or relabels controls according to ownership, quit
 * state and disabled or deleted state. Manager callbacks for this group lead to refreshStatus,
 * which either reloads or closes the screen. The first loadData runs from onCreateOptionsMenu,
 * because its subscriber drives refreshItem.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.greendao.entity.GroupFileBadge;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.refreshactionitem.ProgressIndicatorType;
import cn.com.obmenix.pm.refreshactionitem.RefreshActionItem;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.util.DateTimeUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;

/**
 * Acts as the listener for the refresh action item and for discussion manager events; it registers
 * with the manager in onCreate and unregisters in onDestroy.
 */
public class ChatDiscussDetailActivity extends ChatBaseDetailActivity
        implements RefreshActionItem.RefreshActionListener, NewDiscussManager.NewDiscussListener {
    /**
     * Action view taken from the options menu in onCreateOptionsMenu; loadData's onStart and
     * onCompleted call into it, so it must be assigned before any load runs.
     */
    public RefreshActionItem refreshItem;
    /**
     * Latest entity delivered by loadData; null until the first non-null result, and read again by
     * getCount, the add-member cell, openAnnouncement and quitDiscuss.
     */
    public DiscussEntity discuss;
    /**
     * Full member list, replaced by the list that getMembers returns on each load; the add-member
     * picker and the online count use it, not the four-item preview.
     */
    public List<DiscussMemberEntity> members = new ArrayList<>();
    /**
     * View helper bound to this activity; created in onCreate before initUi, since every lookup
     * and click binding here goes through it.
     */
    public AQuery query;

    /**
     * Caches the three views of one grid cell in the view's tag, so a recycled convertView skips
     * findViewById.
     */
    public static class ViewHolder {
        public ImageView avatar;
        public TextView nameText;
        public ImageView statusIcon;
    }

    /**
     * Grid adapter for the member preview plus an optional trailing add-member cell; its members
     * field shadows the activity's full list.
     */
    public class MembersReviewAdapter extends BaseAdapter {

        /**
         * Holds only the preview subset that loadData passes in: at most four entries, with the
         * owner first when present.
         */
        public List<DiscussMemberEntity> members = new ArrayList<>();


        /**
         * A null or empty input returns early and leaves the previous cells on screen; otherwise
         * the elements are copied into this adapter's own list before the grid redraws.
         */
        public void updateMembers(List<DiscussMemberEntity> mem) {
            if (mem == null || mem.isEmpty())
                return;

            members.clear();
            members.addAll(mem);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first load there is no entity to check, so no add-member cell is shown.
            if (discuss == null) {
                return members.size();
            }
            // Disabled or deleted groups never offer the add-member cell.
            if (discuss.getDisabled() == 1 || discuss.getDelete()) {
                return members.size();
            }
            // the extra "add member" cell is shown only to the owner or when inviting is allowed
            if (discuss.getInvitable() == 0 && !(TextUtils.equals(discuss.getOwner(), PmApp.currentUserId()))) {
                return members.size();
            }
            // The extra position equals members.size(); getView recognizes it by falling outside
            // the member range.
            return members.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Without a recycled view a new cell is inflated, and its holder is attached as the
            // tag for later reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.item_grid_members, null);
                holder.avatar = view.findViewById(R.id.avatar);
                holder.nameText = view.findViewById(R.id.name_tv);
                holder.statusIcon = view.findViewById(R.id.status_icon);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // With three preview members, positions 0 to 2 are members and position 3 is the
            // add-member cell.
            if (position < members.size()) {
                DiscussMemberEntity discussMember = members.get(position);

                GlideUtil.loadAvatar(discussMember.getUserId(), holder.avatar);
                holder.nameText.setText(discussMember.getName());

                // The listener is cleared because a recycled view may previously have been the
                // add-member cell and still carry its click handler.
                view.setOnClickListener(null);
                holder.statusIcon.setVisibility(View.GONE);
            } else {
                holder.statusIcon.setVisibility(View.GONE);
                GlideUtil.loadResource(R.drawable.avatar_add_members, holder.avatar);
                holder.nameText.setText(R.string.label_add_member);
                // Builds the contact list from the activity's full member list, so the picker
                // receives every current member and not just the previewed four.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Contact> contacts = new ArrayList<>();
                        for (DiscussMemberEntity member : ChatDiscussDetailActivity.this.members) {
                            contacts.add(Contact.create(member.getUserId(), Contact.Type.user));
                        }
                        // discuss is non-null here, because getCount adds this cell only after
                        // discuss has been loaded.
                        DiscussAddMembersActivity.start(contacts, 0, ResourcesUtil.getString(R.string.group_title_add_members), String.valueOf(discuss.getDiscussId()));
                    }
                });
            }

            return view;
        }

    }

    /**
     * Single adapter instance; initUi attaches it to the grid and loadData refills it.
     */
    public final MembersReviewAdapter membersAdapter = new MembersReviewAdapter();

    /**
     * Opens the full member list for contact.id under the "extra_id" key, starting it with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void showMembers() {
        Intent intent = new Intent(this, DiscussMembersListActivity.class);
        intent.putExtra("extra_id", contact.id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * One dispatcher keyed on view id, shared by every row that initUi binds; ids without a case
     * fall to default and do nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_content_fl:
                    toChatHistory();
                    break;
                case R.id.members_ll:
                    showMembers();
                    break;
                case R.id.quit_discuss_tv:
                    showQuitDialog();
                    break;
                case R.id.time_on_msg_notification_container:
                    changeMsgNotificationMode();
                    break;
                case R.id.invite_other_members_container:
                    new ActivityBuilder(DiscussManageActivity.class)
                            .set("extra_id", contact.id)
                            .start();
                    break;
                case R.id.btn_edit_in_group:
                    // Pre-fills the dialog with the login user's display name resolved for this
                    // contact; on success the label is updated through changeCardName and
                    // onCardNameSaveSuccess.
                    showCardNameDialog(ContactNameHelper.resolveDisplayName(pmApp.getLoginUserId(), contact.id, contact.type));
                    break;
                case R.id.group_folder_ll:
                    new ActivityBuilder(GroupFileListActivity.class)
                            .set("extra_id", contact.id)
                            .set("extra_type", contact.type.toString())
                            .start();
                    break;
                case R.id.group_edit_name:
                    openNameEditor();
                    break;
                case R.id.group_announc:
                    openAnnouncement();
                    break;
                case R.id.group_qr_container:
                    openQrCode();
                    break;
                default:
                    break;
            }
        }


    };

    /**
     * Request code 3 is matched in onActivityResult, which reads the edited name back from the
     * "disname" extra.
     */
    public final void openNameEditor() {
        Intent intent = new Intent(this, DiscussNameActivity.class);
        intent.putExtra("extra_dis_id", contact.id);
        intent.putExtra("disname", contact.name);
        intent.putExtra("extra_type", 1);

        startActivityForResult(intent, 3);
    }

    /**
     * Three cases: a disabled or deleted group shows the announcement read-only; the owner of an
     * active group gets the editor; other members get the read-only view. Either read-only view
     * opens only when the text is non-empty.
     */
    public final void openAnnouncement() {
        if (discuss.getDelete() || discuss.getDisabled() == 1) {
            if (StringUtils.isEmpty(discuss.getAnnt())) {
                return;
            }
            new ActivityBuilder(ShowTextActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .set("extra_text", discuss.getAnnt())
                    .start();
        } else {
            if (TextUtils.equals(discuss.getOwner(), PmApp.currentUserId())) {
                new ActivityBuilder(DiscussAnntEditActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .set("extra_id", String.valueOf(discuss.getDiscussId()))
                        .start();
            } else {
                if (StringUtils.isEmpty(discuss.getAnnt())) {
                    return;
                }
                new ActivityBuilder(ShowTextActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .set("extra_text", discuss.getAnnt())
                        .start();
            }
        }
    }

    public final void openQrCode() {
        new ActivityBuilder(DiscussQRCodeActivity.class)
                .set("extra_id", contact.id)
                .start();
    }

    /**
     * Runs in onCreate after query exists and before any load, so nothing here depends on discuss.
     */
    public final void initUi() {
        setTitle(R.string.chat_detail);
        query.find(R.id.search_content_fl).clicked(clickListener);
        query.find(R.id.members_ll).clicked(clickListener);
        query.find(R.id.quit_discuss_tv).clicked(clickListener);
        query.find(R.id.time_on_msg_notification_container).clicked(clickListener);
        query.find(R.id.btn_edit_in_group).clicked(clickListener);
        query.find(R.id.geo_fence_container).clicked(clickListener);
        query.find(R.id.group_folder_ll).clicked(clickListener);
        query.find(R.id.group_qr_container).clicked(clickListener);
        query.find(R.id.group_edit_name).clicked(clickListener);
        query.find(R.id.group_announc).clicked(clickListener);
        query.find(R.id.invite_other_members_container).clicked(clickListener);
        // Hidden up front; the config check further down decides whether it becomes visible.
        query.find(R.id.geo_fence_container).visibility(View.GONE);

        refreshDndState();

        TextView labelView = (TextView) findViewById(R.id.nick_name);
        ContactNameHelper.setContactNameView(contact.id, Contact.Type.discuss, labelView);

        query.find(R.id.members_gv).getGridView().setAdapter(membersAdapter);

        // The checkbox itself is not clickable, so changes happen only through the container
        // click, which keeps the box and conversationManager in step.
        query.find(R.id.save_address_list_cb).checked(conversationManager.isSaveToAddressList(this.contact)).clickable(false);

        query.find(R.id.save_address_list_container).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the box first, then stores the box's new state, so the stored value always
                // matches what is shown.
                query.find(R.id.save_address_list_cb).checked(!query.find(R.id.save_address_list_cb).isChecked());
                conversationManager.setSaveToAddressList(contact, query.find(R.id.save_address_list_cb).isChecked());
            }
        });
        query.find(R.id.card_name_tv).text(ContactNameHelper.resolveDisplayName(pmApp.getLoginUserId(), contact.id, contact.type));
        if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("gps_location_enabled"))) {
            query.find(R.id.geo_fence_container).visible().clicked(clickListener);
        } else {
            query.find(R.id.geo_fence_container).gone();
        }

        loadGroupFileBadge();
    }

    /**
     * Queries this contact's file badge through fromCallable, bound to DESTROY; the badge is
     * visible only when a non-null result reports getShow true, and is gone otherwise.
     */
    public final void loadGroupFileBadge() {
        Observable.fromCallable(new Callable<GroupFileBadge>() {
            @Override
            public GroupFileBadge call() throws Exception {
                return AppClient.getInstance().getGroupFileManager().queryBadge(contact.id, contact.type.toString());
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(Transformers.<GroupFileBadge>switchSchedulers())
                .subscribe(new SimpleSubscriber<GroupFileBadge>() {
                    @Override
                    public void onNext(GroupFileBadge groupFileBadge) {
                        super.onNext(groupFileBadge);

                        (query.find(R.id.group_folder_badge))
                                .visibility(groupFileBadge != null && groupFileBadge.getShow() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Order matters: the layout and query must exist before initUi. Both bus subscriptions are
     * bound to this activity and are disposed in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_chat_detail);
        query = new AQuery(this);
        initUi();
        AppClient.getInstance().getNewDiscussManager().addListener(this);

        RxBusBuilder.create(ArrayList.class)
                .withBound(this)
                .withKey("tag_dnd_change")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<ArrayList>() {
                    @Override
                    public void accept(ArrayList arrayList) throws Exception {
                        // Any "tag_dnd_change" event re-reads the state regardless of its payload,
                        // since the list contents are not inspected.
                        refreshDndState();
                    }
                });

        RxBusBuilder.create(GroupFileBadge.class)
                .withBound(this)
                .withKey("tag_group_file_badge")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<GroupFileBadge>() {
                    @Override
                    public void accept(GroupFileBadge groupFileBadge) throws Exception {
                        // Badge events for other groups are ignored; both the group id and the
                        // type parsed from text must match this contact.
                        if (TextUtils.equals(contact.id, groupFileBadge.getGid()) && contact.type == Contact.Type.fromText(groupFileBadge.getType())) {
                            query.find(R.id.group_folder_badge).visibility(groupFileBadge.getShow() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

    /**
     * Starts the first load here rather than in onCreate, because loadData's subscriber needs
     * refreshItem, which only exists after the menu is inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_detail, menu);
        MenuItem refreshActionItem = menu.findItem(R.id.action_refresh);
        refreshItem = (RefreshActionItem) MenuItemCompat.getActionView(refreshActionItem);
        refreshItem.setMenuItem(refreshActionItem);
        refreshItem.setProgressIndicatorType(ProgressIndicatorType.INDETERMINATE);
        refreshItem.setRefreshActionListener(this);

        loadData();

        return true;
    }

    /**
     * Removes the manager listener and disposes the bus subscriptions registered with
     * withBound(this).
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppClient.getInstance().getNewDiscussManager().removeListener(this);
        RxDisposableManager.unsubscribe(this);
    }

    /**
     * Non-OK results are ignored. Code 2 triggers a full reload; code 3 comes from openNameEditor
     * and updates both the title view and contact.name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 2) {
            loadData();
        } else if (requestCode == 3) {
            String discussName = data.getStringExtra("disname");
            query.find(R.id.nick_name).text(discussName);
            contact.name = discussName;
        }
    }

    @Override
    public void onSpeakChanged(DiscussEntity discussEntity) {

    }

    /**
     * A list sync may have removed or disabled this group, so its status is checked again without
     * any id filtering.
     */
    @Override
    public void onDiscussListSync(List<DiscussEntity> discussEntityList) {
        refreshStatus();
    }

    /**
     * Ids are compared as strings: discussId 42 matches only a contact.id of "42".
     */
    @Override
    public void onDiscussSync(SyncDiscussEntity discussEntity) {
        if (discussEntity == null || discussEntity.getDiscuss() == null) {
            return;
        }

        if (!TextUtils.equals(contact.id, String.valueOf(discussEntity.getDiscuss().getDiscussId()))) {
            return;
        }

        refreshStatus();
    }

    /**
     * Same string id filter as onDiscussSync; a matching deletion lets refreshStatus close the
     * screen.
     */
    @Override
    public void onDiscussDelete(DiscussEntity discussEntity) {
        if (!TextUtils.equals(contact.id, String.valueOf(discussEntity.getDiscussId()))) {
            return;
        }

        refreshStatus();
    }

    /**
     * Also updates contact.name, so a later openNameEditor passes the current name as its
     * "disname" extra.
     */
    @Override
    public void onDiscussNameChange(DiscussEntity discuss, String newName, String oldName) {
        if (!TextUtils.equals(contact.id, String.valueOf(discuss.getDiscussId()))) {
            return;
        }

        query.find(R.id.nick_name).text(newName);
        contact.name = newName;
    }

    /**
     * Reached from changeCardName only after the server call delivers onNext.
     */
    @Override
    public void onCardNameSaveSuccess(String cardName) {
        AQuery editInGroupBtn = query.find(R.id.card_name_tv);
        editInGroupBtn.text(cardName);
    }

    @Override
    public void onRefreshButtonClick(RefreshActionItem sender) {
        loadData();
    }

    /**
     * Wraps findDiscuss(contact.id) in fromCallable, composed with switchSchedulers and bound to
     * DESTROY; the progress indicator starts in onStart.
     */
    public final void loadData() {
        Observable.fromCallable(new Callable<DiscussEntity>() {
            @Override
            public DiscussEntity call() throws Exception {
                return AppClient.getInstance().getNewDiscussManager().findDiscuss(contact.id);
            }
        }).compose(Transformers.<DiscussEntity>switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<DiscussEntity>() {
                    @Override
                    public void onNext(DiscussEntity discussEntity) {
                        super.onNext(discussEntity);

                        // A null result leaves all earlier state and views untouched, though
                        // onCompleted still hides the refresh item.
                        if (discussEntity == null) {
                            return;
                        }

                        // Assigned before the loop, because the loop compares each member against
                        // discuss.getOwner.
                        discuss = discussEntity;

                        members = discussEntity.getMembers();

                        // owner first, then up to 4 preview members
                        List<DiscussMemberEntity> mems = new ArrayList<>();
                        // Example: members [A, B, C, D, Owner, E] gives A to D (size 4), then
                        // Owner inserted at 0 for [Owner, A, B, C, D], and E is skipped since the
                        // size is 5.
                        for (DiscussMemberEntity member : members) {
                            if (TextUtils.equals(discuss.getOwner(), member.getUserId())) {
                                mems.add(0, member);
                                continue;
                            }

                            if (mems.size() < 4) {
                                mems.add(member);
                            }
                        }

                        // Continuing the example, subList(0, 4) trims the list to [Owner, A, B,
                        // C]; a list of three or fewer is passed unchanged.
                        membersAdapter.updateMembers(!CheckUtils.isEmpty(mems) && mems.size() >= 4 ? mems.subList(0, 4) : mems);

                        // A disabled or deleted group loses its management controls; the name row
                        // stays visible but no longer reacts to clicks.
                        if (discuss.getDisabled() == 1 || discuss.getDelete()) {
                            query.find(R.id.btn_edit_in_group).gone();
                            query.find(R.id.group_folder_ll).gone();
                            query.find(R.id.folder_divider).gone();
                            query.find(R.id.group_qr_container).gone();
                            query.find(R.id.quit_discuss_tv).gone();
                            query.find(R.id.quit_divider).gone();
                            query.find(R.id.group_edit_name).clickable(false);
                            query.find(R.id.manage_divider).gone();
                            query.find(R.id.invite_other_members_container).gone();
                        }

                        // For non-owners, getIsQuit 0 hides the quit button. Any other value shows
                        // it labeled "leave" unless the group is disabled or deleted. The owner's
                        // button is relabeled with group_remove, matching quitDiscuss's disband
                        // path.
                        if (!TextUtils.equals(discussEntity.getOwner(), PmApp.currentUserId())) {
                            if (discussEntity.getIsQuit() == 0) {
                                query.find(R.id.invite_other_members_container).gone();
                                query.find(R.id.quit_discuss_tv).text(R.string.fmt_leave_group).gone();
                            } else {
                                query.find(R.id.invite_other_members_container).gone();
                                if (discussEntity.getDisabled() == 1 || discussEntity.getDelete()) {
                                    query.find(R.id.quit_discuss_tv).gone();
                                } else {
                                    query.find(R.id.quit_discuss_tv).text(R.string.fmt_leave_group).visible();
                                }
                            }
                        } else {
                            query.find(R.id.quit_discuss_tv).text(R.string.group_remove);
                        }

                        // Shows the plain total first; updateMemberCount later replaces it with
                        // "online / total".
                        query.find(R.id.members_count_tv).text(String.valueOf(members.size()));

                        query.find(R.id.nick_name).text(discussEntity.getDiscussName());

                        query.find(R.id.group_announc_tv).text(discussEntity.getAnnt());

                        query.find(R.id.group_create_by).text(ContactNameHelper.getUserDisplayName(discussEntity.getCreator()));

                        // The creation time is formatted only when positive; otherwise the
                        // previous text stays.
                        if (discussEntity.getCreateTimeDate() > 0) {
                            query.find(R.id.group_create_time).text(DateTimeUtils.formatTime(discussEntity.getCreateTimeDate(), ResourcesUtil.getString(R.string.humanTimeFormat1)));
                        }

                        updateMemberCount();
                    }

                    // Stops the spinner and hides the action item once the load finishes.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        refreshItem.showProgress(false);
                        refreshItem.setVisibility(View.GONE);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        refreshItem.showProgress(true);
                    }
                });
    }

    /**
     * Counts online members from a CopyOnWriteArrayList snapshot of members, so reassigning the
     * field mid-count does not change what is counted. It emits {online, total}: five members with
     * two online show "2 / 5", and an empty list shows "0 / 0".
     */
    public final void updateMemberCount() {
        Observable.fromCallable(new Callable<Integer[]>() {
            @Override
            public Integer[] call() throws Exception {
                List<DiscussMemberEntity> mb = new CopyOnWriteArrayList<>(members);
                int onLine = 0;

                int totalCount = 0;

                if (!CheckUtils.isEmpty(mb)) {
                    for (DiscussMemberEntity stringMapEntry : mb) {
                        if (AppClient.getInstance().getPresenceManage().isUserOnline(stringMapEntry.getUserId())) {
                            onLine++;
                        }
                    }

                    totalCount = mb.size();
                }

                return new Integer[]{onLine, totalCount};
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(Transformers.<Integer[]>switchSchedulers())
                .subscribe(new SimpleSubscriber<Integer[]>() {
                    @Override
                    public void onNext(Integer[] integers) {
                        super.onNext(integers);

                        query.find(R.id.members_count_tv).text(String.format("%d / %d", integers[0], integers[1]));
                    }
                });
    }

    /**
     * Looks up the group synchronously. If it is gone, the screen just finishes. If it is still
     * active, everything is reloaded. If it is disabled or deleted, the wait dialog is dismissed,
     * the main activity is opened and this screen finishes.
     */
    public final void refreshStatus() {
        DiscussEntity discussEntity = AppClient.getInstance().getNewDiscussManager().findDiscuss(contact.id);
        if (discussEntity == null) {
            finish();
            return;
        }

        if (discussEntity.getDisabled() != 1 && !discussEntity.getDelete()) {
            loadData();
            return;
        }

        hideWaitDialog();

        PmApp.openMainActivity();

        finish();
    }

    /**
     * Shows a wait dialog for the call's duration; the label changes only when onNext arrives, so
     * a failed call leaves the old name.
     */
    @Override
    public void changeCardName(final String cardName) {
        AppClient.getInstance().getNewDiscussManager().modifyCardName2(contact.id, cardName)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>(){
                    @Override
                    public void onNext(NoBodyEntity noBodyEntity) {
                        super.onNext(noBodyEntity);

                        onCardNameSaveSuccess(cardName);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.in_progress);
                    }
                });
    }

    /**
     * Treats a checked box as do-not-disturb on. A checked box removes DND, an unchecked one sets
     * it; the box is then flipped and the new state recorded in conversationManager without
     * waiting for dndManager.
     */
    public void changeMsgNotificationMode() {
        final boolean checked = query.find(R.id.time_on_msg_notification).isChecked();
        if (checked) {
            dndManager.removeDnd(contact.id, contact.type.toStringForDnd());
        } else {
            dndManager.setDnd(contact.id, contact.type.toStringForDnd());
        }
        query.find(R.id.time_on_msg_notification).checked(!checked);

        conversationManager.setDndState(contact, !checked);
    }

    /**
     * Owners disband through disband2, and everyone else quits. The same owner test picks the
     * toast on success, after which the screen finishes.
     */
    public final void quitDiscuss() {
        Observable<NoBodyEntity> observable;
        if (TextUtils.equals(discuss.getOwner(), PmApp.currentUserId())) {
            observable = AppClient.getInstance().getNewDiscussManager().disband2(contact.id);
        } else {
            observable = AppClient.getInstance().getNewDiscussManager().quitDiscuss(contact.id);
        }

        observable.compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity noBodyEntity) {
                        super.onNext(noBodyEntity);

                        if (TextUtils.equals(discuss.getOwner(), PmApp.currentUserId())) {
                            toastMessage(ResourcesUtil.getString(R.string.fmt_discuss_remove, ResourcesUtil.getString(R.string.discuss)));
                        } else {
                            toastMessage(ResourcesUtil.getString(R.string.fmt_discuss_leave, ResourcesUtil.getString(R.string.discuss)));
                        }

                        finish();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.group_leaving);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }
                });
    }

    /**
     * Re-reads the entity from the manager rather than the discuss field, then picks the leave or
     * disband confirmation text by comparing its owner with the login user; OK runs quitDiscuss.
     */
    public final void showQuitDialog() {
        DiscussEntity discuss = AppClient.getInstance().getNewDiscussManager().findDiscuss(this.contact.id);
        String quit = !TextUtils.equals(discuss.getOwner(), pmApp.getLoginUserId()) ? getString(R.string.group_leave) : getString(R.string.group_remove_confirm);
        new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .content(quit)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        quitDiscuss();
                    }
                })
                .show();
    }

    /**
     * Back only finishes this activity; the superclass handler is not called.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Returns early when contact is null. Otherwise it asks dndManager for the current state and
     * sets the checkbox from the emitted value; initUi and the "tag_dnd_change" bus event both
     * call it.
     */
    public final void refreshDndState() {
        if (contact == null) {
            return;
        }

        dndManager.isDndAsync(contact.id, contact.type)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean checked) {
                        super.onNext(checked);
                        query.find(R.id.time_on_msg_notification).checked(checked);
                    }
                });
    }
}
