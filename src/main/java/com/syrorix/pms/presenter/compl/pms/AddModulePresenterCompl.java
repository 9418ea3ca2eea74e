/*
 * Creates or updates a ModuleInfo on the server after checking that a name was entered. The name
 * is written into the object first. An empty id then leads to addModule, which stamps the creator,
 * and any other id leads to updateModule, which stamps the modifier. Both requests show a loading
 * dialog when subscribed and report back to the ISubmitView on the main thread.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.content.Context;
import android.text.TextUtils;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.ModuleInfo;
import com.syrorix.pms.presenter.api.pms.IAddModulePresenter;
import com.syrorix.pms.view.api.ISubmitView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AddModulePresenterCompl implements IAddModulePresenter {

    private ISubmitView iView;
    private Context context;

    public AddModulePresenterCompl(ISubmitView iView, Context context) {
        this.iView = iView;
        this.context = context;
    }

    /**
     * An empty or null name only shows a warning and returns, so no request is made and moduleInfo
     * is left untouched.
     */
    @Override
    public void submit(ModuleInfo moduleInfo, String name,String userId,String userName) {

        if (TextUtils.isEmpty(name)) {
            iView.showWarning(context.getString(R.string.pms_please_input_module_name));
            return;
        }
        // The name is set before the id check, so both the add and the update request carry it.
        moduleInfo.setName(name);
        if (TextUtils.isEmpty(moduleInfo.getId())) {
            addModule(moduleInfo,userId,userName);
        } else {
            updateModule(moduleInfo,userId,userName);
        }
    }

    /**
     * Only the createBy fields are stamped here, so a new module is sent without modifier fields
     * being set by this class.
     */
    private void addModule(ModuleInfo moduleInfo,String userId,String userName) {

        moduleInfo.setCreateBy(userId);
        moduleInfo.setCreateByName(userName);
        RetrofitClient.getInstance().create(PmsApiService.class)
                .addModule(moduleInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {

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
                        // The disposable goes to the view, which can cancel the request, and the
                        // loading dialog opens at the moment the request starts.
                        iView.markDisposable(d);
                        iView.showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result result) {
                        // Only ret 200 counts as success. Any other code shows the server's
                        // message and closes the dialog.
                        if (result.getRet() != 200) {
                            iView.showError(result.getMsg());
                            iView.loadingProgressDismiss();
                        } else {
                            // A successful add passes 0 to setDismissListener.
                            iView.setDismissListener(0);
                            iView.loadingProgressDone();

                        }


                    }
                });

    }

    /**
     * Only the modifyBy fields are stamped here. The creator values already held by moduleInfo are
     * sent unchanged.
     */
    private void updateModule(ModuleInfo moduleInfo,String userId,String userName) {

        moduleInfo.setModifyBy(userId);
        moduleInfo.setModifyByName(userName);
        RetrofitClient.getInstance().create(PmsApiService.class)
                .updateModule(moduleInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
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
                    public void onNext(Result result) {
                        if (result.getRet() != 200) {
                            iView.showError(result.getMsg());
                            iView.loadingProgressDismiss();
                        } else {
                            // A successful update passes 1 to setDismissListener, so the view can
                            // tell it apart from an add.
                            iView.setDismissListener(1);
                            iView.loadingProgressDone();

                        }


                    }
                });

    }
}
