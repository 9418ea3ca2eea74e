/*
 * Drives a screen that adds a project member or edits one. loadUsers fetches the project's users
 * into a list view and builds a side-bar index from the first letters of their ids. submit copies
 * the chosen role onto the member, then creates or updates it depending on whether the member
 * already has an id. Requests run on the io scheduler with callbacks on the main thread. Three
 * view interfaces share the work: one for submit progress, one for the list and one for the side
 * bar and empty state.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;
import android.text.TextUtils;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.RoleOfProjectInfo;
import com.syrorix.pms.presenter.api.pms.IAddMemberPresenter;
import com.syrorix.pms.view.api.ILoadDataView;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.pms.view.api.pms.IAddMemberView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class AddMemberPresenterCompl implements IAddMemberPresenter {
    /**
     * Holds the latest loadUsers subscription, so a new load can cancel one that is still running.
     */
    private Disposable disposable;
    private ISubmitView iView;
    private Context context;
    private ILoadDataView loadDataView;

    private IAddMemberView addMemberView;

    public AddMemberPresenterCompl(ISubmitView iView, ILoadDataView loadDataView, IAddMemberView addMemberView, Context context) {
        this.iView = iView;
        this.loadDataView = loadDataView;
        this.addMemberView = addMemberView;
        this.context = context;
    }

    /**
     * A new member needs a user. Without one, a warning is shown and the progress is dismissed
     * before any request is sent. Otherwise the user's id and name, and the creator id, are copied
     * onto the member.
     */
    private void addModule(MemberInfo info, UserInfo userInfo, String visiualityId) {
        if (userInfo == null) {
            iView.showWarning(context.getString(R.string.pms_please_select_man));
            iView.loadingProgressDismiss();
            return;
        }
        info.setUserId(userInfo.getId());
        info.setUserName(userInfo.getName());
        info.setCreateBy(visiualityId);
        PmsApiService service = RetrofitClient.getInstance().create(PmsApiService.class);
        service.addUser(info).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onError(Throwable e) {
                        iView.showError(e.getMessage());
                        iView.loadingProgressDismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result model) {
                        // Only ret 200 counts as success. It passes dismiss type 0 for an add,
                        // where updateModule passes 1. Any other code shows the server message.
                        if (model.getRet() == 200) {
                            iView.setDismissListener(0);
                            iView.loadingProgressDone();
                        } else {
                            iView.showError(model.getMsg());
                            iView.loadingProgressDismiss();
                        }
                    }


                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * An update only stamps the modifier id. The user stays as it was, because submit does not
     * pass the selected user into this path.
     */
    private void updateModule(MemberInfo info, String visibilityId) {
        info.setModifyBy(visibilityId);

        PmsApiService service = RetrofitClient.getInstance().create(PmsApiService.class);
        service.updateMissionUser(info).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onError(Throwable e) {
                        iView.showError(e.getMessage());
                        iView.loadingProgressDismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result model) {
                        if (model.getRet() == 200) {
                            iView.setDismissListener(1);
                            iView.loadingProgressDone();
                        } else {
                            iView.showError(model.getMsg());
                            iView.loadingProgressDismiss();
                        }

                    }


                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * projectId is final so the retry callbacks below can call loadUsers again with the same
     * project.
     */
    @Override
    public void loadUsers(final String projectId) {
        RetrofitClient.getInstance().create(PmsApiService.class).users(projectId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<UserInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Any earlier load still in flight is disposed before d is kept. Repeated
                        // loads or retries then deliver only the newest result to the list.
                        loadDataView.markDisposable(d);
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                        }
                        disposable = d;
                    }

                    @Override
                    public void onNext(Result<ArrayList<UserInfo>> result) {
                        if (result.getRet() == 200) {
                            // A null or empty list is handled as the empty state below, not as an
                            // error.
                            if (result.getData() != null && result.getData().size() > 0) {
                                // Clears before adding, so a reload replaces the rows instead of
                                // adding them after the old ones.
                                loadDataView.clear();
                                ArrayList<UserInfo> data = result.getData();
                                for (UserInfo item : data) {
                                    loadDataView.addItem(item);
                                }
                                loadDataView.showContent();
                                // The TreeSet sorts the letters and drops repeats, so the side bar
                                // gets each initial once, in order. For example, ids "ab", "Ac"
                                // and "x1" give the index A, X.
                                Set<String> set = new TreeSet();
                                for (int i = 0; i < data.size(); i++) {
                                    //id首字母转大写后添加进集合
                                    String s = data.get(i).getId().toUpperCase();
                                    // Skips empty ids; substring(0, 1) needs at least one
                                    // character.
                                    if (!TextUtils.isEmpty(s)) {
                                        set.add(s.substring(0, 1));
                                    }
                                }
                                String[] stockArray = new String[set.size()];
                                set.toArray(stockArray);
                                addMemberView.setSideBarIndexItemsVisible(stockArray);
                            } else {
                                loadDataView.clear();
                                addMemberView.hideSideBar();
                                addMemberView.showEmpty(() -> {
                                    loadDataView.showProgress();
                                    loadUsers(projectId);
                                });
                            }
                        } else {
                            // A non-200 ret shows a fixed error text on the list, without the
                            // server message and without a retry action.
                            loadDataView.showError("用户列表获取失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing failure shows an error layout whose retry reloads
                        // the same project, as in the empty case.
                        loadDataView.showProgressLayoutError(e, () -> {
                            loadDataView.showProgress();
                            loadUsers(projectId);
                        });
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The role is checked first and written onto info before the add or update branch, so both
     * paths send it. The user is checked only on the add path, inside addModule.
     */
    @Override
    public void submit(MemberInfo info, RoleOfProjectInfo role, UserInfo userInfo, String visibilityId) {
        if (role == null) {
            iView.showWarning(context.getString(R.string.pms_please_select_member_role));
            return;
        }
        info.setRoleId(role.getId());
        info.setRoleName(role.getName());
        // An empty id means the member is new and is added; otherwise the existing member is
        // updated.
        if (TextUtils.isEmpty(info.getId())) {
            addModule(info, userInfo, visibilityId);
        } else {
            updateModule(info, visibilityId);
        }
    }
}
