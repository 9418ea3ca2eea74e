/*
 * Asks the user whether the given phone number can currently receive SMS, with the number
 * highlighted in the prompt. The two buttons hand the choice to the host through
 * ForgetPwdListener. Cancel goes to the manager page, and confirm goes on to set a password for
 * this number. An empty number takes the cancel path right away.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.listener.ForgetPwdListener;
import cn.com.obmenix.pm.ui.util.ColorPhrase;

import com.syrorix.im.component.conference.R;
import com.syrorix.im.component.conference.R2;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.StringUtils;

public class ForgetPwdQueryInfoFragment extends BaseFragment {
    @BindView(R2.id.info_tv) public TextView infoTv;

    public String phone;

    /**
     * Set in onAttach only when the host implements ForgetPwdListener; both button handlers do
     * nothing while it is null.
     */
    public ForgetPwdListener listener;

    public static ForgetPwdQueryInfoFragment newInstance(String phone) {
        ForgetPwdQueryInfoFragment fragment = new ForgetPwdQueryInfoFragment();

        Bundle args = new Bundle();
        args.putString("phone", phone);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_query_phone_info;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ForgetPwdListener) {
            listener = (ForgetPwdListener) context;
        }
    }

    @OnClick(R2.id.cancel_bt)
    public void onCancel() {
        if (listener != null) {
            listener.toManagerPage();
        }
    }

    @OnClick(R2.id.ok_bt)
    public void onConfirm() {
        if (listener != null) {
            listener.toSetPwdPage(phone);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();

        if (arguments == null) {
            return;
        }

        // The number is stored for onConfirm. The prompt below wraps it in braces, and ColorPhrase
        // with separator "{}" paints the braced part, for example "+86-555", in the inner colour
        // and the rest in the outer one.
        phone = arguments.getString("phone");

        // An empty number cannot be shown or used, so the fragment behaves as if cancel were
        // tapped.
        if (StringUtils.isEmpty(phone)) {
            onCancel();
            return;
        }

        // 你的手机号{+86-xxxxx}\n现在能接收短信吗?
        infoTv.setText(
                ColorPhrase
                        .from(String.format("你的手机号{+86-%s}\n现在能接收短信吗？", phone))
                        .withSeparator("{}")
                        .outerColor(Color.parseColor("#686868"))
                        .innerColor(ResourcesUtil.getColor(R.color.colorPrimaryTransparent))
                        .format()
        );
    }
}
