/*
 * Lists the users who opened a red packet, showing avatar, name, optional remark, time received,
 * amount and an isBest marker. Each bind reads one RPGotUser. For the signed-in user with no
 * remark yet, a prompt replaces the time, and a tap on it reaches OnRemarkClickListener.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.util.DateTimeUtils;

import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.List;

/**
 * 查看大家手气
 * 
 */

public class RPUserGotAdapter extends BaseViewAdapter<RedPacketInfo.RPGotUser> {
	/**
	 * Controls whether the isBest marker can show at all. setShowBest changes it but does not
	 * redraw, so callers must notify the adapter for the change to take effect.
	 */
	public boolean showBest = true;
	public OnRemarkClickListener remarkClickListener;

	public interface OnRemarkClickListener {
		void onRemarkClick();
	}

	public RPUserGotAdapter(Context context, List<RedPacketInfo.RPGotUser> datas, OnRemarkClickListener listener) {
		super(context, datas);
		this.remarkClickListener = listener;
	}

	@Override
	public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view type uses the same row layout.
		return new CacheViewHolder(createView(parent, 2131493278));
	}

	@Override
	public void onBindViewHolder(CacheViewHolder holder, int position) {
		ImageView ivAvatar = holder.imageView(R.id.view_user_photo);
		TextView tvName = holder.textView(R.id.view_user_name_tv);
		TextView tvRemark = holder.textView(R.id.view_remark_info_tv);
		TextView tMApplyRemark = holder.textView(R.id.view_remark_tv);
		TextView tvTime = holder.textView(R.id.view_time_tv);
		TextView tvAmount = holder.textView(R.id.view_amount_tv);
		View view = holder.view(R.id.view_best);
		
		RedPacketInfo.RPGotUser gotUser = getItem(position);
		// A remark that StringUtils.isBlank judges blank hides the remark line, so a recycled row
		// does not keep an older remark.
		if (!StringUtils.isBlank(gotUser.getRemark())) {
			tvRemark.setVisibility(View.VISIBLE);
			tvRemark.setText(gotUser.getRemark());
		} else {
			tvRemark.setVisibility(View.GONE);
		}

		// The prompt and the time swap places. Only the current user's own row without a remark
		// shows the prompt; every other row shows the time.
		if (TextUtils.equals(gotUser.getUid(), PmApp.currentUserId()) && StringUtils.isBlank(gotUser.getRemark())) {
			tMApplyRemark.setVisibility(View.VISIBLE);
			tvTime.setVisibility(View.GONE);
		} else {
			tMApplyRemark.setVisibility(View.GONE);
			tvTime.setVisibility(View.VISIBLE);
		}

		// Set on every bind; with no listener, the tap does nothing.
		tMApplyRemark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (remarkClickListener != null) {
					remarkClickListener.onRemarkClick();
				}
			}
		});

		GlideUtil.loadAvatar(gotUser.getUid(), ivAvatar);
		tvName.setText(gotUser.getName());
		// The stored time must match "yyyy-MM-dd HH:mm:ss" to parse before it is reformatted for
		// display.
		tvTime.setText(DateUtils.formatDateTime(DateTimeUtils.parseDate(gotUser.getTime(), "yyyy-MM-dd HH:mm:ss")));
		// The amount is formatted as money, with the unit string appended after it.
		tvAmount.setText(NumberUtils.formatMoney(gotUser.getAmount()) + ResourcesUtil.getString(R.string.rp_money_unit));
		view.setVisibility(showBest && gotUser.isBest() ? View.VISIBLE : View.GONE);

	}

	public void setShowBest(boolean showBest) {
		this.showBest = showBest;
	}
}
