/* Stand-in for the library Mosby MVP 2 (package com.hannesdorfmann.mosby.mvp): the served build sits on the old support
 * library; this one is on AndroidX. Only the members this app calls. */
package com.hannesdorfmann.mosby.mvp.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/** A fragment forwards its lifecycle here. */
public interface FragmentMvpDelegate<V extends MvpView, P extends MvpPresenter<V>> {

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    /** onViewCreated */
    void onViewCreated(View view, Bundle savedInstanceState);

    /** onDestroyView */
    void onDestroyView();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    /** onActivityCreated */
    void onActivityCreated(Bundle savedInstanceState);

    /** onAttach */
    void onAttach(Activity activity);

    /** onDetach */
    void onDetach();

    void onSaveInstanceState(Bundle outState);
}
