/*
 * Backs a paged list of files shared with a contact. It queries one page at a time from
 * GroupFileManager, stamps each file with its local FileDownloader status, and pushes the result
 * to GroupFileView. The paging fields (page, total, hasMore, keyword, loaded) are shared across
 * loadFiles calls, so a first-page load must come before any load-more call for the counters to
 * mean anything. Delete and rename go through the manager and report back through toasts, a
 * progress bar and view callbacks. Every view call is guarded by isViewAttached because responses
 * can arrive after the view has detached.
 */
package cn.com.obmenix.pm.ui.presenter;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.GroupFileManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.FileEntity;
import cn.com.obmenix.pm.protocol.bean.GroupFilePage;
import cn.com.obmenix.pm.ui.mvpview.GroupFileView;

import com.common.http.RxHttpSubscriber;
import com.common.util.CommonExecutor;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.FileUtils;

import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class GroupFilePresenter extends BasePresenter<GroupFileView> {
    private String contactId;
    private Contact.Type contactType;
    private GroupFileManager fileManager;

    /**
     * page is 1-based and holds the page last requested or returned. hasMore says whether another
     * page of 10 exists, and total is the server's item count. loaded becomes true after the first
     * successful load and stays true until the keyword changes, which keeps the full-screen
     * loading state off during later refreshes.
     */
    private int page = 1;
    private boolean hasMore = false;
    private String keyword;
    private int total;
    private boolean loaded = false;

    public GroupFilePresenter(String contactId, Contact.Type contactType) {
        this.contactId = contactId;
        this.contactType = contactType;
        this.fileManager = AppClient.getInstance().getGroupFileManager();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        Timber.tag("GroupFilePresenter").d("detachView");
        // Leaving the screen records the badge for this contact as false, passing the contact type
        // by its string name.
        fileManager.saveBadge(contactId, contactType.toString(), false);
    }

    /**
     * Builds a download task for the file but does not start it here; callers only read its id to
     * look up FileDownloader's stored status. Progress callbacks are capped at 300 per download,
     * and the speed is recomputed at most every 400 ms.
     */
    private BaseDownloadTask createDownloadTask(FileEntity entity) {
        final String fileUrl = fileManager.buildFileUrl(entity.getId());
        final String savePath = GroupFileManager.buildFilePath(entity.getId(), entity.getFileName());
        return FileDownloader.getImpl()
                .create(fileUrl)
                .setPath(savePath, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400);
    }

    /**
     * Overwrites each entity's status in place with FileDownloader's status for that task id and
     * the same save path the task was built with. A null or empty list is left untouched.
     */
    private void refreshDownloadStatus(List<FileEntity> list) {
        if (CheckUtils.isEmpty(list)) {
            return;
        }
        for (FileEntity entity : list) {
            int taskId = createDownloadTask(entity).getId();
            String savePath = GroupFileManager.buildFilePath(entity.getId(), entity.getFileName());
            byte status = FileDownloader.getImpl().getStatus(taskId, savePath);
            entity.setStatus(status);
        }
    }

    /**
     * Clears the keyword and forwards the flag unchanged, so false restarts from page 1 and true
     * requests the next page of the unfiltered list.
     */
    public void reload(boolean showLoading) {
        loadFiles(null, showLoading);
    }

    /**
     * 查询文件列表
     */
    public void loadFiles(String keyword, final boolean showLoading) {
        // A true flag means a load-more request, and the page advances only when the last response
        // reported more items. For example, after page 2 of a total of 25, hasMore is true, so
        // page becomes 3.
        if (hasMore && showLoading) {
            page++;
        }
        // A false flag means a fresh first-page load, so the paging counters are reset before the
        // request is sent.
        if (!showLoading) {
            page = 1;
            total = 0;
            if (!TextUtils.equals(keyword, this.keyword)) {
                //如果搜索关键词改变，加载动画仍需展示
                loaded = false;
            }
        }
        // The keyword is stored only after the comparison above, so change detection always
        // compares against the previous search.
        this.keyword = keyword;
        addSubscription(fileManager.queryFiles2(PmApp.currentUserId(), contactType,
                contactId, keyword, page)
                .map(new Func1<GroupFilePage, GroupFilePage>() {
                    @Override
                    public GroupFilePage call(GroupFilePage groupFilePage) {
                        // Statuses are filled in before the subscriber sees the page, so setData
                        // receives files that already carry their download state.
                        refreshDownloadStatus(groupFilePage.getFiles());
                        return groupFilePage;
                    }
                })
                .subscribe(new RxHttpSubscriber<GroupFilePage>() {
                    @Override
                    public boolean toastError() {
                        // Only load-more failures are toasted. First-page failures instead switch
                        // the whole view to an error or no-network state in the hooks below.
                        return showLoading;
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The full loading screen appears only for a first-page load that has not
                        // yet succeeded for the current keyword.
                        if (isViewAttached() && !showLoading && !loaded) {
                            getView().showLoading();
                        }
                    }

                    @Override
                    public void onNext(GroupFilePage data) {
                        super.onNext(data);
                        // page is taken from the server's response rather than kept from the local
                        // counter. The factor 10 below is the assumed page size.
                        page = data.getCurrentPage();
                        total = data.getTotal();
                        // With currentPage 2 and total 25, 2*10 = 20 < 25, so hasMore is true.
                        // With currentPage 3, 30 < 25 is false.
                        hasMore = page * 10 < total;
                        loaded = true;
                        if (isViewAttached()) {
                            getView().setData(data.getFiles(), showLoading, hasMore);
                            // An empty result switches to the empty state only on a first-page
                            // load; an empty load-more page leaves the existing content shown.
                            if (!showLoading && CheckUtils.isEmpty(data.getFiles())) {
                                getView().showEmpty();
                            } else {
                                getView().showContent();
                            }
                        }
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        super.onApiError(code, message);
                        if (isViewAttached() && !showLoading) {
                            getView().showError();
                        }
                    }

                    @Override
                    public void onConnectError() {
                        super.onConnectError();
                        if (isViewAttached() && !showLoading) {
                            getView().showNoNetWork();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // A failed load-more decrements page so the next attempt asks for the same
                        // page again, and it tells the view to stop its load-more indicator.
                        if (showLoading) {
                            page--;
                            if (isViewAttached()) {
                                getView().onLoadMoreComplete();
                            }
                        }
                    }

                    @Override
                    public void onOtherError(Throwable t) {
                        super.onOtherError(t);
                        if (isViewAttached() && !showLoading) {
                            getView().showError();
                        }
                    }
                }));
    }

    public void deleteFile(final FileEntity file) {
        // The progress bar shown in onStart is dismissed only in onCompleted. On success the
        // deleted entity itself is passed to onFileDeleteSuccess.
        addSubscription(fileManager.deleteFile2(file.getId())
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isViewAttached()) {
                            getView().showProgressBar(R.string.common_delete_progress);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (isViewAttached()) {
                            getView().dismissProgressBar();
                        }
                    }

                    @Override
                    public void onNext(NoBodyEntity body) {
                        super.onNext(body);
                        if (isViewAttached()) {
                            getView().toastMessage(R.string.common_delete_success);
                            getView().onFileDeleteSuccess(file);
                        }
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        super.onApiError(code, message);
                        if (isViewAttached()) {
                            getView().toastMessage(R.string.common_delete_failed);
                        }
                    }
                }));
    }

    public void renameFile(final FileEntity file, final String newName) {
        // An empty name is rejected with a toast, and no request is sent.
        if (StringUtils.isEmpty(newName)) {
            if (isViewAttached()) {
                getView().toastMessage(R.string.group_file_name_empty);
            }
            return;
        }
        // The user edits only the base name, and the original extension is re-appended. For
        // example, renaming report.pdf with newName summary sends summary.pdf, while a file with
        // no extension is sent newName unchanged.
        String fileExt = FileUtils.getExtension(file.getFileName());
        final String fileName;
        if (!StringUtils.isEmpty(fileExt)) {
            fileName = newName + "." + fileExt;
        } else {
            fileName = newName;
        }
        // If the composed name equals the current name, nothing is sent, so no progress bar or
        // toast appears.
        if (TextUtils.equals(file.getFileName(), fileName)) {
            return;
        }
        addSubscription(
                fileManager.renameFile2(file.getId(), fileName)
                        .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                if (isViewAttached()) {
                                    getView().showProgressBar(R.string.common_edit_progress);
                                }
                            }

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                if (isViewAttached()) {
                                    getView().dismissProgressBar();
                                }
                            }

                            @Override
                            public void onNext(NoBodyEntity noBody) {
                                super.onNext(noBody);
                                String fileName;
                                String fileExt = FileUtils.getExtension(file.getFileName());
                                if (!StringUtils.isEmpty(fileExt)) {
                                    fileName = newName + "." + fileExt;
                                } else {
                                    fileName = newName;
                                }
                                // The FileEntity is changed in place only after the server accepts
                                // the rename, and then it is handed to onRenameSuccess.
                                file.setFileName(fileName);
                                if (isViewAttached()) {
                                    getView().toastMessage(R.string.common_edit_success);
                                    getView().onRenameSuccess(file);
                                }
                            }

                            @Override
                            public void onApiError(int code, String message) {
                                super.onApiError(code, message);
                                if (isViewAttached()) {
                                    getView().toastMessage(R.string.common_edit_failed);
                                }
                            }
                        }));
    }

    /**
     * Refreshes one entity's download status on CommonExecutor and then returns to the main
     * thread. Because the entity is changed in place, the view only needs notifyDataChanged rather
     * than new data.
     */
    public void refreshStatusAsync(final FileEntity fileEntity) {
        addSubscription(Observable
                .just(fileEntity)
                .map(new Func1<FileEntity, FileEntity>() {
                    @Override
                    public FileEntity call(FileEntity entity) {
                        int taskId = createDownloadTask(entity).getId();
                        String savePath = GroupFileManager.buildFilePath(entity.getId(), entity.getFileName());
                        byte status = FileDownloader.getImpl().getStatus(taskId, savePath);
                        entity.setStatus(status);
                        return entity;
                    }
                })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<FileEntity>() {
                    @Override
                    public void onNext(FileEntity fileEntity) {
                        super.onNext(fileEntity);
                        if (isViewAttached()) {
                            getView().notifyDataChanged();
                        }
                    }
                }));
    }
}
