/*
 * Base dialog fragment that hooks a Mosby MVP presenter into the dialog lifecycle. Each lifecycle
 * callback first calls the superclass and then forwards to one FragmentMvpDelegate, which is
 * created lazily. The view is built in two steps: a shared wrapper layout is inflated, and the
 * subclass's getContentLayoutRes() layout is inflated into its progress_container. The wrapper's
 * LoadingLayout then backs showLoading and hideLoading. onResume sizes the window from the screen
 * width and stores a density-based dialogMargin for subclasses.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import cn.com.obmenix.pm.ui.mvpview.RPBaseView;

import com.syrorix.pms.R;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.delegate.BaseMvpDelegateCallback;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpDelegate;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpDelegateImpl;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.ScreenUtils;

/**
 * The concrete subclass must itself implement V, because getMvpView casts this to V.
 */
public abstract class RPBaseDialogFragment<V extends RPBaseView, P extends MvpPresenter<V>> extends DialogFragment implements BaseMvpDelegateCallback<V, P>, RPBaseView {
	public P presenter;
	/**
	 * Mosby框架 代理类，用于代理Activity/Dialog/Fragment等组件的生命周期
	 */
	public FragmentMvpDelegate<V, P> mvpDelegate;
	public LoadingLayout progressLayout;
	public int dialogMargin;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Window features must be requested before content is added to the window, which is why
		// this happens here and not in onCreateView.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog.getWindow() != null) {
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		return dialog;
	}

	/**
	 * Lazy creation means that whichever lifecycle callback runs first gets the same delegate. The
	 * delegate is handed this fragment as its callback, so it gets and sets the presenter through
	 * getPresenter and setPresenter.
	 */
	public FragmentMvpDelegate<V, P> getMvpDelegate() {
		if (mvpDelegate == null) {
			mvpDelegate = new FragmentMvpDelegateImpl<>(this);
		}
		return mvpDelegate;
	}

	public abstract int getContentLayoutRes();

	public final void prepareView() {
	}

	public void showToast(String message) {
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * progressLayout is only assigned in onViewCreated, so calling this (or
	 * showLoading/hideLoading) before then throws a NullPointerException.
	 */
	public void setLoadingState(boolean isLoading) {
		if (isLoading) {
			progressLayout.setStatus(4);
		} else {
			progressLayout.setStatus(0);
		}
	}

	public abstract void initViews(View view, Bundle savedInstanceState);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getMvpDelegate().onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		getMvpDelegate().onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getMvpDelegate().onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		prepareView();
		// The wrapper is inflated with attachToRoot false and returned as the fragment view. The
		// subclass content is attached directly inside progress_container.
		View layout = inflater.inflate(2131493123, container, false);
		ViewGroup progressContainer = (ViewGroup) layout.findViewById(R.id.progress_container);
		inflater.inflate(getContentLayoutRes(), progressContainer, true);
		return layout;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		getMvpDelegate().onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getMvpDelegate().onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getMvpDelegate().onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		getMvpDelegate().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		float defaultSize = getResources().getDimension(2131165370);
		// Height follows width by the ratio of two dimension resources. For example, a 1080 px
		// wide screen gives dialogWidth 864, and a ratio of 1.25 gives dialogHeight 1080.
		float ratio = getResources().getDimension(2131165369) / defaultSize;
		int dialogWidth = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8f);
		int dialogHeight = (int) (dialogWidth * ratio);
		if (getDialog() != null && getDialog().getWindow() != null) {
			// A transparent window background means only the inflated layout is drawn, with no
			// default dialog frame colour behind it.
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
		}
		float screenDensity = ScreenUtils.getDensity(getContext());
		float marginRatio;
		// Densities are checked in ascending buckets, and only exactly 3.5 gets 0.087. For
		// example, density 2.75 falls into the ≤3.0 bucket (0.05), so a height of 1080 gives
		// dialogMargin 54.
		if (screenDensity <= 1.5f) {
			marginRatio = 0.02f;
		} else if (screenDensity <= 2.0f) {
			marginRatio = 0.072f;
		} else if (screenDensity <= 2.625f) {
			marginRatio = 0.09f;
		} else if (screenDensity <= 3.0f) {
			marginRatio = 0.05f;
		} else if (screenDensity == 3.5f) {
			marginRatio = 0.087f;
		} else {
			marginRatio = 0.05f; // 默认值
		}
		// dialogMargin is only set here, so code that reads it before the first onResume sees 0.
		dialogMargin = (int) (dialogHeight * marginRatio);
		getMvpDelegate().onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getMvpDelegate().onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		getMvpDelegate().onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		getMvpDelegate().onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// progressLayout is assigned before initViews, so subclasses may call showLoading from
		// initViews.
		progressLayout = (LoadingLayout) view.findViewById(R.id.progress_layout);
		progressLayout.setLoadingPage(2131493510);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The delegate is forwarded to before initViews, so whatever it sets up for the presenter
		// is in place when the subclass code runs.
		getMvpDelegate().onViewCreated(view, savedInstanceState);
		initViews(view, savedInstanceState);
	}

	@Override
	public boolean shouldInstanceBeRetained() {
		Activity activity = getActivity();
		// A null activity counts as not changing configuration, so the instance is retained only
		// during a configuration change with retain-instance enabled.
		boolean isChangingConfigurations = activity != null && activity.isChangingConfigurations();
		return getRetainInstance() && isChangingConfigurations;
	}

	@Override
	public void showMessage(String message) {
		showToast(message);
	}

	@Override
	public void showLoading() {
		setLoadingState(true);
	}

	@Override
	public void hideLoading() {
		setLoadingState(false);
	}

	@Override
	public P getPresenter() {
		return presenter;
	}

	@Override
	public void setPresenter(P presenter) {
		this.presenter = presenter;
	}

	@Override
	public V getMvpView() {
		return (V) this;
	}
}
