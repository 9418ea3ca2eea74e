/*
 * Lets a host app receive initialisation with a context, app id and token.
 */
package cn.com.obmenix.pmsdk;

import android.content.Context;

public interface IAppBridge {
    void init(Context context, String appId, String appToken);
}
