/*
 * Shows an organisation tree one level at a time. A horizontal breadcrumb bar holds the group
 * nodes entered so far, and below it sits one child picker fragment per node. Entering a group
 * from a picker (onRosterAdd) appends it to the bar and switches the content. Tapping an earlier
 * breadcrumb cuts the bar back to that entry and switches to it. Child fragments are hidden rather
 * than removed, so navigateTo reuses the one already built for a node id, and contact check state
 * and selections are passed to the host activity when it implements MassPickerListener.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.base.BaseLazyFragment;
import cn.com.obmenix.pm.listener.MassPickerListener;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.animation.RecycleAnimatorListener;
import cn.com.obmenix.pm.ui.animation.SlideInRightAnimator;
import cn.com.obmenix.pm.ui.view.FlexibleDividerDecoration;
import cn.com.obmenix.pm.ui.view.VerticalDividerItemDecoration;
import cn.com.obmenix.util.Utils;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.just.agentweb.filechooser.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.utils.content.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 组织结构选择界面，可逐层进入下级节点
 */
public class NewOsSelectFragment extends BaseLazyFragment implements OsPickerFragment.OsPickerItemListener {
    // 当前显示的节点 id
    public static String selectedId;
    /**
     * Breadcrumb list; every path that changes it then navigates to its last item, so the last
     * item is the node whose content is shown.
     */
    public OsNavAdapter navAdapter;
    public LinearLayoutManager layoutManager;
    /**
     * Child fragment visible in the content area; null until the first navigateTo, and that null
     * is what chooses replace over hide/add/show.
     */
    public Fragment currentFragment;
    /**
     * Host activity when it implements MassPickerListener, otherwise null, in which case select
     * does nothing and isContactSelectable answers false.
     */
    public MassPickerListener pickerListener;

    @Override
    public int getLayoutRes() {
        return 2131493151;
    }

    /**
     * Called by a picker when it enters a node: only group nodes extend the breadcrumb, which
     * scrolls so the new last entry is in view before its content is shown; contact nodes are
     * ignored here.
     */
    @Override
    public void onRosterAdd(RosterNode node) {
        if (node.isGroup()) {
            navAdapter.addItemNotify(node);
            layoutManager.scrollToPositionWithOffset(navAdapter.getItemCount() - 1, 0);
            navigateTo(node);
        }
    }

    /**
     * Answers with the host's checked state for the contact; false when no host listener is
     * attached.
     */
    @Override
    public boolean isContactSelectable(Contact contact) {
        if (pickerListener != null) {
            return pickerListener.isChecked(contact);
        }
        return false;
    }

    /**
     * Shows the last breadcrumb entry; on first load that is the root node with id "0" created in
     * onViewCreated, so navAdapter must already exist.
     */
    @Override
    public void onLazyLoad() {
        RosterNode last = navAdapter.getItem(navAdapter.getItemCount() - 1);
        navigateTo(last);
    }

    /**
     * 切换显示内容
     *
     * @param node 切换到的节点
     */
    public final void navigateTo(RosterNode node) {
        // Child fragments are keyed by node id. A node already opened once is reused,
        // not rebuilt.
        String tag = node.id();
        // Static, so the value is shared by all instances; onViewCreated resets it to null.
        selectedId = node.id();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        // Example: after opening root and then group 12, tapping root finds the fragment tagged
        // "0" and reuses it instead of building a new one.
        if (fragment == null) {
            fragment = OsPickerFragment.newInstance(node.id(), this);
        }
        // First display: the container is still empty, so a plain replace puts the fragment in
        // under its tag.
        if (currentFragment == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.view_os_content, fragment, tag)
                    .commit();
            currentFragment = fragment;
        } else {
            // Later switches hide the old fragment instead of removing it, so it stays in the
            // child manager and findFragmentByTag can return it next time.
            if (currentFragment != fragment) {
                FragmentTransaction transaction =
                        getChildFragmentManager().beginTransaction();
                // A fragment just created above is not yet added and must be added; one found by
                // tag is already added and only needs showing.
                if (!fragment.isAdded()) {
                    transaction
                            .hide(currentFragment)
                            .add(R.id.view_os_content, fragment, tag)
                            .commit();
                } else  {
                    transaction
                            .hide(currentFragment)
                            .show(fragment)
                            .commit();
                }
                currentFragment = fragment;
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Selections only reach the host when it implements MassPickerListener.
        if (activity instanceof MassPickerListener) {
            pickerListener = (MassPickerListener) activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.view_os_depart_nav_recycler);
        // Cleared so a value left by another instance does not carry into this view; navigateTo
        // sets it again.
        selectedId = null;
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        List<RosterNode> list = new ArrayList<>();
        // The breadcrumb starts with one root group, labelled from resources and given id "0".
        RosterNode group = new RosterNode(ResourcesUtil.getString(R.string.roster_address), true);
        group.id("0");
        list.add(group);
        navAdapter = new OsNavAdapter(getContext(), list);
        // The adapter supplies both the divider drawable and its 10 dp top and bottom margins.
        VerticalDividerItemDecoration divider = new VerticalDividerItemDecoration.Builder(getContext())
                .drawableProvider(navAdapter)
                .marginProvider(navAdapter)
                .positionInsideItem(false)
                .build();
        recyclerView.addItemDecoration(divider);

        // When an item animation ends, every row is re-bound so the highlight color moves from the
        // former last entry to the new one; re-binding only the inserted row would leave two
        // entries highlighted.
        SlideInRightAnimator animator = new SlideInRightAnimator(new RecycleAnimatorListener() {
            @Override
            public void onAnimationEnd() {
                navAdapter.notifyDataSetChanged();
            }
        });

        RecyclerAdapterWithHF hfAdapter =
                new RecyclerAdapterWithHF(navAdapter) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                        super.onItemClick(viewHolder, position);
                        RosterNode node = navAdapter.getItem(position);
                        // Tapping the entry already shown does nothing.
                        if (position == getItemCount() - 1) {
                            return;
                        }
                        // Keeps entries up to and including the tapped one, e.g. [root, A, B, C]
                        // tapped at position 1 becomes [root, A]; the sub-list is cut from a copy,
                        // not from the list getItems returned.
                        List<RosterNode> copy = new CopyOnWriteArrayList<>(navAdapter.getItems());
                        navAdapter.swapItemsNotify(copy.subList(0, position + 1));
                        navigateTo(node);
                    }
                };

        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(hfAdapter);
    }

    /**
     * Forwards picker selections to the host; dropped when no host listener is attached.
     */
    @Override
    public void select(List<Contact> contacts, boolean checked) {
        if (pickerListener != null) {
            pickerListener.select(contacts, checked);
        }
    }

    /**
     * Adapter for the breadcrumb bar, also serving as drawable and margin provider for the divider
     * decoration built in onViewCreated.
     */
    public class OsNavAdapter extends BaseViewAdapter<RosterNode> implements FlexibleDividerDecoration.DrawableProvider,
            VerticalDividerItemDecoration.MarginProvider {

        public OsNavAdapter(Context context, List<RosterNode> list) {
            super(context, list);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            RosterNode node = getItem(position);
            TextView name = holder.textView(R.id.depart_tv);
            name.setText(node.name());
            // The last entry, the node on screen, is drawn in the primary color and the rest in
            // black.
            name.setTextColor(ResourcesUtil.getColor(position == getItemCount() - 1 ? R.color.primary : R.color.black));
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
            return new CacheViewHolder(createView(parent, 2131493411));
        }

        /**
         * Divider is inset 10 dp from top and bottom, converted to pixels with the bar's context.
         */
        @Override
        public int dividerBottomMargin(int i, RecyclerView recyclerView) {
            return Utils.dpToPx(recyclerView.getContext(), 10);
        }

        @Override
        public int dividerTopMargin(int i, RecyclerView recyclerView) {
            return Utils.dpToPx(recyclerView.getContext(), 10);
        }

        @Override
        public Drawable drawableProvider(int i, RecyclerView recyclerView) {
            return ContextCompat.getDrawable(recyclerView.getContext(), 2131230854);
        }
    }
}
