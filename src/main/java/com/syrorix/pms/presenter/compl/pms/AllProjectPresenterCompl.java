/*
 * Supplies the request for one page of projects belonging to a user, as a paging data source built
 * on ILoadDataPresenter.
 */
package com.syrorix.pms.presenter.compl.pms;

import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.core.ILoadDataPresenter;
import com.syrorix.pms.core.ILoadDataProgressView;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.pms.ProjectInfo;

import io.reactivex.Observable;

import java.util.ArrayList;

public class AllProjectPresenterCompl extends ILoadDataPresenter<ProjectInfo> {

    @Override
    public Observable<com.syrorix.net.model.Result<ArrayList<ProjectInfo>>> getObservable(int pageIndex, int pageSize, Object... objects) {


        // The varargs must hold at least two Strings, a user id and then a pmOrMember value. Fewer
        // arguments throw ArrayIndexOutOfBoundsException, and another type throws
        // ClassCastException.
        String userId = (String) objects[0];
        String pmOrMember = (String) objects[1];
        return RetrofitClient.getInstance().create(PmsApiService.class).projectsByUser(userId, pmOrMember, pageIndex, pageSize);
    }

    public AllProjectPresenterCompl(ILoadDataProgressView iView) {
        super(iView);
    }
}
