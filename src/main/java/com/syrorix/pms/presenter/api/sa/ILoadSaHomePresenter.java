/*
 * Declares loading by direction together with a list of selected apps, and logging in with an
 * account and a password.
 */
package com.syrorix.pms.presenter.api.sa;

import com.syrorix.pms.core.model.AppInfo;

import java.util.ArrayList;

public interface ILoadSaHomePresenter {
    void loadData(String dir,ArrayList<AppInfo> selected);
    void login(String account, String password);
}
