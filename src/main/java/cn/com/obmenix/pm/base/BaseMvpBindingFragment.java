/*
 * Base fragment for MVP screens built on a ViewBinding: createBinding's result is held in binding
 * from onCreateView until onDestroyView, and initViews runs once the view exists. Each lifecycle
 * callback pushes a FragmentEvent into lifecycleSubject for bindUntilEvent, while a ToastUtils and
 * a loading dialog serve the BaseMvpView calls.
 */
package cn.com.obmenix.pm.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.com.obmenix.pm.R;

import com.common.view.LoadingProgressDialog;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.toast.ToastUtils;

import rx.subjects.BehaviorSubject;

public abstract class BaseMvpBindingFragment<V extends BaseMvpView, P extends MvpPresenter<V>, VB extends ViewBinding> extends MvpFragment<V, P> implements BaseMvpView {

    public final String tag = getClass().getSimpleName();

    public VB binding;

    public ToastUtils toastUtils;

    public LoadingProgressDialog progressDialog;

    /**
     * BehaviorSubject replays the latest event to new subscribers, so a stream bound mid-lifecycle
     * still sees the current stage; setup events are sent after the super call and teardown events
     * before it.
     */
    public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(tag, "onCreate: ");
        lifecycleSubject.onNext(FragmentEvent.CREATE);
        toastUtils = new ToastUtils();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding's root becomes the fragment view; createBinding must return a non-null
        // binding or getRoot throws here.
        binding = createBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
        // Cleared after super so the binding is still readable during teardown; from here until
        // the next onCreateView, binding is null and must not be touched.
        binding = null;
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(tag, "onResume: ");
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        // Runs after onCreateView, so overrides can already use binding.
        initViews();
        super.onViewCreated(view, savedInstanceState);
    }

    public void initViews() {
    }

    @Override
    public void toastMessage(int messageResId) {
        toastUtils.showTextRes(messageResId);
    }

    @Override
    public void toastMessage(String message) {
        toastUtils.showText(message);
    }

    @Override
    public void showProgressBar() {
        showProgressBar(R.string.dialog_loading_message);
    }

    @Override
    public void showProgressBar(int resId) {
        // Returns without showing anything if the fragment is not attached or its activity is
        // closing, since a dialog needs a live window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The dialog is created once and reused; later calls only change its message, and show is
        // skipped while it is already visible, so repeated calls never stack dialogs.
        if (progressDialog == null) {
            progressDialog = LoadingProgressDialog.create(getContext());
        }
        progressDialog.setMessage(getString(resId));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public abstract VB createBinding(LayoutInflater inflater, ViewGroup container);

    /**
     * Returns a transformer that ends the upstream when lifecycleSubject emits event, e.g.
     * bindUntilEvent(FragmentEvent.DESTROY_VIEW) for work tied to binding.
     */
    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }
}
