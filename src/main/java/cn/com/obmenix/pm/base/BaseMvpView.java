/*
 * Contract shared by MVP views: presenters report short messages as toasts and bracket long work
 * with showProgressBar and dismissProgressBar.
 */
package cn.com.obmenix.pm.base;

import androidx.annotation.StringRes;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface BaseMvpView extends MvpView {

    void toastMessage(@StringRes int stringResId);
    void toastMessage(String message);

    void showProgressBar();
    void showProgressBar(@StringRes int stringResId);
    void dismissProgressBar();
}
