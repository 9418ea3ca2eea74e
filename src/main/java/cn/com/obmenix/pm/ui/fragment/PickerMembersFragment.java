/*
 * Shows a contact's roster members in an indexed list and a sliding panel of the current picks,
 * then reports the picks to the host activity. The host must implement PickerMembersListener,
 * which onAttach captures. The host supplies the list adapter, the selection rules and the
 * single-mode flag, and it receives commits or single clicks. onViewCreated wires both lists and
 * then calls loadData, which asks the presenter for the contact's members; setData takes the
 * loaded list. Selection state lives in the member adapter, and each change is copied to the panel
 * adapter, the count text, the confirm button and the select-all box.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseLceFragment;
import cn.com.obmenix.pm.bean.MenuEntity;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.adapter.PickerMembersAdapter;
import cn.com.obmenix.pm.ui.mvpview.PickerMembersView;
import cn.com.obmenix.pm.ui.presenter.PickerMembersPresenter;
import cn.com.obmenix.pm.ui.view.FButton;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import cn.com.obmenix.pm.util.GlideUtil;

import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thefinestartist.converters.UnitConverter;
import com.thefinestartist.utils.content.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.EntityWrapper;
import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableHeaderAdapter;
import me.yokeyword.indexablerv.IndexableLayout;
import me.yokeyword.indexablerv.RealAdapter;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 选择人员
 */
public class PickerMembersFragment
        extends BaseLceFragment<List<RosterNode>, PickerMembersView, PickerMembersPresenter>
        implements PickerMembersView {
    //选中人员列表展示
    @BindView(R.id.pickerShowRecycler)
    public RecyclerView pickerShowRecycler;

    //显示列表
    @BindView(R.id.indexableLayout)
    public IndexableLayout indexableLayout;

    //选中人数，全选复选框
    @BindView(R.id.selectInfoTv)
    public TextView selectInfoTv;
    @BindView(R.id.selectAllCk)
    public AppCompatCheckBox selectAllCk;
    @BindView(R.id.confirm)
    public FButton confirmBt;
    @BindView(R.id.panelLayout)
    public SlidingUpPanelLayout panelLayout;

    /**
     * Key under which newInstance stores the contact and onCreate reads it back.
     */
    private static final String EXTRA_CONTACT = "extra_contact";

    /**
     * Passing the contact through the arguments Bundle lets it be restored when Android recreates
     * the fragment.
     */
    public static PickerMembersFragment newInstance(Contact contact) {
        PickerMembersFragment fragment = new PickerMembersFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CONTACT, contact);
        fragment.setArguments(args);
        return fragment;
    }

    private PickerMembersAdapter memberAdapter;
    private PickerShowAdapter pickerShowAdapter;

    private IndexableHeaderAdapter<MenuEntity> headerAdapter;

    /**
     * Stays null if the host does not implement the interface. onViewCreated, isSelectable,
     * updateSelectAll and the click handlers dereference it without a check, so the host must
     * implement it.
     */
    private PickerMembersListener listener;
    /**
     * The full loaded list, set in setData. onSelectAll and selectNode iterate it, so they need
     * data to have arrived first.
     */
    private List<RosterNode> members;
    /**
     * Upper bound on the number of picks. Its default of 0 makes isSelectable false for every node
     * until setMaxSelectSize is called.
     */
    private int maxSelectSize;
    /**
     * Null when no arguments were given, and then loadData does nothing.
     */
    private Contact contact;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_picker_members;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            contact = args.getParcelable(EXTRA_CONTACT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In single mode a click picks one member at once, so the panel of picks is hidden.
        if (listener != null && listener.isSingleMode()) {
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

        indexableLayout.setStickyEnable(false);
        // The adapter comes from the host and holds the selection. The same instance also supplies
        // per-row divider color, visibility, margin and size below.
        memberAdapter = listener.getAdapter();
        indexableLayout.setAdapter(memberAdapter);

        // A header adapter is added only if setHeaderAdapter was called before the view was
        // created.
        if (headerAdapter != null) {
            indexableLayout.addHeaderAdapter(headerAdapter);
        }

        // 设置索引比较模式
        indexableLayout.setCompareMode(1);
        indexableLayout.setOverlayStyle_Center();

        indexableLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorProvider(memberAdapter)
                .visibilityProvider(memberAdapter)
                .marginProvider(memberAdapter)
                .sizeProvider(memberAdapter)
                .build());

        memberAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<RosterNode>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, RosterNode entity) {
                // In single mode the tapped entity goes straight to the host, and no selection
                // bookkeeping happens.
                if (listener.isSingleMode()) {
                    listener.onMembersItemClick(entity);
                    return;
                }
                // Toggle behaviour: removing is always allowed, but adding needs isSelectable.
                // When the limit is reached, tapping an unselected row adds nothing, yet the text,
                // button and box below are still refreshed.
                if (memberAdapter.containsMember(entity)) {
                    memberAdapter.removeMember(entity);
                    pickerShowAdapter.removeNotify(entity);
                } else if (isSelectable(entity)) {
                    memberAdapter.addMember(entity);
                    pickerShowAdapter.addItemNotify(entity);
                }

                // The confirm button is shown only while at least one member is picked. For
                // example, dropping from 1 pick to 0 hides it.
                int count = memberAdapter.getMemberCount();
                selectInfoTv.setText(getString(R.string.tips_select_info, count));
                confirmBt.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                updateSelectAll();
            }
        });

        // The panel adapter starts empty and is filled only through addItemNotify calls that
        // mirror the member adapter.
        pickerShowAdapter = new PickerShowAdapter(getContext(), new ArrayList<>());
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        pickerShowRecycler.setLayoutManager(manager);
        pickerShowRecycler.setAdapter(pickerShowAdapter);

        // Picked rows get half-dp grey dividers, with header and footer dividers turned off.
        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.grey_200));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth((int) UnitConverter.dpToPx(0.5f));
        decoration.showHeaderDecoration(false);
        decoration.showFooterDecoration(false);
        pickerShowRecycler.addItemDecoration(decoration);

        // Loading starts last so that both adapters exist before setData touches them.
        loadData();
    }

    @Override
    public void loadData() {
        if (contact == null) {
            return;
        }
        presenter.loadMembers(contact);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PickerMembersListener) {
            listener = (PickerMembersListener) context;
        }
    }

    public void setMaxSelectSize(int maxSelectSize) {
        this.maxSelectSize = maxSelectSize;
    }

    public void setHeaderAdapter(IndexableHeaderAdapter<MenuEntity> headerAdapter) {
        this.headerAdapter = headerAdapter;
    }

    @Override
    public PickerMembersPresenter createPresenter() {
        return new PickerMembersPresenter();
    }

    /**
     * In multi mode with selectAllInit, each node passes isSelectable in list order until the
     * count reaches maxSelectSize. For example, with maxSelectSize 3 and 5 selectable nodes, the
     * first 3 are picked and the select-all box is then checked.
     */
    @Override
    public void setData(List<RosterNode> data) {
        super.setData(data);
        memberAdapter.setDatas(data);
        this.members = data;
        if (listener != null && !listener.isSingleMode()) {
            if (listener.selectAllInit()) {
                for (RosterNode node : members) {
                    if (isSelectable(node)) {
                        memberAdapter.addMember(node);
                        pickerShowAdapter.addItemNotify(node);
                    }
                }
                selectAllCk.setChecked(true);
            }
            if (memberAdapter.getMemberCount() > 0) {
                confirmBt.setVisibility(View.VISIBLE);
            }
        }

        // The count text is refreshed in both modes, after the view switches to its content state.
        showContent();
        selectInfoTv.setText(getString(R.string.tips_select_info, memberAdapter.getMemberCount()));
    }

    /**
     * Returns true when it consumed the back press by collapsing an expanded panel. False lets the
     * host handle it, which is always the case in single mode.
     */
    public boolean onBackPressed() {
        if (listener != null && listener.isSingleMode()) {
            return false;
        }
        if (panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }
        return false;
    }

    @OnClick(R.id.confirm)
    public void onConfirm() {
        if (listener != null) {
            listener.onCommit(memberAdapter.getMembers());
        }
    }

    /**
     * A checkbox flips its checked state before its click handler runs, so isChecked here is the
     * new state.
     */
    @OnClick(R.id.selectAllCk)
    public void onSelectAll() {
        if (selectAllCk.isChecked()) {
            // Each node goes through selectNode without scrolling, which skips members already
            // picked and stops adding once maxSelectSize is reached.
            for (RosterNode node : members) {
                if (isSelectable(node)) {
                    selectNode(node, false);
                }
            }
            if (memberAdapter.getMemberCount() > 0) {
                confirmBt.setVisibility(View.VISIBLE);
            }
            // This may uncheck the box again when fewer members were picked than
            // getMaxCanSelectSize reports.
            updateSelectAll();
        } else {
            // Unchecking clears every pick, including those made one by one.
            memberAdapter.clearMembers();
            confirmBt.setVisibility(View.GONE);
            pickerShowAdapter.clearNotify();
        }
        selectInfoTv.setText(getString(R.string.tips_select_info, memberAdapter.getMemberCount()));
    }

    /**
     * Selects by id, not by object identity, and adds the matching instance from members so both
     * adapters hold the loaded objects. It does nothing if the id is already picked, the node is
     * not selectable, or no loaded member has that id.
     */
    public void selectNode(RosterNode node, boolean smoothScroll2Position) {
        if (memberAdapter.containsMemberId(node.id())) {
            return;
        }
        if (!isSelectable(node)) {
            return;
        }
        for (RosterNode node1 : members) {
            if (TextUtils.equals(node1.id(), node.id())) {
                if (smoothScroll2Position) {
                    // Rows of the real adapter with view type Integer.MAX_VALUE are member rows,
                    // and rows of other types are skipped. Because i counts every row, it is the
                    // position passed to scrollToPosition.
                    RealAdapter adapter = (RealAdapter) indexableLayout.getRecyclerView().getAdapter();
                    int realCount = adapter.getItemCount();
                    for (int i = 0; i < realCount; i++) {
                        // 内容条目的类型
                        if (adapter.getItemViewType(i) == Integer.MAX_VALUE) {
                            EntityWrapper<RosterNode> wrapper = (EntityWrapper<RosterNode>) adapter.getItems().get(i);
                            RosterNode temp = wrapper.getData();
                            if (TextUtils.equals(temp.id(), node1.id())) {
                                indexableLayout.getRecyclerView().getLayoutManager().scrollToPosition(i);
                                break;
                            }
                        }
                    }
                }
                memberAdapter.addMember(node1);
                pickerShowAdapter.addItemNotify(node1);
                int count = memberAdapter.getMemberCount();
                selectInfoTv.setText(getString(R.string.tips_select_info, count));
                confirmBt.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * The box is checked only when the pick count equals the host's maximum for the loaded list.
     * For example, if the host reports 4 and 4 are picked, it is checked; at 3 it is not.
     */
    private void updateSelectAll() {
        int count = memberAdapter.getMemberCount();
        selectAllCk.setChecked(count == listener.getMaxCanSelectSize(members));
    }

    /**
     * Gate used before every add: there must be room under maxSelectSize, and the host must accept
     * the node.
     */
    private boolean isSelectable(RosterNode node) {
        return memberAdapter.getMemberCount() < maxSelectSize && listener.canSelect(node);
    }

    /**
     * An inner class, so the remove button can reach the fragment's views, memberAdapter and
     * updateSelectAll.
     */
    public class PickerShowAdapter extends BaseViewAdapter<RosterNode> {

        public PickerShowAdapter(Context context, List<RosterNode> list) {
            super(context, list);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_select_show));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, final int position) {
            TextView nameTv = (TextView) holder.view(R.id.showNameTv);
            ImageView iconIv = (ImageView) holder.view(R.id.showAvatarIv);
            final RosterNode node = getItem(position);
            // The display name is looked up by id instead of taken from the node.
            nameTv.setText(ContactNameHelper.getUserDisplayName(node.id()));
            GlideUtil.loadAvatar(node.id(), iconIv);
            FancyButton removeBt = (FancyButton) holder.view(R.id.removeBt);
            removeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the node from both adapters, then refreshes the count, button and
                    // box exactly as a list click does.
                    removeNotify(node);
                    memberAdapter.removeMember(node);
                    int count = memberAdapter.getMemberCount();
                    selectInfoTv.setText(getString(R.string.tips_select_info, count));
                    confirmBt.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    updateSelectAll();
                }
            });
        }
    }


    /**
     * Contract the host activity fulfils for both the list fragment and the search fragment.
     */
    public interface PickerMembersListener {
        /**
         * The count at which updateSelectAll shows the select-all box as checked.
         */
        int getMaxCanSelectSize(List<RosterNode> nodes);

        /**
         * Whether every selectable member is picked as soon as data loads in multi mode.
         */
        boolean selectAllInit();

        /**
         * In single mode, taps go to onMembersItemClick, the panel is hidden and back presses are
         * not consumed.
         */
        boolean isSingleMode();

        void onCommit(List<RosterNode> selectedNodes);

        /**
         * Per-node rule, combined with maxSelectSize in isSelectable.
         */
        boolean canSelect(RosterNode node);

        void onMembersItemClick(RosterNode entity);

        /**
         * Called on every view creation; the returned adapter holds the selection state.
         */
        PickerMembersAdapter getAdapter();
    }
}
