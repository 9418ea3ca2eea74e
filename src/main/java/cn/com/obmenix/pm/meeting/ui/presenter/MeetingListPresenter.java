/*
 * Loads a paged meeting list for one list type, optionally filtered by a search keyword, and hands
 * each page to the attached view. loadMeetings cancels any request still running, moves the page
 * counter and subscribes. Its callbacks undo the counter on failure. The loaded flag limits the
 * loading indicator, the empty and error states and the capture of the first meeting's start time
 * to the first response. For type 0, that time goes to MeetingManager on first load and again on
 * each visibility change once loaded.
 */
package cn.com.obmenix.pm.meeting.ui.presenter;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.meeting.MeetingManager;
import cn.com.obmenix.pm.meeting.entity.MeetingListEntity;
import cn.com.obmenix.pm.meeting.ui.mvpview.MeetingListView;

import com.common.http.RxHttpSubscriber;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import rx.Subscription;

public class MeetingListPresenter extends BasePresenter<MeetingListView> {

    /**
     * Passed to getMeetingsPage; only 0 reports the first meeting's start time to MeetingManager.
     */
    public int type;
    /**
     * Number of the last page requested; starting at 0 makes the first request ask for page 1.
     */
    public int page = 0;
    /**
     * 是否已经加载好第一次数据
     */
    public boolean loaded = false;
    /**
     * 列表第一条会议的开始时间
     */
    public long lastStartTime;
    /**
     * Kept so a newer call can cancel a request still in flight.
     */
    public Subscription subscription;

    public boolean searchMode;

    public String keyword;

    public MeetingListPresenter(int type) {
        this.type = type;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (this.type == 0) {
            // lastStartTime only holds a meeting time once the first load has filled it.
            if (loaded) {
                MeetingManager.getInstance().updateLastMeetingTime(lastStartTime);
            }
        }
    }

    public void loadMeetings(boolean loadFirst) {
        // An empty search keyword sends no request and leaves page and subscription unchanged.
        if (searchMode && StringUtils.isEmpty(keyword)) {
            return;
        }

        if (loadFirst) {
            page = 0;
        }

        // Example: page 3 is still loading when load-more is called; it is cancelled, page drops
        // to 2 and the increment below asks for page 3 again instead of skipping it.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            if (!loadFirst) {
                page--;
            }
        }
        page++;
        subscription = MeetingManager.getInstance().getMeetingsPage(page, type, keyword)
                .subscribe(new RxHttpSubscriber<MeetingListEntity>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Later pages load without the loading indicator.
                        if (!loaded) {
                            if (getMvpView() != null) {
                                getMvpView().showLoading();
                            }
                        }
                    }

                    @Override
                    public void onNext(MeetingListEntity meetingListEntity) {
                        super.onNext(meetingListEntity);
                        if (!loaded) {
                            loaded = true;
                            // An empty first page still passes the entity to the view; the return
                            // skips showContent.
                            if (CheckUtils.isEmpty(meetingListEntity.getMeetings())) {
                                if (getMvpView() != null) {
                                    getMvpView().showEmpty();
                                    getMvpView().setData(meetingListEntity);
                                }
                                return;
                            } else {
                                lastStartTime = meetingListEntity.getMeetings().get(0).getStartLongTime();
                                if (type == 0) {
                                    MeetingManager.getInstance().updateLastMeetingTime(lastStartTime);
                                }
                            }
                        }

                        // After the first load, every page, even an empty one, is shown as
                        // content.
                        if (getMvpView() != null) {
                            getMvpView().showContent();
                            getMvpView().setData(meetingListEntity);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Lets the next load-more retry the same page.
                        page--;
                        if (!loaded) {
                            if (getMvpView() != null) {
                                getMvpView().showError();
                                // Only set when a view is attached, so without one the next
                                // response still takes the first-load path.
                                loaded = true;
                            }
                        }
                    }
                });
    }

    // get & set

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * Passing false makes the next response run the first-load handling again.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
