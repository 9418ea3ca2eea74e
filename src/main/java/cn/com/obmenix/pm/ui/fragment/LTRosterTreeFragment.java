/*
 * Shows friends grouped in expandable sections, with shortcut and "my computer" rows above them,
 * and opens chats or other screens on tap. The first setData call builds the tree adapter, wraps
 * it in a DynamicAdapter carrying six header rows, wires the listeners and item decoration, and
 * attaches it to the list. Later calls only swap in new data. The friend-request badge is a view
 * inside one header row, so setRequestCount only displays a number once that header exists.
 * onClick handles every header row by view id.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.RosterGroup;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;
import cn.com.obmenix.pm.ui.activity.EditGroupActivity;
import cn.com.obmenix.pm.ui.activity.FriendCenterActivity;
import cn.com.obmenix.pm.ui.activity.GroupCenterActivity;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.activity.MySubscriptionsActivity;
import cn.com.obmenix.pm.ui.activity.Os2Activity;
import cn.com.obmenix.pm.ui.activity.OsActivity;
import cn.com.obmenix.pm.ui.adapter.RosterTreeAdapter;
import cn.com.obmenix.pm.ui.mvpview.RosterTreeView;
import cn.com.obmenix.pm.ui.presenter.RosterTreePresenter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.drag.DynamicAdapter;
import com.ldzs.recyclerlibrary.adapter.expand.ExpandAdapter;
import com.ldzs.recyclerlibrary.callback.OnExpandItemClickListener;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.ldzs.recyclerlibrary.observe.DynamicAdapterDataObserve;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.converters.UnitConverter;
import com.thefinestartist.utils.content.ContextUtil;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.ScreenUtils;

import java.util.List;

/***
 * 【好友】界面
 */
public class LTRosterTreeFragment extends BaseRosterFragment<List<ExpandAdapter.Entry<RosterGroup, List<FriendEntity>>>, RosterTreeView, RosterTreePresenter>
        implements RosterTreeView, View.OnClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created on the first setData; the recycler view is bound to dynamicAdapter, which wraps this
     * adapter.
     */
    private RosterTreeAdapter treeAdapter;

    //动态调整Adapter
    private DynamicAdapter dynamicAdapter;
    private TextView requestCountView;
    /**
     * Stores the latest count even while the badge view does not exist yet.
     */
    private int requestCount;

    @Override
    public void onUserVisibilityChanged(boolean isVisibleToUser) {
        // On becoming visible, the tree is reloaded only if data was already shown once, so the
        // first load is left to the normal load path.
        if (isVisibleToUser && hasData) {
            loadData();
        }

        //若显示则设置请求数量
        if (isVisibleToUser) {
            // Reads the unread-request count straight from the contacts manager, so the badge
            // matches it each time the page is shown.
            setRequestCount(AppClient.getInstance().getMyContactsManager().getUnreadRequestCount());
        }
    }

    /*** 创建头部菜单项
     */
    private View createSpacerHeader() {
        View header = LayoutInflater.from(getContext()).inflate(R.layout.menu_item_list, null);
        TextView textView = header.findViewById(R.id.menu_item);

        // Sets the title to the full screen width, so the section label spans the whole row.
        textView.setWidth(ScreenUtils.getScreenWidth(getActivity()));
        textView.setText(R.string.contact);

        return header;
    }

    @Override
    public void setRequestCount(int count) {
        this.requestCount = count;
        if (requestCountView == null)
            return;
        // A count of 0 hides the badge; for example, 5 shows the badge with the text "5".
        requestCountView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        requestCountView.setText(String.valueOf(requestCount));
    }

    private View createContactHeader() {
        View header = LayoutInflater.from(getContext()).inflate(R.layout.menu_item_list_star, null);
        TextView nameView = header.findViewById(R.id.tv_name);
        ImageView letterView = header.findViewById(R.id.iv_letter);
        TextView sloganView = header.findViewById(R.id.tv_slogan);
        // Hides the subtitle, so the row shows only the icon and the "my computer" name.
        sloganView.setVisibility(View.GONE);
        letterView.setImageResource(R.drawable.ic_voicecall);
        nameView.setText(R.string.my_computer);
        // The menu_item_3 id makes onClick open a chat with the current user.
        header.setId(R.id.menu_item_3);
        header.setOnClickListener(this);
        return header;
    }

    private View createMenuHeader(int stringResId, int drawableResId, @IdRes int vid) {
        View header = LayoutInflater.from(getContext()).inflate(R.layout.menu_item_list_star, null);
        ImageView iv = header.findViewById(R.id.iv_letter);
        TextView tv = header.findViewById(R.id.tv_name);
        iv.setImageResource(drawableResId);
        tv.setText(stringResId);
        // onClick uses this id to choose the action, so each header needs its own id.
        header.setId(vid);
        header.setOnClickListener(this);

        return header;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_roster_tree;
    }

    @Override
    public void setData(List<ExpandAdapter.Entry<RosterGroup, List<FriendEntity>>> data) {
        // Marks that data has been shown, which turns on the reload in onUserVisibilityChanged.
        hasData = true;
        if (treeAdapter == null) {
            treeAdapter = new RosterTreeAdapter(getContext(), data);
            //treeAdapter 通讯录，dynamicAdapter 头部菜单项
            dynamicAdapter = new DynamicAdapter(treeAdapter);
            // Header order on screen: new friend (menu_item_0), group center (2), following (4),
            // friend request (1), the contact title, then my computer (3).
            dynamicAdapter.addHeaderView(createMenuHeader(R.string.new_friend, R.drawable.ic_reply, R.id.menu_item_0));
            dynamicAdapter.addHeaderView(createMenuHeader(R.string.group_center, R.drawable.group_center2, R.id.menu_item_2));
            dynamicAdapter.addHeaderView(createMenuHeader(R.string.following, R.drawable.ic_visibility, R.id.menu_item_4));
            View view = createMenuHeader(R.string.friend_request, R.drawable.ic_add_friend, R.id.menu_item_1);
            dynamicAdapter.addHeaderView(view);
            dynamicAdapter.addHeaderView(createSpacerHeader());
            dynamicAdapter.addHeaderView(createContactHeader());
            // The friend-request row reuses its subtitle view as the request-count badge.
            requestCountView = view.findViewById(R.id.tv_slogan);

            // Tells the tree adapter there are six header rows ahead of its own rows in the
            // combined list.
            treeAdapter.setHeaderViewCount(dynamicAdapter.getHeaderViewCount());
            treeAdapter.setLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press offers one option, and choosing it opens the group editing
                    // screen.
                    new MaterialDialog.Builder(getActivity())
                            .items(getString(R.string.my_group))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence title) {
                                    ContextUtil.startActivity(EditGroupActivity.class);
                                }
                            }).show();
                    return true;
                }
            });
            treeAdapter.setPhotoListener(new RosterTreeAdapter.PersonPhotoListener() {
                @Override
                public void onPhotoClick(FriendEntity entity) {
                    new ActivityBuilder(IntroductionActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .set("id", entity.getFriendId())
                            .start();
                }
            });


            // Passes the tree adapter's change notices on to the wrapping DynamicAdapter, which is
            // what the recycler view actually observes.
            treeAdapter.registerAdapterDataObserver(new DynamicAdapterDataObserve(dynamicAdapter));
            treeAdapter.setOnExpandItemClickListener(new OnExpandItemClickListener() {
                @Override
                public void onItemClick(View parent, int parentPosition, int childPosition) {
                    // Looks up the friend in the tapped group and position, then opens a
                    // one-to-one chat with them.
                    FriendEntity friendEntity = treeAdapter.getChild(parentPosition, childPosition);
                    PmApp.getInstance().openChat(getActivity(), Contact.Type.user, friendEntity.getFriendId());
                }
            });

            recyclerView.setAdapter(dynamicAdapter);
            // Turning off change animations stops rows from cross-fading when they update.
            if (recyclerView.getItemAnimator() != null
                    && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) recyclerView.getItemAnimator())
                        .setSupportsChangeAnimations(false);
            }
            SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
            itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.transparent));
            itemDecoration.setDivideMode(0);
            // The header count and the two false flags leave the six header rows and the footer
            // without dividers.
            itemDecoration.setHeaderCount(dynamicAdapter.getHeaderViewCount());
            // Sets a half-dp line drawn in the transparent color.
            itemDecoration.setStrokeWidth((int) UnitConverter.dpToPx(.5F));
            itemDecoration.showHeaderDecoration(false);
            itemDecoration.showFooterDecoration(false);
            recyclerView.addItemDecoration(itemDecoration);

            // Requested once, together with the first adapter setup.
            presenter.loadOnlineCount();
        } else {
            // Later deliveries swap in the new groups and keep the headers, listeners and
            // decoration.
            treeAdapter.swapItems(data);
        }
    }

    @Override
    public void loadData() {
        // Can be called before the presenter exists, for example on a visibility change, and then
        // does nothing.
        if (presenter == null)
            return;

        presenter.reloadRosterTree();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_item_0:
                // The new-friend row opens one of two activities depending on the user setting
                // flag.
                ContextUtil.startActivity(AppClient.getInstance().getNewOsManager().getUserSettingFlag() ? OsActivity.class : Os2Activity.class);
                break;
            case R.id.menu_item_1:
                ContextUtil.startActivity(FriendCenterActivity.class);
                break;
            case R.id.menu_item_2:
                ContextUtil.startActivity(GroupCenterActivity.class);
                break;
            case R.id.menu_item_3:
                PmApp.getInstance().openChat(getActivity(), Contact.Type.user, PmApp.currentUserId());
                break;
            case R.id.menu_item_4:
                // Opens the subscriptions screen with show type 2 and the following title, as a
                // new task.
                new ActivityBuilder(MySubscriptionsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .set("extra_show_type", 2)
                        .set("extra_title", getString(R.string.following))
                        .start();
                break;
        }
    }

    @Override
    public void onClientDisconnected(LTSocketClient.LTDisconnectType type) {
        super.onClientDisconnected(type);
        // Reloads the roster after a disconnect, once the base class has handled it.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.base_pink));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh syncs the roster; the spinner stays on until stopRefreshing is
                // called.
                presenter.syncRoster();
            }
        });
    }

    @Override
    public RosterTreePresenter createPresenter() {
        return new RosterTreePresenter(getContext());
    }

    //关闭下拉刷新动画
    @Override
    public void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRosterRequestsChanged(int count) {
        // Forwards to setRequestCount, which updates the badge if it exists.
        setRequestCount(count);
    }
}
