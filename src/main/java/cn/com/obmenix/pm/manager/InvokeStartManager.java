/*
 * A lazily created, process-wide singleton holding one Intent: getIntent returns the last Intent
 * passed to setIntent, or null before any has been set.
 */
package cn.com.obmenix.pm.manager;

import android.content.Intent;

public class InvokeStartManager {
    private static InvokeStartManager instance;
    private Intent intent;
    private InvokeStartManager(){

    }

    /**
     * Double-checked locking creates the instance once.
     */
    public static InvokeStartManager getInstance() {
        if (instance == null) {
            synchronized (InvokeStartManager.class) {
                if (instance == null) {
                    instance = new InvokeStartManager();
                }
            }
        }
        return instance;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
