/*
 * Lists the user's default contact groups in a list whose rows can be dragged into a new order,
 * and lets the user open a group or add one in ModifyGroupActivity. Dragging sets the modified
 * flag. submitGroupOrder turns the current adapter order into a list of group ids and calls
 * sortGroups only when that flag is set; it runs before leaving the screen and before each jump to
 * ModifyGroupActivity. The list is reloaded from getDefaultGroups after an OK result from that
 * screen and on each roster sync success, while the activity is registered as a sync listener
 * between onCreate and onDestroy.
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
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.FriendGroupEntity;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.manager.AppClient;

import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.DragRecyclerView;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.callback.OnDragItemEnableListener;
import com.ldzs.recyclerlibrary.callback.OnItemClickListener;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class EditGroupActivity extends ToolbarActivity implements MyContactsManager.LTRostersSyncListener {

    /**
     * Holds the groups in the order shown; submitGroupOrder reads its items as the order to send.
     */
    public FGAdapter adapter;
    /**
     * Set by a drag move and cleared by submitGroupOrder, so a batch of moves is sent at most
     * once.
     */
    public boolean modified = false;

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled returns from ModifyGroupActivity keep the current list, and only RESULT_OK
        // reloads it; the request code is not checked, and both launches use 1.
        if (resultCode != RESULT_OK) {
            return;
        }

        adapter.swapItemsNotify(AppClient.getInstance().getMyContactsManager().getDefaultGroups());
        showState();
    }

    /** The empty page while there is no group, else the list. */
    public final void showState() {
        if (adapter.isEmpty()) {
            showEmpty();
        } else {
            showContent();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends any pending drag order before the screen closes; finish is called directly instead
        // of the super implementation.
        submitGroupOrder();

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_groups);

        setTitle(R.string.mvp_edit_group);

        DragRecyclerView recyclerView = (DragRecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.divider));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));

        // The adapter starts with the manager's groups as they are at creation; later changes
        // arrive through onActivityResult and onRosterSyncSuccess.
        adapter = new FGAdapter(this, AppClient.getInstance().getMyContactsManager().getDefaultGroups());

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnDragItemEnableListener(new OnDragItemEnableListener() {
            @Override
            public boolean itemEnable(int position) {
                // Every row can be dragged.
                return true;
            }

            @Override
            public void onItemMoved() {
                // Any move marks the order as changed; submitGroupOrder compares nothing and sends
                // the whole list.
                modified = true;
            }
        });

        // Change animations are turned off on the default animator, so change notifications redraw
        // rows without a cross-fade.
        if (recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The order is sent before leaving, so unsent moves are not lost when the list is
                // rebuilt from the manager on return.
                submitGroupOrder();

                FriendGroupEntity item = adapter.getItem(position);

                Intent intent = new Intent(EditGroupActivity.this, ModifyGroupActivity.class);
                // ModifyGroupActivity gets the group id under extra_group_id, and its result comes
                // back with request code 1.
                intent.putExtra("extra_group_id", item.getGroupId());
                startActivityForResult(intent, 1);
            }
        });

        loadingLayout.setEmptyImage(R.drawable.ic_group_empty);
        loadingLayout.setEmptyText(getString(R.string.empty_group));

        // Shows the empty page at once when the manager has no groups.
        showState();

        // Registered after the adapter exists, since the sync callbacks use it; paired with
        // removeSyncListener in onDestroy.
        AppClient.getInstance().getMyContactsManager().addSyncListener(this);
    }

    @Override
    public void onDestroy() {
        AppClient.getInstance().getMyContactsManager().removeSyncListener(this);

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only the add item, sends the pending order and opens
        // ModifyGroupActivity with extra_type 0 instead of a group id.
        submitGroupOrder();

        Intent intent = new Intent(this, ModifyGroupActivity.class);
        intent.putExtra("extra_type", 0);

        startActivityForResult(intent, 1);
        return true;
    }

    /**
     * Builds the group ids in current adapter order (groups 7, 3, 9 dragged to 3, 9, 7 give [3, 9,
     * 7]) and passes them to sortGroups; it does nothing if no move took place.
     */
    public final void submitGroupOrder() {
        if (!modified) {
            return;
        }

        List<Integer> groupOrders = new ArrayList<>();
        for (FriendGroupEntity group : adapter.getItems()) {
            groupOrders.add(group.getGroupId());
        }

        // Cleared before the request so a second call does not resend; a failed request does not
        // set it back.
        modified = false;

        // The result is only subscribed with a plain RxHttpSubscriber, so the screen does not
        // react to success or failure.
        AppClient.getInstance().getMyContactsManager().sortGroups(groupOrders)
                .subscribe(new RxHttpSubscriber<>());
    }

    @Override
    public void onRosterSyncStart() {

    }

    @Override
    public void onRosterSyncSuccess() {
        // A finished sync replaces the list with the manager's current groups and refreshes the
        // empty state.
        adapter.swapItemsNotify(AppClient.getInstance().getMyContactsManager().getDefaultGroups());
        showState();
    }

    @Override
    public void onRosterSyncFailed(int errorNo, String message) {

    }

    /**
     * Binds each group's name and a visible drag-handle icon into the item_group layout, and holds
     * no other state.
     */
    public static class FGAdapter extends BaseViewAdapter<FriendGroupEntity> {

        public FGAdapter(Context context, List<FriendGroupEntity> items) {
            super(context, items);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            TextView name = holder.textView(R.id.item_text_label);
            ImageView image = holder.imageView(R.id.dragicon);

            FriendGroupEntity group = getItem(position);

            name.setText(group.getGroupName());
            image.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.list_dragicon);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_group));
        }
    }
}
