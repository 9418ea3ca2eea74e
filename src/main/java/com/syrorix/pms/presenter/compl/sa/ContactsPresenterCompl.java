/*
 * Presenter whose observable requests one page of contacts, choosing the customer endpoint or the
 * cooperator endpoint from the customer type it is given.
 */
package com.syrorix.pms.presenter.compl.sa;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.ILoadDataPresenter;
import com.syrorix.pms.core.ILoadDataProgressView;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.sa.ContactsInfo;

import io.reactivex.Observable;

import java.util.ArrayList;

public class ContactsPresenterCompl extends ILoadDataPresenter {

    public ContactsPresenterCompl(ILoadDataProgressView loadDataProgressView) {
        super(loadDataProgressView);
    }

    @Override
    public Observable<Result<ArrayList<ContactsInfo>>> getObservable(int page, int size, Object... t) {
        // Arguments must be tenantSchema, customerId, customerType and companyId, in that order.
        // Fewer than four throws ArrayIndexOutOfBoundsException, and a wrong type throws
        // ClassCastException. The int cast unboxes, so a null customerType throws
        // NullPointerException.
        String tenantSchema = (String) t[0];
        String customerId = (String) t[1];
        int customerType = (int) t[2];
        String companyId = (String) t[3];
        PmsApiService apiService = RetrofitClient.getInstance().create(PmsApiService.class);
        // Only 0 selects customerContacts; any other value, such as 1, selects cooperatorContacts
        // with the same arguments.
        if (customerType == 0) {
            return apiService.customerContacts(
                    tenantSchema,
                    customerId,
                    companyId,
                    page,
                    size
            );
        } else {
            return apiService.cooperatorContacts(
                    tenantSchema,
                    customerId,
                    companyId,
                    page,
                    size
            );
        }
    }
}
