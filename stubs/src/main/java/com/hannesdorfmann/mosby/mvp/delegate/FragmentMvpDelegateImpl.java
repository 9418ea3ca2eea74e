/* Stand-in for the library Mosby MVP 2 (package com.hannesdorfmann.mosby.mvp): the served build sits on the old support
 * library; this one is on AndroidX. Only the members this app calls. */
package com.hannesdorfmann.mosby.mvp.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/** Creates the presenter with the view and attaches it; detaches it when the view is destroyed. */
public class FragmentMvpDelegateImpl<V extends MvpView, P extends MvpPresenter<V>> implements FragmentMvpDelegate<V, P> {

    protected final BaseMvpDelegateCallback<V, P> delegateCallback;

    public FragmentMvpDelegateImpl(BaseMvpDelegateCallback<V, P> delegateCallback) {
        if (delegateCallback == null) {
            throw new NullPointerException("MvpDelegateCallback is null!");
        }
        this.delegateCallback = delegateCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        P presenter = delegateCallback.getPresenter();
        if (presenter == null) {
            presenter = delegateCallback.createPresenter();
            if (presenter == null) {
                throw new NullPointerException("Presenter is null! Do you return null in createPresenter()?");
            }
            delegateCallback.setPresenter(presenter);
        }
        presenter.attachView(delegateCallback.getMvpView());
    }

    @Override
    public void onDestroyView() {
        P presenter = delegateCallback.getPresenter();
        if (presenter != null) {
            presenter.detachView(delegateCallback.shouldInstanceBeRetained());
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(Activity activity) {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
