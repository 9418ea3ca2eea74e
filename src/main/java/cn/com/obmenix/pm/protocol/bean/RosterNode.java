/*
 * Builds a tree of contacts in which group nodes keep an ordered child list and user nodes are
 * leaves. add and addAll set each node's parent link, and remove or clone clear it. The node's own
 * values (name, id, spellings, type, tag) live in a RosterNodeData object that the paired
 * accessors read and write. createUser fills the spelling fields through PinyinUtil so that
 * getLowercaseSearchText can match on the name, its full spelling or its initials. userCount walks
 * the subtree unless a positive count was stored, and isParentCollapsed and level walk up the
 * parent chain.
 */
package cn.com.obmenix.pm.protocol.bean;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.util.PinyinUtil;
import cn.com.obmenix.util.MyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.indexablerv.IndexableEntity;

public class RosterNode implements Serializable, Cloneable, IndexableEntity {

    private static final String TAG = "RosterNode";
    private static final long serialVersionUID = 2L;
    /**
     * The first constructor replaces this default instance and the second fills it. Both
     * constructors read data.isGroup, so passing a null data object throws before any node is
     * produced.
     */
    private RosterNodeData data = new RosterNodeData();
    private RosterNode m_parent = null;
    /**
     * The list is created only when the node is a group at construction time. add, addAll, clear,
     * remove and size therefore need such a node, and setGroup(true) does not create the list
     * later.
     */
    private List<RosterNode> m_children = null;
    /**
     * Zero means no count has been stored, so userCount falls back to counting the subtree.
     */
    private int m_userCount = 0;
    public int index = 1;
    public String version = "";
    public boolean isChecked = false;
    public boolean hasCheckBox = true;
    public boolean isExpanded = false;
    public boolean isLoading = false;
    public boolean loadFailed = false;
    public boolean isMyPc = false;
    /**
     * Cache for getLowercaseSearchText, built on the first call and not rebuilt when the name or
     * spellings change afterward.
     */
    private String searchTxt_;

    /**
     * Adopts the given data object without copying it, so later changes made through either
     * reference are seen by both.
     */
    public RosterNode(RosterNodeData data) {
        this.data = data;
        if (data.isGroup) {
            m_children = new ArrayList<>();
        }
    }

    public RosterNode(String name, boolean group) {
        data.name = name;
        data.isGroup = group;
        if (group) {
            m_children = new ArrayList<>();
        }
    }

    /**
     * 统计子用户数量
     */
    private int countChildren(RosterNode parent) {
        // Counts only leaf users and recurses into subgroups by walking them, not by reading their
        // stored m_userCount. For example, a group with two users and a subgroup holding three
        // users returns 5, and a leaf returns 0.
        int count = 0;
        if (parent.isGroup()) {
            List<RosterNode> children = parent.children();
            for (RosterNode node : children) {
                if (node.isGroup()) {
                    count += countChildren(node);
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    public static RosterNode createUser(String id, String name) {
        RosterNodeData data1 = new RosterNodeData();
        data1.id = id;
        data1.name = name;
        data1.isGroup = false;
        // For a null or empty name the spelling fields keep their defaults: firstSpell 0 and the
        // others null.
        if (!TextUtils.isEmpty(name)) {
            String[] strings = PinyinUtil.toPinyinParts(name);
            MyLog.debug(TAG, "createUser: name=" + name + " , pinyinArray: " + Arrays.toString(strings));
            // The result is indexed up to 2, so it needs at least three entries, and the first
            // entry must be non-empty for charAt(0).
            data1.firstSpell = strings[0].charAt(0);
            data1.nameSpell = strings[1];
            data1.allNameFirstSpell = strings[2];
        }
        return new RosterNode(data1);
    }

    public void add(RosterNode node) {
        if (node != null) {
            // Re-adding a node to its current parent passes this check, and because no duplicate
            // check is made, the list then holds that node twice.
            if (node.m_parent != null && node.m_parent != this) {
                throw new IllegalStateException("can't add node which is currently inside another tree. node:" + node.name() + ", parent:"
                        + node.m_parent.name() + " => " + name());
            }
            node.m_parent = this;
            m_children.add(node);
        } else {
            throw new IllegalArgumentException("node must not be null");
        }
    }

    public void addAll(List<RosterNode> children) {
        addAll(-1, children);
    }

    public void addAll(int index, List<RosterNode> children) {
        // A negative index appends. Any other index inserts at that position and throws
        // IndexOutOfBoundsException if it exceeds size. Unlike add, this method sets parents
        // without checking whether a child already sits in another tree.
        if (index >= 0) {
            m_children.addAll(index, children);
        } else {
            m_children.addAll(children);
        }
        for (RosterNode childNode : children) {
            childNode.m_parent = this;
        }
    }

    public String allNameFirstSpell() {
        return data.allNameFirstSpell;
    }

    public void allNameFirstSpell(String allNameFirstSpell) {
        data.allNameFirstSpell = allNameFirstSpell;
    }

    public int childNum() {
        // Returns the number of leaf users in the whole subtree, not the number of direct
        // children, which size gives.
        return userCount();
    }

    public List<RosterNode> children() {
        return m_children;
    }

    @Override
    public RosterNode clone() {
        try {
            // Object.clone is shallow, so the clone shares this node's data object and children
            // list. Only the parent link is cleared, which makes the clone count as a root. If
            // cloning fails, the original node is returned.
            RosterNode clone = (RosterNode) super.clone();
            clone.m_parent = null;
            return clone;
        } catch (CloneNotSupportedException e1) {
            MyLog.error(TAG, "Cloning not allowed.");
            return this;
        }
    }

    public void clear() {
        m_children.clear();
    }

    public Contact.Type contactType() {
        return data.type;
    }

    public void contactType(Contact.Type Type) {
        data.type = Type;
    }

    public boolean contains(RosterNode node) {
        // Matches direct children only, compared by id. A child with a null id throws
        // NullPointerException.
        if (m_children != null && !m_children.isEmpty()) {
            for (RosterNode child : m_children) {
                if (child.id().equals(node.id())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取名字首字符
     */
    public char firstSpell() {
        return data.firstSpell;
    }

    public void firstSpell(char firstSpell) {
        data.firstSpell = firstSpell;
    }

    @Override
    public String getFieldIndexBy() {
        return name();
    }

    public String getLowercaseSearchText() {
        if (searchTxt_ == null) {
            // A null spelling appends the text "null". For example, name Ann, nameSpell ann and
            // initials a give "annanna".
            searchTxt_ = new StringBuilder(64).append(name()).append(nameSpell()).append(allNameFirstSpell()).toString()
                    .toLowerCase();
        }
        return searchTxt_;
    }

    public String id() {
        return data.id;
    }

    public void id(String id) {
        data.id = id;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isGroup() {
        return data.isGroup;
    }

    public void setGroup(boolean group) {
        data.isGroup = group;
    }

    public boolean isParentCollapsed() {
        RosterNode parent = m_parent;
        // Stops before the root and returns true at the first collapsed ancestor. The root's own
        // isExpanded is never consulted, so a node directly under a collapsed root still reports
        // false.
        while (parent != null && !parent.isRoot()) {
            if (!parent.isExpanded) {
                return true;
            }
            parent = parent.m_parent;
        }
        return false;
    }

    public boolean isRoot() {
        return m_parent == null;
    }

    public int level() {
        // Recomputed recursively on each call: a root is 0, its children 1 and its grandchildren
        // 2.
        return m_parent == null ? 0 : m_parent.level() + 1;
    }

    public String name() {
        if (!isGroup()) {
            return data.name;
        } else {
            // For groups, a stored name equal to the built-in label checked below is overwritten
            // in data by the default_roster_group config value when that value is non-empty. The
            // rename persists, so later calls return it directly.
            String myGroupName = PmApp.getInstance().getConfigValue("default_roster_group");
            if (TextUtils.isEmpty(myGroupName) == false && "我的联系人".equals(data.name))
                name(myGroupName);
            return data.name;
        }
    }

    public void name(String name) {
        data.name = name;
    }

    public String nameSpell() {
        return data.nameSpell;
    }

    public void nameSpell(String nameSpell) {
        data.nameSpell = nameSpell;
    }

    public String nickName() {
        // Falls back to data.name directly, not to name(), so the group rename is not applied
        // here.
        if (TextUtils.isEmpty(data.nickName))
            return data.name;

        return data.nickName;
    }

    public void nickName(String nickName) {
        data.nickName = nickName;
    }

    public RosterNode parent() {
        return m_parent;
    }

    public void parent(RosterNode node) {
        m_parent = node;
    }

    public void remove(RosterNode node) {
        // The parent link is cleared only when it points at this node, but the child is removed
        // from the list either way.
        if (node.m_parent == this) {
            node.m_parent = null;
        }
        m_children.remove(node);
    }

    public Object tag() {
        if (data == null) {
            return null;
        }
        return data.tag;
    }

    public void tag(Object tag) {
        data.tag = tag;
    }

    @Override
    public String toString() {
        return "name=" + data.name + " id=" + data.id + " index=" + index + " version=" + version + " isChecked="
                + isChecked + " hasCheckBox=" + hasCheckBox + " icon=" + data.icon + " isExpanded=" + isExpanded
                + " isGroup=" + data.isGroup;
    }

    public int userCount() {
        // A stored positive count wins. For example, after userCount(10) this returns 10
        // regardless of the children, while storing 0 or a negative value restores counting.
        return m_userCount > 0 ? m_userCount : countChildren(this);
    }

    public void userCount(int userCount) {
        this.m_userCount = userCount;
    }

    public int size() {
        return m_children.size();
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // The indexing library's index text overwrites the node's name in data.
        name(indexField);
    }

    /**
     * The pinyin value supplied by the library is ignored. The spelling fields are set by
     * createUser or the spelling setters instead.
     */
    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
    }
}
