/* Stand-in for the library Mosby MVP 2 (package com.hannesdorfmann.mosby.mvp): the served build sits on the old support
 * library; this one is on AndroidX. Only the members this app calls. */
package com.hannesdorfmann.mosby.mvp;

import java.lang.ref.WeakReference;

/** Holds the attached view weakly, so a presenter never keeps a dead screen alive. */
public class MvpBasePresenter<V extends MvpView> implements MvpPresenter<V> {

    private WeakReference<V> viewRef;

    @Override
    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    /** The attached view, or null when none is attached. */
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public V getMvpView() {
        return getView();
    }

    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    /** Drops the view, then runs {@link #detach(boolean)} and, unless the presenter is kept, {@link #onDestroy(boolean)}. */
    @Override
    public void detachView(boolean retainInstance) {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
        detach(retainInstance);
        if (!retainInstance) {
            onDestroy(true);
        }
    }

    /** Hook for subclasses: the view has just been detached. */
    public void detach(boolean retainInstance) {
    }

    /** Hook for subclasses: the presenter is done for good (its view was detached without retaining it). */
    public void onDestroy(boolean viewDetached) {
    }
}
