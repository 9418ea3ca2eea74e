/*
 * Holds the listener list that the vendor push entry points fan events out to. Receivers, services
 * and activities call getInstance() and one of the dispatch methods. Each dispatch method loops
 * over the registered listeners in registration order and invokes the matching callback. Adding
 * and dispatching both synchronize on the same lock, so a listener added from another thread
 * cannot change the list in the middle of a loop. The Context arguments are accepted but not
 * passed on to listeners.
 */
package com.syrorix.im.push.handle;

import android.content.Context;

import com.syrorix.im.push.PushTargetManager.OnPushReceiverListener;
import com.syrorix.im.push.model.ReceiverInfo;
import com.syrorix.im.push.target.BasePushTargetInit;

import java.util.ArrayList;
import java.util.List;

public class PushReceiverHandleManager {

    public List<OnPushReceiverListener> listeners = new ArrayList<>();

    /**
     * Guards listeners; callbacks run while this lock is held, so a callback that blocks delays
     * every other dispatch and addListener.
     */
    public final Object lock = new Object();

    public static PushReceiverHandleManager instance;

    public BasePushTargetInit targetInit;

    public static PushReceiverHandleManager getInstance() {
        if (instance == null) {
            synchronized (PushReceiverHandleManager.class) {
                if (instance == null) {
                    instance = new PushReceiverHandleManager();
                }
            }
        }
        return instance;
    }

    public void addListener(OnPushReceiverListener listener) {
        synchronized (lock) {
            // Duplicates are found with equals through contains and skipped, so a listener added
            // twice is still called once per event.
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
        }

    }


    /**
     * With no listeners registered the event is simply dropped; it is not queued for listeners
     * added later.
     */
    public void dispatchPassThroughMessage(Context context, ReceiverInfo receiverInfo) {
        synchronized (lock) {
            for (OnPushReceiverListener listener : listeners) {
                listener.onPassThroughMessage(receiverInfo);
            }
        }
    }


    public void dispatchNotificationClicked(Context context, ReceiverInfo receiverInfo) {
        synchronized (lock) {
            for (OnPushReceiverListener listener : listeners) {
                listener.onNotificationClicked(receiverInfo);
            }
        }
    }

    public void dispatchNotificationArrived(Context context, ReceiverInfo receiverInfo) {
        synchronized (lock) {
            for (OnPushReceiverListener listener : listeners) {
                listener.onNotificationArrived(receiverInfo);
            }
        }
    }

    public void dispatchToken(String token) {
        synchronized (lock) {
            for (OnPushReceiverListener listener : listeners) {
                listener.onTokenReceived(token);
            }
        }
    }

    public void setTargetInit(BasePushTargetInit targetInit) {
        this.targetInit = targetInit;
    }
}
