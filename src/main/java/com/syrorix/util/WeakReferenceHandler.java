package com.syrorix.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its callback weakly, so a pending message does not keep the
 * callback's owner alive. Messages arriving after the owner is gone, or after an owning activity
 * is finishing, are dropped.
 */
public class WeakReferenceHandler extends Handler {

    public interface Callback {
        /**
         * activity is the callback itself when it is an Activity, otherwise null.
         */
        void handleMessage(Activity activity, Message message);
    }

    private final WeakReference<Callback> reference;

    public WeakReferenceHandler(Callback callback) {
        super(Looper.getMainLooper());
        reference = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = reference.get();
        if (callback == null) {
            return;
        }
        Activity activity = callback instanceof Activity ? (Activity) callback : null;
        if (activity != null && activity.isFinishing()) {
            return;
        }
        callback.handleMessage(activity, msg);
    }
}
