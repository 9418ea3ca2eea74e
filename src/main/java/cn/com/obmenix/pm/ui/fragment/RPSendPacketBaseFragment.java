/*
 * Base for screens that send a red packet, with the send button supplied by each subclass.
 * onCreate takes the RedPacket from the arguments, and initViews loads the amount limits, stores
 * the root view, and then asks the subclass for the send button. It also has helpers for enabling
 * that button, formatting amounts, and a popup for amount errors that is built lazily and anchored
 * to the root view. The presenter's onPacketSent and showSendError both hide loading and re-enable
 * sending. On success the rid is stored and the activity is finished; on failure a toast is shown.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.obmenix.pm.bean.RedPacket;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.mvpview.RPSendPacketView;
import cn.com.obmenix.pm.ui.presenter.RPSendPacketPresenter;

import com.syrorix.pms.R;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.ui.DisplayUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.yuyh.library.view.common.SafePopupWindow;

/**
 * 发送红包基类Fragment.
 * <p>
 */

public abstract class RPSendPacketBaseFragment extends RPBaseFragment<RPSendPacketView, RPSendPacketPresenter> implements RPSendPacketView {

    public Button sendButton;//发送红包按钮
    /**
     * Created lazily by initPopup together with popupWindow and popupTextView.
     */
    public View popupView;//金额错误弹窗布局
    public SafePopupWindow popupWindow;//金额错误弹窗
    public TextView popupTextView;

    public Context context;

    /**
     * Replaced in onCreate when arguments exist. getParcelable returns null if the "red_packet"
     * key is absent.
     */
    public RedPacket redPacket = new RedPacket();//红包实体
    public View rootView;//Fragment根布局

    /**
     * These defaults apply only until loadLimits replaces them from the red packet manager in
     * initViews.
     */
    public double maxAmount = 100d;//单个红包最大金额
    public double minAmount = 0.01f;//单个红包最小金额

    @Override
    public RPSendPacketPresenter createPresenter() {
        return new RPSendPacketPresenter();
    }

    /**
     * 创建发送按钮
     */
    public abstract Button createSendButton(View parentView);

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        // Limits are loaded and rootView is set before createSendButton, so the subclass can use
        // both while building the button.
        loadLimits();
        rootView = view;
        sendButton = createSendButton(view);

    }


    /**
     * 设置是否可以点击发送按钮
     */
    public void setSendEnabled(boolean enable) {
        // Returns quietly before initViews has created the button.
        if (sendButton == null) {
            return;
        }
        sendButton.setEnabled(enable);
        // The text colour changes along with the enabled state, so a disabled button also looks
        // grey.
        sendButton.setTextColor(ResourcesUtil.getColor(enable ? R.color.toolbar_item_text_color : R.color.font_gray1));
    }

    /**
     * 格式化红包金额的显示
     */
    public String formatAmount(double amount) {
        String amountString = String.valueOf(amount);
        // Amounts of 1 or more lose their fractional part: 12.5 becomes "12.5" and then "12", and
        // 1.0 becomes "1". Amounts below 1, such as 0.5, keep String.valueOf's form "0.5".
        if (amount >= 1) {
            if (amountString.indexOf(".") > 0) {
                String[] strings = amountString.split("\\.");
                amountString = strings[0];
            }
        }
        return amountString;
    }

    /**
     * 计算小数点后的小数位
     */
    public int decimalPlaces(String amountString) {
        double amount = Double.valueOf(amountString);
        // A zero value returns the whole length instead, so "0.00" gives 4.
        if (amount == 0) return amountString.length();
        // The result is the string length minus the length of the whole-number digits, so the dot
        // is counted. For "12.34" that is 5 minus "12".length() 2, giving 3.
        return amountString.length() - String.valueOf((long) amount).length();
    }

    /**
     * 隐藏金额错误的弹窗
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 初始化金额错误的弹窗
     */
    public final void initPopup() {
        // Each part is created only once, so repeated calls reuse the same popup.
        if (popupView == null) {
            popupView = getActivity().getLayoutInflater().inflate(R.layout.layout_red_packet_error, null, false);
        }
        if (popupWindow == null) {
            popupWindow = new SafePopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // popupTextView is only assigned here, when the window is first built, so showPopup
            // must call initPopup before setting text.
            popupTextView = (TextView) popupView.findViewById(R.id.text_view);
            popupWindow.setOutsideTouchable(false);
        }
    }

    /**
     * 显示金额错误的弹窗
     */
    public void showPopup(String text) {
        initPopup();
        popupTextView.setText(text);
        // The text is updated even if the popup is already showing. It only shows once, pinned at
        // the top-left just below the status bar and action bar.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(rootView, Gravity.START | Gravity.TOP, 0, DisplayUtil.getStatusBarHeight() + DisplayUtil.getActionBarHeight());
        }
    }

    /**
     * 加载红包金额限制
     */
    public void loadLimits() {
        //从红包管理器获取限制金额
        maxAmount = AppClient.getInstance().getRedPacketManager().getMaxAmount();
        minAmount = AppClient.getInstance().getRedPacketManager().getMinAmount();
    }


    /**
     * 发送成功，关闭界面
     *
     * @param rid 发送的红包的rid
     */
    @Override
    public void onPacketSent(long rid) {
        hideLoading();
        setSendEnabled(true);
        // The rid is stored on redPacket before the activity finishes.
        redPacket.setRid(rid);
        getActivity().finish();
    }

    /**
     * 发送失败，弹出提示
     */
    @Override
    public void showSendError(String errorCode, String errorInfo) {
        hideLoading();
        setSendEnabled(true);
        // Only errorInfo reaches the user, as a toast.
        showToast(errorInfo);
    }

    /**
     * 解析得到发送的红包
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            redPacket = getArguments().getParcelable("red_packet");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads store context, so the field is set whichever one the platform
        // calls.
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard when the fragment leaves its host, so it does not stay open over the
        // next screen.
        KeyboardUtil.hide(RPSendPacketBaseFragment.this);
    }

}
