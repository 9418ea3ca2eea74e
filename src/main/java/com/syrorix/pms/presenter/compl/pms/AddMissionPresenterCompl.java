/*
 * Validates a task form, copies the chosen type, project, member, content and user into a
 * TaskInfo, and sends it to the server. Whether it creates or updates depends on the TaskInfo id.
 * A new task goes through addIssues: the selected photos are compressed on an io thread and then
 * uploaded with the task fields in one multipart request. An existing task goes through
 * updateIssues, which posts the TaskInfo to the update API. Both report back to the ISubmitView on
 * the main thread. Compressed files build up in fileList until clearPhotos hands them to PmsUtil.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;
import android.text.TextUtils;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Parameter;
import com.syrorix.net.model.Result;
import com.syrorix.photo.PhotoInfo;
import com.syrorix.photo.PhotoView;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.model.pms.TaskInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.api.pms.IAddMissionPresenter;
import com.syrorix.pms.view.api.ISubmitView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import top.zibin.luban.Luban;

public class AddMissionPresenterCompl implements IAddMissionPresenter {

    private ISubmitView iView;
    private Context context;
    /**
     * Compressed photo files from every add submission of this presenter. They are appended in
     * addIssues and only passed on in clearPhotos, so the list keeps growing across repeated
     * submissions.
     */
    private List<File> fileList = new ArrayList<>();

    public AddMissionPresenterCompl(ISubmitView iView, Context context) {
        this.iView = iView;
        this.context = context;
    }

    /**
     * Builds the upload as a chain. A blocking compression step on Schedulers.io produces a
     * File[], and flatMap then turns that array into the upload Observable. Any exception from
     * compression or the upload ends in onError, which shows the message and dismisses the loading
     * dialog.
     */
    private void addIssues(Context context, TaskInfo issuesResponseInfo, PhotoView photoParentView) {

        // compress the selected photos, then upload them together with the task fields
        Observable.fromCallable(() -> {
            List<String> list = new ArrayList<>();
            // Only the first getPhotoSize() entries of getPhotoInfos() are read. With no photos
            // the list is empty and an empty File array is uploaded with the fields.
            for (int i = 0; i < photoParentView.getPhotoSize(); i++) {
                list.add(photoParentView.getPhotoInfos().get(i).getPath());
            }
            // Luban's get() compresses synchronously, which is why this runs inside fromCallable
            // on an io thread. An IOException it throws becomes an onError.
            return Luban.with(context).load(list).get().toArray(new File[list.size()]);
        }).subscribeOn(Schedulers.io())
                .flatMap(files -> {
                    // The files are recorded before the request starts, so clearPhotos can reach
                    // them even if the upload later fails.
                    fileList.addAll(Arrays.asList(files));
                    // Every TaskInfo field set in submit is sent as a form parameter beside the
                    // files. The progress callback is left empty, so upload progress is not
                    // reported.
                    return RetrofitClient.getInstance().upload("api/tasks/initiate", files,
                            new Parameter.Builder()
                                    .put("type", issuesResponseInfo.getType())
                                    .put("projectId", issuesResponseInfo.getProjectId())
                                    .put("projectName", issuesResponseInfo.getProjectName())
                                    .put("initiatorId", issuesResponseInfo.getInitiatorId())
                                    .put("initiator", issuesResponseInfo.getInitiator())
                                    .put("assigneeId", issuesResponseInfo.getAssigneeId())
                                    .put("assignee", issuesResponseInfo.getAssignee())
                                    .put("content", issuesResponseInfo.getContent())
                                    .pageIndex(0).pageSize(10).build(), (bytesWritten, contentLength, done) -> {
                            })

                            ;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.syrorix.net.model.Result>() {

                    @Override
                    public void onError(Throwable e) {
                        iView.showError(e.getMessage());
                        iView.loadingProgressDismiss();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The disposable is handed to the view so the request can be cancelled
                        // from there. No progress dialog is shown here, unlike the update path.
                        iView.markDisposable(d);
                    }

                    @Override
                    public void onNext(com.syrorix.net.model.Result result) {
                        // A ret other than 200 is a server-side failure. It is shown with the
                        // server's message instead of going through onError.
                        if (result.getRet() != 200) {
                            iView.showError(result.getMsg());
                            iView.loadingProgressDismiss();
                        } else {
                            // A successful create passes 0 to setDismissListener, while a
                            // successful update passes 1.
                            iView.setDismissListener(0);
                            iView.loadingProgressDone();

                        }

                    }
                });
    }

    /**
     * Sends the filled TaskInfo to updateMission. The loading dialog is shown from onSubscribe,
     * and success passes 1 to setDismissListener.
     */
    private void updateIssues(Context context, TaskInfo issuesResponseInfo, PhotoView photoParentView) {


        RetrofitClient.getInstance().create(PmsApiService.class)
                .updateMission(issuesResponseInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<com.syrorix.net.model.Result>() {
                    @Override
                    public void onError(Throwable e) {
                        iView.showError(e.getMessage());
                        iView.loadingProgressDismiss();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(com.syrorix.net.model.Result result) {
                        if (result.getRet() != 200) {
                            iView.showError(result.getMsg());
                            iView.loadingProgressDismiss();
                        } else {
                            iView.setDismissListener(1);
                            iView.loadingProgressDone();

                        }


                    }
                });


    }

    /**
     * Checks run in a fixed order: type, project, member, then content. The first one that fails
     * shows its string resource as a warning, dismisses the loading dialog and returns before
     * issuesResponseInfo is changed.
     */
    @Override
    public void submit(Context context, TaskInfo issuesResponseInfo, String issueType, ProjectInfo defaultProject, MemberInfo defaultDaiban, String content, PhotoView photoParentView, String userId, String userName) {

        if (TextUtils.isEmpty(issueType)) {
            iView.showWarning(context.getString(R.string.pms_please_select_type));
            iView.loadingProgressDismiss();
            return;
        }

        if (defaultProject == null) {
            iView.showWarning(context.getString(R.string.pms_please_select_project));
            iView.loadingProgressDismiss();
            return;
        }

        if (defaultDaiban == null) {
            iView.showWarning(context.getString(R.string.pms_please_select_daibanren));
            iView.loadingProgressDismiss();
            return;
        }


        if (TextUtils.isEmpty(content)) {
            iView.showWarning(context.getString(R.string.pms_please_input_content));
            iView.loadingProgressDismiss();
            return;
        }


        // The caller's TaskInfo is changed in place. These values are what addIssues sends as form
        // fields and what updateIssues sends as the request body.
        issuesResponseInfo.setType(issueType);
        issuesResponseInfo.setProjectId(defaultProject.getId());
        issuesResponseInfo.setProjectName(defaultProject.getName());

        issuesResponseInfo.setInitiatorId(userId);
        issuesResponseInfo.setInitiator(userName);

        issuesResponseInfo.setAssigneeId(defaultDaiban.getUserId());
        issuesResponseInfo.setAssignee(defaultDaiban.getUserName());
        issuesResponseInfo.setContent(content);

        // An empty or null id means the task has not been saved yet, so it is created. Any other
        // id means it is updated.
        if (TextUtils.isEmpty(issuesResponseInfo.getId())) {
            addIssues(context, issuesResponseInfo, photoParentView);
        } else {
            updateIssues(context, issuesResponseInfo, photoParentView);
        }
    }

    @Override
    public void clearPhotos(Context context) {
        // Passes every file collected by earlier add submissions to PmsUtil.clearPhotos.
        PmsUtil.clearPhotos(context, fileList);
    }
}
