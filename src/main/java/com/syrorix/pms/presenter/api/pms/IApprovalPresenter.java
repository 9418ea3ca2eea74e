/*
 * Declares one approve call that takes an id, a status string and a remark.
 */
package com.syrorix.pms.presenter.api.pms;

public interface IApprovalPresenter {
    void approve(String id, String status, String remark);
}
