/*
 * Builds fixed-size pools of daemon threads at class load and wraps them as RxJava schedulers.
 * executor, EXECUTOR, executorScheduler, scheduler and SCHEDULER are aliases for a single pool, so
 * each one shares its threads and queue. All threads in both pools stop after 30 idle seconds and
 * are created again on demand.
 */
package com.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Shared background pools. executor (also EXECUTOR) serves general work; the dispatcher
 * pool has one thread, so work put on dispatcherScheduler runs in submission order.
 */
public class CommonExecutor {

    /**
     * Twice the CPU count, with a minimum of 4: 2 cores give 4 threads and 8 cores give 16.
     */
    public static final ExecutorService executor = newPool("common", Math.max(4, Runtime.getRuntime().availableProcessors() * 2));
    public static final ExecutorService EXECUTOR = executor;
    public static final ExecutorService dispatcher = newPool("dispatcher", 1);

    public static final Scheduler executorScheduler = Schedulers.from(executor);
    public static final Scheduler scheduler = executorScheduler;
    public static final Scheduler SCHEDULER = executorScheduler;
    public static final Scheduler dispatcherScheduler = Schedulers.from(dispatcher);

    /**
     * The counter is local to each pool, so each pool numbers its threads from 1, for example
     * "dispatcher-1".
     */
    private static ExecutorService newPool(final String name, int threads) {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive when only they remain.
                thread.setDaemon(true);
                return thread;
            }
        };
        // The queue is unbounded, so the pool never grows past the core size; extra tasks wait in
        // the queue instead.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        // Without this, core threads would never time out and the 30 s keep-alive would have no
        // effect.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
