/* Stand-in for the library Mosby MVP 2 (package com.hannesdorfmann.mosby.mvp): the served build sits on the old support
 * library; this one is on AndroidX. Only the members this app calls. */
package com.hannesdorfmann.mosby.mvp;

public interface MvpPresenter<V extends MvpView> {

    /** The view is ready: the presenter may now drive it. */
    void attachView(V view);

    /** The view goes away; retainInstance says whether the presenter itself is kept for a new view. */
    void detachView(boolean retainInstance);
}
