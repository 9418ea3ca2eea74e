/*
 * Presenter whose observable requests one page of customers for a tenant schema and company id,
 * passing page and size unchanged to apiService.customers.
 */
package com.syrorix.pms.presenter.compl.sa;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.ILoadDataPresenter;
import com.syrorix.pms.core.ILoadDataProgressView;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.sa.CustomerInfo;

import io.reactivex.Observable;

import java.util.ArrayList;

public class CustomerPresenterCompl extends ILoadDataPresenter {

    public CustomerPresenterCompl(ILoadDataProgressView loadDataProgressView) {
        super(loadDataProgressView);
    }

    @Override
    public Observable<Result<ArrayList<CustomerInfo>>> getObservable(int page, int size, Object... t) {
        // Arguments must be tenantSchema then companyId, both Strings. Fewer than two throws
        // ArrayIndexOutOfBoundsException, and another type throws ClassCastException.
        String tenantSchema = (String) t[0];
        String companyId = (String) t[1];
        PmsApiService apiService = RetrofitClient.getInstance().create(PmsApiService.class);
        return apiService.customers(
                tenantSchema,
                companyId,
                page,
                size
        );
    }
}
