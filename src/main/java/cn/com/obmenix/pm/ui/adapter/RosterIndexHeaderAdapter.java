/*
 * Supplies a header block of menu rows for the indexed list. Each row comes from a MenuEntity that
 * gives a title string resource, an icon resource and a count. The index and label strings and the
 * entries pass straight to IndexableHeaderAdapter, which places the block; this class only creates
 * and binds the rows.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.MenuEntity;

import java.util.List;

import me.yokeyword.indexablerv.IndexableHeaderAdapter;

/**
 * 头部Adapter
 *
 */

public class RosterIndexHeaderAdapter extends IndexableHeaderAdapter<MenuEntity> {

	public RosterIndexHeaderAdapter(String index, String indexStr, List<MenuEntity> list) {
		super(index, indexStr, list);
	}

	@Override
	public int getItemViewType() {
		// Every row in this header reports view type 1.
		return 1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
		return new MenuVH(LayoutInflater.from(parent.getContext()).inflate(2131493182, parent, false));
	}

	@Override
	public void onBindContentViewHolder(RecyclerView.ViewHolder holder, MenuEntity entity) {
		MenuVH vh = (MenuVH) holder;

		vh.titleView.setText(entity.getMenuTitleRes());
		vh.iconView.setImageResource(entity.getMenuIconRes());

		int count = entity.getNum();
		// The badge shows only for counts above zero. The text is set even while the badge is
		// hidden, so a recycled row never keeps an older number.
		vh.countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		vh.countView.setText(String.valueOf(count));
	}

	/**
	 * Holder for one menu row: title, icon and count badge.
	 */
	public class MenuVH extends RecyclerView.ViewHolder {
		public TextView titleView;
		public ImageView iconView;
		public TextView countView;

		public MenuVH(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			iconView = (ImageView) itemView.findViewById(R.id.img);
			countView = (TextView) itemView.findViewById(R.id.unread_num_tv);
		}
	}
}
