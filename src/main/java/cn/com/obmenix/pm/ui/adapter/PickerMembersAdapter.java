/*
 * Base adapter for choosing members from an indexed RosterNode list. It draws the letter title
 * rows and supplies divider colour, margins, size and visibility to the divider decorations. It
 * also keeps its own list of selected members, which addMember, removeMember and clearMembers
 * change before redrawing. It does not itself create or bind content rows.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.view.FlexibleDividerDecoration;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;

import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * 成员选择
 *
 */

public abstract class PickerMembersAdapter extends IndexableAdapter<RosterNode>
		implements FlexibleDividerDecoration.ColorProvider, HorizontalDividerItemDecoration.MarginProvider, FlexibleDividerDecoration.SizeProvider, FlexibleDividerDecoration.VisibilityProvider {

	public LayoutInflater inflater;
	/**
	 * Kept in insertion order; addMember does no duplicate check.
	 */
	public List<RosterNode> selectedMembers = new ArrayList<>();
	public Context context;

	public PickerMembersAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
		IndexVH vh = (IndexVH) holder;
		vh.textView.setText(indexTitle);
	}

	@Override
	public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
		return new IndexVH(inflater.inflate(2131493231, parent, false));
	}

	@Override
	public boolean shouldHideDivider(int position, RecyclerView parent) {
		// Hides the divider under any row of view type 2147483646 and under the row just before
		// one. Example: if position 4 has that type, positions 3 and 4 get no divider. The bounds
		// check keeps the last row from asking about a position past the end.
		RecyclerView.Adapter adapter = parent.getAdapter();

		int currentPos = position;
		if (adapter.getItemViewType(currentPos) == 2147483646) {
			return true;
		} else {
			currentPos += 1;
			return currentPos < adapter.getItemCount() && adapter.getItemViewType(currentPos) == 2147483646;
		}
	}

	public class IndexVH extends RecyclerView.ViewHolder {
		public TextView textView;

		public IndexVH(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.tv_index);
		}
	}

	public void addMember(RosterNode member) {
		selectedMembers.add(member);
		notifyDataSetChanged();
	}

	public boolean containsMemberId(String userId) {
		// Matches by id with TextUtils.equals, which treats two nulls as equal; containsMember
		// instead relies on RosterNode.equals.
		for (RosterNode member : selectedMembers) {
			if (TextUtils.equals(member.id(), userId)) {
				return true;
			}
		}
		return false;
	}

	public void removeMember(RosterNode member) {
		// Removes the first element equal to member. Nothing changes if it is absent, but the list
		// still redraws.
		selectedMembers.remove(member);
		notifyDataSetChanged();
	}

	public void clearMembers() {
		selectedMembers.clear();
		notifyDataSetChanged();
	}

	@Override
	public int dividerColor(int position, RecyclerView parent) {
		return ResourcesUtil.getColor(R.color.line);
	}

	@Override
	public int dividerLeftMargin(int position, RecyclerView parent) {
		// The left and right margins are both 25dp, converted to pixels on each call.
		return DimenUtils.dpToPx(25);
	}

	@Override
	public int dividerRightMargin(int position, RecyclerView parent) {
		return DimenUtils.dpToPx(25);
	}

	@Override
	public int dividerSize(int position, RecyclerView parent) {
		// The divider is 0.2dp, converted by DimenUtils to a whole number of pixels.
		return DimenUtils.dpToPx(0.2f);
	}

	public int getMemberCount() {
		return selectedMembers.size();
	}

	/**
	 * Returns the live list, so changes the caller makes do not pass through notifyDataSetChanged().
	 */
	public List<RosterNode> getMembers() {
		return selectedMembers;
	}

	public boolean containsMember(RosterNode node) {
		return selectedMembers.contains(node);
	}
}
