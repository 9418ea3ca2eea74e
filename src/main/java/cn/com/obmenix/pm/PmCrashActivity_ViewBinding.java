/*
 * Finds the restart, close and report views inside source and binds a click on each to the
 * target's restartApp, closeApp and report methods. unbind drops the references this binding keeps
 * to the target and the three views.
 */
package cn.com.obmenix.pm;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * 崩溃界面视图绑定
 */
public class PmCrashActivity_ViewBinding implements Unbinder {
    public PmCrashActivity target;

    public View restartButton;
    public View closeButton;
    public View reportButton;

    public PmCrashActivity_ViewBinding(final PmCrashActivity target, View source) {
        this.target = target;

        // findRequiredView fails when source has no view with this id, and the quoted text names
        // the bound method in that failure.
        View restartFindRequiredView =
                Utils.findRequiredView(source, R.id.restart_button, "method 'restartApp'");
        restartButton = restartFindRequiredView;
        // The debouncing listener drops taps that come in quick succession, so one burst of taps
        // calls restartApp once.
        restartFindRequiredView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.restartApp();
                    }
                });
        View closeFindRequiredView =
                Utils.findRequiredView(source, R.id.close_button, "method 'closeApp'");
        closeButton = closeFindRequiredView;
        closeFindRequiredView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.closeApp();
                    }
                });
        View reportFindRequiredView = Utils.findRequiredView(source, R.id.report_button, "method 'report'");
        reportButton = reportFindRequiredView;
        reportFindRequiredView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.report();
                    }
                });
    }

    /**
     * Clears the target and view fields, so this binding no longer holds the activity or its
     * views.
     */
    public void unbind() {
        target = null;
        restartButton = null;
        closeButton = null;
        reportButton = null;
    }
}
