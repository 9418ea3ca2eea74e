/*
 * Base activity that logs each lifecycle callback under the runtime class name, ties RxJava
 * subscriptions to the activity so they are disposed in onDestroy, and hides the soft keyboard in
 * onStop. Screens are started with one optional Serializable payload stored under ARG_DATA and
 * read back with getSerializableExtra. startActivityForResult keeps one callback, and
 * onActivityResult forwards every result to it.
 */
package com.syrorix.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorix.util.KeyBoardUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;

/**
 * activity基类
 **/
public class BaseActivity extends AppCompatActivity {

    public static final String ARG_DATA = "ARG_DATA";

    /**
     * getClass() resolves to the concrete subclass, so a subclass named LoginActivity logs under
     * "LoginActivity" rather than "BaseActivity".
     */
    public String TAG = getClass().getSimpleName();

    /**
     * Holds only the latest callback. Each startActivityForResult call replaces it, and it stays
     * set after a result arrives, so it also receives later results for any request code.
     */
    private ResultCallback callBack = null;

    /**
     * Created on the first markDisposable call and stays null if nothing was marked.
     */
    private CompositeDisposable compositeDisposable = null;

    public Serializable getSerializableExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getSerializableExtra(ARG_DATA);
        }
        return null;
    }

    /*** 把disposable 绑定到activity生命周期，里面的请求会在页面销毁时销毁*/
    public void markDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callBack != null) {
            callBack.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void initListener() {

    }

    public void initData() {

    }

    public void initView() {

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "======onCreate======");
        super.onCreate(savedInstanceState);
    }

    @Override public void onDestroy() {
        Log.i(TAG, "======onDestroy======");
        if (compositeDisposable != null) {
            // clear() disposes every added subscription before super.onDestroy, so no pending
            // request delivers into a destroyed screen.
            compositeDisposable.clear();
        }
        super.onDestroy();
    }

    @Override public void onPause() {
        Log.i(TAG, "======onPause======");
        super.onPause();
    }

    @Override public void onRestart() {
        Log.i(TAG, "======onRestart======");
        super.onRestart();
    }

    @Override public void onResume() {
        Log.i(TAG, "======onResume======");
        super.onResume();
    }

    @Override public void onStart() {
        Log.i(TAG, "======onStart======");
        super.onStart();
    }

    @Override public void onStop() {
        Log.i(TAG, "======onStop======");
        KeyBoardUtils.closeKeyboard(this, getCurrentFocus());
        super.onStop();
    }

    public void startActivity(Class<?> clazz, Serializable data) {
        if (clazz == null) {
            // A null class is ignored silently. A null payload is simply not put, so the target's
            // getSerializableExtra returns null.
            return;
        }
        Intent intent = new Intent(this, clazz);
        if (data != null) {
            intent.putExtra(ARG_DATA, data);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode, ResultCallback callback) {
        this.callBack = callback;
        startActivityForResult(intent, requestCode);
    }

    public interface ResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
