/*
 * Shows the roster as an expandable list of groups and their members, where the user ticks
 * members. Each tick is forwarded to the hosting activity's MassPickerListener, which owns the
 * real selection. The presenter loads the tree lazily, starting from the listener's current
 * selections. The tree is shown through setData, which builds the adapter once and afterwards only
 * swaps items. A PickerEvent bus subscription asks the presenter to recompute check states when
 * contacts are added or removed elsewhere, so checkboxes are redrawn from RSNode.check rather than
 * kept locally. pickerListener is set in onAttach and cleared in onDetach, and the presenter and
 * every bind read it.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.base.LazyLceFragment;
import cn.com.obmenix.pm.bean.RSNode;
import cn.com.obmenix.pm.event.PickerEvent;
import cn.com.obmenix.pm.listener.MassPickerListener;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.mvpview.RosterSelectView;
import cn.com.obmenix.pm.ui.presenter.RosterSelectPresenter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewHolder;
import com.ldzs.recyclerlibrary.adapter.expand.ExpandAdapter;
import com.ldzs.recyclerlibrary.callback.OnExpandItemClickListener;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.converters.UnitConverter;
import com.thefinestartist.utils.content.ResourcesUtil;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The LCE data type is a list of entries, each pairing a group RSNode with the list of its member
 * RSNodes.
 */
public class RosterSelectFragment extends LazyLceFragment<List<ExpandAdapter.Entry<RSNode, List<RSNode>>>, RosterSelectView, RosterSelectPresenter>
        implements RosterSelectView {

    @BindView(R.id.recycler_view)
    public RecyclerView mRecycler;

    /**
     * Null until the first setData call builds it; reused for every later delivery.
     */
    public RosterSelectTreeAdapter treeAdapter;

    /**
     * Stays null when the host activity doesn't implement MassPickerListener, and is cleared in
     * onDetach; clicks, binds, lazy loading and presenter creation all dereference it.
     */
    public MassPickerListener pickerListener;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_roster_select;
    }

    @Override
    public void setData(List<ExpandAdapter.Entry<RSNode, List<RSNode>>> data) {
        hasData = true;
        // The first delivery builds the adapter, row click handler and divider. Later deliveries
        // go through swapItems, so expand states carry over and the decoration isn't added a
        // second time.
        if (treeAdapter == null) {
            treeAdapter = new RosterSelectTreeAdapter(getContext(), data);
            treeAdapter.setOnExpandItemClickListener(new OnExpandItemClickListener() {
                @Override
                public void onItemClick(View view, int groupPosition, int childPosition) {
                    RSNode groupItem = treeAdapter.getChild(groupPosition, childPosition);

                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.tv_select);
                    // Members that the listener reported as not enabled (see onBindChildHolder)
                    // ignore row clicks.
                    if (!checkBox.isEnabled()) {
                        return;
                    }
                    Contact contact = new Contact(groupItem.id, Contact.Type.user);
                    contact.name = groupItem.name;
                    // A row click doesn't toggle the CheckBox itself, so its current state is read
                    // and the opposite is sent to the listener.
                    boolean checked = checkBox.isChecked();
                    List<Contact> contacts = new ArrayList<>();
                    contacts.add(contact);
                    // clicking the row toggles the current selection
                    pickerListener.select(contacts, !checked);
                }
            });
            SimpleItemDecoration decoration = new SimpleItemDecoration();
            decoration.setColorDrawable(ResourcesUtil.getColor(R.color.divider_cu));
            // The half-dp stroke is converted to pixels and truncated to int; for example, density
            // 3 gives 1.5, which is stored as 1 px.
            decoration.setDivideMode(0);
            decoration.setStrokeWidth((int) UnitConverter.dpToPx(0.5f));
            // No dividers are drawn for header or footer rows.
            decoration.showHeaderDecoration(false);
            decoration.showFooterDecoration(false);

            mRecycler.setAdapter(treeAdapter);
            mRecycler.addItemDecoration(decoration);
        } else {
            treeAdapter.swapItems(data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only a host that implements MassPickerListener is wired; any other host leaves
        // pickerListener null.
        if (activity instanceof MassPickerListener) {
            pickerListener = (MassPickerListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reacts to both the roster-add and roster-remove keys in the library's Background mode.
        // withBound(this) ties the subscription to this fragment, so onDestroy can release it
        // through RxDisposableManager.
        RxBusBuilder.create(PickerEvent.class)
                .withBound(this)
                .withKey("tag_picker_roster_remove", "tag_picker_roster_add")
                .withMode(RxBusMode.Background)
                .subscribe(new Consumer<PickerEvent>() {
                    @Override
                    public void accept(PickerEvent pickerEvent) throws Exception {
                        // Check flags are recomputed in the presenter instead of patching visible
                        // rows here.
                        presenter.refreshCheckStates();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every subscription bound to this fragment, including the one from onCreate.
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pickerListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout manager is set before any adapter exists; setData attaches the adapter later.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
    }

    @Override
    public void loadDataLazily() {
        // Passes the host's current selections so the presenter can mark members that are already
        // chosen.
        presenter.loadSelectableRoster(pickerListener.getSelects());
    }

    @Override
    public RosterSelectPresenter createPresenter() {
        return new RosterSelectPresenter(pickerListener);
    }

    /**
     * Groups and children are both RSNodes. The group row has a select-all checkbox; a child row
     * shows a member with an avatar and its own checkbox.
     */
    public class RosterSelectTreeAdapter extends ExpandAdapter<RSNode, RSNode> {

        // expand state per group name, restored in swapItems
        public Map<String, Boolean> checkedGroups = new HashMap<>();

        public Context context;

        public RosterSelectTreeAdapter(Context context, List<ExpandAdapter.Entry<RSNode, List<RSNode>>> entries) {
            super(context, entries);
            this.context = context;
        }

        @Override
        public BaseViewHolder createGroupHolder(ViewGroup parent) {
            View view = inflateView(parent, R.layout.item_roster_select);

            return new GroupHolder(view);
        }

        @Override
        public BaseViewHolder createChildHolder(ViewGroup parent) {
            View view = inflateView(parent, R.layout.item_roster_select_detail);

            return new ItemHolder(view);
        }

        @Override
        public void onBindGroupHolder(BaseViewHolder holder, int groupPosition) {
            GroupHolder groupHolder = (GroupHolder) holder;

            // btn_less marks an expanded group and btn_plus a collapsed one.
            groupHolder.arrowView.setImageResource(getGroupExpand(groupPosition) ? R.drawable.btn_less : R.drawable.btn_plus);

            RSNode item = getGroup(groupPosition);
            // A group whose name equals the fixed literal is titled with a localized resource
            // string; other groups show their own name.
            groupHolder.titleView.setText(TextUtils.equals(item.name, "我的联系人") ? ResourcesUtil.getString(R.string.route_group_my) : item.name);
            // The click listener reads the position from the tag at click time; onGroupExpand also
            // rewrites this tag.
            groupHolder.checkBox.setTag(groupPosition);
            groupHolder.checkBox.setChecked(item.check);
            // Hidden when the host asks to hide group checkboxes or is picking a single contact.
            groupHolder.checkBox.setVisibility(pickerListener.isHiddenGroupCK() || pickerListener.isSingleMode() ? View.GONE : View.VISIBLE);
            groupHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    Integer position = (Integer) v.getTag();
                    // When onClick runs the CheckBox has already toggled, so isChecked is the new
                    // state. Every member of the group is selected or deselected in one listener
                    // call.
                    List<RSNode> rsNodes = getGroupItems(position);

                    List<Contact> contacts = new ArrayList<>();
                    for (RSNode node : rsNodes) {
                        Contact contact = new Contact(node.id, Contact.Type.user);
                        contact.name = node.name;
                        contacts.add(contact);
                    }
                    pickerListener.select(contacts, checkBox.isChecked());
                }
            });
        }

        @Override
        public BaseViewHolder onBindChildHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
            ItemHolder itemHolder = (ItemHolder) holder;

            RSNode groupItem = getChild(groupPosition, childPosition);
            itemHolder.nameView.setTag(groupItem.id);
            itemHolder.checkBox.setTag(groupItem);
            itemHolder.checkBox.setChecked(groupItem.check);
            // Hidden in single mode, and disabled per contact by isEnable, which the row click
            // handler also honours.
            itemHolder.checkBox.setVisibility(pickerListener.isSingleMode() ? View.GONE : View.VISIBLE);
            itemHolder.checkBox.setEnabled(pickerListener.isEnable(new Contact(groupItem.id, Contact.Type.user)));
            itemHolder.nameView.setText(groupItem.name);
            GlideUtil.loadUserAvatar(groupItem.id, itemHolder.avatarView);

            return null;
        }

        @Override
        public void onGroupExpand(BaseViewHolder holder, boolean isExpanded, int position) {
            // Runs on each expand toggle. The arrow and checkbox are refreshed, and the new state
            // is stored under the group's name, so groups with the same name share one entry.
            super.onGroupExpand(holder, isExpanded, position);

            GroupHolder groupHolder = (GroupHolder) holder;

            groupHolder.arrowView.setImageResource(isExpanded ? R.drawable.btn_less : R.drawable.btn_plus);
            RSNode item = getGroup(position);
            groupHolder.checkBox.setChecked(item.check);
            checkedGroups.put(item.name, isExpanded);
            groupHolder.checkBox.setTag(position);
        }

        @Override
        public void swapItems(List<Entry<RSNode, List<RSNode>>> items) {
            // Builds one expand flag per incoming entry, in the same order. Groups with no
            // recorded state start collapsed. For example, if only "A" was expanded and the new
            // list is [B, A, C], the flags are [false, true, false].
            List<Boolean> checkList2 = new ArrayList<>();
            for (ExpandAdapter.Entry<RSNode, List<RSNode>> entry :
                    items) {
                Boolean b = checkedGroups.get(entry.getK().name);
                if (b == null) {
                    b = false;
                }
                checkList2.add(b);
            }

            super.swapItems(items, checkList2);
        }

        /**
         * The checkbox uses the same tv_select id as the member row, which is the id the row click
         * handler looks up.
         */
        public class GroupHolder extends BaseViewHolder {

            public ImageView arrowView;

            public TextView titleView;

            public CheckBox checkBox;

            public GroupHolder(View itemView) {
                super(itemView);
                arrowView = (ImageView) itemView.findViewById(R.id.ib_indicator);
                titleView = (TextView) itemView.findViewById(R.id.group_tv);
                checkBox = (CheckBox) itemView.findViewById(R.id.tv_select);
            }
        }

        /**
         * Member row: name, avatar and a tv_select checkbox, found by id once per holder.
         */
        public class ItemHolder extends BaseViewHolder {

            public TextView nameView;

            public ImageView avatarView;

            public CheckBox checkBox;

            public ItemHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.roster_name_tv);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
                checkBox = (CheckBox) itemView.findViewById(R.id.tv_select);
            }
        }
    }
}
