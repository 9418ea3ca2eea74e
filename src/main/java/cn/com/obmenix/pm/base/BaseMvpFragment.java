/*
 * Base fragment for MVP screens whose layout is a resource id from getLayoutRes: onCreateView
 * inflates it, onViewCreated binds ButterKnife fields and then calls initViews. Each lifecycle
 * callback pushes a FragmentEvent into lifecycleSubject for bindUntilEvent, and the BaseMvpView
 * calls show toasts through a ToastUtils made in onCreate and a loading dialog made on first use.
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

import butterknife.ButterKnife;

import cn.com.obmenix.pm.R;

import com.common.view.LoadingProgressDialog;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.toast.ToastUtils;

import rx.subjects.BehaviorSubject;

/**
 * 基类
 */

public abstract class BaseMvpFragment<V extends BaseMvpView, P extends MvpPresenter<V>> extends MvpFragment<V, P> implements BaseMvpView {

    public final String tag = getClass().getSimpleName();

    public ToastUtils toastUtils;
    public LoadingProgressDialog progressDialog;

    /**
     * Setup events (ATTACH, CREATE, START, RESUME) are emitted after the super call and teardown
     * events before it, so a subscriber sees each stage while the fragment is still in it; as a
     * BehaviorSubject it hands the latest event to late subscribers.
     */
    public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    public void dismissProgressBar() {
        if (getActivity().isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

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
        // ToastUtils is made here, so toastMessage works only from onCreate on; an earlier call
        // would find toastUtils null.
        toastUtils = new ToastUtils();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutRes(), container, false);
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
        // ButterKnife.bind runs before initViews, so overrides may use the bound fields.
        ButterKnife.bind(this, view);
        initViews();
        super.onViewCreated(view, savedInstanceState);
    }

    public void initViews() {
    }

    /**
     * Transformer that completes the upstream once lifecycleSubject emits event; for example
     * bindUntilEvent(FragmentEvent.PAUSE) stops a stream when the screen leaves the foreground.
     */
    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public void showProgressBar() {
        showProgressBar(R.string.dialog_loading_message);
    }

    @Override
    public void showProgressBar(int resId) {
        if (getActivity().isFinishing()) {
            return;
        }

        // Lazily created once and reused: each call only swaps the message text, and show runs
        // only when not already showing, so calling this twice gives one dialog with the second
        // message.
        if (progressDialog == null) {
            progressDialog = LoadingProgressDialog.create(getContext());
        }
        progressDialog.setMessage(getString(resId));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void toastMessage(int messageResId) {
        toastUtils.showTextRes(messageResId);
    }

    @Override
    public void toastMessage(String message) {
        toastUtils.showText(message);
    }

    /**
     * Layout resource inflated in onCreateView; its views must match the subclass's ButterKnife
     * bindings.
     */
    public abstract int getLayoutRes();
}
