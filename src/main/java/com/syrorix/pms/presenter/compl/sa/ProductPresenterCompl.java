/*
 * Presenter whose observable requests one page of products for a tenant schema, passing page and
 * size unchanged to apiService.products.
 */
package com.syrorix.pms.presenter.compl.sa;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.ILoadDataPresenter;
import com.syrorix.pms.core.ILoadDataProgressView;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.sa.ProductInfo;

import io.reactivex.Observable;

import java.util.ArrayList;

public class ProductPresenterCompl extends ILoadDataPresenter {

    public ProductPresenterCompl(ILoadDataProgressView loadDataProgressView) {
        super(loadDataProgressView);
    }

    @Override
    public Observable<Result<ArrayList<ProductInfo>>> getObservable(int page, int size, Object... t) {
        // Only the first argument is read and must be a String; an empty array throws
        // ArrayIndexOutOfBoundsException, and any further arguments are ignored.
        String tenantSchema = (String) t[0];
        PmsApiService apiService = RetrofitClient.getInstance().create(PmsApiService.class);
        return apiService.products(
                tenantSchema,
                page,
                size
        );
    }
}
