/*
 * Keeps a flat list of roster rows, shared with a BaseAdapter, in step with groups being expanded
 * and collapsed. Collapsing removes the rows after the group that sit at a deeper level. Expanding
 * inserts the group's visible descendants, or first fetches its children from the roster manager
 * when it has none yet. The fetch callback finds the group by id, records its loading and failure
 * flags, merges the fetched children, and inserts them only if the group is still expanded. Each
 * change to the list is followed by notifyDataSetChanged.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.text.TextUtils;
import android.widget.BaseAdapter;

import cn.com.obmenix.pm.content.IAddressBook;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.RosterNode;

import java.util.LinkedList;
import java.util.List;

public class AddressBookAdapterHelper {

    public final List<RosterNode> nodes;
    public final BaseAdapter adapter;

    public AddressBookAdapterHelper(BaseAdapter adapter, List<RosterNode> nodes) {
        this.adapter = adapter;
        this.nodes = nodes;
    }

    /**
     * Flattens depth-first. The node comes first, then its direct leaf children with their parent
     * set, then each child group recursively. A collapsed group adds only itself. For expanded G
     * with children [subgroup S, leaf a], the result is G, a, S, then S's rows if S is expanded.
     */
    public static void addExpandedNodes(RosterNode node, LinkedList<RosterNode> list) {
        list.add(node);
        if (node.isGroup() && node.isExpanded()) {
            for (RosterNode n : node.children()) {
                if (!n.isGroup()) {
                    n.parent(node);
                    list.add(n);
                }
            }

            for (RosterNode n : node.children()) {
                if (n.isGroup()) {
                    addExpandedNodes(n, list);
                }
            }
        }
    }

    public final void removeChildren(RosterNode n, int pos) {
        int childNum = 0;
        // Counts the consecutive rows after pos whose level is deeper than n's. For levels
        // [1,2,3,2,1] starting at pos with n at level 1, the count is 3.
        while (pos + 1 + childNum < nodes.size() && nodes.get(pos + 1 + childNum).level() > n.level()) {
            childNum++;
        }
        if (childNum > 0) {
            for (int i = 0; i < childNum; i++) {
                // Each removal shifts the list, so the same index pos+1 is removed every time.
                nodes.remove(pos + 1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public final void loadChildren(RosterNode n, int pos, OsAdapter.AsyncTaskListener listener) {
        // A group with no children is fetched from the server, and the listener's pre-step runs
        // first. Otherwise the cached children are shown immediately and the stale flags are
        // reset.
        if (n.children().isEmpty()) {
            if (listener != null) {
                listener.onPreExecute();
            }

            AppClient.getInstance().getNewOsManager().fetchRoster(n.id(), new RosterCallBack(listener));
        } else {
            n.isLoading = false;
            n.loadFailed = false;
            insertChildren(n, pos);
        }
    }

    public class RosterCallBack implements IAddressBook.FetchCallback {

        public OsAdapter.AsyncTaskListener listener;

        public RosterCallBack(OsAdapter.AsyncTaskListener listener) {
            this.listener = listener;
        }

        /**
         * 获取通讯录结果回调
         */
        @Override
        public void onFetched(boolean result, String parentId, String message, RosterNode node, boolean isLoading) {
            if (listener != null) {
                listener.onPostExecute();
            }

            // A null parentId still lets the listener finish, but changes no rows.
            if (parentId == null) {
                return;
            }

            for (int i = 0; i < nodes.size(); i++) {
                final RosterNode n = nodes.get(i);
                if (n.isGroup() && TextUtils.equals(n.id(), parentId)) {
                    n.isLoading = isLoading;
                    n.loadFailed = !result;

                    // An in-progress report only redraws the loading state and does not merge any
                    // children.
                    if (isLoading) {
                        adapter.notifyDataSetChanged();
                        return;
                    }

                    if (!result) {
                        AppClient.getInstance().getNewOsManager().setDepartmentStatus(parentId, 0);
                    }

                    if (result && node != null && !node.children().isEmpty()) {
                        n.addAll(node.children());
                        // If the group was collapsed while its children were loading, they are
                        // stored on the node but not inserted as rows.
                        if (n.isExpanded()) {
                            insertChildren(n, i);
                        }
                    }

                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public final void insertChildren(RosterNode n, int pos) {
        LinkedList<RosterNode> nList = new LinkedList<>();
        addExpandedNodes(n, nList);
        // The group row itself is already at pos, so only its descendants are inserted after it.
        nList.removeFirst();//从List中移除第一个组群
        nodes.addAll(pos + 1, nList);
        adapter.notifyDataSetChanged();
    }

    public void toggleGroup(int pos, OsAdapter.AsyncTaskListener listener) {
        final RosterNode n = nodes.get(pos);

        if (n != null && n.isGroup()) {
            // The expanded state is flipped first, and the new state then decides whether rows are
            // removed or loaded.
            n.setExpanded(!n.isExpanded());
            if (!n.isExpanded()) {
                this.removeChildren(n, pos);
            } else {
                this.loadChildren(n, pos, listener);
            }
        }
    }
}
