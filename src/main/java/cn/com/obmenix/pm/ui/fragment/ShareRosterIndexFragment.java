/*
 * Lets the user pick a friend from an index-bar list as the chat to share into. onViewCreated
 * builds the adapter, wires pull-to-refresh and the index bar, adds one header row and then calls
 * loadData, which asks the presenter for the friend list. The presenter answers through setData,
 * which stops the spinner and hands the list to the adapter. Tapping a friend or the header row
 * asks ShareManager to confirm sharing to that user's chat.
 */
package cn.com.obmenix.pm.ui.fragment;

import cn.com.obmenix.pm.R;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.MenuEntity;
import cn.com.obmenix.pm.content.ShareManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.adapter.RosterIndexAdapter;
import cn.com.obmenix.pm.ui.adapter.RosterIndexHeaderAdapter;
import cn.com.obmenix.pm.ui.mvpview.RosterIndexView;
import cn.com.obmenix.pm.ui.presenter.RosterIndexPresenter;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableHeaderAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

/**
 * 类功能：分享至聊天时的联系人选择页面
 */
public class ShareRosterIndexFragment extends BaseRosterFragment<List<FriendEntity>, RosterIndexView, RosterIndexPresenter> implements RosterIndexView {
    @BindView(R.id.indexable_layout)
    public IndexableLayout indexableLayout;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in onViewCreated. setData uses it without a null check, so the view must exist
     * before the presenter delivers data.
     */
    public RosterIndexAdapter rosterAdapter;

    @Override
    public int getLayoutRes() {
        return 2131493160;
    }

    @Override
    public void loadData() {
        // Only starts the request; the list comes back through setData.
        presenter.loadFriendList();
    }

    @Override
    public void setRequestCount(int count) {

    }

    @Override
    public void onRosterRequestsChanged(int count) {

    }

    @Override
    public void refreshIndex() {
        // Does nothing while the adapter has not been created yet.
        if (rosterAdapter != null)
            rosterAdapter.notifyDataSetChanged();
    }

    @Override
    public void setData(List<FriendEntity> data) {
        // The spinner is stopped on every delivery, so it clears after both the first load and a
        // pull-to-refresh.
        super.setData(data);
        swipeRefreshLayout.setRefreshing(false);
        rosterAdapter.setDatas(data);
    }

    @Override
    public void onPresenceChange(String userId) {
        if (presenter != null)
            presenter.onPresenceChange(userId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rosterAdapter = new RosterIndexAdapter(getContext());
        indexableLayout.setAdapter(rosterAdapter);

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.primary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.syncAndLoadRoster();
            }
        });

        indexableLayout.setCompareMode(1);
        indexableLayout.setOverlayStyle_Center();
        // Pull-to-refresh is disabled while a finger is on the index bar, so dragging along the
        // bar cannot start a refresh.
        indexableLayout.setIndexBarTouchListener(new IndexableLayout.IndexBarTouchListener() {
            @Override
            public void onTouchStateChanged(boolean isTouching) {
                swipeRefreshLayout.setEnabled(!isTouching);
            }
        });

        rosterAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<FriendEntity>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, FriendEntity entity) {
                // Shares to the tapped friend's id as a user-type chat, once ShareManager's
                // confirmation is accepted.
                ShareManager.getInstance().confirmShareToChat(getActivity(), entity.getFriendId(), Contact.Type.user);
            }
        });
        IndexableHeaderAdapter<MenuEntity> headerAdapter = new RosterIndexHeaderAdapter("☆", getString(R.string.group_my_client), createHeaderMenus());
        headerAdapter.setOnItemHeaderClickListener(new IndexableHeaderAdapter.OnItemHeaderClickListener<MenuEntity>() {
            @Override
            public void onItemClick(View v, int originalPosition, MenuEntity entity) {
                // The header holds one entry, so the clicked entity is ignored and the share
                // target is always the current user's own id.
                ShareManager.getInstance().confirmShareToChat(getActivity(), PmApp.currentUserId(), Contact.Type.user);
            }
        });
        indexableLayout.addHeaderAdapter(headerAdapter);

        // Runs last so the adapter already exists by the time setData is reached.
        loadData();
    }

    /**
     * Builds a new one-entry list on each call; its label and icon come from resources.
     */
    public final List<MenuEntity> createHeaderMenus() {
        List<MenuEntity> menuEntities = new ArrayList<>();
        menuEntities.add(new MenuEntity(5L, R.string.system_my_computer, 2131233210));
        return menuEntities;
    }

    @Override
    public RosterIndexPresenter createPresenter() {
        return new RosterIndexPresenter();
    }
}
