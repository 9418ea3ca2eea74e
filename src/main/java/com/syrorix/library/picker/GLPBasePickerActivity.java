/*
 * Base picker activity: each creation runs the one-time shared picker setup, and the base context
 * is wrapped with LanguageUtil's locale before the activity uses it.
 */
package com.syrorix.library.picker;

import android.content.Context;
import android.os.Bundle;

import com.common.util.LanguageUtil;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

public class GLPBasePickerActivity extends RxAppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLPickerApp.getInstance().init(getApplication());
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageUtil.attachLocale(newBase));
    }
}
