/*
 * Binds each leave entry into a leave_item row: a title, a two-point timeline with the start and
 * end dates and their half-days, a state icon, and a relative submission time. The list type fixed
 * at construction decides which title format is used and, for waiting entries, which state icon is
 * shown. Row views are looked up through the cache view holder on every bind, and each text and
 * timeline is rewritten each time. The state icon is left as it was when the state is none of the
 * four handled values.
 */
package cn.com.obmenix.pm.leave.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.leave.entity.LeaveListEntity;
import cn.com.obmenix.pm.leave.entity.LeaveListType;
import cn.com.obmenix.pm.leave.entity.LeaveNoon;
import cn.com.obmenix.pm.leave.entity.LeaveStatus;
import cn.com.obmenix.util.DateTimeUtils;

import com.common.util.FuzzyDateTimeFormatter;
import com.common.view.TimelineView;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;

import java.util.List;

public class LeaveListAdapter extends BaseViewAdapter<LeaveListEntity.LeaveItem> {

    /**
     * Set once in the constructor. An APPLY list shows the leave type and day count in the title,
     * and every other list type also shows the applicant's user name.
     */
    public LeaveListType listType;

    public LeaveListAdapter(Context context, LeaveListType listType, List<LeaveListEntity.LeaveItem> list) {
        super(context, list);
        this.listType = listType;
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CacheViewHolder(createView(parent, R.layout.leave_item));
    }

    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
        final TextView tvTitle = holder.textView(R.id.leave_item_title);
        TextView tvSubmitTime = holder.textView(R.id.leave_item_submit_time);
        TimelineView timelineView1 = (TimelineView) holder.view(R.id.leave_item_timeline1);
        TextView tvLeaveDate1 = holder.textView(R.id.leave_item_leave_date1);
        TimelineView timelineView2 = (TimelineView) holder.view(R.id.leave_item_timeline2);
        TextView tvLeaveDate2 = holder.textView(R.id.leave_item_leave_date2);

        ImageView ivState = holder.imageView(R.id.leave_item_state);

        LeaveListEntity.LeaveItem item = getItem(position);

        // first and last point of a two-point timeline: start and end of the leave
        timelineView1.initLine(TimelineView.getTimeLineViewType(0, 2));
        timelineView1.setMarker(ResourcesUtil.getDrawable(R.drawable.ic_timeline_marker));
        timelineView2.initLine(TimelineView.getTimeLineViewType(1, 2));
        timelineView2.setMarker(ResourcesUtil.getDrawable(R.drawable.ic_timeline_arrow));

        // An approval type of cancelLeave replaces the leave type name with the cancel-leave label
        // in both title formats. The day count is passed through String.valueOf.
        if (this.listType == LeaveListType.APPLY) {
            tvTitle.setText(ResourcesUtil.getString(R.string.label_leave_item_title1,
                    TextUtils.equals(item.getApproveType(), "cancelLeave") ? tvTitle.getContext().getString(R.string.label_cancel_leave) : item.getLeaveTypeName(),
                    String.valueOf(item.getDay())));
        } else {
            tvTitle.setText(ResourcesUtil.getString(R.string.label_leave_item_title2,
                    TextUtils.equals(item.getApproveType(), "cancelLeave")
                            ? tvTitle.getContext().getString(R.string.label_cancel_leave) : item.getLeaveTypeName(),
                    item.getUserName(),
                    String.valueOf(item.getDay())));
        }

        // Any noon value other than MORNING, including null, shows the afternoon label; the end
        // date below follows the same rule.
        String startPeriod = item.getStartNoon() == LeaveNoon.MORNING
                ? ResourcesUtil.getString(R.string.label_leave_period_AM)
                : ResourcesUtil.getString(R.string.label_leave_period_PM);
        tvLeaveDate1.setText(ResourcesUtil.getString(R.string.label_leave_datetime, item.getStartDate(), startPeriod));
        String endPeriod = item.getEndNoon() == LeaveNoon.MORNING
                ? ResourcesUtil.getString(R.string.label_leave_period_AM)
                : ResourcesUtil.getString(R.string.label_leave_period_PM);
        tvLeaveDate2.setText(ResourcesUtil.getString(R.string.label_leave_datetime, item.getEndDate(), endPeriod));

        // A waiting entry gets the waiting-for-audit icon only in AUDITING lists. APPLY and every
        // other list type use the plain waiting icon.
        if (item.getState() == LeaveStatus.WAITING) {
            if (this.listType == LeaveListType.APPLY) {
                ivState.setImageResource(R.drawable.ic_leave_state_waiting);
            } else if (this.listType == LeaveListType.AUDITING) {
                ivState.setImageResource(R.drawable.ic_leave_state_waiting_audit);
            } else {
                ivState.setImageResource(R.drawable.ic_leave_state_waiting);
            }
        } else if (item.getState() == LeaveStatus.APPROVED) {
            ivState.setImageResource(R.drawable.ic_leave_state_approved);
        } else if (item.getState() == LeaveStatus.REJECTED) {
            ivState.setImageResource(R.drawable.ic_leave_state_rejected);
        } else if (item.getState() == LeaveStatus.DISCARD) {
            ivState.setImageResource(R.drawable.ic_leave_state_discarded);
        }

        // The submit time must follow the yyyy-MM-dd HH:mm:ss pattern. The parsed date becomes a
        // relative phrase using the application context, not the row's context.
        tvSubmitTime.setText(FuzzyDateTimeFormatter.getTimeAgo(AppUtils.getAppContext(), DateTimeUtils.parseDate(item.getSubmitTime(), "yyyy-MM-dd HH:mm:ss")));
    }
}
