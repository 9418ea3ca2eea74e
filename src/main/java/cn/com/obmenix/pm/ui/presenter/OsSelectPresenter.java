/*
 * Builds a checkable tree of the whole address book and keeps each group's check state in step
 * with its members. loadTree copies the roster from the root node into TreeAdapter nodes, stores
 * the tree in rootNode, gives it to the view, and then checks each pre-selected contact. Checking
 * a node pushes the new state down to all its descendants, refreshing member rows in the view. It
 * then recomputes each ancestor on the way up, so a group counts as checked only when all its
 * children are. rootNode is shared by every lookup, so selections depend on loadTree having
 * delivered its result first.
 */
package cn.com.obmenix.pm.ui.presenter;

import android.text.TextUtils;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.RSNode;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.mvpview.OsSelectView;

import com.common.http.Transformers;
import com.ldzs.recyclerlibrary.adapter.tree.TreeAdapter;
import com.yuyh.library.utils.CheckUtils;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;

public class OsSelectPresenter extends BasePresenter<OsSelectView> {
    /**
     * Root of the built tree, set only when loadTree delivers its result; selectContact searches
     * from it, so it has to be set before any selection.
     */
    private TreeAdapter.TreeNode<RSNode> rootNode;

    /**
     * A node with no children keeps its own flag. A group with children is checked only when every
     * child is. Group children are recomputed recursively and their flags rewritten, so one call
     * refreshes the whole subtree. Example: a group holding checked user A and subgroup G with one
     * checked and one unchecked user sets G to false and returns false.
     */
    private boolean computeCheck(TreeAdapter.TreeNode<RSNode> treeNode) {
        if (CheckUtils.isEmpty(treeNode.child))
            return treeNode.e.check;
        else {
            boolean check = true;
            for (TreeAdapter.TreeNode<RSNode> child : treeNode.child) {
                boolean childCheck;
                if (child.e.isGroup) {
                    childCheck = computeCheck(child);
                    child.e.check = childCheck;
                } else {
                    childCheck = child.e.check;
                }
                // There is no break here, so every later subgroup still gets its flag rewritten
                // after a false child has been seen.
                if (!childCheck)
                    check = false;
            }
            return check;
        }
    }

    /**
     * Climbs from the node to the root, recomputing each ancestor's flag from its children; the
     * walk ends at the node whose parent is null. Each step calls computeCheck, which descends
     * again into sibling subgroups, so the cost grows with the size of every ancestor's subtree.
     */
    private void updateParentCheck(TreeAdapter.TreeNode<RSNode> treeNode) {
        if (treeNode.parent != null) {
            treeNode.parent.e.check = computeCheck(treeNode.parent);
            updateParentCheck(treeNode.parent);
        }
    }

    /**
     * contacts are the pre-selected entries. Their selectContact lookups start inside onNext,
     * after rootNode has been set, and that is why the loop sits there. A null or empty list
     * selects nothing, and the loop runs even when the view is detached.
     */
    public void loadTree(final List<Contact> contacts) {
        Subscription subscription = Observable.fromCallable(new Callable<TreeAdapter.TreeNode<RSNode>>() {
            @Override
            public TreeAdapter.TreeNode<RSNode> call() throws Exception {
                RosterNode rootNode = AppClient.getInstance().getAddressBook().getRootNode();
                RSNode rsnode = new RSNode();
                // The root is marked as a group, so setNodeChecked on the root would cascade to
                // every node.
                rsnode.isGroup = true;
                rsnode.id = rootNode.id();
                rsnode.name = rootNode.name();
                TreeAdapter.TreeNode<RSNode> treeNode = new TreeAdapter.TreeNode<RSNode>(rsnode);
                buildTree(treeNode, rootNode.children());
                return treeNode;
            }
        }).compose(Transformers.<TreeAdapter.TreeNode<RSNode>>switchSchedulers())
                .subscribe(new SimpleSubscriber<TreeAdapter.TreeNode<RSNode>>() {
                    @Override
                    public void onNext(TreeAdapter.TreeNode<RSNode> rsNodeTreeNode) {
                        super.onNext(rsNodeTreeNode);
                        rootNode = rsNodeTreeNode;
                        if (isViewAttached()) {
                            getView().setData(rsNodeTreeNode);
                            getView().showContent();
                        }
                        if (!CheckUtils.isEmpty(contacts)) {
                            for (Contact contact : contacts) {
                                selectContact(contact, true);
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Depth-first copy of the roster nodes under node, keeping the roster's order. Each child is
     * created with node as its parent and then appended to node.child. Check flags are left at
     * their defaults. A group with no children becomes a node with nothing under it.
     */
    private void buildTree(TreeAdapter.TreeNode<RSNode> node, List<RosterNode> nodes) {
        for (RosterNode rosterNode : nodes) {
            RSNode rs = new RSNode();
            rs.id = rosterNode.id();
            rs.name = rosterNode.name();
            TreeAdapter.TreeNode<RSNode> childList = new TreeAdapter.TreeNode<RSNode>(node, rs);
            if (rosterNode.isGroup()) {
                rs.isGroup = true;
                if (!CheckUtils.isEmpty(rosterNode.children()))
                    buildTree(childList, rosterNode.children());
            } else {
                rs.isGroup = false;
            }
            node.child.add(childList);
        }
    }

    /**
     * Depth-first search for the first user node whose id equals contact.id; each group is fully
     * searched before the next sibling is tried. Group ids are never compared, so a group is never
     * returned. Returns null when node has no children or nothing matches.
     */
    private TreeAdapter.TreeNode<RSNode> findNode(Contact contact, TreeAdapter.TreeNode<RSNode> node) {
        if (CheckUtils.isEmpty(node.child))
            return null;
        TreeAdapter.TreeNode<RSNode> findNode = null;
        for (TreeAdapter.TreeNode<RSNode> rsNode : node.child) {
            if (rsNode.e.isGroup) {
                findNode = findNode(contact, rsNode);
                if (findNode != null)
                    return findNode;
            } else {
                if (TextUtils.equals(rsNode.e.id, contact.id))
                    return rsNode;
            }
        }
        return findNode;
    }

    /**
     * Skips the check and the view refresh when the contact is not in the tree.
     */
    public void selectContact(final Contact contact, final boolean check) {
        Subscription subscription = Observable.fromCallable(new Callable<TreeAdapter.TreeNode<RSNode>>() {
            @Override
            public TreeAdapter.TreeNode<RSNode> call() throws Exception {
                return findNode(contact, rootNode);
            }
        }).compose(Transformers.<TreeAdapter.TreeNode<RSNode>>switchSchedulers()).subscribe(new SimpleSubscriber<TreeAdapter.TreeNode<RSNode>>() {
            @Override
            public void onNext(TreeAdapter.TreeNode<RSNode> node) {
                super.onNext(node);
                if (node == null)
                    return;
                setNodeChecked(node, node.e, check);
                if (isViewAttached()) {
                    getView().onDataChanged();
                }
            }
        });
        addSubscription(subscription);
    }

    /**
     * Sets the flag on node and, for a group, on all its descendants. Only user nodes trigger
     * updateNode; group rows are not pushed to the view one by one.
     */
    private void applyCheck(TreeAdapter.TreeNode<RSNode> node, RSNode rsNode, boolean check) {
        rsNode.check = check;
        if (!rsNode.isGroup) {
            if (isViewAttached())
                getView().updateNode(node, rsNode);
        } else {
            if (!CheckUtils.isEmpty(node.child)) {
                for (TreeAdapter.TreeNode<RSNode> rsNodeTreeNode : node.child) {
                    applyCheck(rsNodeTreeNode, rsNodeTreeNode.e, check);
                }
            }
        }
    }

    /**
     * Entry point for a row toggle; callers pass node.e as rsNode. The node and its descendants
     * take the new state, and then the ancestors are recomputed, so checking the last unchecked
     * member of a group also checks the group. No onDataChanged is sent here.
     */
    public void setNodeChecked(TreeAdapter.TreeNode<RSNode> node, RSNode rsNode, boolean check) {
        rsNode.check = check;
        if (rsNode.isGroup) {
            if (!CheckUtils.isEmpty(node.child)) {
                for (TreeAdapter.TreeNode<RSNode> rsNodeTreeNode : node.child) {
                    applyCheck(rsNodeTreeNode, rsNodeTreeNode.e, check);
                }
            }
        } else if (isViewAttached()) {
            getView().updateNode(node, rsNode);
        }
        // Runs after the downward pass so the ancestors see their children's new flags.
        updateParentCheck(node);
    }
}
