/*
 * Offers a choice between joining an existing company and registering a new one, and forwards the
 * choice to the login listener. The join path passes along the phone and password held by
 * LTLoginManager.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.ui.util.ColorPhrase;

import com.thefinestartist.utils.content.ResourcesUtil;

public class LTCreateOrJoinFragment extends LTBaseLoginFragment {

    @BindView(R.id.mJoinTv)
    public TextView mJoinTv;

    @BindView(R.id.mCreateTv)
    public TextView mCreateTv;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_create_or_join;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Braces mark the part ColorPhrase colors with the inner color. The rest of the text is
        // drawn in the outer color, so only the leading word stands out.
        mJoinTv.setText(
                ColorPhrase.from("{加入}企业")
                        .withSeparator("{}")
                        .innerColor(ResourcesUtil.getColor(R.color.cr_blue))
                        .outerColor(Color.BLACK)
                        .format()
        );

        mCreateTv.setText(
                ColorPhrase.from("{申请}企业")
                        .withSeparator("{}")
                        .innerColor(Color.parseColor("#FF8C00"))
                        .outerColor(Color.BLACK)
                        .format());
    }

    @OnClick(R.id.mJoinLayout)
    public void toJoinCompany() {
        // Taps do nothing when no login listener is attached.
        if (loginListener != null) {
            loginListener.toJoinCompany(LTLoginManager.getInstance().getPhone(), LTLoginManager.getInstance().getPwd());
        }
    }

    @OnClick(R.id.mCreateLayout)
    public void toCreateCompany() {
        if (loginListener != null) {
            loginListener.toRegisterCompany();
        }
    }
}
