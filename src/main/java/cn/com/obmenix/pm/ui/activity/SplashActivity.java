/*
 * Declares no members; everything it does comes from BaseActivity.
 */
package cn.com.obmenix.pm.ui.activity;

import cn.com.obmenix.pm.base.BaseActivity;

public class SplashActivity extends BaseActivity {

}
