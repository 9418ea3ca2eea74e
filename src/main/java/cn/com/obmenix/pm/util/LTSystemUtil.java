package cn.com.obmenix.pm.util;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;
import cn.com.obmenix.pm.ui.activity.LTDialogActivity;

/**
 * Reactions to account events the server pushes.
 */
public class LTSystemUtil {

    /**
     * The password was changed elsewhere: this session is closed and the user asked to log in
     * again with the new password.
     */
    public static void onPasswordChanged() {
        SGManager.getInstance().disconnectAll(LTSocketClient.LTDisconnectType.CONNECTION_SELF_QUIT);
        LTDialogActivity.showPwdChange(PmApp.getInstance());
    }
}
