/*
 * Presenter for a home screen with three sections loaded independently: news, H5 apps and unread
 * notices. In each load, onStart shows that section's loading state only until its first success
 * sets the section flag, so later reloads refresh without a spinner. Unread notices are cycled on
 * a Handler, and the notice manager pushes new ones in through onNotice. Bus subscriptions made in
 * attachView reload sections on login or notice changes, and update one app's badge when an
 * extension count changes. detach stops the cycling and removes every subscription and the notice
 * listener.
 */
package cn.com.obmenix.pm.ui.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.bean.BadgeEntity;
import cn.com.obmenix.pm.event.LoginEvent;
import cn.com.obmenix.pm.greendao.entity.NoticeEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.AppNoticeManager;
import cn.com.obmenix.pm.manager.NewExtensionManager;
import cn.com.obmenix.pm.protocol.bean.AppsResult;
import cn.com.obmenix.pm.protocol.bean.NewsResult;
import cn.com.obmenix.pm.ui.mvpview.MainHomeView;

import com.common.http.RxHttpSubscriber;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.yuyh.library.utils.CheckUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MainHomePresenter extends BasePresenter<MainHomeView> implements AppNoticeManager.AppNoticeListener {

    /**
     * Holds the last loaded app list; each successful loadApps replaces it, and findH5AppByUrl
     * searches it.
     */
    public final List<AppsResult.H5app> h5Apps = new ArrayList<>();

    /**
     * The list being cycled: loadNotices replaces it and onNotice prepends to it.
     */
    public final List<NoticeEntity> notices = new ArrayList<>();

    /**
     * The message what value for one cycling tick.
     */
    public final int switchNoticeMsg = 0x1;

    /**
     * Index of the next notice to show; it may equal the list size, and the next tick wraps it to
     * 0.
     */
    public int noticeIndex = 0;

    /**
     * These three flags are only ever set to true, on a section's first successful result, after
     * which its onStart no longer shows a loading state.
     */
    public boolean newsLoading = false;

    public boolean noticesLoading = false;

    public boolean appsLoading = false;

    // cycles through the notices every 3 seconds
    public final Handler noticeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == switchNoticeMsg) {
                // With 3 notices, an index of 3 is reset to 0, notices[0] is shown, and the index
                // becomes 1.
                if(noticeIndex >= notices.size()) {
                    noticeIndex = 0;
                }
                if(getView() != null) {
                    getView().showNotice(notices.get(noticeIndex % notices.size()));
                }
                noticeIndex++;
                // A single notice is shown once and not rescheduled; ticks are only posted when
                // there is something to show.
                if(notices.size() > 1) {
                    noticeHandler.sendEmptyMessageDelayed(switchNoticeMsg, 3000);
                }
            }
        }
    };

    @Override
    public void detach(boolean retainInstance) {
        super.detach(retainInstance);
        // Pending ticks are removed so that no tick reaches the presenter after detach. The bus
        // subscriptions are dropped whatever retainInstance is, because attachView makes them
        // again on every attach.
        noticeHandler.removeMessages(switchNoticeMsg);
        RxDisposableManager.unsubscribe(this);
        AppClient.getInstance().getAppNoticeManager().removeListener(this);
    }

    @Override
    public void onNotice(NoticeEntity noticeEntity) {
        // The new notice goes to the front and is shown directly, so the index is set to 1 and the
        // next tick shows the notice after it. For example, [A,B] plus C becomes [C,A,B]: C shows
        // now and A shows after 3 seconds. The timer restarts so that C gets a full interval.
        notices.add(0, noticeEntity);
        noticeIndex = 1;
        if(notices.size() > 1) {
            noticeHandler.removeMessages(switchNoticeMsg);
            noticeHandler.sendEmptyMessageDelayed(switchNoticeMsg, 3000);
        }
        if(getView() != null) {
            getView().showNotice(noticeEntity);
        }
    }

    @Override
    public void attachView(MainHomeView view) {
        super.attachView(view);
        Timber.tag(MainHomePresenter.class.getSimpleName()).d("attachView");
        // The listener and all four bus subscriptions are added on each attach and removed on each
        // detach.
        AppClient.getInstance().getAppNoticeManager().addListener(this);
        RxBusBuilder.create(NewExtensionManager.ExtensionBadge.class)
                .withBound(this)
                .withKey("tag_extension_count_change")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<NewExtensionManager.ExtensionBadge>() {
                    @Override
                    public void accept(NewExtensionManager.ExtensionBadge extensionBadge) {
                        Timber.tag(MainHomePresenter.class.getSimpleName()).d("name: %s, num: %s, ", extensionBadge.name, extensionBadge.count);
                        // An extension badge name is matched against the app H5 URLs; a name with
                        // no match, for example before the apps are loaded, is ignored.
                        AppsResult.H5app h5app = findH5AppByUrl(extensionBadge.name);
                        if(h5app != null) {
                            Timber.tag(MainHomePresenter.class.getSimpleName()).d("find app");
                            if(getView() != null) getView().updateAppBadge(h5app);
                        }
                    }
                });
        RxBusBuilder.create(LoginEvent.class)
                .withBound(this)
                .withKey("tag_login_sg")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<LoginEvent>() {
                    @Override
                    public void accept(LoginEvent loginEvent) {
                        // A login event reloads all three sections.
                        loadNews();
                        loadApps();
                        loadNotices();
                    }
                });
        RxBusBuilder.create(NoticeEntity.class)
                .withBound(this)
                .withKey("tag_notice_read")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<NoticeEntity>() {
                    @Override
                    public void accept(NoticeEntity noticeEntity) {
                        loadNotices();
                    }
                });
        RxBusBuilder.create(Boolean.class)
                .withBound(this)
                .withKey("tag_notice_num_change")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        loadNotices();
                    }
                });
    }

    public final AppsResult.H5app findH5AppByUrl(String url) {
        // A linear scan returns the first match, or null when none matches; TextUtils.equals
        // treats two nulls as equal.
        for(AppsResult.H5app h5app : h5Apps) {
            if(TextUtils.equals(url, h5app.getH5Url())) {
                return h5app;
            }
        }
        return null;
    }

    public void loadApps() {
        addSubscription(NewExtensionManager.getInstance().loadApps().subscribe(new RxHttpSubscriber<AppsResult>(){
            @Override
            public boolean toastError() {
                // The apps and notices loads override this to false, while loadNews keeps the base
                // subscriber's behaviour.
                return false;
            }

            @Override
            public void onNext(AppsResult appsResult) {
                super.onNext(appsResult);
                // clear followed by addAll replaces the cache, so apps that vanish from the server
                // no longer match badge events.
                h5Apps.clear();
                appsLoading = true;
                Timber.tag(MainHomePresenter.class.getSimpleName()).d(appsResult.getH5apps().toString());
                h5Apps.addAll(appsResult.getH5apps());
                if(getView() != null) getView().showApps(appsResult);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(getView() != null) {
                    getView().showAppsError(e.getMessage());
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if(getView() != null && !appsLoading) {
                    getView().showAppsLoading();
                }
            }
        }));
    }

    public void loadNews() {
        addSubscription(NewExtensionManager.getInstance().loadNews().subscribe(new RxHttpSubscriber<NewsResult>(){
            @Override
            public void onNext(NewsResult newsResult) {
                super.onNext(newsResult);
                newsLoading = true;
                if(getView() != null) getView().showNews(newsResult);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(getView() != null) {
                    getView().showNewsError();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if(getView() != null && !newsLoading) {
                    getView().showNewsLoading();
                }
            }
        }));
    }

    public void loadNotices() {
        addSubscription(AppClient.getInstance().getAppNoticeManager().getUnreadNotices().subscribe(new RxHttpSubscriber<List<NoticeEntity>>(){
            @Override
            public boolean toastError() {
                return false;
            }

            @Override
            public void onNext(List<NoticeEntity> list) {
                super.onNext(list);
                noticesLoading = true;
                // The badge count is the number of unread notices plus 1 when the extension
                // manager has a badge, and it is shown only if that total is positive. For
                // example, 2 notices with a badge give 3, and none with no badge give 0, which is
                // hidden. The two branches differ only in adding list.size().
                if(CheckUtils.isEmpty(list)) {
                    BadgeEntity badgeEntity = new BadgeEntity();
                    badgeEntity.setCount(NewExtensionManager.getInstance().hasBadge() ? 1 : 0);
                    badgeEntity.setPosition(0);
                    badgeEntity.setShow(badgeEntity.getCount() > 0);
                    RxBus.get().withKey("tag_main_badge").send(badgeEntity);
                }else {
                    BadgeEntity badgeEntity = new BadgeEntity();
                    badgeEntity.setCount(list.size() + (NewExtensionManager.getInstance().hasBadge() ? 1 : 0));
                    badgeEntity.setPosition(0);
                    badgeEntity.setShow(badgeEntity.getCount() > 0);
                    RxBus.get().withKey("tag_main_badge").send(badgeEntity);
                }
                if(getView() != null) getView().showNotices(list);
                // The pending tick is removed before the list is replaced, so no old tick runs
                // against the new contents. The index resets to 0, and the first notice shows at
                // once because the message is sent without delay.
                noticeHandler.removeMessages(switchNoticeMsg);
                notices.clear();
                notices.addAll(list);
                noticeIndex = 0;
                if(notices.size() > 0) {
                    noticeHandler.sendEmptyMessage(switchNoticeMsg);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(getView() != null) {
                    getView().showNoticesError();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if(getView() != null && !noticesLoading) {
                    getView().showNoticesLoading();
                }
            }
        }));
    }
}
