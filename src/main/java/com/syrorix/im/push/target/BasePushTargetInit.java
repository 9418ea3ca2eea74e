/*
 * Base for vendor setup objects; it holds the Application passed in when PushTargetManager picks a
 * vendor.
 */
package com.syrorix.im.push.target;

import android.app.Application;

public abstract class BasePushTargetInit {

    public Application application;

    public BasePushTargetInit(Application application) {
        this.application = application;
    }
}
