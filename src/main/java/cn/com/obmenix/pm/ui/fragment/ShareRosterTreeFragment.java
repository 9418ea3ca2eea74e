/*
 * Lets the user pick a friend from roster groups shown as an expandable tree, as the chat to share
 * into. onViewCreated sets up the vertical list, a thin divider and pull-to-refresh, then calls
 * loadData, which asks the presenter to rebuild the tree. The result arrives through setData,
 * which creates the adapter the first time and swaps its items after that. The tree is reloaded
 * when the fragment becomes visible after data has arrived and after the client disconnects, and
 * stopRefreshing clears the spinner.
 */
package cn.com.obmenix.pm.ui.fragment;

import cn.com.obmenix.pm.R;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.RosterGroup;
import cn.com.obmenix.pm.content.ShareManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;
import cn.com.obmenix.pm.ui.adapter.RosterTreeAdapter;
import cn.com.obmenix.pm.ui.mvpview.RosterTreeView;
import cn.com.obmenix.pm.ui.presenter.RosterTreePresenter;

import com.ldzs.recyclerlibrary.adapter.expand.ExpandAdapter;
import com.ldzs.recyclerlibrary.callback.OnExpandItemClickListener;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.converters.UnitConverter;
import com.thefinestartist.utils.content.ResourcesUtil;

import java.util.List;

public class ShareRosterTreeFragment extends BaseRosterFragment<List<ExpandAdapter.Entry<RosterGroup, List<FriendEntity>>>, RosterTreeView, RosterTreePresenter> implements RosterTreeView {
    /**
     * Null until the first setData; after that it is kept and refilled rather than replaced.
     */
    public RosterTreeAdapter treeAdapter;
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipeRefreshLayout;

    public ShareRosterTreeFragment() {
    }

    @Override
    public void onUserVisibilityChanged(boolean visible) {
        // The first load comes from onViewCreated, so visibility only triggers a reload once data
        // has been shown.
        if (visible && hasData) {
            loadData();
        }
    }

    @Override
    public void setRequestCount(int count) {

    }

    @Override
    public void setData(List<ExpandAdapter.Entry<RosterGroup, List<FriendEntity>>> data) {
        hasData = true;
        if (treeAdapter == null) {
            treeAdapter = new RosterTreeAdapter(getContext(), data);
            treeAdapter.setOnExpandItemClickListener(new OnExpandItemClickListener() {
                @Override
                public void onItemClick(View v, int groupPosition, int childPosition) {
                    // The child is read from the adapter at click time, so a click after swapItems
                    // gets the current friend.
                    FriendEntity childItem = treeAdapter.getChild(groupPosition, childPosition);
                    ShareManager.getInstance().confirmShareToChat(getActivity(), childItem.getFriendId(), Contact.Type.user);
                }
            });

            recyclerView.setAdapter(treeAdapter);
        } else {
            treeAdapter.swapItems(data);
            // Re-attaches when the list view no longer holds this adapter, such as a RecyclerView
            // from a rebuilt view.
            if (recyclerView.getAdapter() != treeAdapter) {
                recyclerView.setAdapter(treeAdapter);
            }
        }
    }

    @Override
    public void onRosterRequestsChanged(int count) {

    }

    @Override
    public void loadData() {
        // Returns without loading while no presenter exists.
        if (presenter == null) return;
        presenter.reloadRosterTree();
    }

    @Override
    public void onClientDisconnected(LTSocketClient.LTDisconnectType type) {
        super.onClientDisconnected(type);
        loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only syncs; the spinner is cleared when stopRefreshing is called.
                presenter.syncRoster();
            }
        });

        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.line));
        decoration.setDivideMode(0);
        // The 0.5 dp width is cast down to whole pixels: at density 3 it gives 1.5, stored as 1;
        // at density 1 it gives 0.5, stored as 0, a zero-width line.
        decoration.setStrokeWidth((int) UnitConverter.dpToPx(0.5f));
        recyclerView.addItemDecoration(decoration);

        loadData();
    }

    @Override
    public int getLayoutRes() {
        return 2131493161;
    }

    @Override
    public RosterTreePresenter createPresenter() {
        return new RosterTreePresenter(getContext());
    }

    @Override
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }
}
