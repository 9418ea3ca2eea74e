/*
 * Lets the user pick one friend group and returns its id to the caller. A group id passed in the
 * intent marks that group with a check icon. Tapping a row finishes with RESULT_OK and the tapped
 * group's id. The menu opens ModifyGroupActivity, and when that returns OK the list is reloaded
 * from the contacts manager. The list also reloads whenever a roster sync succeeds, through a
 * listener registered in onCreate and removed in onDestroy.
 */
package cn.com.obmenix.pm.ui.activity;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.FriendGroupEntity;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.manager.AppClient;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.util.List;

public class SelectGroupActivity extends ToolbarActivity implements MyContactsManager.LTRostersSyncListener {

    /**
     * Adapter over the contacts manager's groups, swapped wholesale after edits or syncs.
     */
    public FGAdapter adapter;
    /**
     * The preselected group, left null when none was passed so that no row shows a check.
     */
    public FriendGroupEntity selectedGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_recycler_activity);
        // -1 is the default when the caller passed no group, and it skips the lookup.
        int groupId = getIntent().getIntExtra("extra_group_id", -1);
        if (-1 != groupId) {
            selectedGroup = AppClient.getInstance().getMyContactsManager().getGroupById(groupId);
        }
        setTitle(R.string.ll_pm_select_group);
        initRecyclerView();
        // Registered after the adapter is built, although onRosterSyncSuccess still checks it for
        // null.
        AppClient.getInstance().getMyContactsManager().addSyncListener(this);
    }

    @Override
    public void onDestroy() {
        // The listener is removed before super.onDestroy so no sync callback reaches a dying
        // screen.
        AppClient.getInstance().getMyContactsManager().removeSyncListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the same ModifyGroupActivity, whatever item was chosen.
        Intent intent = new Intent(this, ModifyGroupActivity.class);
        intent.putExtra("extra_type", 0);
        // Request code 1 is the one case handled in onActivityResult.
        startActivityForResult(intent, 1);
        return true;
    }

    public final void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Turning off change animations stops rows from cross-fading when swapItemsNotify rebinds
        // them.
        if (recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration();
        simpleItemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.divide_color));
        simpleItemDecoration.setDivideMode(0);
        simpleItemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        recyclerView.addItemDecoration(simpleItemDecoration);
        adapter = new FGAdapter(this,
                AppClient.getInstance().getMyContactsManager().getAllGroups());
        RecyclerAdapterWithHF recyclerAdapterWithHF = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                FriendGroupEntity group = SelectGroupActivity.this.adapter.getItem(position);
                Intent intent = new Intent();
                // The result uses the same "extra_group_id" key this screen reads as input, so a
                // caller can pass it back on the next launch.
                intent.putExtra("extra_group_id", group.getGroupId());
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        recyclerView.setAdapter(recyclerAdapterWithHF);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit leaves the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Reloads all groups so any group added or changed by ModifyGroupActivity appears.
                adapter.swapItemsNotify(AppClient.getInstance().getMyContactsManager().getAllGroups());
                break;
        }
    }

    @Override
    public void onRosterSyncStart() {

    }

    @Override
    public void onRosterSyncSuccess() {
        // Sync callbacks can arrive at any time, so the adapter is checked for null first.
        if (null != adapter) {
            adapter.swapItemsNotify(AppClient.getInstance().getMyContactsManager().getAllGroups());
        }
    }

    @Override
    public void onRosterSyncFailed(int errorType, String message) {

    }

    /**
     * An inner, non-static class, so it can read the activity's selectedGroup while binding rows.
     */
    public class FGAdapter extends BaseViewAdapter<FriendGroupEntity> {

        public FGAdapter(Context context,
                         List<FriendGroupEntity> datas) {
            super(context, datas);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.fg_item));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            TextView textView = holder.textView(R.id.group_name);
            ImageView checked = holder.imageView(R.id.iv_checked);
            FriendGroupEntity friendGroupEntity = getItem(position);
            textView.setText(friendGroupEntity.getGroupName());
            // The check is reset first because recycled holders may still show it from an earlier
            // row.
            checked.setVisibility(View.GONE);
            // Rows are matched by group id, so a different object for the same group still gets
            // the check.
            if (null != selectedGroup && friendGroupEntity.getGroupId() == selectedGroup.getGroupId()) {
                checked.setVisibility(View.VISIBLE);
            } else {
                checked.setVisibility(View.GONE);
            }
        }
    }
}
