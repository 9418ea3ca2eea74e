package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseMvpView;

/**
 * View of the RPBase screen, driven by its presenter.
 */
public interface RPBaseView extends BaseMvpView {
}
