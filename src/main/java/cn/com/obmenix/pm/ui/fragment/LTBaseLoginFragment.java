/*
 * Base for login fragments that reach their host activity through ILTLogin, a set of navigation
 * and login callbacks. The host is captured on attach only if it implements the interface, and
 * released on detach.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;

import cn.com.obmenix.pm.base.BaseFragment;

public abstract class LTBaseLoginFragment extends BaseFragment {
    public interface ILTLogin {
        void toCompanyList();
        void toInputAccount();
        void toInputPwd(String account);
        void toRegister(String account);
        void toRegisterCompany();
        void loginIM();
        void showCreateOrJoinView(boolean show);
        void toJoinCompany(String account, String code);
    }


    public ILTLogin loginListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ILTLogin) {
            loginListener = (ILTLogin) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the detached fragment keeps no reference to its former host.
        loginListener = null;
        super.onDetach();
    }
}
