/*
 * Extends the project data-loading contract with a submit that takes an update flag, content text
 * and an integer progress.
 */
package com.syrorix.pms.presenter.api.pms;

public interface IProjectProgressPresenter extends ILoadDataPresenter {
    void submit(String isUpdate, String content, int progress);
}
