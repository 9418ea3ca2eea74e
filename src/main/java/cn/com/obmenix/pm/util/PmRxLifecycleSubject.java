/*
 * Shared logout signal for Rx streams: subscriptions composed with bindUntilLogout stop when
 * emitLogoutAndReset emits LOGOUT.
 */
package cn.com.obmenix.pm.util;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;

import rx.subjects.BehaviorSubject;

public class PmRxLifecycleSubject {

    public static BehaviorSubject<PmLifeEvent> lifecycleSubject = BehaviorSubject.create();

    public static <T> LifecycleTransformer<T> bindUntilLogout() {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, PmLifeEvent.LOGOUT);
    }

    public static void emitLogoutAndReset() {
        lifecycleSubject.onNext(PmLifeEvent.LOGOUT);
        // The subject is replaced because a BehaviorSubject replays its latest value, which would
        // end new bindings at once; transformers made before the reset stay tied to the old
        // subject.
        lifecycleSubject = BehaviorSubject.create();
    }

    public enum PmLifeEvent {
        LOGOUT
    }
}
