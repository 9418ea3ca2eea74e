/*
 * Navigation callbacks for a password-reset flow: set-password page, success, manager page.
 */
package cn.com.obmenix.pm.listener;

public interface ForgetPwdListener {

    void toSetPwdPage(String account);

    /**
     * 设置密码成功
     */
    void onPwdSetSuccess();

    void toManagerPage();
}
