/*
 * Process-wide singleton holding an idle-or-busy flag that starts idle and that markBusy switches
 * to busy.
 */
package cn.com.obmenix.pm.manager;

public class AppStatusManager {

    public static AppStatusManager instance = null;
    public int status = 0;//0 闲置 1 忙碌

    public static AppStatusManager getInstance() {
        if (instance == null)
            synchronized (AppStatusManager.class) {
                if (instance == null) {
                    instance = new AppStatusManager();
                }
            }
        return instance;
    }

    /**
     * @return 是否闲置（空闲）
     */
    public boolean isIdle() {
        // Any nonzero status reads as not idle.
        return status == 0;
    }

    /**
     * 标记为忙碌
     */
    public void markBusy() {
        status = 1;
    }
}
