/*
 * No-op Subscriber base; subclasses override only the callbacks they need.
 */
package cn.com.obmenix.pm.base;

import rx.Subscriber;

import timber.log.Timber;

/**
 * 简单的subscriber
 *
 * @param <T> result
 */

public class SimpleSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Timber.tag("SimpleSubscriber").e(e);
        // Calls onCompleted after logging so overriders get the same end-of-stream hook on
        // failure.
        onCompleted();
    }

    @Override
    public void onNext(T t) {

    }
}
