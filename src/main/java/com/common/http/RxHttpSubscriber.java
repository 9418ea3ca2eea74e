/*
 * Base subscriber for request streams that turns the exceptions produced by ExceptionEngine into
 * user-facing toasts. onError sorts each error into one of four cases: a rejected server reply, a
 * timeout, a connection failure, or anything else. Each handler then shows a toast on the main
 * thread, posting to it when called from another thread. Subclasses can override onNext to receive
 * data, and can override any handler or toastError to change or silence the feedback.
 */
package com.common.http;

import android.content.Context;

import com.common.http.exception.ERROR;
import com.common.http.exception.OtherException;
import com.common.http.exception.ProtocolException;
import com.common.util.LanguageUtil;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.ThreadUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.R;
import com.yuyh.library.utils.toast.ToastUtils;

import rx.Subscriber;

public class RxHttpSubscriber<T> extends Subscriber<T> {

    private static final String TAG = "RxHttpSubscriber";

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(T t) {
        onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        onCompleted();
        if (e instanceof ProtocolException) {
            ProtocolException apiException = (ProtocolException) e;
            Context context = AppUtils.getAppContext();
            // Looks up a string named after the server code, for example api_code_401 for ret 401.
            // When found, it replaces the server's own message; otherwise the server message is
            // kept.
            String key = String.format("api_code_%d", apiException.code);
            int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
            if (resId > 0) {
                apiException.errorMsg = context.getString(resId);
            }
            onApiError(apiException.code, apiException.errorMsg);

        } else if (e instanceof OtherException) {
            OtherException exception = (OtherException) e;
            // Only TIMEOUT and NETWORK_ERROR get dedicated handlers; PARSE_ERROR, UNKNOWN and any
            // other code fall through to onOtherError.
            if (exception.code == ERROR.TIMEOUT) {
                onConnectTimeout();
            } else if (exception.code == ERROR.NETWORK_ERROR) {
                onConnectError();
            } else {
                onOtherError(e);
            }
        } else {
            // This covers LTHttpException, so HTTP status errors are shown through their localized
            // message in onOtherError.
            onOtherError(e);
        }

    }

    /**
     * When LanguageUtil reports a foreign language, the generic status message with the code is
     * shown instead of msg, even if msg was localized above.
     */
    public void onApiError(final int code, final String msg){
        if(toastError()){
            if (ThreadUtil.isMain()) {
                if(LanguageUtil.isForeignLanguage(AppUtils.getAppContext())){
                    new ToastUtils().showText(ResourcesUtil.getString(R.string.http_status_error,String.valueOf(code)));
                }else{
                    new ToastUtils().showText(msg);
                }
            } else {
                // Toasts are shown on the main thread, so off-thread calls post the same work
                // there. The language check runs inside the Runnable, at the moment the toast is
                // shown.
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(LanguageUtil.isForeignLanguage(AppUtils.getAppContext())){
                            new ToastUtils().showText(ResourcesUtil.getString(R.string.http_status_error,String.valueOf(code)));
                        }else{
                            new ToastUtils().showText(msg);
                        }
                    }
                });
            }
        }
    }

    public void onConnectTimeout() {
        if(toastError()){
            if (ThreadUtil.isMain()) {
                new ToastUtils().showTextRes(R.string.http_time_out);
            } else {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ToastUtils().showTextRes(R.string.http_time_out);
                    }
                });
            }
        }
    }

    public void onConnectError() {
        if(toastError()){
            if (ThreadUtil.isMain()) {
                // The other_code_1002 resource matches ERROR.NETWORK_ERROR, the same name
                // ExceptionEngine builds for connection failures.
                new ToastUtils().showTextRes(R.string.other_code_1002);
            } else {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ToastUtils().showTextRes(R.string.other_code_1002);
                    }
                });
            }
        }
    }

    public void onOtherError(final Throwable e) {
        if(toastError()){
            if (ThreadUtil.isMain()) {
                // Shows the throwable's getMessage. For the app's exception types this is errorMsg
                // when it is non-empty, and may be null otherwise.
                new ToastUtils().showText(e.getMessage());
            } else {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ToastUtils().showText(e.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Hook for subclasses: returning false makes every handler above skip its toast while onError
     * still dispatches normally.
     */
    public boolean toastError(){
        return true;
    }
}
