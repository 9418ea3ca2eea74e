/*
 * Presenter base that gathers Rx subscriptions in one CompositeSubscription and unsubscribes them
 * all when the view detaches.
 */
package cn.com.obmenix.pm.base;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BasePresenter<V extends MvpView> extends MvpBasePresenter<V> {
    public CompositeSubscription subscriptions = null;

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
            // Reset to null because an unsubscribed CompositeSubscription unsubscribes anything
            // added later; the next addSubscription starts a fresh one.
            subscriptions = null;
        }
    }

    /** The view's fragment became visible or hidden to the user; nothing to do by default. */
    public void onVisibilityChanged(boolean isVisibleToUser) {
    }

    public void addSubscription(Subscription subscription) {
        // Null input is ignored; the composite is created on the first add.
        if (subscription == null) {
            return;
        }

        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }
}
