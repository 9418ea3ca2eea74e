/*
 * Process-wide event bus: post pushes any object to the current subscribers of a serialized
 * PublishRelay, and toObservable(Class) narrows the stream to one event type.
 */
package com.syrorix.base.manager;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

public class RxBus {
    public final Relay<Object> relay;

    public RxBus() {
        // toSerialized lets post be called from several threads; a relay never signals error or
        // completion, and subscribers only see events posted after they subscribe.
        relay = PublishRelay.create().toSerialized();
    }

    /**
     * Singleton
     */
    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first used, which is normally the first get() call.
         */
        public static final RxBus instance = new RxBus();

        public static RxBus getInstance() {
            return instance;
        }
    }

    public static RxBus get() {
        return SingletonHolder.getInstance();
    }

    /**
     * @return if this Relay has subscribers.
     */
    public boolean hasObservers() {
        return relay.hasObservers();
    }

    public void post(Object obj) {
        relay.accept(obj);
    }

    public Observable<Object> toObservable() {
        return relay;
    }

    public <T> Observable<T> toObservable(final Class<T> eventType) {
        // ofType passes only events that are instances of eventType, subclasses included, cast to
        // T.
        return relay.ofType(eventType);
    }
}
