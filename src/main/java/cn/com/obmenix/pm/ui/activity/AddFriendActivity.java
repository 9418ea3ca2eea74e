/*
 * Lets the user pick the friend group into which an incoming friend request is accepted. onCreate
 * reads the request from the intent, fills a divided list with all groups from the contacts
 * manager and registers for roster sync, which onDestroy undoes. Tapping a group sends an accept
 * request carrying that group's id, and on success the screen finishes with RESULT_OK. The menu
 * opens a group editor, and both its OK result and each successful roster sync reload the group
 * list.
 */
package cn.com.obmenix.pm.ui.activity;

import com.yuyh.library.utils.network.NetworkUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.FriendGroupEntity;
import cn.com.obmenix.pm.bean.LTFriendRequest;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.DimenUtils;

import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

public class AddFriendActivity extends ToolbarActivity
        implements MyContactsManager.LTRostersSyncListener {

    /**
     * Holds the groups shown; both reload paths swap its items in place.
     */
    public FGAdapter adapter;
    /**
     * Read from the intent extra in onCreate; onGroupSelected reads its ids, so it must be present
     * before a group is tapped.
     */
    public LTFriendRequest friendRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493156);
        setTitle(R.string.add_contacts);

        RecyclerView rvContent = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);

        rvContent.setLayoutManager(layoutManager);
        // Turning off change animations keeps rows from cross-fading when swapItemsNotify
        // refreshes them.
        if (rvContent.getItemAnimator() != null && rvContent.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) rvContent.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.line));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2F));
        rvContent.addItemDecoration(itemDecoration);

        friendRequest = getIntent().getParcelableExtra("extra_friend_event");

        adapter = new FGAdapter(this, AppClient.getInstance().getMyContactsManager().getAllGroups());

        RecyclerAdapterWithHF hfAdapter = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                super.onItemClick(viewHolder, position);
                // Clicks resolve the group at the clicked position through the inner adapter and
                // start the accept flow.
                onGroupSelected(AddFriendActivity.this.adapter.getItem(position));
            }
        };

        rvContent.setAdapter(hfAdapter);

        // Paired with removeSyncListener in onDestroy; onRosterSyncSuccess is the only callback
        // here that does anything.
        AppClient.getInstance().getMyContactsManager().addSyncListener(this);
    }

    @Override
    public void onDestroy() {
        AppClient.getInstance().getMyContactsManager().removeSyncListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558426, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, whatever its id, opens the group editor with type 0 under request code
        // 1, which onActivityResult matches.
        Intent intent = new Intent(this, ModifyGroupActivity.class);
        intent.putExtra("extra_type", 0);
        startActivityForResult(intent, 1);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // Request code 1 is the group editor; its OK result reloads all groups from the
                // contacts manager.
                adapter.swapItemsNotify(AppClient.getInstance().getMyContactsManager().getAllGroups());
                break;
            default:
                break;
        }
    }

    /**
     * Binds each group's name into a row and hides the level icon, which this screen does not use.
     */
    public static class FGAdapter extends BaseViewAdapter<FriendGroupEntity> {

        public FGAdapter(Context context, List<FriendGroupEntity> list) {
            super(context, list);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder cacheViewHolder, int position) {
            TextView tvTitle = cacheViewHolder.textView(R.id.tv_title);
            ImageView ivLevel = cacheViewHolder.imageView(R.id.iv_level);
            tvTitle.setText(getItem(position).getGroupName());
            ivLevel.setVisibility(View.GONE);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CacheViewHolder(createView(viewGroup, 2131493045));
        }
    }

    public final void onGroupSelected(FriendGroupEntity group) {
        // Without a connection, no request is sent and only a no-network toast is shown.
        if (!NetworkUtils.isConnected(pmApp)) {
            ToastUtil.showShortResource(getApplicationContext(), R.string.no_network);
            return;
        }

        // Sends an accept action built from the request's from id, to id, session id and group id,
        // with the chosen group's id, converted to a string, as the last argument.
        AppClient.getInstance().getMyContactsManager().sendRosterRequest2(
                friendRequest.getFromId(),
                friendRequest.getToId(),
                MyContactsManager.RosterAction.ACCEPT,
                null,
                friendRequest.getSessionId(),
                friendRequest.getGroupId(),
                String.valueOf(group.getGroupId()))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(R.string.plz_wait);
                    }

                    @Override
                    public void onNext(NoBodyEntity response) {
                        super.onNext(response);
                        // Success sets RESULT_OK for the caller, shows a toast and closes the
                        // screen.
                        setResult(RESULT_OK);
                        ToastUtil.showShortResource(getApplicationContext(), R.string.roster_add_success);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Failure keeps the screen open so another group can be picked.
                        ToastUtil.showShortResource(getApplicationContext(), R.string.roster_add_failed);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Closes the wait dialog that onStart opened.
                        hideWaitDialog();
                    }

                    @Override
                    public boolean toastError() {
                        return false;
                    }
                });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRosterSyncStart() {

    }

    @Override
    public void onRosterSyncSuccess() {
        // After a successful roster sync, the list is reloaded so it matches the contacts
        // manager's current groups.
        if (adapter != null) {
            adapter.swapItemsNotify(AppClient.getInstance().getMyContactsManager().getAllGroups());
        }
    }

    @Override
    public void onRosterSyncFailed(int errorCode, String errorMessage) {

    }
}
