/*
 * Builds ids from the current time, formatted as yyyyMMddHHmmss, followed by a process-wide
 * counter, so ids created in the same second still differ. The counter has no padding, so ids grow
 * longer as it grows.
 */
package cn.com.obmenix.pm.net;

import cn.com.obmenix.util.DateTimeUtils;
import cn.com.obmenix.util.TimeHelper;

public class SeqGenerator {

    public static SeqGenerator getInstance() {
        return sGeneratorInstance;
    }

    private static final SeqGenerator sGeneratorInstance = new SeqGenerator();

    private static final Object sLock = new Object();

    /**
     * Shared by all callers and guarded by sLock; it is never reset except when it wraps around.
     */
    private static int sCounter = 0;

    public StringBuilder nextId() {
        StringBuilder sb = new StringBuilder()
                .append(DateTimeUtils.formatTime(
                        TimeHelper.getInstance().getCurrentTime(),
                        "yyyyMMddHHmmss"))
                .append(nextSequence());

        return sb;
    }

    /**
     * Returns the value before the increment, so the first call yields 0. After Integer.MAX_VALUE
     * has been returned, the next call yields 0 again.
     */
    private int nextSequence() {

        synchronized (sLock) {
            int tmp = sCounter;
            if (sCounter == Integer.MAX_VALUE) {
                sCounter = 0;
            } else {
                sCounter += 1;
            }

            return tmp;
        }

    }

}
