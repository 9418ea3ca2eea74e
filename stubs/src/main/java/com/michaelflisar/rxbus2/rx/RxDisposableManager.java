/* Stand-in for the unserved library RxBus2 (package com.michaelflisar.rxbus2): only the members this app calls. */
package com.michaelflisar.rxbus2.rx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.IdentityHashMap;
import java.util.Map;

/** Keeps bus subscriptions per bound object, so they can be disposed together. */
public class RxDisposableManager {
    private static final Map<Object, CompositeDisposable> BOUND = new IdentityHashMap<>();

    public static synchronized void addDisposable(Object bound, Disposable disposable) {
        CompositeDisposable set = BOUND.get(bound);
        if (set == null) {
            set = new CompositeDisposable();
            BOUND.put(bound, set);
        }
        set.add(disposable);
    }

    public static synchronized void unsubscribe(Object bound) {
        CompositeDisposable set = BOUND.remove(bound);
        if (set != null) set.dispose();
    }
}
