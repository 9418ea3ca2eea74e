/*
 * Fragment base that wraps a subclass layout inside a ProgressLayout so the screen can switch
 * between content, a progress indicator, an empty notice and an error notice. onCreateView returns
 * one cached root holding the ProgressLayout, onViewCreated inflates getLayoutResID() into it
 * once, and the show methods then forward to the ProgressLayout, so they must not be called before
 * onViewCreated has run.
 */
package com.syrorix.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrorix.base.R;
import com.syrorix.base.view.ProgressLayout;
import com.syrorix.net.http.ExceptionHandler;

/**
 * 继承BaseFragment来实现处理“进度中”、“空提示”等各种状态切换的基础类
 */

public abstract class ProgressFragment extends BaseFragment {

    public ProgressLayout progressLayout;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated once per fragment instance and reused whenever the view is
        // recreated, for example when the fragment comes back from the back stack.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.base_fragment_progress, container, false);
        // A view can have only one parent, so the cached root is detached from the container it
        // was last added to before being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public abstract int getLayoutResID();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Because the root is reused, its ProgressLayout already holds the content from the first
        // pass; returning early keeps a second copy from being added.
        if (progressLayout != null)
            return;
        progressLayout = view.findViewById(R.id.progress_layout);
        // Inflated with no parent, so the content's own root layout parameters are not applied and
        // the MATCH_PARENT parameters below are used instead.
        View contentView = LayoutInflater.from(getActivity()).inflate(getLayoutResID(), null);
        if (contentView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            progressLayout.addView(contentView, params);
        }
    }

    public void showContent() {
        progressLayout.showProgress(false);
    }

    public void showProgress() {
        progressLayout.showProgress(true);
    }

    public void showEmpty() {
        // Clearing the listener means a retry action set by an earlier call is not carried over to
        // this empty notice.
        progressLayout.setOnRetryListen(null);
        progressLayout.showEmpty(null);
    }

    public void showEmpty(String msg) {
        progressLayout.setOnRetryListen(null);
        progressLayout.showEmpty(msg);
    }

    public void showEmpty(ProgressLayout.OnRetryListen listen) {
        progressLayout.setOnRetryListen(listen);
        progressLayout.showEmpty(null);
    }

    public void showEmpty(String msg, ProgressLayout.OnRetryListen listen) {
        progressLayout.setOnRetryListen(listen);
        progressLayout.showEmpty(msg);
    }

    public void showError(Throwable e, ProgressLayout.OnRetryListen listen) {
        // Ignored unless both an exception and a retry listener are given; ExceptionHandler turns
        // the exception into the message that is shown.
        if (e != null && listen != null) {
            progressLayout.setOnRetryListen(listen);
            progressLayout.showError(ExceptionHandler.handle(e));
        }
    }

    public void showError(String msg, ProgressLayout.OnRetryListen listen) {
        // Same rule as the Throwable form: an empty message or a missing listener leaves the
        // current state unchanged.
        if (!TextUtils.isEmpty(msg) && listen != null) {
            progressLayout.setOnRetryListen(listen);
            progressLayout.showError(msg);
        }
    }

}
