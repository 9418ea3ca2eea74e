/*
 * Opens an in-app jump URL through JumpUtils, always passing request parameters from the login
 * manager; one variant animates a transition from a list item view, the other goes through
 * jumpToVideo with a plain Context.
 */
package cn.com.obmenix.pm.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.com.obmenix.pm.manager.LTLoginManager;

import com.common.util.JumpUtils;

/**
 * pm内跳转
 */

public class PMJumpUtils {

    public static void jumpWithView(final Activity activity, final View itemView, String jumpUrl) {
        JumpUtils.jumpWithTransition(activity, itemView, jumpUrl, LTLoginManager.getInstance().buildRequestParams());
    }

    public static void jumpWithContext(Context context, String jumpUrl) {
        JumpUtils.jumpToVideo(context, jumpUrl, LTLoginManager.getInstance().buildRequestParams());
    }
}
