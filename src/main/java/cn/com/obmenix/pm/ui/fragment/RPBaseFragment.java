/*
 * Gives every red packet page a shared frame. onCreateView inflates a wrapper layout and adds the
 * subclass layout (getLayoutId) inside its progress container. onViewCreated finds the
 * LoadingLayout, makes the optional header hide the keyboard, passes the call to the Mosby
 * delegate and then calls initViews. Each lifecycle callback calls super first and then the
 * delegate. The delegate reaches the presenter through getPresenter/setPresenter and reaches this
 * fragment as the view through getMvpView. showLoading, hideLoading and showMessage map the view
 * calls onto the LoadingLayout status and short toasts.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.ui.mvpview.RPBaseView;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.delegate.BaseMvpDelegateCallback;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpDelegate;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpDelegateImpl;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.weavey.loading.lib.LoadingLayout;

import java.util.Locale;

/**
 * Base fragment of the red packet screens, the page counterpart of RPBaseDialogFragment: every
 * lifecycle callback goes to a Mosby fragment delegate, and the subclass layout sits in a loading
 * layout that covers it while the presenter works. The fragment is its own MVP view.
 */
public abstract class RPBaseFragment<V extends RPBaseView, P extends MvpPresenter<V>> extends Fragment
        implements BaseMvpDelegateCallback<V, P>, RPBaseView {

    /**
     * This stays null until the delegate stores a presenter through setPresenter, so subclasses
     * should use it only once the delegate has set it up.
     */
    public P presenter;
    public FragmentMvpDelegate<V, P> mvpDelegate;
    public LoadingLayout progressLayout;

    /**
     * The delegate is created on first use, whichever lifecycle callback comes first, and that
     * same instance is reused for the rest of the fragment's life.
     */
    public FragmentMvpDelegate<V, P> getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new FragmentMvpDelegateImpl<>(this);
        }
        return mvpDelegate;
    }

    /** The subclass's own layout. */
    public abstract int getLayoutId();

    /**
     * The header of the subclass layout, or null. A tap on the header closes the soft keyboard.
     */
    public View findHeaderView(View view) {
        return null;
    }

    public abstract void initViews(View view, Bundle savedInstanceState);

    /** Money as shown and sent: two decimals, e.g. 2.5 gives "2.50". */
    public String formatMoney(double amount) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale is, and no
        // grouping is added, e.g. 1234.5 gives "1234.50".
        return String.format(Locale.US, "%.2f", amount);
    }

    public void showToast(String message) {
        // A null or empty message is dropped without a toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void setLoadingState(boolean isLoading) {
        if (progressLayout != null) {
            // This does nothing before onViewCreated has found the layout.
            progressLayout.setStatus(isLoading ? 4 : 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.layout_rp_base_fragment, container, false);
        ViewGroup progressContainer = (ViewGroup) layout.findViewById(R.id.progress_container);
        // With attachToRoot set to true, the subclass layout becomes a child of the progress
        // container, and the wrapper is what the fragment returns.
        inflater.inflate(getLayoutId(), progressContainer, true);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressLayout = (LoadingLayout) view.findViewById(R.id.progress_layout);
        View header = findHeaderView(view);
        if (header != null) {
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtil.hide(RPBaseFragment.this);
                }
            });
        }
        // The delegate runs after the header wiring and before initViews.
        getMvpDelegate().onViewCreated(view, savedInstanceState);
        // Runs last, so subclasses see progressLayout and the bound presenter.
        initViews(view, savedInstanceState);
    }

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

    /**
     * An instance is retained only when setRetainInstance(true) was called and the activity is
     * changing configuration. For example, when the activity is finishing,
     * isChangingConfigurations is false, so the result is false.
     */
    @Override
    public boolean shouldInstanceBeRetained() {
        Activity activity = getActivity();
        boolean isChangingConfigurations = activity != null && activity.isChangingConfigurations();
        return getRetainInstance() && isChangingConfigurations;
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showLoading() {
        setLoadingState(true);
    }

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
    @SuppressWarnings("unchecked")
    public V getMvpView() {
        // The cast is unchecked, so a subclass must itself implement V.
        return (V) this;
    }
}
