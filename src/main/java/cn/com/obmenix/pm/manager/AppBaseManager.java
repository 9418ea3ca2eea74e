/*
 * Abstract manager base that holds a tag string and requires initialize and release
 * implementations.
 */
package cn.com.obmenix.pm.manager;

public abstract class AppBaseManager extends GDBaseManager {
    public String TAG;

    public AppBaseManager(String TAG) {
        this.TAG = TAG;
    }

    public abstract void initialize();

    public abstract void release();

}
