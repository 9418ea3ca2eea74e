/*
 * Declares confirm, complete, begin and focus actions on an issue id, each carrying content text.
 * Confirm also takes a flag.
 */
package com.syrorix.pms.presenter.api.pms;

public interface IUpdateIssuePresenter {
    void confirm(String id, String isConfirm, String content);

    void complete(String id, String content);

    void begin(String id, String content);
    void focus(String id, String content);
}
