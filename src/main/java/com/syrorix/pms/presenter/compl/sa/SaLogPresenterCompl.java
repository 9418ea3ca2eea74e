/*
 * Presenter whose observable requests logs filtered by tenant schema, customer, contact and log
 * type.
 */
package com.syrorix.pms.presenter.compl.sa;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.ILoadDataPresenter;
import com.syrorix.pms.core.ILoadDataProgressView;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.sa.SaLogInfo;

import io.reactivex.Observable;

import java.util.ArrayList;

public class SaLogPresenterCompl extends ILoadDataPresenter {

    public SaLogPresenterCompl(ILoadDataProgressView loadDataProgressView) {
        super(loadDataProgressView);
    }

    @Override
    public Observable<Result<ArrayList<SaLogInfo>>> getObservable(int page, int size, Object... t) {
        // Arguments must be four Strings in this order; fewer throw
        // ArrayIndexOutOfBoundsException, and another type throws ClassCastException.
        String tenantSchema = (String) t[0];
        String customerId = (String) t[1];
        String contactId = (String) t[2];
        String logType = (String) t[3];
        PmsApiService apiService = RetrofitClient.getInstance().create(PmsApiService.class);
        // Page and size are not passed on, so every page request sends the same query.
        return apiService.logs(
                tenantSchema,
                customerId,
                contactId,
                logType
        );
    }
}
