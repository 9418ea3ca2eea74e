/*
 * Rx transformers that unwrap a Retrofit response into its payload and move work between
 * background and main threads. A non-200 status, or a return code other than the expected success
 * code, becomes an exception. Any error in the chain is then mapped by ExceptionEngine before it
 * reaches the subscriber.
 */
package com.common.http;

import com.common.http.exception.LTHttpException;
import com.common.http.exception.ProtocolException;
import com.common.util.CommonExecutor;
import com.yuyh.library.AppUtils;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Transformers {

    private static final String TAG = "Transformers";

    /**
     * Replaces any upstream error with the exception ExceptionEngine builds, using the application
     * context for its resource lookups.
     */
    public static class HttpResponseFunc<T> implements Func1<Throwable, Observable<T>> {
        @Override
        public Observable<T> call(Throwable t) {
            return Observable.error(ExceptionEngine.handleException(AppUtils.getAppContext(), t));
        }

        private HttpResponseFunc() {}
    }

    public static <T> Observable.Transformer<Response<? extends BaseModel<T>>, T> sTransformer() {
        // Uses OkCode.DEFAULT as the expected success return code.
        return sTransformer(OkCode.DEFAULT);
    }

    public static <T> Observable.Transformer<Response<? extends BaseModel<T>>, T> sTransformer(final OkCode okCode) {
        return new Observable.Transformer<Response<? extends BaseModel<T>>, T>() {
            @Override
            public Observable<T> call(Observable<Response<? extends BaseModel<T>>> responseObservable) {
                // Exceptions thrown inside map become stream errors, which onErrorResumeNext then
                // passes through ExceptionEngine.
                return responseObservable.map(new Func1<Response<? extends BaseModel<T>>, T> (){
                    @Override
                    public T call(Response<? extends BaseModel<T>> responseResponse) {
                        // Any status other than exactly 200, including other 2xx codes, becomes an
                        // LTHttpException with only the code set; ExceptionEngine adds the message
                        // later.
                        if(responseResponse.code() != 200){
                            LTHttpException exception = new LTHttpException();
                            exception.code = responseResponse.code();
                            throw exception;
                        }
                        BaseModel<T> model = responseResponse.body();
                        // For example, if the expected code were 0 and the body had ret 5, a
                        // ProtocolException with code 5 and the server's msg would be thrown.
                        if (model.getRet() != okCode.getCode()) {
                            ProtocolException exception = new ProtocolException();
                            exception.code = model.getRet();
                            exception.errorMsg = model.getMsg();
                            throw exception;
                        }
                        return responseResponse.body().getResponseData();
                    }
                }).onErrorResumeNext(new HttpResponseFunc<T>());
            }
        };
    }

    public static <T> Observable.Transformer<T, T> switchSchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Subscription and upstream work run on the shared CommonExecutor pool, while
                // results are delivered on the Android main thread.
                return observable.
                        subscribeOn(Schedulers.from(CommonExecutor.executor))
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

}
