/*
 * View contract: receive a T result, reload, and switch among loading, content, empty, error and
 * no-network states.
 */
package cn.com.obmenix.pm.base;

public interface BaseLceView<T> extends BaseMvpView {
    void setData(T result);

    void loadData();

    void showContent();

    void showLoading();

    void showEmpty();

    void showError();

    void showError(int msgId);

    void showError(String msg);

    void showNoNetWork();
}
