/*
 * Shows the friend list as an alphabet-indexed list with fixed shortcut rows above it and a
 * friend-count footer below it. onCreate builds the shortcut menu list, and onViewCreated creates
 * the roster adapter and sets up the list, dividers, pull-to-refresh and index bar. The first
 * setData call adds the header and footer sections once and registers the friend-click handler,
 * and every setData call refreshes the footer count and the roster rows. Presenter callbacks such
 * as setRequestCount and refreshIndex update the shared menu entries and adapters in place.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.MenuEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.FriendCenterActivity;
import cn.com.obmenix.pm.ui.activity.GroupCenterActivity;
import cn.com.obmenix.pm.ui.activity.MySubscriptionsActivity;
import cn.com.obmenix.pm.ui.activity.Os2Activity;
import cn.com.obmenix.pm.ui.activity.OsActivity;
import cn.com.obmenix.pm.ui.adapter.RosterIndexAdapter;
import cn.com.obmenix.pm.ui.adapter.RosterIndexHeaderAdapter;
import cn.com.obmenix.pm.ui.mvpview.RosterIndexView;
import cn.com.obmenix.pm.ui.presenter.RosterIndexPresenter;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;

import com.syrorix.pms.R;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ContextUtil;
import com.thefinestartist.utils.content.ResourcesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableFooterAdapter;
import me.yokeyword.indexablerv.IndexableHeaderAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import timber.log.Timber;

/**
 * Exposes the presenter's friend list, request-count and presence updates through RosterIndexView,
 * with each menu row's action keyed by MenuEntity id.
 */
public class LTRosterIndexFragment extends BaseRosterFragment<List<FriendEntity>, RosterIndexView, RosterIndexPresenter>
        implements RosterIndexView {
    @BindView(R.id.indexableLayout)
    IndexableLayout indexableLayout;
    /**
     * Created in onViewCreated, so setData and the item-click setup depend on the view having been
     * created first.
     */
    private RosterIndexAdapter rosterAdapter;
    private RosterIndexHeaderAdapter menuHeaderAdapter;
    private RosterIndexHeaderAdapter starHeaderAdapter;
    private RosterIndexFooterAdapter footerAdapter;
    /**
     * Keeps setupHeaders to a single run, so repeated setData calls do not stack duplicate header
     * and footer sections on the IndexableLayout.
     */
    private boolean headersInitialized = false;
    /**
     * Filled in onCreate and shared by the menu header adapter and setRequestCount, which changes
     * an entry's number in place.
     */
    private List<MenuEntity> menuEntries;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Redraws all roster rows with their current data, for example after a presence change,
     * without supplying a new list.
     */
    @Override
    public void refreshIndex() {
        if(rosterAdapter != null)
            rosterAdapter.notifyDataSetChanged();
    }

    /*** 构建联系人菜单
     */
    private List<MenuEntity> buildContactMenu() {
        // Holds only the id-5 entry, which the click handler maps to opening a chat with the
        // current user.
        List<MenuEntity> menus = new ArrayList<>();
        menus.add(new MenuEntity(5, R.string.system_my_computer, R.drawable.ic_voicecall));
        return menus;
    }

    /*** 设置固定的头部菜单项
     */
    private void setupHeaders() {
        // The first argument is the index-bar key for the section, and the title is shown above
        // its rows; this section holds the single id-5 entry.
        starHeaderAdapter = new RosterIndexHeaderAdapter("\u2606", getString(R.string.contact), buildContactMenu());
        indexableLayout.addHeaderAdapter(starHeaderAdapter);
        // Uses the menuEntries list built in onCreate, so setupHeaders must run after onCreate or
        // this section gets no list.
        menuHeaderAdapter = new RosterIndexHeaderAdapter("\u2191", null, menuEntries);
        indexableLayout.addHeaderAdapter(menuHeaderAdapter);

        // One data element gives the footer exactly one row, whose text comes from the count field
        // rather than from this element.
        footerAdapter = new RosterIndexFooterAdapter("\u2193", null, Arrays.asList(1));
        indexableLayout.addFooterAdapter(footerAdapter);
        headersInitialized = true;

        menuHeaderAdapter.setOnItemHeaderClickListener(new IndexableHeaderAdapter.OnItemHeaderClickListener<MenuEntity>() {
            @Override
            //点击打开响应的活动
            public void onItemClick(View v, int originalPosition, MenuEntity entity) {
                // Ids 1 to 4 come from buildMenuEntries and id 5 from buildContactMenu; id 1 opens
                // one of two activities depending on the user setting flag.
                if (entity.getMenuId() == 1) {
                    ContextUtil.startActivity(AppClient.getInstance().getNewOsManager().getUserSettingFlag() ? OsActivity.class : Os2Activity.class);
                } else if (entity.getMenuId() == 2) {
                    ContextUtil.startActivity(GroupCenterActivity.class);
                } else if (entity.getMenuId() == 3) {
                    // Opens the subscriptions screen with show type 2 and the following title; the
                    // new-task flag is added because the start goes through the builder rather
                    // than an activity context.
                    new ActivityBuilder(MySubscriptionsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .set("extra_show_type", 2)
                            .set("extra_title", getString(R.string.following))
                            .start();
                } else if (entity.getMenuId() == 4) {
                    ContextUtil.startActivity(FriendCenterActivity.class);
                } else if (entity.getMenuId() == 5) {
                    PmApp.getInstance().openChat(getActivity(), Contact.Type.user, PmApp.currentUserId());
                }
            }
        });

        // Runs once along with the header setup, because that is when the menu rows first exist.
        presenter.loadOnlineCount();
    }

    @Override
    public void setRequestCount(int count) {
        // Finds the id-4 friend-request row and sets its badge number; for example, count 3 sets
        // that entry's num to 3 and redraws the header section. Other entries keep their values.
        for (MenuEntity entity : menuEntries) {
            if (entity.getMenuId() == 4) {
                entity.setNum(count);
                // The adapter is null until the first setData, but the number is still saved on
                // the entry and appears once the header is built.
                if (menuHeaderAdapter != null) {
                    menuHeaderAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /*** 索引头部的菜单项目，id，名称，图标
     */
    private List<MenuEntity> buildMenuEntries() {
        // Assigns the field as well as returning it, since setupHeaders and setRequestCount read
        // the field directly.
        menuEntries = new ArrayList<>();
        menuEntries.add(new MenuEntity(1, R.string.new_friend, R.drawable.ic_reply));
        menuEntries.add(new MenuEntity(2, R.string.group_center, R.drawable.group_center2));
        menuEntries.add(new MenuEntity(3, R.string.following, R.drawable.ic_visibility));
        menuEntries.add(new MenuEntity(4, R.string.friend_request, R.drawable.ic_add_friend));

        return menuEntries;
    }

    @Override
    public void setData(List<FriendEntity> friendEntityList) {
        super.setData(friendEntityList);
        // Both the header setup and the click listener are done only on the first data delivery;
        // later calls only refresh the data.
        if (!headersInitialized) {
            setupHeaders();
            rosterAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<FriendEntity>() {
                @Override
                public void onItemClick(View v, int originalPosition, int currentPosition, FriendEntity entity) {
                    // Opens a one-to-one chat with the tapped friend's id.
                    PmApp.getInstance().openChat(getActivity(), Contact.Type.user, entity.getFriendId());
                }
            });
        }

        // Must come after setupHeaders, which creates footerAdapter; with 12 friends the footer
        // shows the roster_footer text formatted with 12.
        footerAdapter.count = friendEntityList.size();
        // Ends the pull-to-refresh spinner started by onRefresh, whether the new list is empty or
        // not.
        swipeRefreshLayout.setRefreshing(false);
        rosterAdapter.setDatas(friendEntityList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag("LTRosterIndexFragment").d("onCreate");
        // Builds the menu list before any view or data callback can read menuEntries.
        buildMenuEntries();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.tag("LTRosterIndexFragment").d("onDestroy");
        // Releases the Rx subscriptions registered under this fragment, so no callbacks reach it
        // after it is destroyed.
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_roster_index;
    }

    @Override
    public RosterIndexPresenter createPresenter() {
        return new RosterIndexPresenter();
    }

    @Override
    public void loadData() {
        // The loaded list comes back through setData.
        presenter.loadFriendList();
    }

    @Override
    public void onPresenceChange(String bareJId) {
        // Presence events can arrive before the presenter exists, so they are dropped in that
        // case.
        if (presenter != null)
            presenter.onPresenceChange(bareJId);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rosterAdapter = new RosterIndexAdapter(getContext());
        indexableLayout.setAdapter(rosterAdapter);
        // The roster adapter provides the divider color, visibility, margin and size for each row.
        indexableLayout.getRecyclerView().addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .colorProvider(rosterAdapter)
                        .visibilityProvider(rosterAdapter)
                        .marginProvider(rosterAdapter)
                        .sizeProvider(rosterAdapter)
                        .build());
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.base_pink));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh syncs the roster first and then reloads; the spinner stops in
                // setData.
                presenter.syncAndLoadRoster();
            }
        });

        // Turning off change animations stops rows from cross-fading each time
        // notifyDataSetChanged redraws them.
        if (indexableLayout.getRecyclerView().getItemAnimator() != null
                && indexableLayout.getRecyclerView().getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) indexableLayout.getRecyclerView().getItemAnimator())
                    .setSupportsChangeAnimations(false);
        }
        indexableLayout.setCompareMode(1);
        indexableLayout.setOverlayStyle_Center();
        // Pull-to-refresh is disabled while the finger is on the index bar, so a vertical drag
        // along the bar scrolls the index and does not start a refresh.
        indexableLayout.setIndexBarTouchListener(new IndexableLayout.IndexBarTouchListener() {
            @Override
            public void onTouchStateChanged(boolean touch) {
                swipeRefreshLayout.setEnabled(!touch);
            }
        });
    }

    /**
     * Footer section with a single row that shows the roster size; the outer fragment writes count
     * directly before each data refresh.
     */
    public static class RosterIndexFooterAdapter extends IndexableFooterAdapter<Integer> {

        /**
         * Read at bind time, so the footer must be rebound after a change; setData sets it just
         * before setDatas refreshes the list.
         */
        private int count;

        /**
         * @param index 索引
         * @param title 标题
         * @param data  对应的数据
         */
        public RosterIndexFooterAdapter(String index, String title, List<Integer> data) {
            super(index, title, data);
        }

        @Override
        public int getItemViewType() {
            // Returns a fixed view type for every footer row.
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            //将布局文件填充为View
            return new FooterVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_roster_index_footer, parent, false));
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, Integer entity) {
            //填充View数据
            FooterVH vh = (FooterVH) holder;
            // Ignores the bound Integer and formats the stored count into the roster_footer
            // string.
            vh.textView.setText(ResourcesUtil.getString(R.string.roster_footer, count));
        }

        class FooterVH extends RecyclerView.ViewHolder {
            private TextView textView;

            FooterVH(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tv_count);
            }
        }
    }

    @Override
    public void onRosterRequestsChanged(int count) {
        // Forwards to setRequestCount, which updates the friend-request badge.
        setRequestCount(count);
    }
}
