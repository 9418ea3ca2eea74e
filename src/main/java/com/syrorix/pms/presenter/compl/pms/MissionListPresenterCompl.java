package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.TaskInfo;
import com.syrorix.pms.presenter.api.pms.IMissionListPresenter;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.pms.view.api.pms.IProgressView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MissionListPresenterCompl implements IMissionListPresenter {
    private IProgressView iView;
    private ISubmitView iSubmitView;
    /**
     * Pages count from 1, with 24 items per request.
     */
    private int pageIndex = 1;
    private int pageSize = 24;

    /**
     * Holds the list request in flight. It is cleared on completion or error, and while it is set
     * and not disposed, onLoadMore does nothing.
     */
    private Disposable disposable;
    private Context context;

    public MissionListPresenterCompl(IProgressView iView, ISubmitView iSubmitView, Context context) {
        this.iView = iView;
        this.iSubmitView = iSubmitView;
        this.context = context;
    }

    @Override
    public void onRefresh(String userId, String nodeId, String filter) {
        this.pageIndex = 1;
        loadData(userId, nodeId, filter);
    }

    @Override
    public void loadData(String userId, String nodeId, String filter) {
        // "all", in any letter case, means no node filter. The retry lambdas capture the blank
        // value.
        if ("all".equalsIgnoreCase(nodeId)) {
            nodeId = "";
        }
        String finalNodeId = nodeId;
        RetrofitClient.getInstance()
                .create(PmsApiService.class)
                .todos("", userId, nodeId, filter, pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<TaskInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        // A newer list request disposes any earlier one before taking its place,
                        // so only the latest request's results reach the view.
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                        disposable = d;
                    }

                    @Override
                    public void onNext(Result<ArrayList<TaskInfo>> arrayListResult) {
                        // Called at the start of every result, whether it succeeds, fails or is
                        // empty.
                        iView.onCompleted();
                        if (arrayListResult.getRet() != 200) {
                            if (pageIndex == 1) {
                                iView.showProgressLayoutError(arrayListResult.getMsg(), () -> {
                                    loadData(userId, finalNodeId, filter);
                                });
                            }
                            // For example, moving from page 1 to 2 and failing sets pageIndex back
                            // to 1 and keeps the shown items, so the next load-more asks for page
                            // 2 again.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }

                        } else if (arrayListResult.getData() != null && arrayListResult.getData().size() > 0) {
                            // Page 1 shows the content and clears old items before adding. Later
                            // pages only add to the list.
                            if (pageIndex == 1) {
                                iView.showContent();
                            }
                            if (pageIndex == 1) {
                                iView.clear();
                            }
                            for (TaskInfo taskInfo : arrayListResult.getData()) {
                                iView.addItem(taskInfo);
                            }
                        } else {
                            //无更多数据
                            if (pageIndex == 1) {
                                // An empty first page shows the empty layout with a retry. An
                                // empty later page, for example page 3, steps back to 2.
                                iView.showProgressLayoutEmpty(context.getString(R.string.pms_empty_data), () -> {
                                    loadData(userId, finalNodeId, filter);
                                });
                            }
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the handle lets onLoadMore run again after a failure.
                        disposable = null;
                        iView.onCompleted();
                        if (pageIndex == 1) {
                            iView.showProgressLayoutError(e, () -> {
                                loadData(userId, finalNodeId, filter);
                            });
                        }
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onComplete() {
                        // onCompleted runs again here after onNext has already called it.
                        disposable = null;
                        iView.onCompleted();
                    }
                });
    }

    @Override
    public void onLoadMore(String userId, String nodeId, String filter) {
        // While a list request is pending, load-more is ignored and pageIndex stays the same.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        // The page goes up before the request, and the callbacks lower it again when that page
        // fails or comes back empty.
        this.pageIndex++;
        loadData(userId, nodeId, filter);
    }

    @Override
    public void delete(TaskInfo taskInfo) {
        // Follows the same dialog flow as the other submits, setting dismiss code 1 on success.
        RetrofitClient.getInstance()
                .create(PmsApiService.class)
                .deleteMission()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iSubmitView.markDisposable(d);
                        iSubmitView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        if (result.getRet() != 200) {
                            iSubmitView.showError(result.getMsg());
                            iSubmitView.loadingProgressDismiss();
                        } else {
                            iSubmitView.setDismissListener(1);
                            iSubmitView.loadingProgressDone();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        iSubmitView.showError(e.getMessage());
                        iSubmitView.loadingProgressDismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void updateUser(TaskInfo taskInfo, MemberInfo memberInfo) {
        // The assignee id and name are set on the caller's TaskInfo object itself, before the
        // request is made.
        taskInfo.setAssigneeId(memberInfo.getUserId());
        taskInfo.setAssignee(memberInfo.getUserName());
        RetrofitClient.getInstance()
                .create(PmsApiService.class)
                .updateMissionUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iSubmitView.markDisposable(d);
                        iSubmitView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        if (result.getRet() != 200) {
                            iSubmitView.showError(result.getMsg());
                            iSubmitView.loadingProgressDismiss();
                        } else {
                            // Reassignment uses dismiss code 0, while delete uses 1.
                            iSubmitView.setDismissListener(0);
                            iSubmitView.loadingProgressDone();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        iSubmitView.showError(e.getMessage());
                        iSubmitView.loadingProgressDismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
