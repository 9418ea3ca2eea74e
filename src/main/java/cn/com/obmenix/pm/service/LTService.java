package cn.com.obmenix.pm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.SGManager;

import timber.log.Timber;

/**
 * Runs while a user is logged in (PmApp.updateServiceState starts and stops it) and keeps the
 * core connection up: each start finds the socket down and logs in again.
 */
public class LTService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PmApp app = PmApp.getInstance();
        if (LTLoginManager.getInstance().getUser() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!app.isSocketConnected()) {
            Timber.tag("LTService").i("core connection down, logging in again");
            SGManager.getInstance().relogin();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
