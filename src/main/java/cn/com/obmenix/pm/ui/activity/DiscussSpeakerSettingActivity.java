/*
 * Shows which members of one discussion may speak and lets the user change it. loadData reads the
 * discussion off the main thread and builds one flat list for DSSAdapter, where Integer markers 0
 * to 3 stand for fixed rows and DiscussMemberEntity items stand for member rows. Row clicks either
 * open DiscussSpeakPickerActivity for a result (request codes 1111 and 2222) or call
 * updateSpeakState directly. Picker results also go through updateSpeakState, which sends
 * setSpeak2 to the manager. The activity is a NewDiscussListener from onCreate to onDestroy, and
 * its sync and speak-change callbacks rebuild the list, so changes appear on screen only through
 * those callbacks.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.util.GlideUtil;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;

public class DiscussSpeakerSettingActivity extends ToolbarActivity implements NewDiscussManager.NewDiscussListener {
    /**
     * Member ids handed to the add-gag picker as a comma-joined string; loadData replaces the
     * whole list on each load.
     */
    private List<String> mDontSpeakers = new ArrayList<>();
    /**
     * Member ids handed to the add-speaker picker; loadData replaces the whole list on each load
     * in the same way as mDontSpeakers.
     */
    private List<String> mAllowSpeaker = new ArrayList<>();
    private String mDiscussId;
    /**
     * Set inside loadData's callable and read by onBindViewHolder; the adapter has no items until
     * the first load delivers, so binding never runs before this is set.
     */
    private DiscussEntity mDiscuss;
    /**
     * False while a load is in flight and true after each delivered result.
     */
    private boolean canLoadMore;
    private DSSAdapter mAdapter;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        // Discussion id used for findDiscuss, for the picker's Contact and for setSpeak2, and
        // compared with incoming sync events.
        mDiscussId = intent.getStringExtra("extra_id");
    }

    /**
     * Example: members A (isSpeak -1), B (-1) and C (1) in a discussion whose isSpeak is 0 give
     * [0, A, B, 1, 2, C, 3]. If the discussion's isSpeak is not 0, the list is [0, A, B, 1, 2, 3].
     * Members with any other isSpeak value appear in no row and in neither id list.
     */
    private void loadData() {
        Observable
                .fromCallable(new Callable<List<Object>>() {
                    @Override
                    public List<Object> call() throws Exception {
                        mDiscuss = AppClient.getInstance().getNewDiscussManager().findDiscuss(mDiscussId);
                        List<DiscussMemberEntity> members = mDiscuss.getMembers();
                        List<Object> objects = new ArrayList<>();
                        // Marker 0 is the tips row at the top.
                        objects.add(0);
                        List<DiscussMemberEntity> dontSpeaks = new ArrayList<>();
                        List<DiscussMemberEntity> allowSpeaker = new ArrayList<>();
                        // The id lists are built fresh on every load, so repeated reloads do not
                        // collect duplicate ids.
                        List<String> allowIds = new ArrayList<>();
                        List<String> dontIds = new ArrayList<>();
                        for (DiscussMemberEntity memberEntity : members) {
                            // 1 means the member is allowed to speak and -1 means muted; every
                            // other value is skipped.
                            if (memberEntity.getIsSpeak() == 1) {
                                allowSpeaker.add(memberEntity);
                                allowIds.add(memberEntity.getUserId());
                            } else if (memberEntity.getIsSpeak() == -1) {
                                dontSpeaks.add(memberEntity);
                                dontIds.add(memberEntity.getUserId());
                            }
                        }
                        // The current user is appended to both lists, so either picker always
                        // receives that id.
                        allowIds.add(PmApp.currentUserId());
                        dontIds.add(PmApp.currentUserId());
                        // Both fields are swapped in whole once the lists are built, not filled in
                        // place.
                        mAllowSpeaker = allowIds;
                        mDontSpeakers = dontIds;
                        objects.addAll(dontSpeaks);
                        // Marker 1 is the add-gag row, and marker 2, added next, is the switch
                        // row.
                        objects.add(1);
                        objects.add(2);
                        // Allowed speakers are listed only when the discussion's isSpeak is 0, the
                        // same condition that checks the switch and shows the add-member button.
                        if (mDiscuss.getIsSpeak() == 0) {
                            objects.addAll(allowSpeaker);
                        }
                        // Marker 3 is the footer with the add-speaker button.
                        objects.add(3);
                        return objects;
                    }
                })
                .compose(Transformers.<List<Object>>switchSchedulers())
                .compose(this.<List<Object>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<List<Object>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        canLoadMore = false;
                    }

                    @Override
                    public void onNext(List<Object> data) {
                        super.onNext(data);
                        // Replaces the adapter's whole data set with the freshly built list.
                        mAdapter.swapItemsNotify(data);
                        canLoadMore = true;
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493156);
        setTitle(R.string.discuss_manage_speaker_setting);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        // Thin vertical dividers in the line colour; a header divider is drawn but no footer
        // divider.
        SimpleItemDecoration dd = new SimpleItemDecoration();
        dd.setColorDrawable(ResourcesUtil.getColor(R.color.line));
        dd.setDivideMode(0);
        dd.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        dd.showHeaderDecoration(true);
        dd.showFooterDecoration(false);
        recyclerView.addItemDecoration(dd);

        // The adapter starts empty and is filled only by loadData.
        mAdapter = new DSSAdapter(DiscussSpeakerSettingActivity.this, new ArrayList<Object>());
        recyclerView.setAdapter(mAdapter);
        loadData();

        // Registration is paired with removeListener in onDestroy so the manager stops calling
        // back into a finished activity.
        AppClient.getInstance().getNewDiscussManager().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppClient.getInstance().getNewDiscussManager().removeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 comes from the add-gag row, and its returned ids get state 0-1, which is the muted
        // value loadData checks for.
        if (resultCode == Activity.RESULT_OK && requestCode == 1111) {
            updateSpeakState(data.getStringExtra("extra_uids"), 0-1);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2222) {
            // 2222 comes from the add-speaker row, and its returned ids get state 1, the allowed
            // value.
            updateSpeakState(data.getStringExtra("extra_uids"), 1);
        }
    }

    @Override
    public void onDiscussSync(SyncDiscussEntity entity) {
        if (entity == null) return;
        if (entity.getDiscuss() == null) return;
        // Events for any other discussion are ignored; the event's id goes through String.valueOf
        // before it is compared with the intent extra.
        if (!TextUtils.equals(mDiscussId, String.valueOf(entity.getDiscuss().getDiscussId()))) return;

        // A disabled or deleted discussion closes the screen; any other sync for this discussion
        // rebuilds the list.
        if (entity.getDiscuss().getDisabled() == 1 || entity.getDiscuss().getDelete()) {
            finish();
        } else loadData();
    }

    @Override
    public void onDiscussDelete(DiscussEntity entity) {}

    @Override
    public void onDiscussListSync(List<DiscussEntity> list) {}

    @Override
    public void onDiscussNameChange(DiscussEntity entity, String oldName, String newName) {}

    @Override
    public void onSpeakChanged(DiscussEntity entity) {
        // Any speak change rebuilds the whole list from the manager.
        loadData();
    }

    /**
     * userIds is a comma-joined id string from a picker, a single member id, or null from the
     * switch row. A wait dialog covers the request until completion, and onNext changes nothing on
     * screen itself.
     */
    private void updateSpeakState(String userIds, final int state) {
        AppClient.getInstance().getNewDiscussManager()
                .setSpeak2(mDiscussId, userIds, state)
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.committing_);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(NoBodyEntity body) {
                        super.onNext(body);
                    }
                });
    }

    /**
     * Maps the mixed list from loadData onto five view types: markers 0 to 3 for the fixed rows
     * and 4 for every member.
     */
    private class DSSAdapter extends BaseViewAdapter<Object> {

        DSSAdapter(Context context, List<Object> datas) {
            super(context, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // Integer 项即固定条目的视图类型，其余为成员条目
            Object item = getItem(position);
            // Markers are used directly as the view type, so marker values and the switch cases
            // below must match.
            if (item instanceof Integer) {
                return (Integer) item;
            }
            return 4;
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CacheViewHolder holder;
            switch (viewType) {
                case 0:
                    holder = new CacheViewHolder(createView(parent, 2131493231));
                    TextView tipsView = holder.textView(R.id.tips);
                    tipsView.setText(R.string.discuss_manage_members_in_silent_mode);
                    return holder;
                case 1:
                    holder = new CacheViewHolder(createView(parent, 2131493213));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the picker with the current muted ids and waits for a result
                            // under request code 1111.
                            new ActivityBuilder(DiscussSpeakPickerActivity.class)
                                    .set("extra_uids", TextUtils.join(",", mDontSpeakers))
                                    .set("contact", Contact.create(mDiscussId, Contact.Type.discuss))
                                    .set("extra_title", ResourcesUtil.getString(R.string.discuss_manage_add_gags))
                                    .startForResult(DiscussSpeakerSettingActivity.this, 1111);
                        }
                    });
                    return holder;
                case 2:
                    holder = new CacheViewHolder(createView(parent, 2131493216));
                    final SwitchCompat sc = (SwitchCompat) holder.view(R.id.switch_compat);
                    holder.view(R.id.tip_content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The switch flips on screen at once. The request then sends 1 if it
                            // was checked before the click and 0 if it was not, and the next
                            // reload resets it from mDiscuss.
                            boolean isChecked = sc.isChecked();
                            sc.setChecked(!isChecked);
                            updateSpeakState(null, isChecked ? 1 : 0);
                        }
                    });
                    return holder;
                case 3:
                    holder = new CacheViewHolder(createView(parent, 2131493217));
                    holder.view(R.id.add_member).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ActivityBuilder(DiscussSpeakPickerActivity.class)
                                    .set("extra_uids", TextUtils.join(",", mAllowSpeaker))
                                    .set("contact", Contact.create(mDiscussId, Contact.Type.discuss))
                                    .set("extra_title", ResourcesUtil.getString(R.string.discuss_manage_add_speakers))
                                    .startForResult(DiscussSpeakerSettingActivity.this, 2222);
                        }
                    });
                    return holder;
                default:
                    // View type 4 is a member row; it breaks out of the switch and returns below.
                    holder = new CacheViewHolder(createView(parent, 2131493218));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            // The view type is taken again from the item, so markers and member rows bind
            // differently.
            int itemViewType = getItemViewType(position);
            if (itemViewType == 2) {
                SwitchCompat sc = (SwitchCompat) holder.view(R.id.switch_compat);
                // Checked exactly when the discussion's isSpeak is 0.
                sc.setChecked(mDiscuss.getIsSpeak() == 0);
                return;
            }
            if (itemViewType == 3) {
                TextView memberType = holder.textView(R.id.member_type);
                // The add-speaker button and the footer's tip text both depend on whether the
                // discussion's isSpeak is 0.
                holder.view(R.id.add_member).setVisibility(mDiscuss.getIsSpeak() == 0 ? View.VISIBLE : View.GONE);
                if (mDiscuss.getIsSpeak() == 0) {
                    memberType.setText(R.string.discuss_manage_enable_mute_mode_default_tip_msg);
                } else {
                    memberType.setText(R.string.discuss_manage_enable_mute_mode_tip_msg);
                }
            }

            // Types 0, 1, 2 and 3 stop here; only member rows bind below.
            if (itemViewType != 4) return;

            final DiscussMemberEntity member = (DiscussMemberEntity) getItem(position);
            ImageView head = holder.imageView(R.id.avatar);
            GlideUtil.loadAvatar(member.getUserId(), head);

            TextView name = holder.textView(R.id.name);
            FancyButton operatorBtn = (FancyButton) holder.view(R.id.operator_btn);
            name.setText(member.getName());

            // The label follows the member's own isSpeak: 1 shows remove, any other value shows
            // unmute.
            if (member.getIsSpeak() == 1) {
                operatorBtn.setText(getString(R.string.remove));
            } else {
                operatorBtn.setText(getString(R.string.discuss_manage_members_unmute));
            }

            operatorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both labels send state 0 for this single member.
                    updateSpeakState(member.getUserId(), 0);
                }
            });
        }
    }
}
