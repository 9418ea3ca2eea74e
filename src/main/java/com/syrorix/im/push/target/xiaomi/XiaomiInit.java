package com.syrorix.im.push.target.xiaomi;

import android.app.Application;

import com.syrorix.im.push.target.BasePushTargetInit;

/**
 * Marker for the XIAOMI target, like HuaweiInit: the token and messages arrive through
 * XiaomiBroadcastReceiver.
 */
public class XiaomiInit extends BasePushTargetInit {
    public XiaomiInit(Application application) {
        super(application);
    }
}
