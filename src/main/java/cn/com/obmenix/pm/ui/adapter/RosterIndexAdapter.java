/*
 * Shows FriendEntity contacts in an indexed RecyclerView, with letter title rows and divider
 * providers like the picker's. Binding a row at once fills what the entity holds (name, avatar,
 * presence) and resets the detail views. It then asks RosterInfoTaskManager for the person's
 * details, and the callback writes the final name, message and availability text onto the holder
 * handed back to it.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.RosterInfoTaskManager;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.view.FlexibleDividerDecoration;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import cn.com.obmenix.pm.util.GlideUtil;

import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * 联系人Adapter
 *
 */

public class RosterIndexAdapter extends IndexableAdapter<FriendEntity> implements FlexibleDividerDecoration.ColorProvider, HorizontalDividerItemDecoration.MarginProvider, FlexibleDividerDecoration.SizeProvider, FlexibleDividerDecoration.VisibilityProvider {

	public LayoutInflater inflater;
	public Context context;

	public RosterIndexAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
		IndexVH vh = (IndexVH) holder;
		vh.textView.setText(indexTitle);
	}

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
		// Content rows use RosterVH; title rows use IndexVH.
		return new RosterVH(inflater.inflate(2131493506, parent, false));
	}

	@Override
	public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
		return new IndexVH(inflater.inflate(2131493231, parent, false));
	}

	@Override
	public boolean shouldHideDivider(int position, RecyclerView parent) {
		RecyclerView.Adapter adapter = parent.getAdapter();

		int currentPos = position;
		if (adapter.getItemViewType(currentPos) != Integer.MAX_VALUE) {
			return true;
		} else {
			currentPos += 1;
			return currentPos < adapter.getItemCount() && adapter.getItemViewType(currentPos) == 2147483646;
		}
	}

	public static class IndexVH extends RecyclerView.ViewHolder {
		public TextView textView;

		public IndexVH(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.tv_index);
		}
	}

	@Override
	public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final FriendEntity entity) {
		RosterVH vh = (RosterVH) holder;

		vh.nameView.setText(entity.getFriendName());
		vh.avatarView.setTag(R.id.tag_uid_type, null);
		vh.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, IntroductionActivity.class);
				intent.putExtra("id", entity.getFriendId());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		// These resets run before the lookup, so a recycled row does not show another person's
		// availability or a hidden message line until details arrive.
		vh.disabledView.setVisibility(View.GONE);
		vh.messageView.setVisibility(View.VISIBLE);

		// Both views carry the friend id as their tag.
		vh.nameView.setTag(entity.getFriendId());
		vh.disabledView.setTag(entity.getFriendId());

		// Online users show their presence icon in checkView and hide iconView. Offline users get
		// the reverse, with checkView INVISIBLE so that it keeps its space in the layout.
		if (AppClient.getInstance().getPresenceManage().isUserOnline(entity.getFriendId())) {
			vh.checkView.setVisibility(View.VISIBLE);
			vh.checkView.setImageResource(AppClient.getInstance().getPresenceManage().getPresenceIcon(entity.getFriendId()));
			vh.iconView.setVisibility(View.GONE);
		} else {
			vh.checkView.setVisibility(View.INVISIBLE);
			vh.iconView.setVisibility(View.VISIBLE);
		}
		// The callback uses the holder handed back by the manager, not the one captured in this
		// bind.
		AppClient.getInstance().getRosterInfoTaskManager().bindRosterInfo(entity.getFriendId(), new RosterInfoTaskManager.RosterInfoTaskCallBack() {
			@Override
			public void onDetailReady(PersonDetailEntity detailEntity, RecyclerView.ViewHolder holder) {
				RosterVH vh = (RosterVH) holder;

				// With no details, the message and availability lines are hidden, and the name set
				// from FriendEntity stays.
				if (detailEntity == null) {
					vh.messageView.setVisibility(View.GONE);
					vh.disabledView.setVisibility(View.GONE);
					return;
				}

				vh.nameView.setText(detailEntity.getUsername());
				vh.messageView.setText(detailEntity.getMessage());
				vh.messageView.setTextColor(ResourcesUtil.getColor(R.color.grey));
				// A disabled value of 1 shows the availability line with the unavailable text; any
				// other value hides it.
				vh.disabledView.setVisibility(detailEntity.getDisabled() == 1 ? View.VISIBLE : View.GONE);
				if (detailEntity.getDisabled() != 1) {
					vh.disabledView.setText(""); // 如果以前跳过绑定重用过这个view，这个起到释放内容的作用。
				} else {
					vh.disabledView.setText(R.string.roster_not_available);
				}
			}
		}, vh);

		GlideUtil.loadAvatar(entity.getFriendId(), vh.avatarView);

	}

	/**
	 * Holder for contact rows; it looks up all six child views once, when the row is created.
	 */
	public static class RosterVH extends RecyclerView.ViewHolder {
		public ImageView avatarView;
		public TextView nameView;
		public TextView disabledView;
		public TextView messageView;
		public ImageView checkView;
		public ImageView iconView;
		public View itemView;

		public RosterVH(View itemView) {
			super(itemView);
			avatarView = (ImageView) itemView.findViewById(R.id.photo_img);
			nameView = (TextView) itemView.findViewById(R.id.roster_name_tv);
			disabledView = (TextView) itemView.findViewById(R.id.roster_status_tv);
			messageView = (TextView) itemView.findViewById(R.id.tvQm);
			checkView = (ImageView) itemView.findViewById(R.id.view_client_image);
			iconView = (ImageView) itemView.findViewById(R.id.view_masker);
			this.itemView = itemView;
		}
	}

	@Override
	public int dividerColor(int position, RecyclerView parent) {
		return ResourcesUtil.getColor(R.color.line);
	}

	@Override
	public int dividerLeftMargin(int position, RecyclerView parent) {
		// Dividers start 15dp from the left here, against 25dp in the picker, and end 25dp from
		// the right.
		return DimenUtils.dpToPx(15);
	}

	@Override
	public int dividerRightMargin(int position, RecyclerView parent) {
		return DimenUtils.dpToPx(25);
	}

	@Override
	public int dividerSize(int position, RecyclerView parent) {
		return DimenUtils.dpToPx(0.2f);
	}

}
