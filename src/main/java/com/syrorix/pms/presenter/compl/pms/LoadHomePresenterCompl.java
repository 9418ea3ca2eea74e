package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;

import cn.com.obmenix.pmsdk.AppComponent;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.ILoadDataPresenter;
import com.syrorix.pms.core.ILoadDataProgressView;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.AppModuleInfo;
import com.syrorix.pms.core.model.Extra;
import com.syrorix.pms.view.activity.HomeActivity;
import com.syrorix.pms.view.activity.pms.DailyActivity;
import com.syrorix.pms.view.activity.pms.MissionManagementActivity;
import com.syrorix.pms.view.activity.pms.ProjectApprovalActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class LoadHomePresenterCompl extends ILoadDataPresenter {
    private HomeActivity iView;
    private Context context;

    public LoadHomePresenterCompl(ILoadDataProgressView iView, Context context) {
        super(iView);
        // The view must be a HomeActivity. Any other ILoadDataProgressView makes this cast throw
        // ClassCastException.
        this.iView = (HomeActivity) iView;
        this.context = context;
    }

    @Override
    public void loadData(Object... params) {
        // The first parameter must be the user id as a String. Calling with no parameters throws
        // ArrayIndexOutOfBoundsException.
        String userId = (String) params[0];
        final String finalUserId = userId;
        // zip waits for all three responses and emits one combined list. A failure in any of the
        // requests skips the combiner and goes to onError.
        Observable.zip(
                //roles
                RetrofitClient.getInstance().create(PmsApiService.class).roles(userId),
                //未签约
                RetrofitClient.getInstance().create(PmsApiService.class).unsignedProjectsTodoCount(userId),
                //任务代办数
                RetrofitClient.getInstance().create(PmsApiService.class).tasksTodoCount(userId),
                (rolesResult, numResult, taskToCount) -> {
                    ArrayList<String> roles;
                    //roles
                    if (rolesResult.getRet() == 200) {
                        roles = rolesResult.getData();
                    } else {
                        // When the roles request fails, the list is empty, so only the daily,
                        // project and task entries are built.
                        roles = new ArrayList<>();
                    }
                    // Entries are added in grid order. The counts take the data of their results
                    // cast to Integer whatever their ret is; empty data counts as 0.
                    ArrayList<AppModuleInfo> moduleInfos = new ArrayList<>();
                    // An effectively final copy of the roles is needed because the click lambdas
                    // capture it and pass it on as the "roles" extra.
                    final ArrayList<String> finalRoles = roles;
                    //日报
                    moduleInfos.add(new AppModuleInfo().setName(context.getString(R.string.pms_daily)).setIconRes(R.drawable.pms_ic_rb).setClick(() -> {
                        AppModuleInfo.startActivity(iView, DailyActivity.class);
                    }));
                    //项目
                    moduleInfos.add(new AppModuleInfo().setName(context.getString(R.string.pms_project)).setIconRes(R.drawable.pms_ic_xm).setClick(() -> {
                        // Project and team open through AppComponent.bridge with "pms" and a
                        // target name, not through an activity class.
                        AppComponent.bridge.init(context, "pms", "project");
                    }));
                    //任务
                    moduleInfos.add(new AppModuleInfo().setName(context.getString(R.string.pms_mission)).setIconRes(R.drawable.pms_ic_rw).setCount(taskToCount.getData() != null ? taskToCount.getData().intValue() : 0).setClick(() -> {
                        AppModuleInfo.startActivity(iView, MissionManagementActivity.class, new Extra("roles", finalRoles));
                    }));
                    //审批,权限:SALE APPROVE ADMIN
                    if (roles.contains("SALE") || roles.contains("APPROVE") || roles.contains("ADMIN")) {
                        moduleInfos.add(new AppModuleInfo().setName(context.getString(R.string.pms_not_signed)).setIconRes(R.drawable.pms_ic_sp).setCount(numResult.getData() != null ? numResult.getData().intValue() : 0).setClick(() -> {
                            AppModuleInfo.startActivity(iView, ProjectApprovalActivity.class, new Extra("roles", finalRoles));
                        }));
                    }
                    //团队
                    //权限 TL  /ADMIN/DM
                    if (roles.contains("TL") || roles.contains("ADMIN") || roles.contains("DM")) {
                        moduleInfos.add(new AppModuleInfo().setName(context.getString(R.string.pms_team)).setIconRes(R.drawable.pms_ic_td).setClick(() -> {
                            AppComponent.bridge.init(context, "pms", "team");
                        }));
                    }
                    return moduleInfos;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<AppModuleInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        iView.markDisposable(d);
                        iView.showProgress();
                    }

                    @Override
                    public void onNext(ArrayList<AppModuleInfo> moduleInfos) {
                        // The grid is cleared first, so a retry or reload replaces the items
                        // rather than adding to them.
                        iView.clear();
                        for (AppModuleInfo moduleInfo : moduleInfos) {
                            iView.addItem(moduleInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The retry reuses the captured user id, so it repeats exactly the same
                        // three requests.
                        iView.showProgressLayoutError(e, () -> loadData(finalUserId));
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Content is shown only after the stream completes, which comes after
                        // onNext has filled the grid.
                        iView.showContent();
                    }
                });
    }

    @Override
    public Observable<Result<ArrayList>> getObservable(int pageIndex, int pageSize, Object... objects) {
        return null;
    }
}
