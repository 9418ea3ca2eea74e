/*
 * Shows the department tree as a drill-down: a horizontal breadcrumb list holds the path from the
 * root node (id "0") to the level now shown, and each level's members appear in an OsListFragment
 * kept in the fragment manager under that node's id. Tapping a group inside the fragment appends
 * it to the path, tapping an earlier crumb cuts the path back to it, and Back removes the last
 * crumb. The options menu always acts on the last node of the path, calling the address book
 * service and then asking it to resync the affected group. fragmentManager must be set before
 * initViews, because initViews ends by showing the root's fragment.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.OsModel;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.animation.RecycleAnimatorListener;
import cn.com.obmenix.pm.ui.animation.SlideInRightAnimator;
import cn.com.obmenix.pm.ui.fragment.OsListFragment;
import cn.com.obmenix.pm.ui.view.FlexibleDividerDecoration;
import cn.com.obmenix.pm.ui.view.VerticalDividerItemDecoration;
import cn.com.obmenix.util.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import retrofit2.converter.gson.NoBodyEntity;

/**
 * 部门中心。
 */

public class Os2Activity extends ToolbarActivity implements OsListFragment.OsItemListener {

    /**
     * Breadcrumb path, root at index 0 and the level now shown at the end; the menu handlers and
     * onBackPressed read the current node from here.
     */
    public OsAdapter adapter;
    /**
     * Kept so onOsItemClick can scroll the strip to the newly added crumb.
     */
    public LinearLayoutManager layoutManager;
    /**
     * The fragment now visible; showFragment compares the target against it to decide between
     * doing nothing, showing it, or adding it.
     */
    public Fragment currentFragment;

    /**
     * Java 内部类和静态内部类有着区别，非静态内部类需要内部类前关联一个外部类实例，
     */
    public class OsAdapter extends BaseViewAdapter<RosterNode> implements FlexibleDividerDecoration.DrawableProvider, VerticalDividerItemDecoration.MarginProvider {
        /**
         * The given list becomes the path; initViews passes a list holding only the root node.
         */
        public OsAdapter(Context mContext, List<RosterNode> items) {
            super(mContext, items);
        }

        /**
         * Keeps the items in [fromIndex, toIndex) and drops the rest; callers in this class always
         * pass 0, so it truncates the path to its first toIndex crumbs. Example: with root, A, B,
         * C, tapping A (position 1) calls replaceRange(0, 2) and leaves root, A. A fromIndex at or
         * past the item count changes nothing.
         */
        public void replaceRange(int fromIndex, int toIndex) {
            if (fromIndex >= getItemCount()) {
                return;
            }
            // The range is cut from a copy of the current items, not from the adapter's own list.
            CopyOnWriteArrayList<RosterNode> nodes = new CopyOnWriteArrayList<>(getItems());
            swapItemsNotify(nodes.subList(fromIndex, toIndex));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder viewHolder, int position) {
            RosterNode node = getItem(position);
            TextView nameView = viewHolder.textView(R.id.item_name_text_view);
            nameView.setText(node.name());
            // The last crumb, the level being shown, gets a different tint from the white of the
            // crumbs before it.
            nameView.setTextColor(position == adapter.getItemCount() - 1 ? Color.parseColor("#9fffff") : Color.parseColor("#ffffff"));
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.module_os_bread_crumb_item));
        }

        /**
         * Every path change in this class keeps at least the root crumb, so this index stays in
         * range.
         */
        public RosterNode getLastItem() {
            return items.get(items.size() - 1);
        }

        /**
         * Gives each arrow divider a 10dp margin at the bottom, converted to pixels for the list's
         * density.
         */
        @Override
        public int dividerBottomMargin(int position, RecyclerView parent) {
            return Utils.dp2px(parent.getContext(), 10.0F);
        }

        /**
         * Gives each arrow divider the same 10dp margin at the top.
         */
        @Override
        public int dividerTopMargin(int position, RecyclerView parent) {
            return Utils.dp2px(parent.getContext(), 10.0F);
        }

        @Override
        public Drawable drawableProvider(int position, RecyclerView parent) {
            // Draws a forward arrow between crumbs; showLastDivider(false) in initViews leaves
            // none after the last one.
            return ContextCompat.getDrawable(parent.getContext(), R.drawable.ic_arrow_forward_white_24dp);
        }
    }

    /**
     * Builds the strip with the root node, wires the dividers, animator and tap handling, then
     * shows the root's fragment.
     */
    public final void initViews() {
        setTitle(R.string.tab_os);
        RecyclerView rcOs = (RecyclerView) findViewById(R.id.os_bread_crumbs_rv);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rcOs.setLayoutManager(layoutManager);
        List<RosterNode> nodes = new ArrayList<>();
        RosterNode node = new RosterNode(ResourcesUtil.getString(R.string.tab_os), true);
        // "0" is the root id, the same id OsActivity uses to fetch the roster.
        node.id("0");
        nodes.add(node);
        adapter = new OsAdapter(this, nodes);
        // The adapter supplies both the arrow drawable and its margins.
        rcOs.addItemDecoration(new VerticalDividerItemDecoration.Builder(this)
                .drawableProvider(adapter)
                .marginProvider(adapter)
                .showLastDivider(false)
                .build());

        // After the slide-in finishes, everything is rebound so the tint moves from the previous
        // last crumb to the new one.
        SlideInRightAnimator animator = new SlideInRightAnimator(new RecycleAnimatorListener() {
            @Override
            public void onAnimationFinished() {
                adapter.notifyDataSetChanged();
            }
        });
        RecyclerAdapterWithHF adapterWithHF = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int realPosition) {
                super.onItemClick(vh, realPosition);
                RosterNode rosterNode = adapter.getItem(realPosition);
                // Tapping the crumb that is already shown does nothing.
                if (realPosition == getItemCount() - 1) {
                    return;
                }

                // The node is read before the cut, then its fragment is shown; for example,
                // tapping position 1 keeps two crumbs and shows that node's list.
                adapter.replaceRange(0, realPosition + 1);
                showFragment(rosterNode);
            }
        };
        rcOs.setItemAnimator(animator);
        rcOs.setAdapter(adapterWithHF);

        // Show  fragment
        showFragment(adapter.getItem(adapter.getItemCount() - 1));
    }

    /**
     * Keeps one fragment per node id and reuses it through its tag, so a level visited before
     * keeps its fragment. It also invalidates the menu, so onPrepareOptionsMenu re-checks the
     * settings item against the new depth.
     */
    public final void showFragment(RosterNode node) {
        invalidateOptionsMenu();
        String tag = node.id();
        Fragment f = fragmentManager.findFragmentByTag(tag);
        // No fragment for this id yet, so a new one is made for the node.
        if (f == null) {
            f = OsListFragment.newInstance(node.id());
        }
        // On the first call nothing is in the container yet, so the fragment replaces its
        // contents.
        if (currentFragment == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.fl_fragment, f, tag)
                    .commit();
            currentFragment = f;
            return;
        }
        // Other fragments are hidden rather than removed, which keeps them in the manager for
        // later reuse by tag. Showing the fragment that is already current changes nothing.
        if (currentFragment != f) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (!f.isAdded()) {
                ft.hide(currentFragment).add(R.id.fl_fragment, f, tag).commit();
            } else {
                ft.hide(currentFragment).show(f).commit();
            }
            currentFragment = f;
        }
        currentFragment = f;
    }

    /**
     * Set in onCreate; showFragment depends on it.
     */
    public FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which calls showFragment.
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_os);
        initViews();
    }

    @Override
    public boolean showShadow() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_department_center, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Every action below targets the level currently shown.
        RosterNode node = adapter.getLastItem();
        if (i == R.id.menu_search) {
            // Opens search with the same extra value as OsActivity's search item.
            new ActivityBuilder(FTSSearchTypeActivity.class).set("extra_type", 2).start();
        } else if (i == R.id.menu_add_os) {
            // 新增子部门
            new MaterialDialog.Builder(this)
                    .title(R.string.os_title_input_name)
                    .inputRange(1, 50)
                    .input(R.string.os_hint_input_name, 0, false, (dialog, input) -> onGroupNameInput(dialog, input))
                    .positiveText(R.string.os_btn_add)
                    .negativeText(R.string.input_dlg_cancel)
                    .onPositive((dialog, which) -> createSubGroup(node, dialog, which))
                    .show();
        } else if (i == R.id.menu_os_rename) {
            // The rename dialog's title is prefixed with the current name.
            String name = node.name();
            // 重命名部门
            new MaterialDialog.Builder(this)
                    .title(name + ": " + getString(R.string.os_title_rename_group))
                    .inputRange(1, 50)
                    .input(R.string.os_hint_input_name, 0, false, (dialog, input) -> onRenameInput(dialog, input))
                    .positiveText(R.string.os_btn_add)
                    .negativeText(R.string.input_dlg_cancel)
                    .onPositive((dialog, which) -> renameGroup(node, dialog, which))
                    .show();
        } else if (i == R.id.menu_add_os_member) {
            // 添加部门成员
            AppClient.getInstance().addressBook().getUngroupedMembers()
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new RxHttpSubscriber<List<OsModel>>() {
                        @Override
                        public void onNext(List<OsModel> models) {
                            super.onNext(models);
                            // Names keep the order of models, so the indices the dialog returns
                            // map straight back into models.
                            List<String> users = models.stream().map(OsModel::getName).collect(Collectors.toList());
                            // With no ungrouped members a toast is shown and no dialog opens.
                            if (users.isEmpty()) {
                                toastMessage("\u5f53\u524d\u6ca1\u6709\u672a\u5206\u7ec4\u6210\u5458\u3002");
                                return;
                            }
                            new MaterialDialog.Builder(Os2Activity.this)
                                    .title(R.string.os_select_add_os_member)
                                    .items(users)
                                    .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                                        @Override
                                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                            // Turns the chosen indices into a comma-joined id
                                            // string. For example, choosing rows 0 and 2 gives
                                            // "id0,id2". These are added to the current node,
                                            // which is resynced on success.
                                            String members = Arrays.stream(which).map(e -> getMemberId(models, e)).collect(Collectors.joining(","));
                                            AppClient.getInstance().addressBook().addMembers(members, node.id())
                                                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                                    .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                                                        @Override
                                                        public void onNext(NoBodyEntity entity) {
                                                            super.onNext(entity);
                                                            AppClient.getInstance().addressBook().syncGroup(node.id());
                                                            toastMessage("\u6210\u5458\u6dfb\u52a0\u6210\u529f\u3002");
                                                        }
                                                    });
                                            return true;
                                        }

                                        private String getMemberId(List<OsModel> models, Integer e) {
                                            return models.get(e).getId();
                                        }
                                    })
                                    .positiveText(R.string.os_btn_add)
                                    .negativeText(R.string.input_dlg_cancel)
                                    .show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // The server error message is appended to the failure toast.
                            toastMessage("\u83b7\u53d6\u672a\u5206\u7ec4\u7528\u6237\u5931\u8d25\uff1a" + e.getMessage());
                        }
                    });
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The settings item is visible only to admin users, and only below the root (more than one
        // crumb).
        menu.findItem(R.id.menu_os_setting)
                .setVisible(LTLoginManager.getInstance().getUser().isAdmin() && adapter.getItemCount() > 1);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reads the typed name from the dialog, creates the subgroup under the node, then resyncs that
     * node so the new child appears in its list.
     */
    private void createSubGroup(RosterNode node, MaterialDialog dialog, DialogAction which) {
        String groupName = dialog.getInputEditText().getText().toString();
        AppClient.getInstance().addressBook().addSubGroup(node.id(), groupName)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity entity) {
                        super.onNext(entity);
                        AppClient.getInstance().addressBook().syncGroup(node.id());
                        toastMessage("\u5b50\u90e8\u95e8\u65b0\u589e\u6210\u529f\u3002");
                    }
                });
    }

    /**
     * Does nothing; the typed text is read from the dialog's field when the positive button is
     * pressed.
     */
    public static void onGroupNameInput(MaterialDialog dialog, CharSequence input) {

    }

    /**
     * Renames the node, then resyncs the node's parent, because the parent's list shows the name.
     * It then goes back one level to that parent.
     */
    private void renameGroup(RosterNode node, MaterialDialog dialog, DialogAction which) {
        String groupName = dialog.getInputEditText().getText().toString();
        AppClient.getInstance().addressBook().renameGroup(node.id(), groupName)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity entity) {
                        super.onNext(entity);
                        AppClient.getInstance().addressBook().syncGroup(node.parent().id());
                        toastMessage("\u90e8\u95e8\u540d\u79f0\u4fee\u6539\u6210\u529f\u3002");
                        // Pops the renamed node's crumb and shows the parent's fragment.
                        onBackPressed();
                    }
                });
    }

    /**
     * Does nothing; renameGroup reads the text from the dialog's field.
     */
    public static void onRenameInput(MaterialDialog dialog, CharSequence input) {

    }

    /**
     * With only the root left, the screen closes. Otherwise the next-to-last node is shown and the
     * path is cut. Example: root, A, B shows A's fragment and keeps root, A.
     */
    @Override
    public void onBackPressed() {
        if (adapter.getItemCount() == 1) {
            finish();
        } else {
            showFragment(adapter.getItem(adapter.getItemCount() - 2));
            adapter.replaceRange(0, adapter.getItemCount() - 1);
        }
    }

    /**
     * Called by the list fragment. A group is pushed onto the path, scrolled into view and shown.
     * A user row opens a chat, unless it is the signed-in user.
     */
    @Override
    public void onOsItemClick(RosterNode node) {
        if (node.isGroup()) {
            adapter.addItemNotify(node);
            layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
            showFragment(node);
        } else {
            if (TextUtils.equals(node.id(), PmApp.currentUserId())) {
                return;
            }
            pmApp.openChat(this, Contact.Type.user, node);
        }
    }
}
