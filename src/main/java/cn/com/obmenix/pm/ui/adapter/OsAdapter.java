/*
 * Shows a tree of roster groups and people as a flat ListView. allNodes holds every node in
 * depth-first order, and visibleNodes holds only those whose parent is not collapsed; visibleNodes
 * is the list that getCount, getItem and getView read. setRootNode rebuilds both lists from a
 * root's children. getItemViewType sorts each row into one of six types, createItemView inflates a
 * matching layout with a holder in its tag, and getView binds it. The helper is handed the same
 * visibleNodes list, and the section arrays (one per visible row) are rebuilt on every notify and
 * around loadChildren.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.util.GlideUtil;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OsAdapter extends BaseAdapter implements SectionIndexer, AdapterView.OnItemLongClickListener {
	public interface RosterActionListener {
		void showActionMenu(RosterNode node, View view);
	}

	public interface AsyncTaskListener {
		void onPreExecute();

		void onPostExecute();
	}

	/**
	 * Holder shared by the three group layouts (types 1, 2 and 3). It is filled by initGroupHolder
	 * and kept in the row's tag.
	 */
	public static class GroupViewHolder {
		public TextView titleView;
		public ImageView iconView;
		public TextView countView;

		private GroupViewHolder() {
		}
	}

	public PmApp app = null;
	public LayoutInflater inflater = null;
	/**
	 * Every node passed through addNode, in depth-first pre-order.
	 */
	public List<RosterNode> allNodes = new ArrayList<RosterNode>();
	/**
	 * The rows actually shown; every position given to getItem, getItemViewType and the section
	 * methods indexes into this list.
	 */
	public List<RosterNode> visibleNodes = new ArrayList<RosterNode>();
	/**
	 * Field initializers run in declaration order, so visibleNodes already exists when this line
	 * runs; moving this line above it would hand the helper null. The cast holds because
	 * visibleNodes is created as an ArrayList.
	 */
	public AddressBookAdapterHelper helper = new AddressBookAdapterHelper(this, (ArrayList<RosterNode>) visibleNodes);

	public RosterActionListener actionListener;

	public OsAdapter(Activity activity, RosterActionListener actionListener) {
		app = PmApp.getInstance();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.actionListener = actionListener;
	}

	/**
	 * Walks a node and its descendants in pre-order, so a group is always followed by its
	 * children. Each node decides its own visibility through isParentCollapsed, while allNodes
	 * receives everything. Example: group G with children A and B appends G, A, B to allNodes, and
	 * appends to visibleNodes each of them whose isParentCollapsed() is false.
	 */
	public final void addNode(RosterNode node) {
		if (!node.isParentCollapsed()) {
			visibleNodes.add(node);
		}

		allNodes.add(node);

		// People have no children, so the recursion stops here.
		if (!node.isGroup()) {
			return;
		}

		if (node.isGroup() && !node.children().isEmpty()) {
			for (int i = 0; i < node.children().size(); ++i) {
				addNode(node.children().get(i));
			}
		}
	}

	/**
	 * Types 0, 4 and 5 share one person layout and RosterViewHolder. Types 1, 2 and 3 each get
	 * their own group layout but the same GroupViewHolder, so the ids looked up in initGroupHolder
	 * must exist in all three layouts.
	 */
	public final View createItemView(int position) {
		int viewType = getItemViewType(position);
		View retval = null;

		switch (viewType) {
		case 0:
		case 4:
		case 5:
			retval = inflater.inflate(2131493415, null);
			RosterViewHolder contactHolder = new RosterViewHolder();

			contactHolder.avatarView = (ImageView) retval.findViewById(R.id.ivIcon);
			contactHolder.nameView = (TextView) retval.findViewById(R.id.tvText);
			retval.setTag(contactHolder);
			break;
		case 1:
			retval = inflater.inflate(2131493412, null);
			initGroupHolder(retval);
			break;
		case 2:
			retval = inflater
					.inflate(2131493413, null);
			initGroupHolder(retval);
			break;
		case 3:
			retval = inflater
					.inflate(2131493414, null);
			initGroupHolder(retval);
			break;
		}

		return retval;
	}

	/**
	 * Used for types 2 and 3 (an expanded empty group and a loading group). The tip shows the
	 * load-failed message when node.loadFailed is set and the empty message otherwise. The indent
	 * goes on row1 rather than on the whole view, and only when the layout has that child.
	 */
	public final void bindGroupStatusView(View view, RosterNode node) {

		GroupViewHolder holder = (GroupViewHolder) view.getTag();

		if (holder == null) {
			return;
		}

		bindGroupHeader(view, node, holder);

		AQuery aq = new AQuery(view);
		aq.find(R.id.txt_empty_tip).text(node.loadFailed ? R.string.roster_department_load_failed : R.string.roster_department_is_empty);

		if (view.findViewById(R.id.row1) != null) {
			view.findViewById(R.id.row1).setPadding(
					getIndentPadding(node.level()), 0, 0, 0);
		}
	}

	public final void bindGroupView(View view, RosterNode node) {

		GroupViewHolder holder = (GroupViewHolder) view.getTag();

		if (holder == null) {
			return;
		}

		bindGroupHeader(view, node, holder);

		// Only the left padding follows the level; the layout's right padding keeps the count off the edge.
		view.setPadding(getIndentPadding(node.level()), 0, view.getPaddingRight(), 0);
	}

	/**
	 * Sets the child count and the name. The icon is swapped only when the matching resource was
	 * set through setExpandIcons; while that resource is -1, the icon keeps whatever the layout or
	 * an earlier bind of a recycled view left there.
	 */
	public final void bindGroupHeader(View view, RosterNode node,
			GroupViewHolder holder) {

		holder.countView.setText(String.valueOf(node.childNum()));
		holder.titleView.setText(node.name());

		if (node.isExpanded() && expandIconRes != -1) {
			holder.iconView.setImageResource(expandIconRes);
		} else if (!node.isExpanded() && collapseIconRes != -1) {
			holder.iconView.setImageResource(collapseIconRes);
		}

	}

	/**
	 * ListView requires every value from getItemViewType to lie in 0..count-1. Types run from 0 to
	 * 5, so this must grow if a type is added.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * The order of checks matters. A loading group is type 3 even when it is empty, and an empty
	 * group counts as type 2 only while expanded; otherwise it falls to the plain header type 1.
	 * Among people, the signed-in user (5) wins over a friend (4), and everyone else is 0. Types
	 * 0, 4 and 5 bind the same way but keep separate recycling pools.
	 */
	@Override
	public int getItemViewType(int position) {
		RosterNode node = visibleNodes.get(position);
		if (node.isGroup()) {
			if (node.isLoading) {
				return 3;
			}

			else if (node.children().isEmpty() && node.isExpanded()) {
				return 2;
			} else {
				return 1;
			}
		} else {
			if (TextUtils.equals(node.id(), app.getLoginUserId())) {
				return 5;
			} else if (AppClient.getInstance().getMyContactsManager().hasFriend(node.id())) {
				return 4;
			} else {
				return 0;
			}
		}
	}

	/**
	 * ListView passes back only a recycled view of the same type, so the holder in its tag matches
	 * what the binder casts to.
	 */
	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		View retval = null;

		if (contentView == null) {
			contentView = createItemView(position);
		}

		retval = contentView;

		int viewType = getItemViewType(position);

		final RosterNode rosterNode = visibleNodes.get(position);
		switch (viewType) {
		case 0:
		case 4:
		case 5:
			bindContactView(retval, rosterNode);
			break;

		case 1:
			bindGroupView(retval, rosterNode);
			break;

		case 2:
		case 3:
			bindGroupStatusView(retval, rosterNode);
			break;
		}

		return retval;
	}

	/**
	 * The avatar click is rebound on every call, so a recycled row opens the profile of the node
	 * it now shows. Left padding follows the tree level; top, right and bottom padding come from
	 * dimension resources.
	 */
	public final void bindContactView(final View itemView,
			final RosterNode rosterNode) {

		RosterViewHolder holder = (RosterViewHolder) itemView.getTag();

		if (holder == null) {
			return;
		}

		holder.nameView.setText(rosterNode.name());
		holder.avatarView.setVisibility(View.VISIBLE);

		GlideUtil.loadAvatar(rosterNode.id(), holder.avatarView);

		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(itemView.getContext(),
						IntroductionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", rosterNode.id());
				itemView.getContext().startActivity(intent);
			}
		});
		itemView.setPadding(getIndentPadding(rosterNode.level()),
				app.getResources().getDimensionPixelSize(2131165832),
				app.getResources().getDimensionPixelSize(2131165831),
				app.getResources().getDimensionPixelSize(2131165829));

	}

	/** A long press on a person's row, not one's own, opens the listener's action menu. */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		RosterNode node = getItem(position);
		// Returning false leaves a long press on a group or on one's own row unconsumed, so no
		// menu opens.
		if (node.isGroup() || TextUtils.equals(node.id(), app.getLoginUserId())) {
			return false;
		}
		actionListener.showActionMenu(node, view);
		return true;
	}

	@Override
	public RosterNode getItem(int position) {
		return visibleNodes.get(position);
	}

	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	/**
	 * Ids are positions, so they shift whenever groups expand or collapse.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class RosterViewHolder {
		public ImageView avatarView;
		public TextView nameView;

		private RosterViewHolder() {
		}
	}
	/**
	 * The indent grows by one dimension step per level below the top. Level 1 gives 0, and level 3
	 * gives two steps (40px if the step were 20px). Level 0 gives a negative value.
	 */
	public static int getIndentPadding(int level) {
		int padding = 0;
		padding += (level - 1)
				* PmApp.getInstance()
						.getResources()
						.getDimensionPixelSize(2131165830);
		return padding;
	}

	/**
	 * The root node itself is never shown; only its descendants are added. Both lists are cleared
	 * first, so a second call replaces rather than appends. The overridden notifyDataSetChanged
	 * then rebuilds sections before the list redraws.
	 */
	public void setRootNode(RosterNode rootNode) {
		visibleNodes.clear();
		allNodes.clear();

		for (RosterNode node : rootNode.children()) {
			addNode(node);
		}

		this.notifyDataSetChanged();
	}

	public int expandIconRes = -1;
	public int collapseIconRes = -1;

	public void setExpandIcons(int expandIconRes, int collapseIconRes) {
		this.expandIconRes = expandIconRes;
		this.collapseIconRes = collapseIconRes;
	}

	/**
	 * Stores the holder as the view's tag; the binders read it back and skip binding when the tag
	 * is null.
	 */
	public final void initGroupHolder(View groupView) {
		GroupViewHolder holder = new GroupViewHolder();
		holder.titleView = (TextView) groupView.findViewById(R.id.group_tv);
		holder.iconView = (ImageView) groupView.findViewById(R.id.ive);
		holder.countView = (TextView) groupView.findViewById(R.id.txtNum);
		groupView.setTag(holder);
	}

	/**
	 * Sections are rebuilt once right after toggleGroup returns, and again when the load ends. When
	 * it starts only the callback runs. The callback may be null.
	 */
	public void loadChildren(int section, final AsyncTaskListener callback) {
		// The wrapper forwards both callbacks to the caller's listener and, once the load ends,
		// rebuilds sections for the new rows.
		helper.toggleGroup(section, new AsyncTaskListener() {
			@Override
			public void onPostExecute() {
				if (callback != null) {
					callback.onPostExecute();
				}
				refreshAdapterSections(OsAdapter.this);
			}

			@Override
			public void onPreExecute() {
				if (callback != null) {
					callback.onPreExecute();
				}
			}
		});
		refreshSections();
	}

	/**
	 * Both arrays stay null until refreshSections first runs, from setRootNode, either notify
	 * method, or loadChildren.
	 */
	public Object[] sections;
	public Integer[] sectionPositions;

	/**
	 * Every visible row becomes its own section, the RosterNode itself, so sections.length equals
	 * getCount() and sectionPositions[i] is i. Example: three rows give sections [n0, n1, n2] and
	 * positions [0, 1, 2].
	 */
	public final void refreshSections() {
		LinkedList<Object> objectSections = new LinkedList<>();
		LinkedList<Integer> sectionPositions = new LinkedList<>();
		int count = getCount();
		for (int i = 0; i < count; i++) {
			RosterNode data = getItem(i);
			objectSections.add(data);
			sectionPositions.add(i);
		}
		sections = objectSections.toArray();
		this.sectionPositions = sectionPositions.toArray(new Integer[sectionPositions.size()]);
	}

	@Override
	public void notifyDataSetChanged() {
		refreshSections();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		refreshSections();
		super.notifyDataSetInvalidated();
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0..sections.length-1.
		return sectionPositions[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Scans from the last section backwards and returns the first one whose start is strictly
		// before position. Because starts equal indices, position p yields p-1 and position 0
		// yields -1. With rows [0, 1, 2], position 2 stops at i = 1.
		int prevSection = -1;
		int count = sections.length - 1;
		for (int i = count; i >= 0; i--) {
			if (sectionPositions[i] < position) {
				prevSection = i;
				break;
			}
		}
		return prevSection;
	}

	public static void refreshAdapterSections(OsAdapter adapter) {
		adapter.refreshSections();
	}
}
