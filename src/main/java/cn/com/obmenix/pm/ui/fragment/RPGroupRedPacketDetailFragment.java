/*
 * Fills a group red packet detail screen from one RedPacketInfo on top of the parent detail
 * fragment's header views and adapters. It shows the owner name, avatar and remark, and it totals
 * the amounts in the received list while looking for the current user's share. The footer is sized
 * 100 dp when the user received a share and hidden at 30 dp otherwise. One status line is then
 * added as an adapter header for in-process, finished or expired packets. The received-users list
 * is handed to userGotAdapter, and the decoration's header count is kept equal to the adapter's.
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
import cn.com.obmenix.util.DateTimeUtils;

import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.List;

public class RPGroupRedPacketDetailFragment extends RPRedPacketDetailFragment {

    /**
     * The id is put in the fragment arguments under "red_packet_id", so it is restored with the
     * fragment.
     */
    public static RPGroupRedPacketDetailFragment newInstance(long rid) {
        Bundle args = new Bundle();
        args.putLong("red_packet_id", rid);
        RPGroupRedPacketDetailFragment fragment = new RPGroupRedPacketDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setData(RedPacketInfo data) {
        super.setData(data);
        headerTitleView.setText(data.getOwner());
        GlideUtil.loadAvatar(data.getUid(), headerIconView);
        // The divider is only shown for RANDOM packets; this method never hides it.
        if(data.getRtype() == RedPacketInfo.RPType.RANDOM) {
            headerDividerView.setVisibility(View.VISIBLE);
        }
        headerSubtitleView.setText(data.getRemark());
        // sum totals every recipient's amount. For example, amounts 1.50, 2.00 and 0.50 give 4.00.
        // If the current user's uid matches more than once, the last match sets headerAmountView.
        double sum = 0;
        RedPacketInfo.RPGot rpGot = data.getGot();
        boolean userGet = false;
        if(rpGot != null) {
            List<RedPacketInfo.RPGotUser> list = rpGot.getList();
            if(!CheckUtils.isEmpty(list)) {
                for (RedPacketInfo.RPGotUser user : list) {
                    sum = sum + user.getAmount();
                    if (TextUtils.equals(user.getUid(), PmApp.currentUserId())) {
                        userGet = true;
                        headerAmountView.setText(NumberUtils.formatMoney(user.getAmount()));
                    }
                }
            }
        }
        if(userGet) {
            // The height is forced even when params already exist, so an earlier layout height is
            // replaced.
            ViewGroup.LayoutParams params = headerFooterView.getLayoutParams();
            if(params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(100));
            }
            params.height = DimenUtils.dpToPx(100);
            headerFooterView.setLayoutParams(params);
        } else {
            // INVISIBLE, not GONE, so the 30 dp still takes space.
            headerFooterView.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = headerFooterView.getLayoutParams();
            if(params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(30));
            }
            params.height = DimenUtils.dpToPx(30);
            headerFooterView.setLayoutParams(params);
        }
        if(data.getStatus() == RedPacketInfo.RPStatus.INPROCESS) {
            // The status text is shown as an adapter header sized to full screen width. The
            // decoration is told the new header count so it skips the header rows.
            TextView headerView = (TextView) LayoutInflater.from(getContext()).inflate(2131493636, null);
            headerView.setWidth(ScreenUtils.getScreenWidth(getContext()));
            dynamicAdapter.addHeaderView(headerView);
            itemDecoration.setHeaderCount(dynamicAdapter.getHeaderViewCount());
            // Arguments are received count, total count, received sum and total amount. For
            // example, 2 of 5 and 3.00 of 10.00. A null got section counts as 0 received.
            headerView.setText(getString(R.string.rp_group_money_available_sender
                    , String.valueOf(rpGot == null ? 0 : rpGot.getNumber())
                    , String.valueOf(data.getNumber())
                    , NumberUtils.formatMoney(sum)
                    , NumberUtils.formatMoney(data.getAmount())));
        } else if(data.getStatus() == RedPacketInfo.RPStatus.FINISH) {
            TextView headerView = (TextView) LayoutInflater.from(getContext()).inflate(2131493636, null);
            headerView.setWidth(ScreenUtils.getScreenWidth(getContext()));
            dynamicAdapter.addHeaderView(headerView);
            itemDecoration.setHeaderCount(dynamicAdapter.getHeaderViewCount());
            // Both times are parsed with the same pattern. The duration from creation to finish
            // goes into the message.
            long time1 = DateTimeUtils.parseDate(data.getFinishtime(), "yyyy-MM-dd HH:mm:ss");
            long time2 = DateTimeUtils.parseDate(data.getCreatetime(), "yyyy-MM-dd HH:mm:ss");
            String text = getString(R.string.rp_group_money_unavailable_rand_sender
                    , String.valueOf(data.getNumber())
                    , NumberUtils.formatMoney(data.getAmount())
                    , DateUtils.formatDuration(time2, time1));
            // ColorPhrase splits the text on the "{}" separator characters, colouring the enclosed
            // parts with the primary colour and the rest with the tip grey.
            headerView.setText(ColorPhrase.from(text).withSeparator("{}").innerColor(ResourcesUtil.getColor(R.color.rp_main_primary))
                    .outerColor(ResourcesUtil.getColor(R.color.rp_main_tip_grey)).format());
        } else if(data.getStatus() == RedPacketInfo.RPStatus.EXPIRE) {
            TextView headerView = (TextView) LayoutInflater.from(getContext()).inflate(2131493636, null);
            headerView.setWidth(ScreenUtils.getScreenWidth(getContext()));
            dynamicAdapter.addHeaderView(headerView);
            // The same four values as the in-process message, with the expired wording.
            headerView.setText(getString(R.string.rp_group_money_expired
                    , String.valueOf(rpGot == null ? 0 : rpGot.getNumber())
                    , String.valueOf(data.getNumber())
                    , NumberUtils.formatMoney(sum)
                    , NumberUtils.formatMoney(data.getAmount())));
        }
        // Runs after any branch, so the count also covers the expired header, and it stays
        // unchanged when no status header was added.
        itemDecoration.setHeaderCount(dynamicAdapter.getHeaderViewCount());
        // The list is replaced only when non-empty; an empty or missing list leaves the adapter's
        // current items in place.
        if(rpGot != null && !CheckUtils.isEmpty(rpGot.getList())) {
            userGotAdapter.swapItemsNotify(rpGot.getList());
        }
    }
}
