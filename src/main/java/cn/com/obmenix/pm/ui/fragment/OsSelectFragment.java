/*
 * Shows the whole organisation as an expandable tree of groups and contacts and keeps its check
 * marks in step with a host activity that implements MassPickerListener. Loading is lazy:
 * loadDataLazily asks the presenter for the tree, seeded with the host's current selections. Each
 * setData installs a fresh tree adapter. Checking a row goes through presenter.setNodeChecked, and
 * the presenter reports each affected contact back through updateNode, which forwards it to the
 * host and rolls the check back if the host refuses. A sync-end event on the bus triggers a full
 * reload. The host listener is used without null checks in loading and binding, so the fragment
 * must be attached to an activity that implements it.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.base.LazyLceFragment;
import cn.com.obmenix.pm.bean.RSNode;
import cn.com.obmenix.pm.listener.MassPickerListener;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.mvpview.OsSelectView;
import cn.com.obmenix.pm.ui.presenter.OsSelectPresenter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.adapter.tree.TreeAdapter;
import com.ldzs.recyclerlibrary.callback.OnNodeItemClickListener;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.converters.UnitConverter;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import io.reactivex.functions.Consumer;

import timber.log.Timber;

public class OsSelectFragment extends LazyLceFragment<TreeAdapter.TreeNode<RSNode>, OsSelectView, OsSelectPresenter> implements OsSelectView {

    public OsSelectFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and released in onDestroy, so the subscription survives view
        // recreation.
        RxBusBuilder.create(Boolean.class)
                .withBound(this)
                .withKey("tag_os_sync_end")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {

                        Timber.tag(OsSelectFragment.class.getSimpleName()).d("onOsSyncEnd");

                        // A null payload is ignored, while both true and false trigger a reload.
                        if (isSuccess == null) {
                            return;
                        }

                        loadData();
                    }
                });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public void setData(TreeAdapter.TreeNode<RSNode> data) {
        super.setData(data);
        hasData = true;
        // A new adapter replaces the previous one on every data delivery, so expand state held by
        // the old adapter is not carried over.
        treeAdapter = new OsSelectTreeAdapter(getContext(), data);

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.colorDivider));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth((int) (UnitConverter.dpToPx(0.5f)));
        itemDecoration.showHeaderDecoration(false);
        itemDecoration.showFooterDecoration(false);

        // Only contact rows are handled here. Group rows change through their own checkbox
        // listener.
        treeAdapter.setOnNodeItemClickListener(new OnNodeItemClickListener<RSNode>() {
            @Override
            public void onNodeItemClick(TreeAdapter.TreeNode<RSNode> node, View view, int position) {

                if (node.e.isGroup) {
                    return;
                }

                CheckBox checkBox = view.findViewById(R.id.checkbox);
                // A disabled box means the host's isEnable refused this contact, so the click is
                // dropped.
                if (!checkBox.isEnabled()) {
                    return;
                }

                // The row's tag holds its tree node, set during binding. The click inverts the
                // current box state because the row click does not toggle the box itself.
                TreeAdapter.TreeNode<RSNode> orgNode = (TreeAdapter.TreeNode<RSNode>) view.getTag();
                presenter.setNodeChecked(orgNode, orgNode.e, !checkBox.isChecked());
                treeAdapter.notifyDataSetChanged();
            }
        });

        mRecycler.setAdapter(treeAdapter);
        // setData can run many times and builds a new decoration each time, so this guard keeps
        // the divider from being stacked.
        if (mRecycler.getItemDecorationCount() == 0) {
            mRecycler.addItemDecoration(itemDecoration);
        }
    }
    @Override
    public void onDataChanged() {
        treeAdapter.notifyDataSetChanged();
    }

    @BindView(R.id.recycler_view)
    public RecyclerView mRecycler;
    public @Nullable
    OsSelectTreeAdapter treeAdapter;
    public MassPickerListener massPickerListener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Left null when the activity does not implement MassPickerListener.
        if (activity instanceof MassPickerListener) {
            massPickerListener = (MassPickerListener) activity;
        }
     }
    @Override
    public void loadDataLazily() {
        // Hands the host's current selections to the presenter so the loaded tree can reflect
        // them.
        presenter.loadTree(massPickerListener.getSelects());
    }
    @Override
    public OsSelectPresenter createPresenter() {
        return new OsSelectPresenter();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_project_task_list_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
    }

    public class OsSelectTreeAdapter extends TreeAdapter<RSNode> {

        /**
         * Indentation per tree level, in pixels, computed once per adapter.
         */
        public final int indentWidth = DimenUtils.dpToPx(15.0f);

        public OsSelectTreeAdapter(Context context, TreeAdapter.TreeNode<RSNode> data) {
            super(context, data);

        }

        @Override
        public int getItemViewType(int position) {
            // Group rows get type 1 and contact rows type 2, matching the switch in
            // onCreateViewHolder.
            return getItem(position).isGroup ? 1 : 2;
        }
        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1: {
                    return new CacheViewHolder(createView(parent, R.layout.view_item_tree_group));
                }

                case 2: {
                    return new CacheViewHolder(createView(parent, R.layout.view_item_tree_contact));
                }
            }
            // Reached only for view types other than 1 and 2, which getItemViewType never returns.
            return null;
        }

        @Override
        public void onNodeExpand(TreeNode<RSNode> node, CacheViewHolder holder,boolean expand) {
            super.onNodeExpand(node, holder, expand);

            ImageView status = holder.imageView(R.id.arrow);
            // Keeps the arrow icon in step with the new expand state, using the same mapping as
            // binding.
            status.setImageResource(expand ? R.drawable.ic_arrow_drop_down_black_24dp : R.drawable.ic_arrow_drop_up_black_24dp);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, TreeNode<RSNode> treeNode, RSNode node, int viewType, int position) {

            View parent = holder.itemView;
            // Level 1 gets no left padding, and deeper levels get 15dp per level. For example,
            // level 3 is indented 45dp.
            if (treeNode.level == 1) {
                parent.setPadding(0, parent.getPaddingTop(), parent.getPaddingRight(), parent.getPaddingBottom());
            } else {
                parent.setPadding(indentWidth*treeNode.level, parent.getPaddingTop(), parent.getPaddingRight(), parent.getPaddingBottom());
            }

            if (viewType == 1) {
                ImageView status = holder.imageView(R.id.arrow);
                TextView name = holder.textView(R.id.tree_group_name);
                name.setText(node.name);

                status.setImageResource(treeNode.expand ? R.drawable.ic_arrow_drop_down_black_24dp : R.drawable.ic_arrow_drop_up_black_24dp);

                CheckBox checkBox = (CheckBox) holder.view(R.id.checkbox);
                // The group box is hidden in single mode or when the host hides group checkboxes.
                checkBox.setVisibility(massPickerListener.isHiddenGroupCK() || massPickerListener.isSingleMode()? View.GONE : View.VISIBLE);

                checkBox.setTag(treeNode);
                checkBox.setChecked(node.check);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        TreeAdapter.TreeNode<RSNode> orgNode = (TreeAdapter.TreeNode<RSNode>) v.getTag();
                        // The click has already toggled the box, so its new state is passed as is.
                        // Contact rows pass the inverse because their click lands on the row.
                        presenter.setNodeChecked(orgNode, orgNode.e, cb.isChecked());
                        notifyDataSetChanged();
                    }
                });

            } else {

                TextView name = holder.textView(R.id.name);
                name.setText(node.name);
                GlideUtil.loadAvatar(node.id, holder.imageView(R.id.icon));

                CheckBox checkBox = (CheckBox) holder.view(R.id.checkbox);
                checkBox.setTag(treeNode);
                checkBox.setChecked(node.check);
                // Contact boxes are hidden in single mode, but they are still consulted by the row
                // click.
                checkBox.setVisibility(massPickerListener.isSingleMode()? View.GONE : View.VISIBLE);
                holder.itemView.setTag(treeNode);

                // The host decides per contact whether it may be picked. The row click handler
                // skips disabled boxes.
                checkBox.setEnabled(massPickerListener.isEnable(new Contact(node.id, Contact.Type.user)));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared here, so updateNode must check for null.
        massPickerListener = null;
    }
    /**
     * Called for each contact whose check changed. It is skipped while the fragment is not visible
     * or is detached. A check the host refuses is cleared and pushed back through the presenter as
     * unchecked. An uncheck is always forwarded.
     */
    @Override
    public void updateNode(TreeAdapter.TreeNode<RSNode> node, RSNode contact) {

        if (!userVisible) {
            return;
        }

        if (massPickerListener == null) {
            return;
        }

        Contact c = new Contact(contact.id, Contact.Type.user);
        c.name = contact.name;
        if (contact.check) {
            if (!massPickerListener.select(c, contact.check)) {
                contact.check = false;
                presenter.setNodeChecked(node, contact, false);
            }
        } else {
            massPickerListener.select(c, false);
        }
    }
}
