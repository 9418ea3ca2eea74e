/*
 * Lists the direct children of one organisation node, chosen by the group id given to newInstance.
 * loadData asks the address book for that node and switches between loading, error, empty and
 * content states from its callback. The children go to buildListItems, which sorts them into
 * section headers, contacts and sub-groups and swaps the result into the adapter. Clickable rows
 * are reported to the host through OsItemListener, and avatar taps open a profile screen. Two bus
 * events subscribed in onAttach trigger reloads, and onDetach releases them.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.IAddressBook;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.view.FlexibleDividerDecoration;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import cn.com.obmenix.pm.ui.view.XListItem;
import cn.com.obmenix.pm.util.GlideUtil;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.Transformers;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

import timber.log.Timber;

/**
 * 组织结构 展示当前节点下子节点和联系人的列表
 */
public class OsListFragment extends BaseFragment {
    /**
     * Node whose children are listed; read from the arguments in onCreate and compared with the id
     * carried by department-reload events. The root is "0".
     */
    public String groupId;
    public OsListAdapter adapter;
    /**
     * Host activity when it implements OsItemListener; cleared in onDetach.
     */
    public OsItemListener listener;

    /**
     * Puts the id in the arguments under "extra_group_id" so that onCreate can read it back, also
     * when the system recreates the fragment.
     */
    public static OsListFragment newInstance(String rostersId) {
        OsListFragment fragment = new OsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_group_id", rostersId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void initRecyclerView(final View view) {
        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The loading layout's reload action runs loadData again.
        setLCEReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View view) {
                loadData();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; rows only arrive through buildListItems.
        adapter = new OsListAdapter(getActivity(), new ArrayList<XListItem>());
        // Divider thickness and color come from each row's XListItem through the adapter's
        // providers.
        HorizontalDividerItemDecoration divider = new HorizontalDividerItemDecoration
                .Builder(getActivity())
                .sizeProvider(adapter)
                .colorProvider(adapter)
                .build();
        recyclerView.addItemDecoration(divider);
        RecyclerAdapterWithHF hfAdapter =
                new RecyclerAdapterWithHF(adapter) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                        super.onItemClick(viewHolder, position);
                        dispatchItemClick(position);
                    }
                };
        recyclerView.setAdapter(hfAdapter);
        setLCEReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View view) {
                loadData();
            }
        });
    }

    /**
     * Section headers are not clickable and stop here; every clickable row carries a RosterNode,
     * either a group or a contact, and both are forwarded to the host.
     */
    public void dispatchItemClick(int position) {
        XListItem item = adapter.getItem(position);
        if (!item.isClickable()) {
            return;
        }
        if (item.getData() instanceof RosterNode) {
            if (listener != null) {
                listener.onOsItemClick((RosterNode) item.getData());
            }
        }
    }

    public class OsListAdapter extends BaseViewAdapter<XListItem> implements FlexibleDividerDecoration.SizeProvider,
            FlexibleDividerDecoration.ColorProvider {

        public OsListAdapter(Context context, List<XListItem> list) {
            super(context, list);
        }

        /**
         * View types: 0 for a group node, 1 for a contact node, 2 for anything else, which in
         * buildListItems is only the section header string.
         */
        @Override
        public int getItemViewType(int position) {
            XListItem item = getItem(position);
            if (item.getData() instanceof RosterNode) {
                if (((RosterNode) item.getData()).isGroup()) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            final XListItem item = getItem(position);
            // Group row: the icon and count views are hidden and the name is padded 10 dp from the
            // left.
            if (getItemViewType(position) == 0) {
                TextView name = holder.textView(R.id.group_tv);
                holder.view(R.id.ive).setVisibility(View.GONE);
                holder.view(R.id.txtNum).setVisibility(View.GONE);
                name.setPadding(DimenUtils.dpToPx(10), 0, 0, 0);
                name.setText(((RosterNode) item.getData()).name());
            } else if (getItemViewType(position) == 1) {
                ImageView avatar = holder.imageView(R.id.ivIcon);
                TextView name = holder.textView(R.id.tvText);
                int padding = DimenUtils.dpToPx(10);
                holder.itemView.setPadding(DimenUtils.dpToPx(15), padding, padding, padding);
                // Tapping the avatar, unlike tapping the row, opens the contact's profile, passing
                // its id as extra "id" with FLAG_ACTIVITY_NEW_TASK set.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RosterNode contact = (RosterNode) item.getData();
                        if (contact == null) {
                            return;
                        }
                        Intent intent = new Intent(OsListFragment.this.getActivity(),
                                IntroductionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", contact.id());
                        OsListFragment.this.startActivity(intent);

                    }
                });
                name.setText(((RosterNode) item.getData()).name());
                // Avatar is looked up by the contact's id.
                GlideUtil.loadAvatar(((RosterNode) item.getData()).id(), avatar);
            } else if (getItemViewType(position) == 2) {
                TextView desc = holder.textView(R.id.tv_section);
                // Header rows hold the formatted count string as their data.
                desc.setText((String) item.getData());
            }
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each type inflates its own layout; any type other than 0 or 1 gets the header
            // layout.
            if (viewType == 0) {
                return new CacheViewHolder(createView(parent, 2131493412));
            } else if (viewType == 1) {
                return new CacheViewHolder(createView(parent, 2131493415));
            } else {
                return new CacheViewHolder(createView(parent, 2131493530));
            }
        }

        /**
         * Divider under each row uses the size and color stored on that row in buildListItems.
         */
        @Override
        public int dividerSize(int i, RecyclerView recyclerView) {
            return getItem(i).getDividerSize();
        }

        @Override
        public int dividerColor(int i, RecyclerView recyclerView) {
            return getItem(i).getDividerColor();
        }
    }

    /**
     * Both subscriptions are bound to this fragment and delivered on the main thread; onDetach
     * removes them.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OsItemListener) {
            listener = (OsItemListener) context;
        }
        RxBusBuilder.create(Boolean.class)
                .withBound(this)
                .withKey("tag_os_sync_end")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<Boolean>() {
                       @Override
                       public void accept(Boolean synced) {
                           Timber.tag(OsListFragment.class.getSimpleName()).d("onOsSyncEnd");
                           // Any non-null payload, true or false, reloads the list; a null payload
                           // is ignored.
                           if (synced == null) {
                               return;
                           }
                           loadData();
                       }
                   }
                );
        // Its own department read again (a member or sub-department the administrator added): listed again.
        RxBusBuilder.create(String.class)
                .withBound(this)
                .withKey("tag_os_department_load")
                .withMode(RxBusMode.Main)
                .subscribe(id -> {
                    // A fragment without a view skips the reload, because loadData's callback
                    // changes what the view shows.
                    if (TextUtils.equals(id, groupId) && getView() != null) loadData();
                });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance.
        groupId = getArguments().getString("extra_group_id");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Disposes the subscriptions registered with withBound(this) in onAttach.
        RxDisposableManager.unsubscribe(this);
    }

    public Context getContext() {
        // Returns the application instance rather than the host activity; buildListItems uses it
        // inside its callable to resolve colors.
        return PmApp.getInstance();
    }

    @Override
    public int getLayoutRes() {
        return 2131493156;
    }

    @Override
    public boolean isLce() {
        // Marks the fragment as using the loading, error, empty and content states that loadData
        // switches between.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loadData runs, since the callback builds no rows while
        // adapter is null.
        initRecyclerView(view);
        loadData();
    }

    public final void loadData() {
        // The callback can be called more than once: a progress call shows the loading state and
        // returns, and a later call brings the result.
        AppClient.getInstance().getAddressBook().fetchRoster(groupId, new IAddressBook.FetchCallback() {
            @Override
            public void onFetched(boolean success, String message, String hint, RosterNode targetNode, boolean isProgress) {
                if (isProgress) {
                    showLoading();
                    return;
                }
                if (!success) {
                    showError("加载失败，点击重新加载");  // 请求出错
                } else {
                    // Success with a node: no children shows the empty state, otherwise rows are
                    // built and showContent runs when they arrive. Success without a node, or
                    // before the adapter exists, just shows content.
                    if (targetNode != null && adapter != null) {
                        if (CheckUtils.isEmpty(targetNode.children())) {
                            showEmpty();
                        } else {
                            buildListItems(targetNode.children());
                        }
                    } else {
                        showContent();  // 加载成功
                    }
                }
            }
        });
    }

    public final void buildListItems(final List<RosterNode> nodes) {
        // Builds the rows inside fromCallable with the schedulers chosen by
        // Transformers.switchSchedulers, and drops the result if the fragment is destroyed first.
        Observable.fromCallable(new Callable<List<XListItem>>() {
            @Override
            public List<XListItem> call() throws Exception {
                if (nodes == null || nodes.isEmpty()) {
                    return new ArrayList<>();
                }
                List<XListItem> node = new ArrayList<>();
                List<XListItem> contact = new ArrayList<>();
                List<XListItem> list = new ArrayList<>();
                // Every child becomes a clickable row with a thin divider and goes into the group
                // list or the contact list, keeping input order within each.
                for (RosterNode raw : nodes) {
                    XListItem item = new XListItem();
                    item.setClickable(true);
                    item.setDividerSize(DimenUtils.dpToPx(0.2f));
                    item.setDividerColor(ContextCompat.getColor(getContext(), R.color.line));
                    item.setData(raw);
                    if (raw.isGroup()) {
                        node.add(item);
                    } else {
                        contact.add(item);
                    }
                }
                // Contacts come before sub-departments. Below the root ("0") each non-empty
                // section gets a non-clickable header with its count; at the root no headers are
                // added. Example: children [deptA, alice, bob] under group "12" give [members
                // header for 2, alice, bob, sub-departments header for 1, deptA]; under "0" they
                // give [alice, bob, deptA].
                if (!contact.isEmpty()) {
                    if (!TextUtils.equals("0", groupId)) {
                        XListItem contactDesc = new XListItem();
                        contactDesc.setData(ResourcesUtil.getString(R.string.common_members_fmt, contact.size()));
                        contactDesc.setClickable(false);
                        // Header dividers use a different color from item rows.
                        contactDesc.setDividerColor(ContextCompat.getColor(getContext(), R.color.inr_main_bg));
                        contactDesc.setDividerSize(DimenUtils.dpToPx(0.2f));
                        list.add(contactDesc);
                    }
                    list.addAll(contact);
                }
                if (!node.isEmpty()) {
                    if (!TextUtils.equals("0", groupId)) {
                        XListItem nodeDesc = new XListItem();
                        nodeDesc.setData(ResourcesUtil.getString(R.string.common_sub_departs_fmt, node.size()));
                        nodeDesc.setClickable(false);
                        nodeDesc.setDividerColor(ContextCompat.getColor(getContext(), R.color.inr_main_bg));
                        nodeDesc.setDividerSize(DimenUtils.dpToPx(0.2f));
                        list.add(nodeDesc);
                    }
                    list.addAll(node);
                }
                return list;
            }
        }).compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<List<XListItem>>() {
                    // Leaves the loading state and replaces all rows at once.
                    @Override
                    public void onNext(List<XListItem> items) {
                        super.onNext(items);
                        showContent();  // 加载成功
                        adapter.swapItemsNotify(items);
                    }
                });
    }

    /**
     * Implemented by the host activity to receive taps on group and contact rows.
     */
    public interface OsItemListener {

        void onOsItemClick(RosterNode node);
    }
}
