/*
 * Process-wide singleton that holds the picker's one-time setup. The first init call sets the
 * locale, starts the helper libraries and the big-image viewer, and registers a listener that
 * sends a broadcast on each background or foreground change. Later calls return at once. The
 * initialized flag also drives isAppForeground, which the content provider reads.
 */
package com.syrorix.library.picker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.common.util.LanguageUtil;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.yuyh.library.AppUtils;
import com.yuyh.library.callbacks.ForegroundCallbacks;

import timber.log.Timber;

class GLPickerApp {

    public static GLPickerApp instance;

    public static GLPickerApp getInstance() {
        if(instance == null) {
            synchronized (GLPickerApp.class) {
                if(instance == null) {
                    instance = new GLPickerApp();
                }
            }
        }
        return instance;
    }

    public boolean initialized;

    public void init(Application application) {
        Timber.tag("GLPickerApp").d("init: " + initialized);
        // Every picker activity's onCreate calls init, so this guard keeps the libraries and
        // listener from being set up more than once.
        if (initialized) {
            return;
        }

        LanguageUtil.updateLocale(application);

        AppUtils.init(application);
        BigImageViewer.initialize(GlideImageLoader.with(application));
        //通过广播通知宿主程序后台状态
        ForegroundCallbacks.init(application);
        ForegroundCallbacks.get().addListener(new ForegroundCallbacks.AppStatusListener() {
            @Override
            public void onEnterBackground() {
                // Both transitions send the same action, the package name plus ".appstatus", with
                // no extras, so a receiver cannot tell from the intent alone which transition
                // happened.
                Intent intent = new Intent(application.getPackageName() + ".appstatus");
                application.sendBroadcast(intent);
            }

            @Override
            public void onEnterForeground(Activity activity) {
                Intent intent = new Intent(application.getPackageName() + ".appstatus");
                application.sendBroadcast(intent);
            }
        });
        // Set last; until this line runs, isAppForeground reports true.
        initialized = true;
        Timber.tag("GLPickerApp").d("init end");
    }

    public boolean isAppForeground() {
        // Without init nothing tracks the app state, so the app is assumed to be in the
        // foreground.
        if(!initialized) {
            return true;
        }
        return ForegroundCallbacks.get().isForeground();
    }
}
