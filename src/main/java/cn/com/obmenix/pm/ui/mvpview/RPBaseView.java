package cn.com.obmenix.pm.ui.mvpview;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Common view of the red packet screens (RPBaseFragment / RPBaseDialogFragment): a message and
 * the loading state.
 */
public interface RPBaseView extends MvpView {
    void showMessage(String message);

    void showLoading();

    void hideLoading();
}
