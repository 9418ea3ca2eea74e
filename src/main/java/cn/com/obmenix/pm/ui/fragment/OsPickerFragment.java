/*
 * Shows one department's roster as a flat list of group rows and contact rows, and lets the user
 * check single contacts or whole groups. The presenter loads the roster and hands it back through
 * setData, which adds a one-time "select all" header and then swaps the rows into the adapter. Row
 * and header clicks ask the presenter to flip a selection. Checkbox states are only redrawn from
 * node.check when fresh data or a notify arrives. Two event-bus subscriptions bound to this
 * fragment reload the roster on picker add/remove events and on department-load events, and they
 * are released in onDestroyView.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.base.BaseLceFragment;
import cn.com.obmenix.pm.bean.RSNode;
import cn.com.obmenix.pm.event.PickerEvent;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.mvpview.OsPickerView;
import cn.com.obmenix.pm.ui.presenter.OsPickerPresenter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人
 */
public class OsPickerFragment extends BaseLceFragment<List<RSNode>, OsPickerView, OsPickerPresenter> implements OsPickerView {

    /**
     * The department travels in the arguments bundle, but the listener is only stored as a field,
     * so it is never part of the saved arguments.
     */
    public static OsPickerFragment newInstance(String department, OsPickerItemListener itemListener) {

        Bundle args = new Bundle();
        args.putString("extra_department", department);

        OsPickerFragment fragment = new OsPickerFragment();
        fragment.setArguments(args);
        fragment.setItemListener(itemListener);
        return fragment;
    }

    /**
     * Read from the arguments in onCreate. The value "0" suppresses the select-all header.
     */
    public @Nullable String department;
    public OSPickerAdapter adapter;
    public RecyclerAdapterWithHF headerAdapter;
    public CheckBox headerCheckBox;

    public OsPickerItemListener itemListener;
    /**
     * Set after the first non-empty data even when no header was inflated, so the header check
     * runs at most once per fragment instance.
     */
    public boolean headerAdded;

    /**
     * The null check is needed because the header checkbox exists only after the first non-empty
     * setData, and never when department is "0".
     */
    @Override
    public void setHeaderChecked(boolean b) {
        if (headerCheckBox != null) {
            headerCheckBox.setChecked(b);
        }
    }

    @Override
    public void setData(List<RSNode> data) {
        super.setData(data);

        // Empty data defers the decision to a later call. For example, an empty first load
        // followed by a load with three rows adds the header on the second call.
        if (!headerAdded && !CheckUtils.isEmpty(data)) {
            if (!TextUtils.equals("0", department)) {
                View headerView = getLayoutInflater().inflate(R.layout.view_item_group, null);
                headerView.findViewById(R.id.pd).setVisibility(View.GONE);
                ((TextView) headerView.findViewById(R.id.group_name)).setText(R.string.full_selection);
                headerCheckBox = headerView.findViewById(R.id.group_checkbox);
                headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = v.findViewById(R.id.group_checkbox);
                        // Passes the opposite of the current box state and leaves the box itself
                        // untouched. The box is redrawn later through setHeaderChecked.
                        presenter.selectGroup(department, !checkBox.isChecked());
                    }
                });
                headerAdapter.addHeader(headerView);
            }
            headerAdded = true;
        }

        // Runs after the header step on every call, including empty lists, so stale rows are
        // cleared.
        adapter.swapItemsNotify(data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            department = args.getString("extra_department");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases both subscriptions registered with withBound(this) in onViewCreated.
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_project_task_list_item;
    }

    @Override
    public void loadData() {
        presenter.loadRoster();
    }

    @Override
    public OsPickerPresenter createPresenter() {
        return new OsPickerPresenter(department, itemListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.colorDivider));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        itemDecoration.showHeaderDecoration(true);
        itemDecoration.showFooterDecoration(false);

        recyclerView.addItemDecoration(itemDecoration);

        // The adapter starts empty and is wrapped by headerAdapter, so the header added in setData
        // sits above all roster rows.
        adapter = new OSPickerAdapter(getContext(), new ArrayList<RSNode>());
        headerAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerView.setAdapter(headerAdapter);

        // Runs after both adapters exist, because setData writes to adapter and headerAdapter.
        loadData();

        RxBusBuilder.create(PickerEvent.class)
                .withBound(this)
                .withKey("tag_picker_roster_remove", "tag_picker_roster_add")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<PickerEvent>() {
                    @Override
                    public void accept(PickerEvent event) throws Exception {
                        // Only the fragment whose department matches the currently selected id
                        // refreshes. Any other picker fragment ignores the add or remove event.
                        if (TextUtils.equals(NewOsSelectFragment.selectedId, department)) {
                            adapter.notifyDataSetChanged();
                            presenter.loadRoster();
                        }
                    }
                });
        RxBusBuilder.create(String.class)
                .withBound(this)
                .withKey("tag_os_department_load")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String selectedId) throws Exception {
                        // Reloads when the announced id differs from this fragment's department. A
                        // matching id causes no reload here.
                        if (!TextUtils.equals(selectedId, department)) {
                            presenter.loadRoster();
                        }
                    }
                });

    }

    /**
     * Callbacks supplied by the host through newInstance and passed into the presenter.
     * onRosterAdd is also called directly from group rows.
     */
    public interface OsPickerItemListener {

        void select(List<Contact> rosterNodes, boolean select);

        boolean isContactSelectable(Contact contact);

        void onRosterAdd(RosterNode node);
    }


    public class OSPickerAdapter extends BaseViewAdapter<RSNode> {

        public OSPickerAdapter(Context context, List<RSNode> dataSet) {
            super(context, dataSet);
        }

        @Override
        public int getItemViewType(int position) {
            // Group rows get type 1 and contact rows type 0, and onCreateViewHolder picks the
            // layout by the same values.
            return getItem(position).isGroup ? 1 : 0;
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int resId = viewType == 0 ? R.layout.view_item_contact : R.layout.view_item_group;
            return new CacheViewHolder(createView(parent, resId));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            final RSNode node = getItem(position);
            if (node.isGroup) {

                // The label shows the member count, for example name "Sales" with size 5 gives
                // "Sales(5)".
                holder.textView(R.id.group_name).setText(node.name + String.format("(%d)", node.size));
                // The holder is stored as the tag so the click handler can find the checkbox of
                // the row that was actually clicked.
                holder.view(R.id.group).setTag(holder);
                holder.view(R.id.group).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        CheckBox checkBox = (CheckBox) ((CacheViewHolder) v.getTag()).view(R.id.group_checkbox);

                        presenter.selectGroup(node.id, !checkBox.isChecked());
                    }
                });

                TextView status = holder.textView(R.id.status);
                View loading = holder.view(R.id.loading);

                // The load state comes from node.tag and defaults to 2 (loaded) when the tag is
                // not an Integer. States 0 and 3 show a text label, 1 shows the spinner, and 2
                // hides both. Any other integer leaves both views as a recycled holder last set
                // them.
                int rs = 2;
                if (node.tag instanceof Integer) {
                    rs = (int) node.tag;
                }
                if (rs == 0) {
                    status.setText(R.string.rs_load_unload);
                    status.setTextColor(ResourcesUtil.getColor(R.color.font_c2));
                    status.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                } else if (rs == 2) {
                    status.setText(R.string.rs_load_loaded);
                    status.setTextColor(ResourcesUtil.getColor(R.color.colorPrimary));
                    status.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                } else if (rs == 1) {
                    status.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                } else if (rs == 3) {
                    status.setText(R.string.missed);
                    status.setTextColor(Color.RED);
                    status.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }

                holder.view(R.id.pd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (itemListener != null) {
                            // Builds a RosterNode from the group's name and id and passes it to
                            // the host. Nothing happens without a listener.
                            RosterNode rosterNode = new RosterNode(node.name, true);
                            rosterNode.id(node.id);
                            itemListener.onRosterAdd(rosterNode);
                        }
                    }
                });

                CheckBox checkBox = (CheckBox) holder.view(R.id.group_checkbox);
                checkBox.setChecked(node.check);
                // Groups with no members get a disabled box. The box still reflects node.check.
                checkBox.setEnabled(node.size > 0);
            } else {

                holder.textView(R.id.name).setText(node.name);
                // The avatar is loaded by the contact's id into the icon view.
                GlideUtil.loadAvatar(node.id, holder.imageView(R.id.icon));

                CheckBox checkBox = (CheckBox) holder.view(R.id.checkbox);
                checkBox.setChecked(node.check);
                // The same tag technique as group rows, so the click reads this row's checkbox at
                // click time.
                holder.itemView.setTag(holder);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) ((CacheViewHolder) v.getTag()).view(R.id.checkbox);
                        // Like the group click, this passes the inverse of the current box state
                        // to the presenter.
                        presenter.selectNode(node, !checkBox.isChecked());
                    }
                });
            }
        }
    }

    /**
     * Must be called before the presenter is created, because createPresenter passes this listener
     * into the presenter's constructor.
     */
    public void setItemListener(OsPickerItemListener itemListener) {
        this.itemListener = itemListener;
    }
}
