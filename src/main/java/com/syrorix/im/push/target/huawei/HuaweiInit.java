/*
 * Huawei setup object; it only passes the Application to the base class.
 */
package com.syrorix.im.push.target.huawei;

import android.app.Application;

import com.syrorix.im.push.target.BasePushTargetInit;

public class HuaweiInit extends BasePushTargetInit {
    public HuaweiInit(Application application) {
        super(application);
    }
}
