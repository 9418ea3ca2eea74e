/*
 * Adapts a view's clicks into an Observable: subscribing installs a click listener that emits null
 * while the subscriber is still subscribed, and unsubscribing clears that listener on the main
 * thread.
 */
package cn.com.obmenix.pm.ui;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

final class ViewClickOnSubscribe implements Observable.OnSubscribe<Void> {

    public final View view;

    public ViewClickOnSubscribe(View view) {
        this.view = view;
    }

    @Override
    public void call(final Subscriber<? super Void> subscriber) {
        Preconditions.checkUiThread();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                }
            }
        };

        // This replaces any click listener already set on the view, and unsubscribing leaves the
        // view with none.
        view.setOnClickListener(listener);

        subscriber.add(new MainThreadSubscription() {
            @Override
            public void onUnsubscribe() {
                view.setOnClickListener(null);
            }
        });
    }
}
