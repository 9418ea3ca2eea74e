/*
 * Lets the user move one friend, whose id comes from the "id" intent extra, into a different
 * contact group. loadFriendInfo resolves the friend and fills FGAdapter with every group from the
 * contacts manager. The adapter marks the group whose id equals the friend's current group.
 * Tapping any other group calls changeGroup, which sends the move request and, on success, returns
 * RESULT_OK and finishes. While open, the activity listens for roster syncs and refreshes the
 * group list after each successful one.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.FriendGroupEntity;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.manager.AppClient;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

/**
 * 联系人转移所在分组
 */
public class ChangeGroupActivity extends ToolbarActivity implements MyContactsManager.LTRostersSyncListener
{
    /**
     * Binding reads the outer friend field, so friend must be set before the first bind, as
     * loadFriendInfo does when it fills the list.
     */
    public class FGAdapter extends BaseViewAdapter<FriendGroupEntity> {
        public FGAdapter(Context context, List<FriendGroupEntity> orgs) {
            super(context, orgs);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int i) {
            TextView name = holder.textView(R.id.group_name_txt);
            ImageView img = holder.imageView(R.id.selector_img);

            FriendGroupEntity g = getItem(i);
            name.setText(g.getGroupName());
            // Only the row for the friend's current group shows the selector image. Every other
            // row hides it, because recycled holders may have shown it earlier.
            if (g.getGroupId() == friend.getGroupId())
                img.setVisibility(View.VISIBLE);
            else
                img.setVisibility(View.GONE);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CacheViewHolder(this.createView(viewGroup, R.layout.item_fg_selector));
        }
    }

    public String friendId;
    public FriendEntity friend;
    public FGAdapter adapter;

    /**
     * While the request runs, a wait dialog shows the transferring text. On success the dialog
     * closes, RESULT_OK is set and the activity finishes, so the caller can refresh. On error the
     * dialog closes and the screen stays open so another group can be picked.
     */
    public final void changeGroup(final FriendGroupEntity group) {
        AppClient.getInstance().getMyContactsManager().moveFriendToGroup(friendId, group.getGroupId())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                @Override
                public boolean toastError() {
                    return true;
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showWaitDialog(R.string.transferring);
                }

                @Override
                public void onNext(NoBodyEntity noBodyEntity) {
                    super.onNext(noBodyEntity);
                    hideWaitDialog();
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    hideWaitDialog();
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucid_recycler);
        setTitle(R.string.change_group);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Turning off change animations stops rows from cross-fading when the list is swapped
        // after a sync.
        if (recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.gray));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        recyclerView.addItemDecoration(itemDecoration);

        // Starts empty; loadFriendInfo fills it at the end of onCreate.
        adapter = new FGAdapter(this, new ArrayList<FriendGroupEntity>());
        RecyclerAdapterWithHF adapterWithHF = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                FriendGroupEntity g = adapter.getItem(position);
                // Tapping the friend's current group is ignored, so no request is sent to move the
                // friend to the group it is already in.
                if (g.getGroupId() == friend.getGroupId())
                    return;
                changeGroup(g);
            }
        };
        recyclerView.setAdapter(adapterWithHF);

        loadFriendInfo();
        // Registered after the first load, and removed in onDestroy so the manager no longer calls
        // back into a finished activity.
        AppClient.getInstance().getMyContactsManager().addSyncListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppClient.getInstance().getMyContactsManager().removeSyncListener(this);
    }

    @Override
    public void onRosterSyncStart() {
    }

    @Override
    public void onRosterSyncFailed(int i, String s) {

    }

    @Override
    public void onRosterSyncSuccess() {
        // Replaces the whole group list from the manager after each successful roster sync. The
        // null check covers a callback arriving before onCreate has built the adapter.
        if (adapter != null)
            adapter.swapItemsNotify(AppClient.getInstance().getMyContactsManager().getAllGroups());
    }

    public final void loadFriendInfo() {
        Intent intent = getIntent();
        friendId = intent.getStringExtra("id");
        // Must run before the adapter is filled, since binding compares each group with this
        // friend's group id.
        friend = AppClient.getInstance().getMyContactsManager().getFriendById(friendId);
        adapter.swapItemsNotify(AppClient.getInstance().getMyContactsManager().getAllGroups());
    }
}
