/*
 * Base fragment that logs each lifecycle callback under the runtime class name and then defers to
 * the framework, ties RxJava subscriptions to the fragment's lifetime, and passes one Serializable
 * argument between activities. markDisposable collects subscriptions into a lazily created
 * CompositeDisposable that onDestroy clears. startActivity(Class, Serializable) stores its
 * argument under the "ARG_DATA" key, and getSerializableExtra reads that same key back from the
 * host activity's intent.
 */
package com.syrorix.base.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;

public class BaseFragment extends Fragment {

    /**
     * Resolved at runtime from getClass(), so a subclass logs under its own simple name rather
     * than BaseFragment.
     */
    public String TAG = getClass().getSimpleName();
    /**
     * Stays null until the first markDisposable call, so a fragment with no subscriptions never
     * allocates it; onDestroy checks for null for that reason.
     */
    private CompositeDisposable compositeDisposable = null;

    /**
     * getIntent().getSerializableExtra("ARG_DATA")
     */
    public Serializable getSerializableExtra() {
        // Reads the host activity's intent, so this must be called while the fragment is attached;
        // the value is whatever startActivity(Class, Serializable) stored under "ARG_DATA".
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            return intent.getSerializableExtra("ARG_DATA");
        }
        return null;
    }

    /**
     * Registers a subscription to be disposed when the fragment is destroyed; the container is
     * created on first use.
     */
    public void markDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * Each lifecycle override below only logs its name and calls super; a subclass overriding one
     * should still call super, and for onDestroy that call is what disposes the marked
     * subscriptions.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "======onActivityCreated======");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "======onActivityResult======");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "======onConfigurationChanged======");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 创建fragment(初始化)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "======onCreate======");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.i(TAG, "======onCreateContextMenu======");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(TAG, "======onCreateOptionsMenu======");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "======onCreateView======");
        // Returns the superclass result, which is null unless a layout id was given to the
        // Fragment constructor; subclasses such as ProgressFragment supply their own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 销毁fragment
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "======onDestroy======");
        if (compositeDisposable != null) {
            // clear() disposes every tracked subscription but leaves the container usable, so a
            // disposable marked after this point is still accepted and tracked.
            compositeDisposable.clear();
        }
        super.onDestroy();
    }

    /**
     * 销毁	视图
     */
    @Override
    public void onDestroyView() {
        Log.i(TAG, "======onDestroyView======");
        super.onDestroyView();
    }

    /**
     * 解除FragmentActivity之间的关联
     */
    @Override
    public void onDetach() {
        Log.i(TAG, "======onDetach======");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "======onPause======");
        super.onPause();
    }

    /**
     * 开始进入到Resume状态
     */
    @Override
    public void onResume() {
        Log.i(TAG, "======onResume======");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "======onSaveInstanceState======");
        super.onSaveInstanceState(outState);
    }

    /**
     * 由不可见到可见，或者从下面的屏幕回到fragment
     */
    @Override
    public void onStart() {
        Log.i(TAG, "======onStart======");
        super.onStart();
    }
    @Override
    public void onStop() {
        Log.i(TAG, "======onStop======");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "======onViewCreated======");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 在恢复旧视图后调用
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.i(TAG, "======onViewStateRestored======");
        super.onViewStateRestored(savedInstanceState);
    }

    public void startActivity(Class<?> activity, Serializable arg) {
        // Does nothing when either the target class or the argument is null, so no activity is
        // started without its ARG_DATA payload.
        if (activity != null && arg != null) {
            Intent intent = new Intent(getActivity(), activity);
            intent.putExtra("ARG_DATA", arg);
            // Resolves to Fragment.startActivity(Intent), the framework overload, not to this
            // method.
            startActivity(intent);
        }
    }
}
