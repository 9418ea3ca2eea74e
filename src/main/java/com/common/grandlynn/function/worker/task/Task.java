package com.common.grandlynn.function.worker.task;

import com.common.util.CommonExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * One start-up job. By default it runs on the main thread, in the order it was added; a task
 * that returns false from runOnMainThread runs on getExecutor(). A task listed by dependsOn
 * (and added in the same batch) finishes before this one starts.
 */
public abstract class Task implements Runnable {

    final CountDownLatch finished = new CountDownLatch(1);

    public boolean runOnMainThread() {
        return true;
    }

    public List<Class<? extends Task>> dependsOn() {
        return null;
    }

    public Executor getExecutor() {
        return CommonExecutor.executor;
    }
}
