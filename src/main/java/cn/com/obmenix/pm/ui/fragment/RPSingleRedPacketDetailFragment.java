/*
 * Fills the single-packet detail screen after the base class has taken the data. The header shows
 * the owner, the avatar and the remark. A scan of the got list for the current user decides
 * whether the amount footer is shown at 100dp or kept as an invisible 30dp spacer. When the
 * current user is the sender and a status is present, a coloured status line is added as an extra
 * list header. Last, the item decoration is given the header count and the got list is passed to
 * its adapter.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.ui.util.ColorPhrase;
import cn.com.obmenix.pm.util.GlideUtil;

import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.List;

/**
 * Details of a red packet sent to one person. The receiver sees the amount they got (and can open
 * their record); the sender sees whether the packet is still waiting, taken or expired.
 */
public class RPSingleRedPacketDetailFragment extends RPRedPacketDetailFragment {

    public static RPSingleRedPacketDetailFragment newInstance(long rid) {
        Bundle args = new Bundle();
        // The key validateArguments reads.
        args.putLong("red_packet_id", rid);
        RPSingleRedPacketDetailFragment fragment = new RPSingleRedPacketDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setData(RedPacketInfo data) {
        super.setData(data);
        headerTitleView.setText(data.getOwner());
        GlideUtil.loadAvatar(data.getUid(), headerIconView);
        headerSubtitleView.setText(data.getRemark());

        RedPacketInfo.RPGot rpGot = data.getGot();
        RedPacketInfo.RPGotUser mine = null;
        // If the current user appears more than once in the list, the last entry found is used.
        if (rpGot != null && !CheckUtils.isEmpty(rpGot.getList())) {
            for (RedPacketInfo.RPGotUser user : rpGot.getList()) {
                if (TextUtils.equals(user.getUid(), PmApp.currentUserId())) {
                    mine = user;
                }
            }
        }

        ViewGroup.LayoutParams params = headerFooterView.getLayoutParams();
        // When the footer has no layout params yet, full-width params are created so the height
        // below can be set.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        if (mine != null) {
            // The receiver: the amount and the link to their records.
            headerAmountView.setText(NumberUtils.formatMoney(mine.getAmount()));
            headerFooterView.setVisibility(View.VISIBLE);
            // The tall footer holds the received amount and the record link; without an entry for
            // the current user, a 30dp invisible space is kept instead.
            params.height = DimenUtils.dpToPx(100);
            bindRecordClick(headerFooterView);
        } else {
            headerFooterView.setVisibility(View.INVISIBLE);
            params.height = DimenUtils.dpToPx(30);
        }
        headerFooterView.setLayoutParams(params);

        // The sender: where the packet stands.
        if (TextUtils.equals(data.getUid(), PmApp.currentUserId()) && data.getStatus() != null) {
            int textRes;
            // Any status other than INPROCESS and FINISH shows the expired text.
            switch (data.getStatus()) {
                case INPROCESS:
                    textRes = R.string.rp_single_waiting;
                    break;
                case FINISH:
                    textRes = R.string.rp_single_finished;
                    break;
                default:
                    textRes = R.string.rp_single_expired;
                    break;
            }
            TextView statusView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_rpgroup_red_packet_detail_fragment_1, null);
            statusView.setWidth(ScreenUtils.getScreenWidth(getContext()));
            // The packet's total amount is put into the status string. ColorPhrase shows the text
            // between the "{}" markers in red_money and the rest in secondary_text.
            statusView.setText(ColorPhrase.from(getString(textRes, NumberUtils.formatMoney(data.getAmount())))
                    .withSeparator("{}")
                    .innerColor(ResourcesUtil.getColor(R.color.red_money))
                    .outerColor(ResourcesUtil.getColor(R.color.secondary_text))
                    .format());
            dynamicAdapter.addHeaderView(statusView);
        }
        // The count is read after the optional status header is added, so it includes that header.
        itemDecoration.setHeaderCount(dynamicAdapter.getHeaderViewCount());

        // A missing or empty got list leaves the adapter's current items in place.
        if (rpGot != null && !CheckUtils.isEmpty(rpGot.getList())) {
            List<RedPacketInfo.RPGotUser> list = rpGot.getList();
            userGotAdapter.swapItemsNotify(list);
        }
    }
}
