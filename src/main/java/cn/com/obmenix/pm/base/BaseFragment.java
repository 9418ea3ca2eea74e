/*
 * Base fragment that inflates the subclass layout, optionally inside a multi-state loading
 * container, and binds its views. It also offers a reusable progress dialog plus toast and
 * message-dialog helpers. When isLce returns true, onCreateView nests the layout inside the
 * progress_layout container, and the show* state methods switch that container between content,
 * empty, error, no-network and loading. When isLce returns false, those methods find no container
 * and return without effect. The toast helper is created in onCreate, so toastMessage relies on
 * that having run.
 */
package cn.com.obmenix.pm.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.view.LoadingProgressDialog;
import com.syrorix.pms.R;
import com.trello.rxlifecycle.components.support.RxFragment;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.toast.ToastUtils;

public abstract class BaseFragment extends RxFragment {
    /**
     * One dialog shared by every showProgressBar overload; its cancel behavior is fixed by
     * whichever overload first creates it.
     */
    public LoadingProgressDialog loadingDialog;

    public final String TAG = this.getClass().getSimpleName();


    /**
     * 多状态布局
     **/
    private View rootView;

    /**
     * Toast 工具类
     */
    public ToastUtils toastUtils;

    public void dismissProgressBar() {

        // With no activity attached, or one that is finishing, nothing is dismissed.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dialogMessage(String msg) {
        // Any visible progress dialog is closed first so the message is not left behind it.
        dismissProgressBar();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(R.string.app_name);
        builder.content(msg);
        builder.positiveText(R.string.pt_ktww_btn_ok);
        builder.show();
    }

    public void dialogMessage(int msgID) {
        dismissProgressBar();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(R.string.app_name);
        builder.content(msgID);
        builder.positiveText(R.string.pt_ktww_btn_ok);
        builder.show();
    }


    /**
     * Layout of the subclass, inflated directly or nested inside the loading container.
     */
    public abstract int getLayoutRes();


    public LoadingProgressDialog showProgressBar(String msg, boolean setCanceled) {
        if (loadingDialog == null) {
            // The setCanceled flag applies only when this call creates the dialog; a later call
            // cannot change it.
            loadingDialog = LoadingProgressDialog.create(getContext(), setCanceled);
        }
        loadingDialog.setMessage(msg);
        // A dialog already visible just gets the new message instead of being shown again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        return loadingDialog;
    }

    public LoadingProgressDialog showProgressBar(String msg) {
        if (loadingDialog == null) {
            loadingDialog = LoadingProgressDialog.create(getContext());
        }
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        return loadingDialog;
    }

    public LoadingProgressDialog showProgressBar(int resId) {
        if (loadingDialog == null) {
            loadingDialog = LoadingProgressDialog.create(getContext());
        }
        loadingDialog.setMessage(getString(resId));
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        return loadingDialog;
    }

    public LoadingProgressDialog showProgressBar(int resId, DialogInterface.OnCancelListener onCancelListener) {
        return showProgressBar(getString(resId), onCancelListener);
    }

    public LoadingProgressDialog showProgressBar(String msg, DialogInterface.OnCancelListener onCancelListener) {
        if (loadingDialog == null) {
            loadingDialog = LoadingProgressDialog.create(getContext(), onCancelListener);
        }
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        return loadingDialog;
    }

    public void toastMessage(int messageID) {
        this.toastUtils.showTextRes(messageID);
    }

    public void toastMessage(String msg) {
        this.toastUtils.showText(msg);
    }

    /**
     * Return true to inflate inside the multi-state loading layout; with the default false, every
     * show* state method is a no-op.
     */
    public boolean isLce() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        toastUtils = new ToastUtils();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isLce()) {
            // The wrapper is inflated without attaching; the subclass layout is then attached into
            // its progress_layout child, so the content lives inside the state container.
            rootView = inflater.inflate(R.layout.base_progress_fragment_loading_layout, container, false);
            inflater.inflate(getLayoutRes(), ((ViewGroup) rootView.findViewById(R.id.progress_layout)), true);
        } else {
            rootView = inflater.inflate(getLayoutRes(), container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound against the returned view, which in the LCE case is the wrapper, so ids from the
        // subclass layout are found inside it.
        ButterKnife.bind(this, view);
    }

    public void setLCEReloadListener(LoadingLayout.OnReloadListener listener) {
        if (rootView == null) {
            return;
        }
        // Found only when the view came from the LCE wrapper; otherwise it is null and the
        // listener is not set.
        LoadingLayout loadingLayout = rootView.findViewById(R.id.progress_layout);
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setOnReloadListener(listener);
    }

    /**
     * 显示内容页
     */
    public void showContent() {
        if (rootView == null) {
            return;
        }
        LoadingLayout loadingLayout = rootView.findViewById(R.id.progress_layout);
        if (loadingLayout == null) {
            return;
        }
        // Status values used in this class: 0 content, 1 empty, 2 error, 3 no network, 4 loading.
        loadingLayout.setStatus(0);
    }

    /**
     * 显示空UI
     */
    public void showEmpty() {
        if (rootView == null) {
            return;
        }
        LoadingLayout loadingLayout = rootView.findViewById(R.id.progress_layout);
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setStatus(1);
    }

    /**
     * 显示空数据UI
     */
    public void showEmpty(String msg) {
        if (rootView == null) {
            return;
        }
        LoadingLayout loadingLayout = rootView.findViewById(R.id.progress_layout);
        if (loadingLayout == null) {
            return;
        }
        // Text is set before the status so the empty view appears with the new message.
        loadingLayout.setEmptyText(msg);
        loadingLayout.setStatus(1);
    }

    /**
     * 显示错误UI
     */
    public void showError() {
        if (rootView == null) {
            return;
        }
        LoadingLayout loadingLayout = rootView.findViewById(R.id.progress_layout);
        if (loadingLayout == null) {
            return;
        }
        // Delegates with the default error text; showError(String) repeats the same null checks.
        showError(getString(R.string.progress_layout_error_Error));
    }

    /**
     * 显示错误UI
     */
    public void showError(int msgID) {
        if (rootView == null) {
            return;
        }
        LoadingLayout loadingLayout = rootView.findViewById(R.id.progress_layout);
        if (loadingLayout == null) {
            return;
        }
        showError(getString(msgID));
    }

    /**
     * 显示错误UI
     */
    public void showError(String msg) {
        if (rootView == null) {
            return;
        }
        LoadingLayout loadingLayout = rootView.findViewById(R.id.progress_layout);
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setErrorText(msg);
        loadingLayout.setStatus(2);
    }

    /**
     * 显示加载UI
     */
    public void showLoading() {
        if (rootView == null) {
            return;
        }
        LoadingLayout loadingLayout = rootView.findViewById(R.id.progress_layout);
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setStatus(4);
    }

    /**
     * 显示网络错误UI
     */
    public void showNoNetWork() {
        if (rootView == null) {
            return;
        }
        LoadingLayout loadingLayout = rootView.findViewById(R.id.progress_layout);
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setStatus(3);
    }
}
