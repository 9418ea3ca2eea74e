package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseMvpView;

/**
 * View of the GroupFileDetail screen, driven by its presenter.
 */
public interface GroupFileDetailView extends BaseMvpView {
    void onDownloadStateChange(byte state);
    void onProgressUpdate(float percent);
}
