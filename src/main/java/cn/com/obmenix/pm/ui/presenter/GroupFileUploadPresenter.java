/*
 * Reads the locally stored upload records for one group folder on CommonExecutor and hands them to
 * GroupFileUploadListView on the main thread, switching the view between its loading, empty and
 * content states. The group and folder ids are fixed at construction and scope the query.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.greendao.entity.GroupFileUploadInfo;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.GroupFileManager;
import cn.com.obmenix.pm.ui.mvpview.GroupFileUploadListView;

import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.yuyh.library.utils.CheckUtils;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GroupFileUploadPresenter extends BasePresenter<GroupFileUploadListView> {
    private String groupId;
    private String folderId;
    private GroupFileManager fileManager;

    public GroupFileUploadPresenter(String groupId, String folderId) {
        this.groupId = groupId;
        this.folderId = folderId;
        this.fileManager = AppClient.getInstance().getGroupFileManager();
    }

    public void saveUploadInfo(GroupFileUploadInfo info) {
        addSubscription(Observable.just(info)
                .map(new Func1<GroupFileUploadInfo, Boolean>() {
                    @Override
                    public Boolean call(GroupFileUploadInfo info) {
                        fileManager.deleteUploadInfo(info);
                        return Boolean.FALSE;
                    }
                })
                .compose(Transformers.<Boolean>switchSchedulers())
                .subscribe(new SimpleSubscriber<Boolean>()));
    }

    /**
     * The database read runs on CommonExecutor's thread and its result arrives on the main thread.
     * onStart runs on the subscribing thread before the read begins, which is when the loading
     * state is shown.
     */
    public void loadUploadInfos() {
        addSubscription(Observable
                .fromCallable(new Callable<List<GroupFileUploadInfo>>() {
                    @Override
                    public List<GroupFileUploadInfo> call() throws Exception {
                        return fileManager.queryUploadInfos(groupId, folderId);
                    }
                })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<GroupFileUploadInfo>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isViewAttached()) {
                            getView().showLoading();
                        }
                    }

                    @Override
                    public void onNext(List<GroupFileUploadInfo> uploadInfos) {
                        super.onNext(uploadInfos);
                        if (isViewAttached()) {
                            getView().setData(uploadInfos);
                            // A null or empty result shows the empty state, but setData is still
                            // called with it first.
                            if (CheckUtils.isEmpty(uploadInfos)) {
                                getView().showEmpty();
                            } else {
                                getView().showContent();
                            }
                        }
                    }
                }));
    }
}
