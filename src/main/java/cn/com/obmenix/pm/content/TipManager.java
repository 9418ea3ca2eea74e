/*
 * Fans each TipMessage out to registered TipListener callbacks through one shared TipManager.
 * Adding, removing and dispatching all hold the same lock, so another thread cannot change the
 * list during a dispatch. Listeners are called in the order they were added.
 */
package cn.com.obmenix.pm.content;

import cn.com.obmenix.pm.bean.TipMessage;

import java.util.ArrayList;
import java.util.List;

public class TipManager {
    public static TipManager instance;
    public List<TipListener> listeners = new ArrayList<>(2);
    public final Object lock = new Object();

    public static TipManager getInstance() {
        if (instance == null) {
            instance = new TipManager();
        }
        return instance;
    }

    public interface TipListener {
        void onTipMessage(TipMessage tipMessage);
    }

    public void addListener(TipListener listener) {
        synchronized (lock) {
            // Adding a listener that is already present (by equals) is ignored, so each listener
            // is called once per message.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void dispatchMessage(TipMessage message) {
        synchronized (lock) {
            for (TipListener listener : listeners) {
                listener.onTipMessage(message);
            }
        }
    }

    public void removeListener(TipListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }
}
