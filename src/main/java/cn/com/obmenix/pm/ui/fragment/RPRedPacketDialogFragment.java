/*
 * A red packet dialog that loads the packet's status and picks what to show. newInstance packs the
 * id, remark, type and chat data into arguments, onCreate reads them back into fields, and
 * initViews asks the presenter for the status using redPacketId and redPacketType. The presenter
 * then calls showGrab, showDetail, showOpened, dismissDialog or showError. These either swap a
 * child fragment into the content area or close the dialog and open the details activity.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.bean.RedPacketStatus;
import cn.com.obmenix.pm.ui.activity.RPDetailsActivity;
import cn.com.obmenix.pm.ui.mvpview.RPStatusDialogView;
import cn.com.obmenix.pm.ui.presenter.RPStatusDialogPresenter;

import com.syrorix.pms.R;
import com.thefinestartist.builders.ActivityBuilder;

/**
 * 显示红包弹层.
 */

public class RPRedPacketDialogFragment extends RPBaseDialogFragment<RPStatusDialogView, RPStatusDialogPresenter> implements RPStatusDialogView {

    public String remark;
    public long redPacketId;
    public String chatId;
    public String chatType;
    /**
     * Parsed from the type string in onCreate. showOpened calls toString on it, so it must be
     * non-null by then.
     */
    public RedPacketInfo.RPType redPacketType;

    /**
     * 创建红包弹层
     *
     * @param redPacketId   红包ID
     * @param remark        备注
     * @param redPacketType 红包类型
     * @param chatId        红包发送的会话ID
     * @param chatType      红包发送的会话类型
     */
    public static RPRedPacketDialogFragment newInstance(long redPacketId, String remark, String redPacketType, String chatId, String chatType) {
        // The keys here must match the ones onCreate reads. The type travels as a string and is
        // turned back into an RPType there.
        Bundle args = new Bundle();
        args.putLong("red_packet_id", redPacketId);
        args.putString("red_packet_remark", remark);
        args.putString("red_packet_type", redPacketType);
        args.putString("red_packet_chat_id", chatId);
        args.putString("red_packet_chat_type", chatType);
        RPRedPacketDialogFragment fragment = new RPRedPacketDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentLayoutRes() {
        return R.layout.frag_red_packet_dialog;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        // Relies on onCreate having already filled redPacketId and redPacketType from the
        // arguments.
        presenter.loadRedPacketStatus(redPacketId, redPacketType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing id reads as 0 here, while the detail fragment uses -1.
            redPacketId = getArguments().getLong("red_packet_id", 0);
            remark = getArguments().getString("red_packet_remark");
            redPacketType = RedPacketInfo.RPType.fromString(getArguments().getString("red_packet_type"));
            chatId = getArguments().getString("red_packet_chat_id");
            chatType = getArguments().getString("red_packet_chat_type");
        }
    }

    @Override
    public RPStatusDialogPresenter createPresenter() {
        return new RPStatusDialogPresenter();
    }

    @Override
    public void showGrab(RedPacketStatus status) {
        //普通红包且是我发的，直接进入详情界面，其他情况都进入抢红包界面
        if (redPacketType == RedPacketInfo.RPType.NORMAL
                && TextUtils.equals(status.getUid(), PmApp.currentUserId())) {
            showOpened(status);
        } else {
            // commitAllowingStateLoss does not throw if the host state was already saved; the
            // transaction may be lost instead.
            getChildFragmentManager().beginTransaction().replace(R.id.content_fragment, RPOpenFragment.newInstance(status, remark, chatId, chatType, redPacketType)).commitAllowingStateLoss();
        }
    }

    @Override
    public void showDetail(RedPacketStatus status) {
        // Replaces the same content container with the tip fragment, committed the same way as in
        // showGrab.
        getChildFragmentManager().beginTransaction().replace(R.id.content_fragment, RPTipFragment.newInstance(status, redPacketType)).commitAllowingStateLoss();
    }

    @Override
    public void showOpened(RedPacketStatus status) {
        // The dialog is dismissed first, then the details activity is started with the packet's
        // rid and type.
        dismissAllowingStateLoss();
        new ActivityBuilder(RPDetailsActivity.class)
                .set("extra_rid", status.getRid())
                .set("extra_rtype", redPacketType.toString())
                .start();
    }

    @Override
    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public void showError(String message) {
        showMessage(message);
    }
}
