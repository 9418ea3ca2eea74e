package cn.com.obmenix.pm.ui;

import android.os.Looper;

/**
 * Checks shared by the view observables of this package.
 */
final class Preconditions {

    private Preconditions() {
    }

    public static void checkUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "Must be called from the main thread. Was: " + Thread.currentThread());
        }
    }
}
