/*
 * Splits the home screen into three separately loaded sections (apps, news and notices), each with
 * its own loading, result and error callback; showNotice and updateAppBadge update a single notice
 * or app.
 */
package cn.com.obmenix.pm.ui.mvpview;

import cn.com.obmenix.pm.base.BaseMvpView;
import cn.com.obmenix.pm.greendao.entity.NoticeEntity;
import cn.com.obmenix.pm.protocol.bean.AppsResult;
import cn.com.obmenix.pm.protocol.bean.NewsResult;
import java.util.List;

/**
 * View of the MainHome screen, driven by its presenter.
 */
public interface MainHomeView extends BaseMvpView {
    void showApps(AppsResult list);
    void showAppsLoading();
    void showNews(NewsResult newsResult);
    void showNewsError();
    void showNewsLoading();
    void showNotice(NoticeEntity result);
    void showNotices(List<NoticeEntity> list);
    void showAppsError(String message);
    void showNoticesError();
    void showNoticesLoading();
    void updateAppBadge(AppsResult.H5app h5app);
}
