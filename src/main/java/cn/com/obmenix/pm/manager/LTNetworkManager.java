/*
 * Watches connectivity while started: a receiver for connectivity broadcasts pushes the current
 * connection type into a processor, whose subscriber logs online or offline and, on coming online
 * during an active call, asks SGManager to log in again. initialize starts and release stops the
 * monitoring; the registered flag, guarded by lock, turns a repeated start or stop into a no-op.
 */
package cn.com.obmenix.pm.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;

import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.network.NetworkUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class LTNetworkManager extends AppBaseManager {

    public NetworkStateReceiver networkReceiver;
    public boolean registered;

    /**
     * Guards registered together with the receiver and subscription built or torn down alongside
     * it.
     */
    public final Object lock = new Object();

    public PublishProcessor<Integer> connectivityProcessor;
    public Disposable networkDisposable;

    public LTNetworkManager(String text) {
        super(text);
    }

    @Override
    public void initialize() {
        startMonitoring();
    }

    @Override
    public void release() {
        stopMonitoring();
    }

    public void startMonitoring() {
        synchronized (lock) {
            if (registered) return ;
            networkReceiver = new NetworkStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registered = true;
            connectivityProcessor = PublishProcessor.create();
            // Starts with the type at subscription time and drops repeats, so only changes act: an
            // initial 1 followed by broadcasts 1, -1, 1 yields 1, -1, 1. Handling moves to the IO
            // scheduler, off the main thread that delivers broadcasts.
            networkDisposable = connectivityProcessor
                    .startWith(NetworkUtils.getConnectedTypeINT(AppUtils.getAppContext()))
                    .distinctUntilChanged()
                    .observeOn(Schedulers.io())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            Timber.tag("LTNetworkManager").d("net type: " + integer);
                            // -1 means no network connection
                            if (integer != -1) {
                                Timber.tag("LTNetworkManager").d("You are online");
                                // Re-login runs only while a call is active; otherwise coming back
                                // online changes nothing here.
                                if (PmApp.getInstance().isCallActive()) {
                                    Timber.tag("LTNetworkManager").d("login sg");
                                    SGManager.getInstance().relogin();
                                }
                            } else {
                                Timber.tag("LTNetworkManager").d("You are offline");
                            }
                        }
                    });
            AppUtils.getAppContext().registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * The processor is not cleared; once the subscription is disposed nothing reacts to it, and
     * the next start builds a new processor and subscription.
     */
    public void stopMonitoring() {
        synchronized (lock) {
            if (!registered) return ;
            registered = false;
            AppUtils.getAppContext().unregisterReceiver(networkReceiver);
            if (!networkDisposable.isDisposed()) {
                networkDisposable.dispose();
            }
        }
    }

    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                if (connectivityProcessor != null) {
                    // Each broadcast reports the type read at that moment from the connectivity
                    // state, not from the intent.
                    connectivityProcessor.onNext(NetworkUtils.getConnectedTypeINT(AppUtils.getAppContext()));
                }
            }
        }
    }
}
